/*
 * Second step of password recovery: the user types a new password twice, the entries are checked
 * locally, and the password is posted with the username carried in the launching intent. A click
 * on the confirm button runs initHtttpData, which either shows a toast for the first failed check
 * or starts the request. The reply comes back to handler on the main thread under message code 1.
 * handler treats code 400 as a failed request, and a success code closes the screen.
 */
package com.quasalin.project.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ChangePasswordBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class ForgetNextPasswordActivity extends BaseActivity {

    /**
     * New password and its repeat; both are trimmed before any check, so leading or trailing
     * spaces never count as part of the password.
     */
    private EditText etNewPassword;
    private EditText etIsNewPassword;
    private Button btnEnsure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_next_password);
        initView();
        initOnclick();
    }

    @Override
    public void initView() {
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etIsNewPassword = (EditText) findViewById(R.id.etIsNewPassword);
        btnEnsure = (Button) findViewById(R.id.btnEnsure);

    }

    @Override
    public void initOnclick() {
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHtttpData();
            }
        });

    }

    @Override
    public void initHtttpData() {

        // Set by the previous screen, which forwards its own intent here; it is sent unchanged as
        // the account name.
        String username = getIntent().getStringExtra("username");

        String url = HttpUrl.port+HttpUrl.changePassword;
        Logger.t("111").d("url"+url);

        String etNewPasswordStr = etNewPassword.getText().toString().trim();
        String etIsNewPasswordStr = etIsNewPassword.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: empty first entry, bad
        // format, empty repeat, bad repeat format, then mismatch.
        if (etNewPasswordStr == null || etNewPasswordStr.equals("")) {
            Toast.makeText(this, "登录密码有误，请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            if (MyUtil.isFormatPassWord(etNewPasswordStr)) {
                if (etIsNewPasswordStr == null || etIsNewPasswordStr.equals("")) {
                    Toast.makeText(this, "登录密码有误，请重新输入", Toast.LENGTH_SHORT).show();
                }else {
                    if (MyUtil.isFormatPassWord(etIsNewPasswordStr)) {
                            // Two entries can both pass the format check yet differ by one
                            // character; that case gets the same toast as an empty field.
                            if (!etNewPasswordStr.equals(etIsNewPasswordStr)) {
                                Toast.makeText(this, "登录密码有误，请重新输入", Toast.LENGTH_SHORT).show();
                            }else {


                            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                            formEncodingBuilder.add("username", username);
                            formEncodingBuilder.add("password", etNewPasswordStr);
                            // Reached only when every check above has passed; message code 1 tags
                            // the reply so it is parsed by case 1 of handler.
                            new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 1);

                        }
                    }else {
                        Toast.makeText(this, "密码不支持某些特殊符号", Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Created with the looper of the thread that builds the activity, so the toasts and finish()
     * here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonStr = null;
            ChangePasswordBean changePasswordBean;
            switch (msg.what) {
                case 1:
                    jsonStr = (String) msg.obj;
                    Logger.t("111").d("jsonStr1" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ChangePasswordBean>() {}.getType();
                    changePasswordBean = gson.fromJson(jsonStr, type);
                    // resultCode is compared as a string: "00" means success and closes this
                    // screen, "02" shows the server's own message, and "01" shows a generic
                    // failure. Any other code leaves the screen as it is.
                    if (changePasswordBean.resultCode.equals("00")) {
                        String resultMsg = changePasswordBean.resultMsg;
                        Toast.makeText(ForgetNextPasswordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (changePasswordBean.resultCode.equals("02")) {
                        String message = changePasswordBean.resultMsg;
                        Toast.makeText(ForgetNextPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }else if (changePasswordBean.resultCode.equals("01")) {
                        Toast.makeText(ForgetNextPasswordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Failure tag received instead of a reply to parse; it shows the same generic
                // message as code "01".
                case 400:
                    Toast.makeText(ForgetNextPasswordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
