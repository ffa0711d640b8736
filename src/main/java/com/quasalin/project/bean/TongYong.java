/*
 * Holds only a result code and a message string, with no logic.
 */
package com.quasalin.project.bean;

public class TongYong {

    public String resultCode;
    public String resultMsg;
}
