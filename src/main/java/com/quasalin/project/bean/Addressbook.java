/*
 * Holds a reply's result code plus a list of user records, each a ResultValue made of string
 * fields.
 */
package com.quasalin.project.bean;

import java.util.List;

public class Addressbook {

    public String resultCode;
    public List<ResultValue> resultValue;

    public static class ResultValue {
        public String sysUserId;
        public String realName;
        public String username;
        public String sysRoleName;
        public String locked;
    }
}
