/*
 * Holds a result code and a list of permissions, each only a description string.
 */
package com.quasalin.project.bean;

import java.util.List;

public class RolePermissionData {

    public String resultCode;
    public List<Permission> resultValue;

    public static class Permission {
        public String description;
    }
}
