/*
 * Holds a user-info reply: status code and message, with mobile and locked values under
 * resultValue.
 */
package com.quasalin.project.activity.mine;

public class GetuserinfobyusernumData {

    public ResultValue resultValue;
    public String resultCode;
    public String resultMsg;
    public Extras extras;

    public class ResultValue {
        public String mobile;
        public String locked;
    }

    public class Extras {

    }
}
