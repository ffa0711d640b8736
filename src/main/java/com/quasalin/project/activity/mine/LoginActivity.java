/*
 * Logs a user in and opens the main screen, and also starts the forgotten-password flow and links
 * to the dialer, the service agreement and registration. Pressing login reads the push
 * registration id, checks the typed name and password, and posts them; every reply comes back
 * through the one handler, keyed by the request code passed to MyHttpRequest. A successful login
 * (code 2) stores the session in shared preferences and files, then asks for the company name
 * (code 4), whose reply writes the SQLite row, sets the push alias and starts MainActivity. The
 * forgotten-password lookup (code 3) decides from the account's locked state whether to open
 * ForgetPasswordActivity.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.bean.CompanyName;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.db.MySQLiteDatabase;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.GlideRoundTransform;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class LoginActivity extends FragmentActivity {
    private TextView tvTelephone;
    private ImageView ivhead;
    private EditText etUserName, etPassWord;
    private TextView tvForgetPassword;
    private Button btnLogin;
    private ImageView ivAgree;
    private TextView tvFuWuXieYi;
    private TextView tvNewCompany;

    /**
     * Starts true, so login is allowed until the agreement box is tapped; the box's click listener
     * flips it and swaps the icon.
     */
    private boolean isAgree = true;//是否同意协议
    /**
     * loginData, resultValue and loginJsonStr are set by the code 2 reply and read later by
     * saveShareFileData and, on the code 4 reply, by saveLoginData, so the company reply depends
     * on a login reply having come first.
     */
    LoginData loginData;//登录接口返回数据
    LoginData.ResultValue resultValue;
    String loginJsonStr;//登录接口返回字符串

    /**
     * Filled by httpLogin and sent as uniqueDeviceIdentifier. getRegistrationID declares its own
     * local with the same name, so it never writes this field.
     */
    String registrationIDStr = "";
    /** The user name sent with the forgotten-password lookup; its reply opens the reset for this name. */
    String forgetUserNameStr;

    private boolean isCycle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initOnclick();
        initHtttpData();

    }


    public void initView() {
        tvTelephone = (TextView) findViewById(R.id.tvTelephone);
        ivhead = (ImageView) findViewById(R.id.ivhead);

        Glide.with(this)
                .load(R.mipmap.login_no_head)
                .centerCrop()
                .transform(new GlideRoundTransform(this, 5))
                .into(ivhead);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassWord = (EditText) findViewById(R.id.etPassWord);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvFuWuXieYi = (TextView) findViewById(R.id.tvFuWuXieYi);
        tvNewCompany = (TextView) findViewById(R.id.tvNewCompany);

    }

    public void initOnclick() {
        //拨打电话
        tvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; NEW_TASK is set on the intent.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //忘记密码点击
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etUserNameStr = etUserName.getText().toString().trim();
                // The text is trimmed first, so a name made only of spaces counts as empty and
                // nothing is sent.
                if (etUserNameStr == null || etUserNameStr.equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();

                } else {
                    // Kept so the code 3 reply opens the reset for the name that was actually
                    // looked up.
                    forgetUserNameStr = etUserNameStr;
                    String url = HttpUrl.port + HttpUrl.getuserinfobyusernum + "?userName=" + etUserNameStr;
                    // Request code 3 routes the reply to the matching case in handler.
                    new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, LoginActivity.this, handler, 3);

                }
            }
        });

        //登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is blocked while the agreement is unticked; the request is only built
                // inside httpLogin.
                if (isAgree) {
                    httpLogin();
                } else {
                    Toast.makeText(LoginActivity.this, "请勾选服务协议", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //同意复选框
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        ivhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //服务协议点击
        tvFuWuXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });


        //新公司加入跳转
        tvNewCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册界面
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);


            }
        });


    }


    public void initHtttpData() {

    }


    /**
     * Returns the push registration id, preferring the copy cached in shared preferences under
     * "registrationID". On a miss it asks JCoreInterface and caches what it gets (null as empty).
     */
    private String getRegistrationID() {
        String registrationIDStr = MySharedPreferences.findData(this, "registrationID");
        if (registrationIDStr == null || registrationIDStr.equals("")) {
            String registrationID = JCoreInterface.getRegistrationID(LoginActivity.this);
            // A null id is stored as an empty string so the preference never holds null, but the
            // raw value, which may be null, is still what gets returned.
            MySharedPreferences.saveData(this.getApplicationContext(), "registrationID", registrationID == null ? "" : registrationID);
            registrationIDStr = registrationID;
        }

        return registrationIDStr;
    }

    /**
     * 登录
     */
    private void httpLogin() {
        // The cached preference is read first; only when it is null or empty does
        // getRegistrationID repeat the lookup and ask the push SDK.
        registrationIDStr = MySharedPreferences.findData(this, "registrationID");
        if (registrationIDStr == null || registrationIDStr.equals("")) {
            registrationIDStr = getRegistrationID();
        }

        // Without an id nothing is sent, because the login form requires it as
        // uniqueDeviceIdentifier.
        if (registrationIDStr == null || registrationIDStr.equals("")) {
            Toast.makeText(this, "registrationID没拿到，请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            Logger.t("111").d("registrationIDStr>>>" + registrationIDStr);

            String userNameStr = etUserName.getText().toString().trim();//用户名
            String etPassWordStr = etPassWord.getText().toString().trim();//密码

            // Checks run in order: empty name, name format, empty password, password format; the
            // first one that fails shows its toast and stops the login.
            if (TextUtils.isEmpty(userNameStr)) {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();

            } else if (MyUtil.isFormatUserName(userNameStr)) {
                if (TextUtils.isEmpty(etPassWordStr)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();

                } else if (MyUtil.isFormatPassWord(etPassWordStr)) {

                    String url = HttpUrl.port + HttpUrl.login;
                    Logger.t("111").d("url>>>" + url);
                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    formEncodingBuilder.add("username", userNameStr);
                    formEncodingBuilder.add("password", etPassWordStr);
                    formEncodingBuilder.add("uniqueDeviceIdentifier", registrationIDStr);
                    // The reply is delivered to handler with what = 2.
                    new MyHttpRequest().myHttpPostNoAuth(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 2);

                } else {
                    Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * 查询公司名称
     */
    private void httpCompanyName(String customerIds) {
        // Only one id, resultValue.customerId, is passed as customerIds; the reply arrives as what
        // = 4.
        String url = HttpUrl.port + HttpUrl.companyName + "?customerIds=" + customerIds;
        Logger.t("111").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 4);

    }

    /**
     * Created with no explicit Looper while the activity is being constructed, so it binds to the
     * main thread and the toasts and startActivity calls below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 400 is shared by every request made here, so a failure gives the same toast
                // whichever call it came from.
                case 400:
                    Toast.makeText(LoginActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    loginJsonStr = (String) msg.obj;
                    Logger.t("111").d("登录返回数据");
                    loginData = new MyUtil().parseLogin(loginJsonStr);

                    // Only "00" counts as success; any other code shows the server's resultMsg,
                    // and the "" + prefix turns a null message into the text "null".
                    if (loginData.resultCode.equals("00")) {
                        resultValue = loginData.resultValue;
                        // The session is saved before the company lookup, so preferences and files
                        // are written even if that lookup later fails.
                        saveShareFileData();
                        // With a null customerId the company request is skipped, so saveLoginData
                        // never runs and this reply neither writes the database nor navigates.
                        if (resultValue.customerId != null) {
                            Logger.t("111").d("resultValue.customerId>>>" + resultValue.customerId);
                            httpCompanyName(resultValue.customerId);

                        }

                    } else {
                        Toast.makeText(LoginActivity.this, "" + loginData.resultMsg, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 3:
                    String jsonStr2 = (String) msg.obj;
                    Logger.t("111").d("jsonStr2" + jsonStr2);
                    Gson gson = new Gson();
                    Type type = new TypeToken<GetuserinfobyusernumData>() {
                    }.getType();
                    GetuserinfobyusernumData getuserinfobyusernumData = gson.fromJson(jsonStr2, type);
                    // Replies with any code other than "00" are dropped without a message.
                    if (getuserinfobyusernumData.resultCode.equals("00")) {
                        if (getuserinfobyusernumData.resultValue == null) {
                            Toast.makeText(LoginActivity.this, "用户没有被注册", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only locked "1" lets the reset go ahead; "2" and "3" show their
                            // reasons, and any other value does nothing.
                            if (getuserinfobyusernumData.resultValue.locked.equals("1")) {
                                String mobile = getuserinfobyusernumData.resultValue.mobile;
                                // The username is the one that was looked up, whatever the
                                // field holds now.
                                String etUserNameStr = forgetUserNameStr;
                                //忘记密码
                                Intent intent = new Intent();
                                intent.putExtra("username", etUserNameStr);
                                intent.putExtra("mobile", mobile);
                                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                                startActivity(intent);

                            } else if (getuserinfobyusernumData.resultValue.locked.equals("2")) {
                                Toast.makeText(LoginActivity.this, "用户被锁定不能修改密码", Toast.LENGTH_SHORT).show();
                            } else if (getuserinfobyusernumData.resultValue.locked.equals("3")) {
                                Toast.makeText(LoginActivity.this, "无效用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    break;

                case 4:
                    String jsons = (String) msg.obj;
                    Logger.t("111").d("jsons>>>" + jsons);
                    Gson gson4 = new Gson();
                    Type type4 = new TypeToken<CompanyName>() {
                    }.getType();
                    CompanyName companyName = gson4.fromJson(jsons, type4);
                    // Only the first company's name is used; an empty list or code "01" leaves the
                    // user on this screen with nothing written to the database.
                    if (companyName.resultCode.equals("00")) {
                        if (companyName.resultValue.size() > 0) {
                            String companyName1 = companyName.resultValue.get(0).companyName;
                            saveLoginData(resultValue, companyName1);
                        }

                    } else if (companyName.resultCode.equals("01")) {
                        //查询数据为空
                    }


                    break;

            }
        }
    };


    /**
     * 保存登录数据成功跳转
     */
    private void saveLoginData(LoginData.ResultValue resultValue, String companyname) {
        // Reads the resultValue and loginData saved by the code 2 reply; userid + "" turns the id
        // into text, giving "null" if it is null.
        String userid = resultValue.userid + "";
        String username = resultValue.username;
        String userStatus = resultValue.userStatus;
        String rolename = resultValue.rolename;
        String roleStatus = resultValue.roleStatus;
        String customerId = resultValue.customerId;
        String customerShopId = resultValue.customerShopId;
        String token = loginData.extras.token;
        Log.e("333", "登录的保存");
        Log.e("333", "userid" + userid);
        Log.e("333", "username" + username);
        Log.e("333", "userStatus" + userStatus);
        Log.e("333", "rolename" + rolename);
        Log.e("333", "roleStatus" + roleStatus);
        Log.e("333", "customerId" + customerId);
        Log.e("333", "customerShopId" + customerShopId);

        // The company name from the code 4 reply is stored in the same row as the session fields
        // and token.
        MySQLiteDatabase.addData(this, userid, username, userStatus, rolename, roleStatus, customerId, customerShopId, token, companyname);

        //设置alias
        JPushInterface.setAlias(this, 1, username);

        startActivity(new Intent(LoginActivity.this, MainActivity.class));

        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }


    /**
     * 保存sharefile数据
     */
    private void saveShareFileData() {
        // Holds the same values as saveLoginData, but writes them to shared preferences plus the
        // raw reply and menu list to files instead of the database.
        String userid = resultValue.userid + "";
        String username = resultValue.username;
        String userStatus = resultValue.userStatus;
        String rolename = resultValue.rolename;
        String roleStatus = resultValue.roleStatus;
        String customerId = resultValue.customerId;
        String customerShopId = resultValue.customerShopId;
        String token = loginData.extras.token;
        Log.e("333", "登录的保存");
        Log.e("333", "userid" + userid);
        Log.e("333", "username" + username);
        Log.e("333", "userStatus" + userStatus);
        Log.e("333", "rolename" + rolename);
        Log.e("333", "roleStatus" + roleStatus);
        Log.e("333", "customerId" + customerId);
        Log.e("333", "customerShopId" + customerShopId);

        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("username", username);
        map.put("userStatus", userStatus);
        map.put("rolename", rolename);
        map.put("roleStatus", roleStatus);
        map.put("customerId", customerId);
        map.put("customerShopId", customerShopId);
        map.put("token", token);
        // isLogin is stored as the literal text "已登录".
        map.put("isLogin", "已登录");
        MySharedPreferences.myLoginDataSet(this, map);
        // The raw login reply is kept as text under "loginDataStr" so it can be parsed again
        // later.
        new FileUtils().savaData(loginJsonStr, this, "loginDataStr");


        //保存resultValue.menus 数组权限数据
        List<LoginData.ResultValue.Menus> menusList = loginData.resultValue.menus;
        // A null description is appended as "null", because of the + "" conversion.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < menusList.size(); i++) {
            String description = menusList.get(i).description + "";
            sb.append(description);
            sb.append(",");
        }

        //去掉末尾的逗号
        String descriptionStr = sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
        new FileUtils().savaData(descriptionStr, this, "descriptionStr");
    }


}
