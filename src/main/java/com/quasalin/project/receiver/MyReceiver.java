/*
 * Receives JPush broadcasts and branches on the intent action. Registration and plain
 * notifications are only logged, and opening a notification launches MainActivity. Custom messages
 * drive forced logout: the title, and in one case the extra JSON, decide whether to clear saved
 * login data, finish all activities, record a reason string in MyUtil, open SecondLoginActivity
 * and remove the push alias. The two logout titles are different literals, so at most one logout
 * branch runs per message.
 */
package com.quasalin.project.receiver;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.MainActivity;
import com.quasalin.project.activity.mine.SecondLoginActivity;
import com.quasalin.project.application.ProjectManageApplication;
import com.quasalin.project.bean.UserName;
import com.quasalin.project.utils.MyNotificationManager;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.t("111").d("intent");
        Log.d(TAG, "onReceive - " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了自定义消息。消息内容是：" +
                    bundle.getString("cn.jpush.android.MESSAGE") + ">>>" + bundle.getString("cn.jpush.android.TITLE") + ">>>" + bundle.getString("cn.jpush.android.EXTRA"));

            String message = bundle.getString("cn.jpush.android.MESSAGE");    //通知栏内容
            String title = bundle.getString("cn.jpush.android.TITLE");        //title
            String extraStr = bundle.getString("cn.jpush.android.EXTRA");  //extra_key;

            //广播现实登录状态失效
            if (extraStr != null && !extraStr.equals("")) {
                Gson gson = new Gson();
                Type type = new TypeToken<UserName>() {
                }.getType();
                UserName userName = gson.fromJson(extraStr, type);
                String extraUserName = userName.extra_key;

                Map<String, String> dataMap = MySharedPreferences.myLoginDataGet(context);
                String usernameStr = dataMap.get("username"); //获取sh 保存的用户名
                // The kick-out applies only when the title matches and extra_key equals the
                // username stored by MySharedPreferences, so a message meant for another account
                // is ignored.
                if ("登录踢出".equals(title) && extraUserName.equals(usernameStr)) {
                    MyUtil.offLoginData(context); //清空登录数据
                    ProjectManageApplication.finishAll(); //结束所有Activity
                    MyUtil.isLogin = "您当前账号已在其它地方登录，请重新登录！";
                    Intent intent1 = new Intent(context, SecondLoginActivity.class);
                    // A receiver's context is not an Activity, so starting an activity from it
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);

                    new MyNotificationManager().notification(context, title, message); //弹出通知
                    JPushInterface.deleteAlias(context, 1);
                }
            }

            //广播现实登录状态失效
            if ("登录状态异常".equals(title)) {
                MyUtil.offLoginData(context); //清空登录数据
                ProjectManageApplication.finishAll(); //结束所有Activity
                MyUtil.isEffect = "token失效";
                Intent intent1 = new Intent(context, SecondLoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                JPushInterface.deleteAlias(context, 1);
            }


        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            // Opening a notification always goes to MainActivity, whatever the notification
            // contained.
            Intent i = new Intent(context, MainActivity.class);  //自定义打开的界面
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
