package com.quasalin.project.utils;

import android.text.TextUtils;

public class MyRegExp {

    /**
     * 验证手机号码(大陆11位)
     */
    public static boolean isMobileNO(String mobiles) {
        // Null or empty input gives false. "13812345678" matches, while "12812345678" fails on its
        // second digit.
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("^1[3-9]\\d{9}$");
    }
}
