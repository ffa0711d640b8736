/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.quasalin.project.mytest;

public class DialogActivity {
}
