package com.quasalin.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MySharedPreferences {

    public static void saveData(Context context, String key, String data) {
    	//保存到savedata文件中
        SharedPreferences registerId = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = registerId.edit();
        edit.putString(key, data);
        edit.commit();
    }
    public static String findData(Context context, String key) {
        SharedPreferences findkeyData = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
        String registrationID = findkeyData.getString(key, "");
        return  registrationID ;
    }

    public static void myLoginDataSet(Context context, Map<String, String> map) {
        SharedPreferences registerId = context.getSharedPreferences("savelogindata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = registerId.edit();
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
    public static Map<String,String> myLoginDataGet(Context context) {
        SharedPreferences registerId = context.getSharedPreferences("savelogindata", Context.MODE_PRIVATE);
        //空默认
        String userid = registerId.getString("userid", "");
        String username = registerId.getString("username", "");
        String userStatus = registerId.getString("userStatus", "");
        String rolename = registerId.getString("rolename", "");
        String roleStatus = registerId.getString("roleStatus", "");
        String customerId = registerId.getString("customerId", "");
        String customerShopId = registerId.getString("customerShopId", "");
        String token = registerId.getString("token", "");
        String isLogin = registerId.getString("isLogin", "");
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
