/*
 * Wraps two private SharedPreferences files. "savedata" holds free key/value strings through
 * saveData and findData. "savelogindata" holds a fixed set of nine login fields, written together
 * by myLoginDataSet and read together by myLoginDataGet. MyUtil.offLoginData and MyUtil.isLogin
 * also use "savelogindata" and its "isLogin" key, so the key names here must stay in step with
 * that code.
 */
package com.quasalin.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MySharedPreferences {

    public static void saveData(Context context, String key, String data) {
    	//保存到savedata文件中
        SharedPreferences preferences = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, data);
        // commit writes synchronously, so a findData call made right after this sees the new
        // value.
        edit.commit();
    }
    public static String findData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
        // A key that was never saved reads as the empty string, never null.
        String data = preferences.getString(key, "");
        return  data ;
    }

    /**
     * Missing map entries give null, and putString with a null value removes that key; a later
     * myLoginDataGet then reports it as "". Example: a map without "token" clears any token stored
     * earlier.
     */
    public static void myLoginDataSet(Context context, Map<String, String> map) {
        SharedPreferences preferences = context.getSharedPreferences("savelogindata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("userid", map.get("userid"));
        edit.putString("username", map.get("username"));
        edit.putString("userStatus", map.get("userStatus"));
        edit.putString("rolename", map.get("rolename"));
        edit.putString("roleStatus", map.get("roleStatus"));
        edit.putString("customerId", map.get("customerId"));
        edit.putString("customerShopId", map.get("customerShopId"));
        edit.putString("token", map.get("token"));
        edit.putString("isLogin", map.get("isLogin"));
        edit.commit();
    }
    /**
     * Always returns a new map with all nine keys. Each value is the stored string, or "" when the
     * key is absent.
     */
    public static Map<String,String> myLoginDataGet(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("savelogindata", Context.MODE_PRIVATE);
        //空默认
        String userid = preferences.getString("userid", "");
        String username = preferences.getString("username", "");
        String userStatus = preferences.getString("userStatus", "");
        String rolename = preferences.getString("rolename", "");
        String roleStatus = preferences.getString("roleStatus", "");
        String customerId = preferences.getString("customerId", "");
        String customerShopId = preferences.getString("customerShopId", "");
        String token = preferences.getString("token", "");
        String isLogin = preferences.getString("isLogin", "");
        Map<String,String> map = new HashMap<String, String>();
        map.put("userid",userid);
        map.put("username",username);
        map.put("userStatus",userStatus);
        map.put("rolename",rolename);
        map.put("roleStatus",roleStatus);
        map.put("customerId",customerId);
        map.put("customerShopId",customerShopId);
        map.put("token",token);
        map.put("isLogin",isLogin);
        return  map;
    }
}
