/*
 * Plain record of three public strings: parent, parent id and permission id.
 */
package com.quasalin.project.bean;

public class SelectPermissionData {

    public String parent;
    public String parentId;
    public String permissionId;
}
