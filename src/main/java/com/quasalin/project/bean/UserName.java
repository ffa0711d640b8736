/*
 * Holds a single public string field and nothing else.
 */
package com.quasalin.project.bean;

public class UserName {

    public String extra_key;
}
