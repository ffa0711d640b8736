/*
 * Runs the registration screen: the user picks an office, fills in company, phone, SMS code, user
 * name and passwords, then registers in two server round trips. Each request goes through
 * MyHttpRequest with the shared handler and a distinct what code, and the handler reacts to each
 * response on the main thread. The register button first posts the phone and code for validation;
 * only a "00" answer to that triggers httpRegister, which checks the fields again before posting
 * the registration form. Sending a code also starts a background thread whose one-per-second
 * messages drive the countdown shown on the send-code button.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.RegisterBean;
import com.quasalin.project.bean.SendCodeBean;
import com.quasalin.project.bean.ValidateSMSCodeBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity {

    private LinearLayout llBack;
    private RelativeLayout rlOffice;
    private TextView tvOffice;
    private EditText etCompanyName, etPhoneNum, etCode;
    private TextView tvSendCode;
    private EditText etUserName, etPassWord, etPassWord2;
    private Button btnLogin;
    private ImageView ivAgree;
    private TextView tvFuWuXieYi;
    /**
     * Starts true, so the form can be submitted without touching the agreement icon; httpRegister
     * refuses to post while it is false.
     */
    private boolean isAgree = true;
    /**
     * Set only from the office screen's result in onActivityResult; while it is null both submit
     * paths stop at the "choose an office" toast.
     */
    String createUserIdStr;

    private final int countdownSeconds = 60;
    /**
     * Guards the countdown loop; onDestroy clears it so no more tick messages are posted once the
     * screen is gone.
     */
    private boolean isMessage = true;
    /**
     * Built in myGetCode during onCreate and reused for every countdown thread started from the
     * send-code button.
     */
    private Runnable runnable;
    /**
     * Every server response and every countdown tick arrives here on the main thread, told apart
     * by msg.what: 1 tick, 2 send-code reply, 3 code validation reply, 4 registration reply, 400
     * request failure.
     */
    Handler handler = new Handler() {
        // Seconds left on the send-code button. It must start at the same value as countdownSeconds: if
        // the loop sent fewer ticks, this would never reach 0 and the button would stay disabled.
        int secondsLeft = countdownSeconds;

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1://验证码
                    tvSendCode.setText("剩余" + secondsLeft + "秒");
                    tvSendCode.setTextColor(getResources().getColor(R.color.dd6));
                    tvSendCode.setBackgroundResource(R.drawable.codeback);
                    // Decrements after displaying, so a full run shows 60 down to 1; the 60th tick
                    // takes the value to 0, re-enables the button and resets the counter for the
                    // next send.
                    secondsLeft--;
                    if (secondsLeft == 0) {
                        tvSendCode.setEnabled(true);
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setTextColor(getResources().getColor(R.color.white));
                        tvSendCode.setBackgroundResource(R.drawable.selector_rectangle);
                        secondsLeft = countdownSeconds;
                    }

                    break;
                case 2://接收发送验证码数据
                    String jsonStr = (String) msg.obj;
                    Logger.t("111").d("jsonStr>>>" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<SendCodeBean>() {
                    }.getType();
                    SendCodeBean sendCodeBean = gson.fromJson(jsonStr, type);

                    // Only a failure is reported; the countdown already started by the click keeps
                    // running whatever the reply says.
                    if (!sendCodeBean.resultCode.equals("00")) {
                        Toast.makeText(RegisterActivity.this, "" + sendCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }

                    break;
                //验证手机号
                case 3:
                    String jsonStr3 = (String) msg.obj;
                    Logger.t("111").d("jsonStr3>>>" + jsonStr3);
                    Gson gson3 = new Gson();
                    Type type3 = new TypeToken<ValidateSMSCodeBean>() {
                    }.getType();

                    ValidateSMSCodeBean validateSMSCodeBean = gson3.fromJson(jsonStr3, type3);

                    // A "00" here is the only path into httpRegister; any other code shows the
                    // server's message and nothing is registered.
                    if (validateSMSCodeBean.resultCode.equals("00")) {
                        httpRegister();
                    } else {
                        Toast.makeText(RegisterActivity.this, "" + validateSMSCodeBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }

                    break;
                //注册
                case 4:
                    String jsonStr4 = (String) msg.obj;
                    Logger.t("111").d("jsonStr4>>>" + jsonStr4);
                    Gson gson4 = new Gson();
                    Type type4 = new TypeToken<RegisterBean>() {
                    }.getType();

                    RegisterBean registerBean = gson4.fromJson(jsonStr4, type4);

                    // On success the screen closes; on failure it stays open with the entered
                    // values so the user can correct them.
                    if (registerBean.resultCode.equals("00")){
                        Toast.makeText(RegisterActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(RegisterActivity.this,""+registerBean.resultMsg,Toast.LENGTH_SHORT).show();
                    }

                    break;

                // Used for every request failure, so the user cannot tell which of the three
                // requests failed.
                case 400:
                    Toast.makeText(RegisterActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    Logger.t("111").d("数据请求失败");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Views must be looked up before listeners are attached, and myGetCode must run in
        // onCreate so the runnable exists before any send-code click can start a thread.
        initView();

        initOnclick();

        initHtttpData();

        myGetCode();
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        rlOffice = (RelativeLayout) findViewById(R.id.rlOffice);
        tvOffice = (TextView) findViewById(R.id.tvOffice);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etCode = (EditText) findViewById(R.id.etCode);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassWord = (EditText) findViewById(R.id.etPassWord);
        etPassWord2 = (EditText) findViewById(R.id.etPassWord2);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvFuWuXieYi = (TextView) findViewById(R.id.tvFuWuXieYi);
    }

    @Override
    public void initOnclick() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //勾选协议
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon; the image shown is the only visible sign of
                // the current state.
                if (isAgree) {
                    isAgree = false;
                    ivAgree.setImageResource(R.mipmap.login_agree);
                    Logger.t("111").d("isAgree" + isAgree);
                } else {
                    isAgree = true;
                    ivAgree.setImageResource(R.mipmap.login_no_agree);
                    Logger.t("111").d("isAgree" + isAgree);
                }
            }
        });

        //事务所
        rlOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, OfficeActivity.class);
                // The office screen's answer comes back through onActivityResult, which matches on
                // resultCode 1 rather than on this request code.
                startActivityForResult(intent, 1);
            }
        });

        //发送验证码
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumStr = etPhoneNum.getText().toString().trim();

                // Without a network neither the countdown nor the request is started, and the
                // button stays enabled.
                if (!MyUtil.isNetworkConnected(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (MyRegExp.isMobileNO(phoneNumStr)) {//是手机号
                        // Disabled here and only re-enabled by the handler when the countdown
                        // reaches 0, which stops a second thread from being started while one is
                        // counting.
                        tvSendCode.setEnabled(false);
                        //开启线程获取验证码
                        new Thread(runnable).start();
                        //发送验证码
                        httpSendCode(phoneNumStr);
                    } else {//不是手机号
                        Toast.makeText(RegisterActivity.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        //服务协议
        tvFuWuXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
            }
        });

        //立即注册
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证手机号
                httpValidateSMSCode();
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    /**
     * 接收事务所页面传回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press without a selection gives null data, so the previous office choice is kept.
        if (data != null && resultCode == 1) {
            String officeName = data.getStringExtra("officeName");
            // Drops the last three characters before display; for example a 7-character name shows
            // its first 4. A name shorter than three characters makes substring throw.
            String officeNameStr = officeName.substring(0, officeName.length() - 3);
            createUserIdStr = data.getStringExtra("createUserId");
            tvOffice.setText("" + officeNameStr);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束线程
        isMessage = false;
    }

    /**
     * 获取验证码
     */
    private void myGetCode() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Posts countdownSeconds ticks, one per second, so the 60 ticks last about 60 seconds.
                for (int i = 0; i < countdownSeconds; i++) {
                    try {
                        // The sleep sits inside this check, so the one-second pacing only holds
                        // while isMessage is true.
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
     * 发送验证码
     */
    public void httpSendCode(String phoneNumStr) {
        // The phone number is appended to the query string as typed after trimming; it has already
        // passed MyRegExp.isMobileNO in the click handler.
        String url = HttpUrl.port + HttpUrl.sendSMSCode + "?mobile=" + phoneNumStr;
        Logger.t("111").d("打印发送验证码路径>>>" + url);

        // Code 2 routes the reply to the handler branch that only reports failures.
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 2);
    }


    /**
     * 注册
     */
    private void httpRegister() {
        String createUserId = createUserIdStr;
        String companyName = etCompanyName.getText().toString().trim();
        String mobile = etPhoneNum.getText().toString().trim();
        String username = etUserName.getText().toString().trim();
        String password = etPassWord.getText().toString().trim();
        String passWord2 = etPassWord2.getText().toString().trim();

        // Checks run in a fixed order and only the first failing one is reported: office, company,
        // phone, user name, user name format, password match, password format, agreement.
        if (TextUtils.isEmpty(createUserId)) {
            Toast.makeText(RegisterActivity.this, "请选择事务所", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(RegisterActivity.this, "请填写公司名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            // Only emptiness is checked here; the phone format was already checked in
            // httpValidateSMSCode before this method could run.
            Toast.makeText(RegisterActivity.this, "手机号为空或格式不对", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(username)) {
            Toast.makeText(RegisterActivity.this, "用户名为空", Toast.LENGTH_SHORT).show();
        } else  if (MyUtil.isFormatUserName(username)) {
            // The second password is used only for this comparison and is not sent; both must be
            // non-empty and equal.
            if (!TextUtils.isEmpty(password) && password.equals(passWord2)) {
                // Passwords are tested with the same isFormatUserName rule as user names.
                if (MyUtil.isFormatUserName(password)) {
                    if (isAgree) {
                        String url = HttpUrl.port + HttpUrl.register;

                        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                        formEncodingBuilder.add("createUserId", createUserId);
                        formEncodingBuilder.add("companyName", companyName);
                        formEncodingBuilder.add("mobile", mobile);
                        formEncodingBuilder.add("username", username);
                        formEncodingBuilder.add("password", password);

                        // Code 4 sends the reply to the branch that closes the screen on success.
                        new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), true, this, handler, 4);

                    } else {
                        Toast.makeText(RegisterActivity.this, "请勾选协议", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "密码只能是字母或数字", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "密码为空或者两次密码输入不一致", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(RegisterActivity.this, "用户名只能是字母和数字",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 验证手机号
     */
    private void httpValidateSMSCode() {
        String createUserId = createUserIdStr;
        String companyName = etCompanyName.getText().toString().trim();

        // Repeats the first two checks of httpRegister so a missing office or company is caught
        // before the SMS code is sent for validation.
        if (TextUtils.isEmpty(createUserId)) {
            Toast.makeText(RegisterActivity.this, "请选择事务所", Toast.LENGTH_SHORT).show();
        } else  if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(RegisterActivity.this, "请填写公司名称", Toast.LENGTH_SHORT).show();
        } else {
            String etPhoneStr = etPhoneNum.getText().toString().trim();
            String etCodeStr = etCode.getText().toString().trim();
            if (MyRegExp.isMobileNO(etPhoneStr)) {//是手机号
                // getText().toString() does not return null, so in practice only the empty string
                // is rejected here.
                if (etCodeStr != null && !etCodeStr.equals("")) {
                    //验证手机号并跳转
                    String url = HttpUrl.port + HttpUrl.validateSMSCode;
                    Logger.t("111").d("url" + url);

                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    formEncodingBuilder.add("mobile", etPhoneStr);
                    formEncodingBuilder.add("validateCode", etCodeStr);
                    Logger.t("111").d("etPhoneStr" + etPhoneStr);

                    // Code 3 makes a "00" reply continue into httpRegister.
                    new MyHttpRequest().myHttpPost(url, formEncodingBuilder, null, false, this, handler, 3);
                } else {
                    Toast.makeText(RegisterActivity.this, "验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            } else {//不是手机号
                Toast.makeText(RegisterActivity.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 输入框只要出现点击事件就判断是否要收起键盘 注册键盘收起
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a touch is examined, so a drag or lift never hides the keyboard on its
        // own.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard does not swallow the tap meant for
        // another view.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断触摸点是否落在当前获得焦点的输入框之外
     */

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only an EditText with focus can cause hiding; any other focused view, or none, leaves
        // the keyboard alone.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside; for a field at
            // left 20, top 100, size 300 by 50, only 20 < x < 320 and 100 < y < 150 counts as
            // inside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //触摸点在输入框内
                return false;
            } else {
                //触摸点在输入框外
                return true;
            }
        }
        //焦点不在 edit 上
        return false;
    }

    /**
     * 获取inputMethodManager，隐藏软键盘。
     */
    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
