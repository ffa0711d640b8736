/*
 * Holds a result code, a message, a user value with a nested list of menu descriptions, and a
 * separate extras object that carries a token. Every field is public and may be null, so
 * resultValue, menus and extras each need their own null check before use.
 */
package com.quasalin.project.bean;

import java.util.List;

public class LoginData {

    public String resultCode;
    public String resultMsg;
    public ResultValue resultValue;
    public Extras extras;

    public static class ResultValue {
        public String userid;
        public String username;
        public String userStatus;
        public String rolename;
        public String roleStatus;
        public String customerId;
        public String customerShopId;
        public List<Menus> menus;

        public static class Menus {
            public String description;
        }
    }

    public static class Extras {
        public String token;
    }
}
