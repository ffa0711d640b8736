/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.quasalin.project;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quasalin.project.permission.JPUSH_MESSAGE";
    }
}
