/*
 * Holds only a result code and a message string, with no logic.
 */
package com.quasalin.project.bean;

public class ChangePasswordBean {

    public String resultCode;
    public String resultMsg;
}
