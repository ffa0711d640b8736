/*
 * Holds a single result code string and nothing else.
 */
package com.quasalin.project.bean;

public class SelectSaveData {

    public String resultCode;
}
