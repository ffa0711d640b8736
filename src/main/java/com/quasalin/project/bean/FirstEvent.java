/*
 * Immutable pair of strings, fixed in the constructor and read only through getters; no setters
 * exist.
 */
package com.quasalin.project.bean;

public class FirstEvent {

    private String msg;
    private String name;

    public FirstEvent(String msg, String name) {
        this.msg = msg;
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }
}
