package com.quasalin.project.bean;

public class BhangePasswordBean {

    public String resultCode;
    public String resultMsg;
}
