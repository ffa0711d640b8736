/*
 * Plain record of three ints and two strings, all public with no logic.
 */
package com.quasalin.project.bean;

public class MyContent {

    public int id;
    public String name;
    public int price;
    public String type;
    public int num;
}
