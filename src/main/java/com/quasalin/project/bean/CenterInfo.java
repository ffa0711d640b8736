/*
 * Holds a result code string and one nested value object made of four plain string fields.
 */
package com.quasalin.project.bean;

public class CenterInfo {

    public String resultCode;
    public ResultValue resultValue;

    public static class ResultValue {
        public String username;
        public String roleName;
        public String createUserName;
        public String companyName;
    }
}
