/*
 * Private fields sit behind plain getters and setters that do no checking, so a setter stores
 * whatever it is given, null included. sysId and sysStr are set separately, and nothing in the
 * class keeps the number and the name in step with each other.
 */
package com.quasalin.project.bean;

/**
 * 项目联系人: 姓名, 电话, 工种编号 ("1".."6") 和工种名称.
 */
public class ConnectManBean {

    private String name;
    private String phone;
    private String sysId;
    private String sysStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSysStr() {
        return sysStr;
    }

    public void setSysStr(String sysStr) {
        this.sysStr = sysStr;
    }
}
