/*
 * Flat user record whose fields match the User table columns except password and
 * uniqueDeviceIdentifier.
 */
package com.quasalin.project.bean;

public class UserData {

    public String userid;
    public String username;
    public String userStatus;
    public String rolename;
    public String roleStatus;
    public String customerId;
    public String customerShopId;
    public String token;
    public String companyName;
}
