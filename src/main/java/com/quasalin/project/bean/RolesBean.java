/*
 * Holds a result code and a list of roles, each a name with an id.
 */
package com.quasalin.project.bean;

import java.util.List;

public class RolesBean {

    public String resultCode;
    public List<ResultValue> resultValue;

    public static class ResultValue {
        public String name;
        public String sysRoleId;
    }
}
