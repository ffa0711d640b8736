/*
 * Holds a result code and a list of people, each a name with a user id.
 */
package com.quasalin.project.bean;

import java.util.List;

public class OfficeBean {

    public String resultCode;
    public List<ResultValue> resultValue;

    public static class ResultValue {
        public String realName;
        public String sysUserId;
    }
}
