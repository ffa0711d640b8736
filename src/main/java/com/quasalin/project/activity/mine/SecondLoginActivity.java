/*
 * Drives a second-time login screen for a user whose name and role are already known, taken from
 * intent extras or, failing those, from saved preferences; only the password is typed. Login posts
 * the username, the password and a push registration ID through MyHttpRequest, and replies come
 * back to one Handler keyed by the `what` code passed with each request. A successful login reply
 * (code 2) stores the session in preferences and files, then asks for the company name (code 3),
 * whose reply writes the user to SQLite and opens MainActivity. The forgot-password link looks up
 * the user's lock state first (code 4) and routes on it. `loginData` and `resultValue` carry the
 * login reply across to the company-name reply, so code 3 relies on code 2 having run first.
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

public class SecondLoginActivity extends FragmentActivity {

    private EditText etPassWord;
    private TextView tvForgetPassword;
    private Button btnLogin;
    private ImageView ivhead;
    private TextView tvUserName;
    private ImageView ivAgree;
    private TextView tvFuWuXieYi;
    /**
     * Starts true, so login works before the agreement icon is ever tapped; only the ivAgree click
     * listener flips it.
     */
    private boolean isAgree = true;
    /**
     * Set when the login reply arrives and read again later by saveLoginData for the token, so it
     * must outlive that first message.
     */
    LoginData loginData;
    private ImageView ivRole;
    private TextView tvRole;
    private TextView tvTelephone;
    /**
     * Filled by accordingIntent from extras or preferences; used as the login name and for the
     * forgot-password lookup, since the screen has no username input.
     */
    String currentUsername;
    String rolename;
    String loginJsonStr;
    /**
     * Cached push registration ID; httpLogin fills it and then reuses it.
     */
    String registrationIDStr = "";
    String companyName;
    String customerId;
    /**
     * Kept from the login reply until the company-name reply hands it to saveLoginData.
     */
    LoginData.ResultValue resultValue;
    /**
     * Each request passes a `what` code: 2 is the login reply, 3 the company-name reply and 4 the
     * user-info reply, each with the response body as a String in msg.obj; 400 only shows a
     * failure toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    Toast.makeText(SecondLoginActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                /*登录*/
                case 2:
                    loginJsonStr = (String) msg.obj;
                    Logger.t("111").d("返回数据"+loginJsonStr);
                    MyUtil myUtil = new MyUtil();
                    loginData = myUtil.parseLogin(loginJsonStr);
                    // "00" is success; any other code shows the server's resultMsg and leaves the
                    // user on this screen.
                    if (loginData.resultCode.equals("00")) {
                        resultValue = loginData.resultValue;
                        // Preferences and files are written before the company request is sent, so
                        // they are in place whether or not case 3 ever reaches saveLoginData.
                        saveShareFileData();
                        // With no customerId no company request is sent, and on this path the
                        // screen neither saves to SQLite nor moves to MainActivity.
                        if (resultValue.customerId!= null) {
                            //获取公司名字
                            httpCompanyName(resultValue.customerId);

                        }
                    } else {
                        Toast.makeText(SecondLoginActivity.this, "" + loginData.resultMsg, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 3:
                    String jsons = (String) msg.obj;
                    Logger.t("111").d("jsons>>>"+jsons);
                    Gson gson = new Gson();
                    Type type = new TypeToken<CompanyName>() {}.getType();
                    CompanyName companyNames = gson.fromJson(jsons, type);
                    // Only the first company in the list is used; an empty list or code "01"
                    // changes nothing and shows no message.
                    if (companyNames.resultCode.equals("00")) {
                        if (companyNames.resultValue.size() > 0) {
                            companyName = companyNames.resultValue.get(0).companyName;
                            saveLoginData(resultValue, companyName);
                        }
                    }else if(companyNames.resultCode.equals("01")){

                    }
                    break;
                case 4:
                    String jsonStr2 = (String) msg.obj;
                    Logger.t("111").d("jsonStr2"+jsonStr2);

                    Gson gson1 = new Gson();
                    Type type1 = new TypeToken<GetuserinfobyusernumData>() {}.getType();
                    GetuserinfobyusernumData getuserinfobyusernumData = gson1.fromJson(jsonStr2, type1);

                    // locked "1" opens the reset screen with the username and mobile, "2" and "3"
                    // only show toasts, and any other value or non-"00" code does nothing.
                    if (getuserinfobyusernumData.resultCode.equals("00")) {
                        if (getuserinfobyusernumData.resultValue == null) {
                            Toast.makeText(SecondLoginActivity.this, "用户没有被注册", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (getuserinfobyusernumData.resultValue.locked.equals("1")) {
                            String mobile = getuserinfobyusernumData.resultValue.mobile;
                            Intent intent = new Intent();
                            intent.putExtra("username",currentUsername);
                            intent.putExtra("mobile",mobile);
                            intent.setClass(SecondLoginActivity.this,ForgetPasswordActivity.class);
                            startActivity(intent);
                        } else if (getuserinfobyusernumData.resultValue.locked.equals("2")) {
                            Toast.makeText(SecondLoginActivity.this, "用户被锁定不能修改密码", Toast.LENGTH_SHORT).show();
                        } else if (getuserinfobyusernumData.resultValue.locked.equals("3")) {
                            Toast.makeText(SecondLoginActivity.this, "无效用户已被删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Stays true until a non-empty registration ID has been obtained; httpLogin reads and clears
     * it.
     */
    private boolean isCycle = true;

    /**
     * initView also fills the user fields through accordingIntent; initHtttpData has an empty
     * body.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_login);
        initView();
        initOnclick();
        initHtttpData();
    }

    /**
     * Reruns accordingIntent on return, so a message placed in MyUtil.isLogin while this screen
     * was stopped is shown as a toast and cleared.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        accordingIntent();
    }

    public void initView() {

        tvTelephone = findViewById(R.id.tvTelephone);
        ivRole = findViewById(R.id.ivRole);
        ivhead = (ImageView) findViewById(R.id.ivhead);
        // The placeholder head image is center-cropped and rounded by GlideRoundTransform with a
        // value of 5.
        Glide.with(this).load(R.mipmap.login_no_head).centerCrop().transform(new GlideRoundTransform(this, 5)).into(ivhead);
        tvRole = findViewById(R.id.tvRole);
        tvUserName = (TextView) findViewById(R.id.tvUserName);

        etPassWord = (EditText) findViewById(R.id.etPassWord);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvFuWuXieYi = (TextView) findViewById(R.id.tvFuWuXieYi);
        accordingIntent();
    }

    /**
     * A pending MyUtil.isLogin message takes priority: it is shown once and cleared, and the
     * extras are not reread, so the fields keep their earlier values. Otherwise username,
     * companyName and rolename come from the extras, and the labels change only when both username
     * and rolename are present.
     */
    private void accordingIntent() {
        Intent intent = getIntent();
        if (!MyUtil.isLogin.equals("")) {
            Toast.makeText(SecondLoginActivity.this, MyUtil.isLogin, Toast.LENGTH_SHORT).show();
            MyUtil.isLogin="";
        } else {
            currentUsername = intent.getStringExtra("username");
            companyName = intent.getStringExtra("companyName");
            rolename = intent.getStringExtra("rolename");
            Logger.t("999").d("username>>>" + currentUsername + ">>>companyName>>>" + companyName+">>>rolename>>"+rolename);

            if (currentUsername != null && rolename != null) {
                tvRole.setText("" + rolename);
                tvUserName.setText("" + currentUsername);
                /*设置图片*/
                int image = MyUtil.setImage(rolename);
                Glide.with(this).load(image).into(ivRole);
            }
        }


        // Fallback when all three are still null, e.g. the screen was started with no extras:
        // values saved by saveShareFileData are used instead. Here the role passes through
        // MyUtil.myRoleName before it is shown and used for the icon, while the extras path uses
        // the raw rolename.
        if (currentUsername == null && companyName == null && rolename == null) {
            //取值
            Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
            currentUsername = map.get("username");
            rolename = map.get("rolename");
            customerId = map.get("customerId");
            Logger.t("111").d("username>>>" + currentUsername);
            Logger.t("111").d("rolename" + rolename);
            Logger.t("111").d("customerId" + customerId);
            String myRoleName = MyUtil.myRoleName(rolename);
            tvRole.setText(myRoleName);
            tvUserName.setText(currentUsername);
            /*设置图片*/
            int image = MyUtil.setImage(myRoleName);
            Glide.with(this).load(image).into(ivRole);
        }
    }

    public void initOnclick() {
        tvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        /*忘记密码点击监听*/
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the displayed username field, not any typed input.
                if(currentUsername==null || currentUsername.equals("")){
                    Toast.makeText(SecondLoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    String url = HttpUrl.port + HttpUrl.getuserinfobyusernum + "?userName=" + currentUsername;

                    // The reply returns to the handler as code 4, where the lock state decides the
                    // next screen.
                    new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, SecondLoginActivity.this, handler, 4);

                }
            }
        });
        /*登录点击监听*/
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When agreement is off, no request is made and only a toast is shown.
                if(isAgree){
                /*普通登录*/
                    httpLogin();
                }else{
                    Toast.makeText(SecondLoginActivity.this, "请勾选服务协议", Toast.LENGTH_SHORT).show();
                }

            }
        });
        /*是否同意监听*/
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the agreement icon to match.
                if(isAgree){
                    isAgree=false;
                    ivAgree.setImageResource(R.mipmap.login_agree);
                    Logger.t("111").d("isAgree"+isAgree);
                }else{
                    isAgree=true;
                    ivAgree.setImageResource(R.mipmap.login_no_agree);
                    Logger.t("111").d("isAgree"+isAgree);
                }
            }
        });
        /*切换登录*/
        ivhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While MyUtil.isEffect holds that text, switching accounts is refused; otherwise
                // SwitchAccountActivity opens with a tag naming this screen and this screen
                // finishes.
                if(MyUtil.isEffect.equals("token失效")){
                    Toast.makeText(SecondLoginActivity.this, "token失效,请重新登录", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(SecondLoginActivity.this,SwitchAccountActivity.class);
                    intent.putExtra("tag","SecondLoginActivity");
                    startActivity(intent);
                    finish();
                }

            }
        });
        tvFuWuXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondLoginActivity.this,AgreementActivity.class));
            }
        });
    }
    public void initHtttpData() {
    }

    /*获取registrationID*/
    private String getRegistrationID() {

            // This local shadows the field of the same name; the caller copies the result into the
            // field.
            String registrationIDStr = MySharedPreferences.findData(this, "registrationID");
            // Preferences are checked first; only when empty is the push SDK asked, and its answer
            // is stored as "" when null, so an empty stored ID leads to asking again on the next
            // call.
            if (registrationIDStr == null || registrationIDStr.equals("")) {
                String registrationID = JCoreInterface.getRegistrationID(this);
                MySharedPreferences.saveData(getApplicationContext(), "registrationID", registrationID == null ? "" : registrationID);
                registrationIDStr = registrationID;
            }

            // Returns the stored ID, or else the one just asked for, which is empty while the
            // push service has none yet.
            return registrationIDStr;

    }
    private void httpLogin() {

        // Asks only while isCycle is true, and nothing sets it back to true, so after the first
        // non-empty ID every later login reuses the stored field without asking again.
        if (isCycle){
            registrationIDStr = getRegistrationID();
            if(registrationIDStr!=null && !registrationIDStr.equals("")){
                isCycle=false;
            }
        }

        // Without an ID, login stops here with a toast; tapping again retries because isCycle is
        // still true.
        if(registrationIDStr==null || registrationIDStr.equals("")){
            Toast.makeText(SecondLoginActivity.this, "registrationID没拿到，请重新登录", Toast.LENGTH_SHORT).show();
        }else{
            Logger.t("111").d("registrationIDStr>>>"+registrationIDStr);
            String userNameStr = currentUsername;
            Logger.t("111").d("userNameStr>>>"+userNameStr);
            // The password is trimmed, so leading and trailing spaces are never sent.
            String etPassWordStr = etPassWord.getText().toString().trim();
            if (TextUtils.isEmpty(userNameStr)) {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etPassWordStr)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else if (MyUtil.isFormatPassWord(etPassWordStr)) {
                String url = HttpUrl.port + HttpUrl.login;
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("username", userNameStr);
                formEncodingBuilder.add("password", etPassWordStr);
                formEncodingBuilder.add("uniqueDeviceIdentifier", registrationIDStr);
                // Sent without auth, since no token exists yet; the reply reaches the handler as
                // code 2.
                new MyHttpRequest().myHttpPostNoAuth(url, formEncodingBuilder, getSupportFragmentManager(), false, this, handler, 2);
            }else{
                Toast.makeText(this, "密码不支持特殊符号", Toast.LENGTH_SHORT).show();
            }
        }

    }

    //获取公司
    private void httpCompanyName(String customerId) {
        // The single customerId is passed as the customerIds query parameter; the reply arrives as
        // code 3.
        String url = HttpUrl.port + HttpUrl.companyName+"?customerIds="+customerId;
        Logger.t("111").d("url>>>"+url);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 3);
    }

    //保存数据到数据库
    private void saveLoginData(LoginData.ResultValue resultValue, String companyname) {
        // Depends on loginData still holding the login reply, because the token comes from
        // loginData.extras rather than from the resultValue argument.
        String userid = resultValue.userid+"";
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
        // The database row is written before MainActivity starts, so the next screen can read this
        // user, token and company name.
        MySQLiteDatabase.addData(this, userid, username, userStatus, rolename, roleStatus, customerId, customerShopId, token, companyname);

        //设置推送别名
        JPushInterface.setAlias(this,1,username);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this login screen, so Back from MainActivity does not return here.
        finish();


    }

    //将数据保存到共享文件中
    private void saveShareFileData(){
        // Needs resultValue and loginData to be set by the login reply beforehand; case 2 assigns
        // both before calling.
        String userid = resultValue.userid+"";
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
        map.put("userid",userid);
        map.put("username",username);
        map.put("userStatus",userStatus);
        map.put("rolename",rolename);
        map.put("roleStatus",roleStatus);
        map.put("customerId",customerId);
        map.put("customerShopId",customerShopId);
        map.put("token",token);
        // The isLogin entry marks the stored session as logged in alongside the user fields.
        map.put("isLogin","已登录");
        MySharedPreferences.myLoginDataSet(this,map);

        FileUtils fileUtils = new FileUtils();
        // The raw login JSON is kept as a file under "loginDataStr" as well as the parsed fields
        // in preferences.
        fileUtils.savaData(loginJsonStr,SecondLoginActivity.this,"loginDataStr");
        // Menu descriptions are joined with commas, e.g. descriptions "A" and "B" build "A,B,",
        // and the trailing comma is cut to give "A,B".
        List<LoginData.ResultValue.Menus> menuList = loginData.resultValue.menus;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < menuList.size(); i++) {
            // Appending "" turns a null description into the text "null" rather than throwing.
            String description = menuList.get(i).description+"";
            stringBuffer.append(description);
            stringBuffer.append(",");
        }
        // 去掉末尾的逗号
        String descriptionStr = stringBuffer.length() > 0
                ? stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1) : "";
        // An empty menu list leaves the buffer empty, so "" is saved instead of cutting a
        // character that is not there.
        fileUtils.savaData(descriptionStr,this,"descriptionStr");
    }
}
