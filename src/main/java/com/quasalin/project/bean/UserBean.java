/*
 * Holds a result code and one user value of eight strings. The locked field is a string rather
 * than a boolean, so callers must compare its text.
 */
package com.quasalin.project.bean;

public class UserBean {

    public String resultCode;
    public ResultValue resultValue;

    public static class ResultValue {
        public String realName;
        public String mobile;
        public String username;
        public String sysRoleName;
        public String sysRoleId;
        public String shopName;
        public String customerShopId;
        public String locked;
    }
}
