/*
 * First step of a password change: the user proves they own the registered phone with an SMS code,
 * then UpdateNextPassWordActivity sets the new password. On start the activity requests the
 * logged-in user's info and stores the phone number in mobile only when locked is 1. Sending a
 * code needs the typed number to match mobile, a network connection and a valid mobile format. It
 * then starts a background thread that posts a countdown tick to handler once a second. One
 * handler serves both the countdown and every HTTP reply, told apart by what: 1 is a tick, 2 the
 * send-code reply, 3 code validation, 4 user info and 400 failure.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.SendCodeBean;
import com.quasalin.project.bean.ValidateSMSCodeBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class UpdatePassWordActivity extends BaseActivity {

    /* 他的弟弟为 UpdateNextPassWordActivity*/

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnNext;
    /**
     * Countdown task built once by myGetCode during onCreate; each send-code click with a valid
     * number starts a new thread running it.
     */
    private Runnable runnable;
    /**
     * Length of the countdown: the worker posts this many ticks, one per second, and the handler
     * starts its counter from the same value.
     */
    private final int countdownSeconds=60;
    /**
     * Set to false in onDestroy so the countdown thread stops posting ticks; while it is false the
     * remaining loop iterations neither post nor sleep.
     */
    private boolean isMessage=true;
    /**
     * Registered phone number taken from the user-info reply. It stays null until that reply
     * arrives with locked equal to 1, and while it is null every send-code click fails the phone
     * comparison.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass_word);
        initView();
        initOnclick();
        initHtttpData();
        // myGetCode has to run before any click, because the send-code listener starts a Thread
        // with runnable. httpIsPhone fills mobile later, when its reply arrives.
        myGetCode();//获取验证码的倒计时
                    httpIsPhone();//验证是否和注册手机号一致
    }

    @Override
    public void initView() {
        etPhone= (EditText) findViewById(R.id.etPhone);
        etCode= (EditText) findViewById(R.id.etCode);
        tvSendCode= (TextView) findViewById(R.id.tvSendCode);
        btnNext= (Button) findViewById(R.id.btnNext);
    }

    @Override
    public void initOnclick() {
        //下一步
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //验证验证码输入是否正确
                httpValidateSMSCode();
            }
        });
        //发送验证码
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumStr=etPhone.getText().toString().trim();
                // The typed number must equal the registered mobile fetched at start. equals with
                // a null mobile returns false, so this also blocks sending before the user info
                // has loaded.
                if (!(phoneNumStr.equals(mobile))){
                    Toast.makeText(UpdatePassWordActivity.this, "输入手机号和注册手机号不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean networkConnected = MyUtil.isNetworkConnected(UpdatePassWordActivity.this);
                if (!networkConnected){
                    Toast.makeText(UpdatePassWordActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the code is sent, and the handler re-enables it
                // when its countdown reaches zero.
                tvSendCode.setEnabled(false);
                //验证手机号是否正确
                boolean mobileNO=MyRegExp.isMobileNO(phoneNumStr);
                if (mobileNO){
                    httpSendCode(phoneNumStr);//发送验证码
                    // The reply to the send request and the countdown ticks reach the same handler
                    // under different what codes, 2 and 1.
                    new Thread(runnable).start();//开始倒计时
                }else {
                    Toast.makeText(UpdatePassWordActivity.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    /**
     * GET with the number as the mobile query parameter. Unlike the other requests it passes null
     * instead of a fragment manager, and it uses code 2 for the reply.
     */
    public void httpSendCode(String phoneNumStr){
        String url = HttpUrl.port+HttpUrl.sendSMSCode+"?mobile="+phoneNumStr;
        Logger.t("111").d("打印发送验证码路径>>>"+url);
        new MyHttpRequest().myHttpGet(url,null,false,this,handler,2);
    }

    /**
     * Checks the phone format and a non-empty code locally, then posts mobile and validateCode.
     * The reply is handled under code 3, which opens UpdateNextPassWordActivity when the code is
     * 00.
     */
    private void httpValidateSMSCode() {
        String etPhoneStr = etPhone.getText().toString().trim();
        String etCodeStr = etCode.getText().toString().trim();
        boolean mobileNO = MyRegExp.isMobileNO(etPhoneStr);
        if (!mobileNO){
            Toast.makeText(this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etCodeStr==null||etCodeStr.equals("")){
            Toast.makeText(this, "验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = HttpUrl.port+HttpUrl.validateSMSCode;
        Logger.t("111").d("url"+url);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("mobile",etPhoneStr);
        formEncodingBuilder.add("validateCode",etCodeStr);
        Logger.t("111").d("etPhoneStr"+etPhoneStr);
        new MyHttpRequest().myHttpPost(url,formEncodingBuilder,getSupportFragmentManager(),false,this,handler,3);
    }

    //点击发送后等xx秒倒计时  开启定时器
    private void myGetCode() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Posts one tick and sleeps one second per iteration, for countdownSeconds
                // iterations, so a full run lasts about 60 seconds.
                for (int i=0;i<countdownSeconds;i++){
                    try {
                        if (isMessage){
                            handler.sendEmptyMessage(1);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    //当handler.sendEmptyMessage(1); 执行几次
    final Handler handler = new Handler(){
        // Shared by every countdown run and reset to countdownSeconds only when it reaches zero.
        int secondsLeft=countdownSeconds;

        @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    //倒计时，到0秒时恢复按钮
                    case 1:
                        // Trace: the first tick shows 60 and leaves 59. The sixtieth tick shows 1
                        // and drops the counter to 0, which re-enables the button, restores its
                        // label and style, and resets the counter to 60 for the next run.
                        tvSendCode.setText("剩余"+secondsLeft+"秒");
                        tvSendCode.setTextColor(getResources().getColor(R.color.dd6));
                        tvSendCode.setBackgroundResource(R.drawable.codeback);
                        secondsLeft--;
                        if (secondsLeft==0){
                            tvSendCode.setEnabled(true);
                            tvSendCode.setText("获取验证码");
                            tvSendCode.setTextColor(getResources().getColor(R.color.white));
                            tvSendCode.setBackgroundResource(R.drawable.selector_rectangle);
                            secondsLeft=countdownSeconds;
                        }
                        break;

                    case 2:
                        String jsonStr= (String) msg.obj;
                        Logger.t("111").d("jsonStr>>>"+jsonStr);
                        Gson gson=new Gson();
                        Type type=new TypeToken<SendCodeBean>(){}.getType();
                        SendCodeBean sendCodeBean=gson.fromJson(jsonStr,type);
                        // Only a failed send is reported; on 00 nothing is shown because the
                        // countdown is already running.
                        if (!(sendCodeBean.resultCode.equals("00"))){
                            Toast.makeText(UpdatePassWordActivity.this, ""+sendCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 400:
                        Toast.makeText(UpdatePassWordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                        Logger.t("111").d("数据请求失败");
                        break;

                    //验证验证码是否正确
                    case 3:
                        String jsonStr3= (String) msg.obj;
                        Gson gson3=new Gson();
                        Type type3=new TypeToken<ValidateSMSCodeBean>(){}.getType();
                        ValidateSMSCodeBean validateSMSCodeBean=gson3.fromJson(jsonStr3,type3);
                        if (validateSMSCodeBean.resultCode.equals("00")){
                            //跳转 到下一个修改界面
                            Intent intent = new Intent();
                            intent.setClass(UpdatePassWordActivity.this,UpdateNextPassWordActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            // Any code other than 00 shows the server's resultMsg and leaves the
                            // user on this screen.
                            Toast.makeText(UpdatePassWordActivity.this, ""+validateSMSCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 4:  //验证是否和注册手机号一致
                        String jsonStr2= (String) msg.obj;
                        Logger.t("111").d("jsonStr2"+jsonStr2);
                        Gson gson2=new Gson();
                        Type type2=new TypeToken<GetuserinfobyusernumData>(){}.getType();
                        GetuserinfobyusernumData getuserinfobyusernumData=gson2.fromJson(jsonStr2,type2);
                        // Only a 00 reply is examined. A null resultValue means the account is not
                        // registered, and the break leaves the switch at once.
                        if (getuserinfobyusernumData.resultCode.equals("00")){
                            if (getuserinfobyusernumData.resultValue==null){
                                Toast.makeText(UpdatePassWordActivity.this, "用户没有被注册", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // locked 1 is the only state that stores mobile and so allows a code
                            // to be sent. 2 and 3 show why the password cannot be changed, and any
                            // other value does nothing.
                            if (getuserinfobyusernumData.resultValue.locked.equals("1")){
                                 mobile=getuserinfobyusernumData.resultValue.mobile;
                            }else if (getuserinfobyusernumData.resultValue.locked.equals("2")){
                                Toast.makeText(UpdatePassWordActivity.this, "用户被锁定不能修改密码", Toast.LENGTH_SHORT).show();
                            }else if (getuserinfobyusernumData.resultValue.locked.equals("3")){
                                Toast.makeText(UpdatePassWordActivity.this, "无效用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

   @Override
    protected void onDestroy() {
       super.onDestroy();
       isMessage=false;//结束handler的发送消息执行
    }

    private void httpIsPhone() {
        String username = MySharedPreferences.myLoginDataGet(this).get("username");
        // Looks up the logged-in user by the username saved in the login data; the reply arrives
        // under code 4, which sets mobile.
        String url = HttpUrl.port+HttpUrl.getuserinfobyusernum+"?userName="+username;
        new MyHttpRequest().myHttpGet(url,getSupportFragmentManager(),false,this,handler,4);
    }
}
