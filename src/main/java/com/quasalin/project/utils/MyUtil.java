/*
 * Gathers static helpers used across the app. Login state is read and cleared in the
 * "savelogindata" preferences through MySharedPreferences. Stored login JSON and a comma-separated
 * description are read back through FileUtils. Role codes are mapped to Chinese labels, and those
 * labels to icon resources. The class also checks connectivity, reads the installed version name
 * for UpdateManager's version comparison, and runs regex checks on input strings.
 */
package com.quasalin.project.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.bean.LoginData;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class MyUtil {
    public static String isLogin="";
    public static String isEffect="";
    //判断是否联网
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false instead of throwing.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * This is an instance method, so static callers such as getLoginData create a throwaway MyUtil
     * to reach it.
     */
    public LoginData parseLogin(String jsons) {
        Gson gson = new Gson();
        Type type = new TypeToken<LoginData>(){}.getType();
        LoginData loginData = gson.fromJson(jsons,type);
        return loginData;
    }
        public static boolean isLogin (Context context){
            Map<String, String> map = MySharedPreferences.myLoginDataGet(context);
            // Concatenating with "" turns the map value into a String. myLoginDataGet never puts
            // null in the map, so an absent key reads as "". Any non-empty stored value, such as
            // "1", counts as logged in; after offLoginData the value is "" and this returns false.
            String isLogin = ""+map.get("isLogin");
            Logger.t("111").d(isLogin);
            if (isLogin ==null||isLogin.equals("")){
                return false;
            }else {
                return true;
            }
        }
    //清空本地存储的登录状态，方便重新登录
        public static void offLoginData(Context context){
            SharedPreferences preferences = context.getSharedPreferences("savelogindata", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            // Only the isLogin field is blanked; the other stored login fields, the token among
            // them, stay in place.
            edit.putString("isLogin", "");
            edit.commit();
        }
        //转换用户的权限
        public static String myRoleName(String role) {
            // A null role, or any code not listed below, is returned unchanged. Example:
            // "ROLE_SHOPMANAGER" becomes "店长", while "ROLE_OTHER" stays "ROLE_OTHER".
            if (role!=null) {
                if (role.equals("ROLE_ADMIN")) {
                    role = "管理员";
                } else if (role.equals("ROLE_SHOPMANAGER")) {
                    role = "店长";
                } else if (role.equals("ROLE_TEAMLEADER")) {
                    role = "施工队长";
                } else if (role.equals("ROLE_DESIGN")) {
                    role = "设计";
                } else if (role.equals("ROLE_SUPERVISOR")) {
                    role = "监理";
                } else if (role.equals("ROLE_SELLER")) {
                    role = "销售";
                } else if (role.equals("ROLE_PMDIRECTOR")) {
                    role = "总监";
                } else if (role.equals("ROLE_CFSSME")) {
                    role = "财务";
                } else if (role.equals("ROLE_SUPERADMIN")) {
                    role = "超级管理员";
                }
            }
            return role;
        }
    //根据转换后的权限设置显示图片
        public static int setImage(String role) {
            int mymipmap =0;
            if (role.equals("管理员")) {
                mymipmap = R.mipmap.guanliyuan;
            } else if (role.equals("店长")) {
                mymipmap = R.mipmap.dianzhang;
            } else if (role.equals("施工队长")) {
                mymipmap = R.mipmap.shigong;
            } else if (role.equals("设计")) {
                mymipmap = R.mipmap.sheji;
            } else if (role.equals("监理")) {
                mymipmap = R.mipmap.jianli;
            } else if (role.equals("销售")) {
                mymipmap = R.mipmap.xiaoshou;
            } else if (role.equals("总监")) {
                mymipmap = R.mipmap.zongjian;
            } else if (role.equals("财务")) {
                mymipmap = R.mipmap.caiwu;
            } else if (role.equals("超级管理员")) {
            }
            return mymipmap;
        }
        public static LoginData getLoginData(Context context){
            FileUtils fileUtils = new FileUtils();
            // The login JSON is read from the FileUtils entry "loginDataStr" and parsed into
            // LoginData through parseLogin.
            String loginDataStr = fileUtils.readData("loginDataStr", context);
            LoginData loginData = new MyUtil().parseLogin(loginDataStr);
            return loginData;
        }

        public static List<String> getInclude(Context context){
            FileUtils fileUtils = new FileUtils();
            String s = fileUtils.readData("descriptionStr", context);
            // An empty stored string still splits into a list holding one "" element. The list
            // returned by Arrays.asList is fixed-size, so add and remove throw
            // UnsupportedOperationException.
            String[] texts = s.split(",");
            List<String> include = Arrays.asList(texts);
            return include ;
        }
    /**
     * 获得 应用的版本名
     *
     * @param context
     * @return String
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
    /**
     * 获得PackageInfo
     * @param context
     * @return PackageInfo
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Stays null if the package lookup throws, and that null is returned to the caller.
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }


    /***
     * 验证用户名：不含有中文、数字或字母组成
     */
    public static boolean isFormatUserName(String name) {
        // Matches only a non-empty run of ASCII letters and digits. Example: "abc123" passes,
        // while "ab_c", "" and any Chinese text fail.
        String regEx = "^[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        boolean rs = matcher.matches();
        return rs;
    }
    /***
     * 验证密码：不含有中文、数字或字母组成
     */
    public static boolean isFormatPassWord(String str) {
        // Uses the same rule as isFormatUserName: one or more ASCII letters or digits and nothing
        // else.
        String regEx = "^[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        // 字符串是否与正则表达式相匹配
        boolean rs = matcher.matches();
        return rs;
    }
    //验证是否含有表情
    public boolean hasEmoji(String name) {
        String regEx = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        // find looks for a single match anywhere in the string, so one character from the listed
        // ranges is enough to return true.
        boolean rs = matcher.find();
        return rs;
    }

}
