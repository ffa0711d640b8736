/*
 * Immutable wrapper for a single string that is set once in the constructor.
 */
package com.quasalin.project.bean;

public class RefreshEvent {

    private String refresh;

    public RefreshEvent(String refresh) {
        this.refresh = refresh;
    }

    public String getRefresh() {
        return refresh;
    }
}
