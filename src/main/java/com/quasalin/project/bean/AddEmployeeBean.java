/*
 * Holds a reply's result code and message as two public strings.
 */
package com.quasalin.project.bean;

public class AddEmployeeBean {

    public String resultCode;
    public String resultMsg;
}
