/*
 * Second step of a password change: the user types a new password twice, and it is posted to the
 * server for the account named in the saved login data. The confirm button runs initHtttpData,
 * which checks the stored username and then both fields in turn. It stops with a toast at the
 * first failed check. The server's reply comes back to handler, which uses resultCode to decide
 * whether to close the screen or report an error.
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
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class UpdateNextPassWordActivity extends BaseActivity {

    private EditText etNewPassword;
    private EditText etIsNewPassword;
    private Button btnEnsure;
    /**
     * Message 1 carries the JSON reply of the change-password POST as a String; 400 shows the
     * request-failure toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String jsonStr= (String) msg.obj;
                    Logger.t("111").d("jsonStr1"+jsonStr);
                    Gson gson=new Gson();
                    Type type=new TypeToken<ChangePasswordBean>(){}.getType();
                    ChangePasswordBean changePasswordBean=gson.fromJson(jsonStr,type);
                    // resultCode 00 shows a fixed success toast and closes the screen. 02 shows
                    // the server's own resultMsg and keeps the screen open for another try. 01
                    // shows a generic failure, and any other code shows nothing.
                    if (changePasswordBean.resultCode.equals("00")){
                        String message = changePasswordBean.resultMsg;
                        Toast.makeText(UpdateNextPassWordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (changePasswordBean.resultCode.equals("02")){
                        String message=changePasswordBean.resultMsg;
                        Toast.makeText(UpdateNextPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }else if (changePasswordBean.resultCode.equals("01")){
                        Toast.makeText(UpdateNextPassWordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(UpdateNextPassWordActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_next_pass_word);
        initView();
        initOnclick();
    }

    @Override
    public void initView() {
        etNewPassword= (EditText) findViewById(R.id.etNewPassword);
        etIsNewPassword= (EditText) findViewById(R.id.etIsNewPassword);
        btnEnsure= (Button) findViewById(R.id.btnEnsure);
    }

    @Override
    public void initOnclick() {
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initHtttpData();
            }
        });
    }

    @Override
    public void initHtttpData() {
        // A missing or empty username in the saved login data means nobody is logged in, so the
        // method returns before any field is checked or any request is sent.
        String username = MySharedPreferences.myLoginDataGet(this).get("username");
        Logger.t("111").d("username"+username);
        if (username==null||username.equals("")){
            Toast.makeText(this, "不是登录状态", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = HttpUrl.port+HttpUrl.changePassword;
        Logger.t("111").d("url"+url);
        // Both fields are trimmed, so spaces around a password are dropped and a field holding
        // only spaces counts as empty.
        String etNewPasswordStr = etNewPassword.getText().toString().trim();
        String etIsNewPasswordStr = etIsNewPassword.getText().toString().trim();
        if (etNewPasswordStr==null||etNewPasswordStr.equals("")){
            Toast.makeText(this, "登录密码有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etIsNewPasswordStr==null||etIsNewPasswordStr.equals("")){
            Toast.makeText(this, "登录密码有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each field is checked on its own by MyUtil.isFormatPassWord before the equality test, so
        // a rejected character is reported even when the two entries also differ.
        if (!(MyUtil.isFormatPassWord(etNewPasswordStr))){
            Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(MyUtil.isFormatPassWord(etIsNewPasswordStr))){
            Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: abc123 and abc124 both pass the format check but differ here, so the mismatch
        // toast is shown and nothing is sent.
        if (!(etNewPasswordStr.equals(etIsNewPasswordStr))){
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // The form holds the stored username and the trimmed new password; the request is given
        // this activity's handler and code 1, the case that parses the reply.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("username",username);
        formEncodingBuilder.add("password",etNewPasswordStr);
        new MyHttpRequest().myHttpPost(url,formEncodingBuilder,getSupportFragmentManager(),false,this,handler,1);
    }
}
