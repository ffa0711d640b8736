/*
 * Holds a result code and a list of roles, each an id paired with a name.
 */
package com.quasalin.project.bean;

import java.util.List;

public class GetRolesData {

    public String resultCode;
    public List<Roles> resultValue;

    public static class Roles {
        public String sysRoleId;
        public String name;
    }
}
