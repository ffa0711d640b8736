/*
 * Acts as the launch screen that decides where the user goes next, optionally after fetching
 * permissions. It reads the stored login data and, when both role name and customer id are
 * present, requests that role's permission list. The reply reaches the handler, which saves the
 * permission descriptions as one comma-joined string. Control runs onCreate, then initHtttpData,
 * then either the request and handler or isLogin directly. The handler calls isLogin on both a
 * successful and a failed result code, so routing follows the permission step in either case.
 */
package com.quasalin.project.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.activity.mine.LoginActivity;
import com.quasalin.project.activity.mine.SecondLoginActivity;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.RolePermissionData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {

    private LinearLayout llWelcome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        llWelcome = (LinearLayout) findViewById(R.id.llWelcome);
    }

    @Override
    public void initOnclick() {
    }

    @Override
    public void initHtttpData() {
        // Both values must be non-empty for the permission request; if either is missing, no
        // request is sent and routing happens at once.
        Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
        String rolename = map.get("rolename");
        String customerId = map.get("customerId");
        if (!TextUtils.isEmpty(rolename) && !TextUtils.isEmpty(customerId)) {
            String url = HttpUrl.port + HttpUrl.rolePermissions + "?roleName=" + rolename + "&customerId=" + customerId;
            Logger.t("111").d("url>>>" + url);
            // The handler below treats what code 2 as this reply, with the JSON text in msg.obj.
            new MyHttpRequest().myHttpGet(url, null, false, this, handler, 2);
        } else {
            isLogin();
        }
    }

    /**
     * Parses the permission reply into RolePermissionData; no other what code is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsons = (String) msg.obj;
            Gson gson;
            Type type;
            switch (msg.what) {
                case 2:
                    gson = new Gson();
                    type = new TypeToken<RolePermissionData>() {}.getType();
                    RolePermissionData rolePermissionData = gson.fromJson(jsons, type);
                    // On resultCode "00", each description is joined with commas; a null
                    // description becomes the text "null" through the + "" concatenation. Example:
                    // descriptions "a" and "b" build "a,b," and the trim below stores "a,b", while
                    // an empty list stores "".
                    if (rolePermissionData.resultCode.equals("00")) {
                        List<RolePermissionData.Permission> permissionList = rolePermissionData.resultValue;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < permissionList.size(); i++) {
                            String description = permissionList.get(i).description + "";
                            sb.append(description);
                            sb.append(",");
                        }
                        // drop the trailing comma
                        String descriptionStr = sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
                        // Stored under the "descriptionStr" key before routing continues.
                        new FileUtils().savaData(descriptionStr, WelcomeActivity.this, "descriptionStr");
                        isLogin();
                    } else {
                        Toast.makeText(WelcomeActivity.this, "权限请求失败", Toast.LENGTH_SHORT).show();
                        isLogin();
                    }
                    break;
            }
        }
    };

    /**
     * Routes by the stored username and MyUtil.isLogin. An empty username while not logged in
     * opens LoginActivity. A username while not logged in opens SecondLoginActivity. A username
     * while logged in opens MainActivity. Each route finishes this activity, so Back does not
     * return here.
     */
    private void isLogin() {
        Map<String, String> loginMap = MySharedPreferences.myLoginDataGet(this);
        final String username = loginMap.get("username");
        Logger.t("111").d("username" + username + ">>>" + MyUtil.isLogin(this));
        if (username.equals("") && !MyUtil.isLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (!username.equals("") && !MyUtil.isLogin(this)) {
            startActivity(new Intent(this, SecondLoginActivity.class));
            finish();
        } else if (!username.equals("") && MyUtil.isLogin(this)){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
