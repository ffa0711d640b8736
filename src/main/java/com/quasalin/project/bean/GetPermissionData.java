/*
 * Holds a result code and a list of permission records. Each record's boolean flag starts as false
 * until something assigns it.
 */
package com.quasalin.project.bean;

import java.util.List;

public class GetPermissionData {

    public String resultCode;
    public List<Permission> resultValue;

    public static class Permission {
        public boolean flag;
        public String parent;
        public String description;
        public String parentId;
        public String permissionId;
    }
}
