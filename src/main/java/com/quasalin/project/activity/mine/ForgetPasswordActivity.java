/*
 * First step of password recovery: the user enters a phone number, which must match the "mobile"
 * extra of the launching intent, asks for an SMS code, then submits phone and code for validation.
 * One Handler brings everything back to the main thread: code 1 ticks the resend countdown, 2 is
 * the send-code reply, 3 is the validation reply and 400 is a failed request. A background thread
 * posts one tick per second, and onDestroy clears isMessage to stop it. A valid code forwards the
 * same intent, extras included, to ForgetNextPasswordActivity.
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
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class ForgetPasswordActivity extends BaseActivity {

    private Button btnNext;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;

    /**
     * Length of the resend lock in seconds; it bounds both the ticker loop and the handler's
     * countdown, so the two stay in step.
     */
    private final int countdownSeconds = 60;
    /**
     * Cleared on the main thread in onDestroy and read by the ticker thread; while it is false the
     * loop sends nothing.
     */
    private boolean isMessage = true;
    /**
     * Built by myGetCode during onCreate, which must happen before any send-code click starts a
     * thread with it.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        initOnclick();
        initHtttpData();
        myGetCode();
    }

    @Override
    public void initView() {
        btnNext = (Button) findViewById(R.id.btnNext);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
    }

    @Override
    public void initOnclick() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpValidateSMSCode();
            }
        });

        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number must equal the registered number passed in as "mobile"; this
                // check comes before the network and format checks.
                String mobile = getIntent().getStringExtra("mobile");
                String phoneNumStr = etPhone.getText().toString().trim();

                if (!mobile.equals(phoneNumStr)) {
                    Toast.makeText(ForgetPasswordActivity.this, "输入的手机号和注册手机号不一致", Toast.LENGTH_SHORT).show();
                }else {
                    if (!MyUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
                        Toast.makeText(ForgetPasswordActivity.this,"没有网络",Toast.LENGTH_SHORT).show();
                    }else {
                        // The link is disabled before the format check runs, and only the
                        // countdown's last tick enables it again.
                        tvSendCode.setEnabled(false);
                        // 验证输入的电话号码是否正确
                        if (MyRegExp.isMobileNO(phoneNumStr)) { //输入正确
                            httpSendCode(phoneNumStr);
                            // The ticker thread starts right after the request is queued, so the
                            // countdown runs whatever the send result is.
                            new Thread(runnable).start();
                        } else { //输入错误
                            Toast.makeText(ForgetPasswordActivity.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    }
                }



            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    public void httpSendCode(String phoneNumStr) {
        // The phone number goes in the query string of a GET, and the reply is tagged with code 2.
        String url = HttpUrl.port+HttpUrl.sendSMSCode +"?mobile="+phoneNumStr;
        Logger.t("111").d("打印发送验证码路径>>>"+url);
        new MyHttpRequest().myHttpGet(url,null,false,this,handler,2);
    }

    Handler handler = new Handler() {

        // Kept in the handler rather than the thread, so it persists across countdowns and is
        // reset to 60 whenever it reaches zero.
        int secondsLeft = countdownSeconds;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 倒计时显示
                    tvSendCode.setText("剩余" +secondsLeft + "秒");
                    tvSendCode.setTextColor(getResources().getColor(R.color.dd6));
                    tvSendCode.setBackgroundResource(R.drawable.codeback);
                    // The text shows the value before the decrement: starting at 60 the ticks show
                    // 60 down to 1. The 60th tick takes it to 0, which re-enables the link and
                    // resets it to 60.
                    secondsLeft--;
                    if (secondsLeft == 0) {
                        tvSendCode.setEnabled(true);
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setTextColor(getResources().getColor(R.color.white));
                        tvSendCode.setBackgroundResource(R.drawable.selector_rectangle);
                        secondsLeft = countdownSeconds;
                    }
                    break;

                case 2:
                    String jsonStr = (String) msg.obj;
                    Logger.t("111").d("jsonStr>>>"+jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<SendCodeBean>() {}.getType();
                    SendCodeBean sendCodeBean = gson.fromJson(jsonStr, type);
                    // Success needs no action because the countdown is already running; any other
                    // code shows the server's message.
                    if (sendCodeBean.resultCode.equals("00")) {

                    }else {
                        Toast.makeText(ForgetPasswordActivity.this,""+sendCodeBean.resultMsg,Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 3:
                    jsonStr = (String) msg.obj;
                    gson = new Gson();
                    type = new TypeToken<ValidateSMSCodeBean>() {}.getType();
                    ValidateSMSCodeBean validateSMSCodeBean = gson.fromJson(jsonStr, type);
                    if (validateSMSCodeBean.resultCode.equals("00")) {
                        // Reuses the launching intent so its extras, including "username", reach
                        // the next screen, which reads that extra.
                        Intent intent = getIntent();
                        intent.setClass(ForgetPasswordActivity.this,ForgetNextPasswordActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this,""+validateSMSCodeBean.resultMsg,Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 400:
                    Toast.makeText(ForgetPasswordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    Logger.t("111").d("数据请求失败");
                    break;
            }
        }
    };

    private void httpValidateSMSCode() {
        String etPhoneStr = etPhone.getText().toString().trim();
        String etCodeStr = etCode.getText().toString().trim();
        // 验证输入的电话号码是否正确
        if (MyRegExp.isMobileNO(etPhoneStr)) { //输入正确
            // The phone format is checked before the code, and an empty trimmed code is rejected
            // without sending a request.
            if (etCodeStr == null || etCodeStr.equals("")) {
                Toast.makeText(this, "验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
            }
            else {

                String url = HttpUrl.port+HttpUrl.validateSMSCode;
                Logger.t("111").d("url"+url);

                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobile",etPhoneStr);
                formEncodingBuilder.add("validateCode",etCodeStr);
                Logger.t("111").d("etPhoneStr"+etPhoneStr);

                // Tag 3 routes the reply to the validation branch of handler.
                new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 3);
            }

        } else { //输入错误
            Toast.makeText(this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
        }
    }

    private void myGetCode() {

        runnable = new Runnable() {
            @Override
            public void run() {
                // Sends exactly countdownSeconds ticks one second apart, matching secondsLeft.
                // Once isMessage is false, the remaining passes skip both the send and the sleep,
                // so the thread ends almost at once.
                for (int i = 0; i < countdownSeconds; i++) {
                    try {
                        if (isMessage) {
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

    /**
     * 销毁的时候判断是否停掉handle中的循环
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from a countdown thread that is still running.
        isMessage = false;
    }

}
