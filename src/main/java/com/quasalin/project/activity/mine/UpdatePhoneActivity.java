/*
 * Lets a logged-in user change their mobile number in two server steps: an SMS code is sent to the
 * typed number, then the code is checked and, if accepted, the number is saved for the stored user
 * id. Replies come back through one Handler, keyed by message what: 2 for the send-code reply, 3
 * for the code check, 4 for the update and 400 for a failed request, while 1 drives the resend
 * countdown from a background thread. The number whose code was checked is kept in
 * validatePhoneStr, and the update sends that number. On success the activity returns result code
 * 1 and closes.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.quasalin.project.bean.UpdateMobileData;
import com.quasalin.project.bean.ValidateSMSCodeBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class UpdatePhoneActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnEnsure;

    /**
     * Length of the resend countdown: the worker loop runs this many one-second ticks, and the
     * Handler's counter restarts from this value.
     */
    private final int countdownSeconds = 60;

    //设定标记变量，跳转页面时，将标记变量清为false，线程结束，不占用空间资源
    private boolean isMessage = true;

    /**
     * Built once in myGetCode, which onCreate calls before any click can fire; each tap on the
     * send-code view starts a new Thread over this same Runnable.
     */
    private Runnable runnable;
    //验证码所验证的手机号
    private String validatePhoneStr;


    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread and can update views even when messages are posted from the countdown thread.
     */
    final Handler handler = new Handler() {
        // Kept in the Handler rather than the activity so it carries across ticks. With 60, the
        // ticks show 60, 59 … 1, and the tick that shows 1 drops it to 0, which re-enables the
        // view and resets the counter to 60.
        int secondsLeft = countdownSeconds;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tvSendCode.setText("剩余" + secondsLeft + "秒");
                    tvSendCode.setTextColor(getResources().getColor(R.color.dd6));
                    tvSendCode.setBackgroundResource(R.drawable.codeback);
                    secondsLeft--;
                    // The reset happens on the last tick, so the view becomes tappable again after
                    // exactly countdownSeconds ticks, which matches the worker's loop count.
                    if (secondsLeft == 0) {
                        tvSendCode.setEnabled(true);
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setTextColor(getResources().getColor(R.color.white));
                        tvSendCode.setBackgroundResource(R.drawable.selector_rectangle);
                        secondsLeft = countdownSeconds;
                    }
                    break;
                case 2:
                    String jsonStr2 = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<SendCodeBean>() {
                    }.getType();
                    SendCodeBean sendCodeBean = gson.fromJson(jsonStr2, type);
                    // Only failures are reported; a "00" reply leaves the countdown running and
                    // shows nothing.
                    if (!sendCodeBean.resultCode.equals("00")) {
                        Toast.makeText(UpdatePhoneActivity.this, "" + sendCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    String jsonStr3 = (String) msg.obj;
                    Gson gson3 = new Gson();
                    Type type3 = new TypeToken<ValidateSMSCodeBean>() {
                    }.getType();
                    ValidateSMSCodeBean validateSMSCodeBean = gson3.fromJson(jsonStr3, type3);
                    // A "00" code check is the only path that reaches httpUpdateMobile.
                    if (validateSMSCodeBean.resultCode.equals("00")) {
                        httpUpdateMobile();
                    } else {
                        Toast.makeText(UpdatePhoneActivity.this, "" + validateSMSCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 4:
                    String jsonStr4 = (String) msg.obj;
                    Logger.t("111").d("jsonStr4>>>" + jsonStr4);
                    Gson gson4 = new Gson();
                    Type type4 = new TypeToken<UpdateMobileData>() {
                    }.getType();
                    UpdateMobileData updateMobileData = gson4.fromJson(jsonStr4, type4);
                    if (updateMobileData.resultCode.equals("00")) {
                        // Returns the intent this activity was started with, under result code 1,
                        // before closing.
                        Intent intent = getIntent();
                        setResult(1, intent);
                        finish();
                    } else {
                        Toast.makeText(UpdatePhoneActivity.this, "" + updateMobileData.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(UpdatePhoneActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    Logger.t("111").d("数据请求失败");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        initView();
        initOnclick();
        initHtttpData();
        myGetCode();
    }

    @Override
    public void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        btnEnsure = (Button) findViewById(R.id.btnEnsure);

    }

    @Override
    public void initOnclick() {
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                httpValidateSMSCode();
            }
        });

        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有网
                if (!MyUtil.isNetworkConnected(UpdatePhoneActivity.this)) {
                    Toast.makeText(UpdatePhoneActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the number check so a second tap cannot start another
                    // request. It is re-enabled below if the number is rejected, and otherwise by
                    // the countdown's final tick.
                    tvSendCode.setEnabled(false);
                    String phoneNumStr = etPhone.getText().toString().trim();
                    // Only a number that passes MyRegExp.isMobileNO gets a code sent and a
                    // countdown thread started.
                    if (MyRegExp.isMobileNO(phoneNumStr)) {
                        //发送验证码
                        httpSendCode(phoneNumStr);
                        //开始计时
                        new Thread(runnable).start();
                    } else {
                        tvSendCode.setEnabled(true);
                        Toast.makeText(UpdatePhoneActivity.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    private void myGetCode() {
        runnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < countdownSeconds; i++) {
                    try {
                        // Once onDestroy clears isMessage, the remaining iterations neither post
                        // to the Handler nor sleep, so the thread finishes almost at once.
                        if (isMessage) {
                            handler.sendEmptyMessage(1);// 发送消息
                            Thread.sleep(1000); // 线程暂停1秒，单位毫秒
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep is printed, and the loop moves on to the next tick.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag stops later countdown ticks from reaching the views of a destroyed
        // screen.
        super.onDestroy();
        //结束线程
        isMessage = false;
    }

    public void httpSendCode(String phoneNumStr) {
        // The number goes into the query string as typed, after trim; it has already passed
        // isMobileNO in the click handler.
        String url = HttpUrl.port + HttpUrl.sendSMSCode + "?mobile=" + phoneNumStr;
        Logger.t("111").d("打印发送验证码路径>>>" + url);
        // The reply arrives on handler as what 2.
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 2);
    }

    /**
     * 验证验证码
     */
    private void httpValidateSMSCode() {
        String etPhoneStr = etPhone.getText().toString().trim();
        String etCodeStr = etCode.getText().toString().trim();
        // Checks the number format first, then that the code is non-empty; each failure shows its
        // own toast and sends nothing.
        if (MyRegExp.isMobileNO(etPhoneStr)) {
            if (etCodeStr != null && !etCodeStr.equals("")) {
                String url = HttpUrl.port + HttpUrl.validateSMSCode;
                Logger.t("111").d("url" + url);
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobile", etPhoneStr);
                formEncodingBuilder.add("validateCode", etCodeStr);
                // Recorded before the request so the later update uses the number this request
                // checks, even if the field is edited while waiting.
                validatePhoneStr = etPhoneStr;
                Logger.t("111").d("etPhoneStr" + etPhoneStr);
                // The reply arrives as what 3, and a "00" result then triggers httpUpdateMobile.
                new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 3);
            } else {
                Toast.makeText(this, "验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "手机号为空或格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 验证成功   提交手机号
     */
    private void httpUpdateMobile() {
        // The user id comes from the stored login data; an empty or missing id stops the update
        // with a toast.
        String userid = MySharedPreferences.myLoginDataGet(this).get("userid");
        // The number is the one whose code was validated, whatever etPhone holds now.
        String phone = validatePhoneStr;
        if (TextUtils.isEmpty(userid)) {
            Toast.makeText(this, "userid为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            String url = HttpUrl.port + HttpUrl.updateMobile;
            Logger.t("111").d("url" + url);
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("userId", userid);
            formEncodingBuilder.add("mobile", phone);
            // The reply arrives as what 4, which closes the screen on success.
            new MyHttpRequest().myHttpPost(url, formEncodingBuilder, null, true, this, handler, 4);
        }
    }
}
