/*
 * Shows the settings menu: links to company, shop, role, project, phone and password screens, plus
 * the app version, the image cache size and the user's phone number. Rows are shown or hidden in
 * initView from the permission list, except the role row, which depends only on the stored role
 * name. A Handler.Callback handles two cases: the user-info reply (2), which fills in the phone
 * number, and a delayed cache-cleared signal (1). A 400 failure code is also handled. Returning
 * from the phone-update screen with result code 1 fetches the user info again.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.UserBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.GlideCacheUtil;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity {

    private LinearLayout llCompanySet;//公司设置
    private LinearLayout llShopSet;//门店设置
    private LinearLayout llProject;//工程
    private LinearLayout llRoleSet;//角色设置
    private LinearLayout llEmptySave;
    private LinearLayout llUpdataPhone;
    private LinearLayout llUpdataPassword;
    private RelativeLayout rlversions;
    private TextView tvVersion;
    private TextView memorySize;
    private GlideCacheUtil glideCacheUtil;
    private String cacheSize;
    private TextView tvUpdataPhone;
    private ZLoadingDialog dialog;

    /**
     * Built with a callback and no looper, so it runs on the thread that creates the activity.
     * Returning false lets the Handler's own handleMessage run afterwards as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    Toast.makeText(SettingActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Runs 3000 ms after the clear-cache click, whether or not the background
                    // deletion has finished. The measured folder size is only logged, and the
                    // label is always set to "0MB".
                    File file = new File(getPath());
                    try {
                        Log.i("TEST", "" + glideCacheUtil.getFolderSize(file));
                        memorySize.setText(0 + "" + "MB");
                        // The loading dialog is created by initDialog just after this message is
                        // queued, so it normally exists by the time the message arrives. The null
                        // check covers the case where it does not.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String jsonStr1 = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserBean>() {
                    }.getType();
                    UserBean userBean = gson.fromJson(jsonStr1, type);
                    // Of the parsed user fields, only the mobile number reaches the screen, in the
                    // update-phone row. Any other resultCode shows the generic failure toast.
                    if (userBean.resultCode.equals("00")) {
                        String realName = userBean.resultValue.realName;
                        String mobile = userBean.resultValue.mobile;
                        String username = userBean.resultValue.username;
                        String sysRoleName = userBean.resultValue.sysRoleName;
                        String sysRoleId = userBean.resultValue.sysRoleId;
                        String shopName = userBean.resultValue.shopName;
                        String customerShopId = userBean.resultValue.customerShopId;
                        String locked = userBean.resultValue.locked;
                        tvUpdataPhone.setText(mobile);
                    } else {
                        Toast.makeText(SettingActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        llCompanySet = (LinearLayout) findViewById(R.id.llCompanySet);
        llShopSet = (LinearLayout) findViewById(R.id.llShopSet);
        llRoleSet = (LinearLayout) findViewById(R.id.llRoleSet);
        llProject = (LinearLayout) findViewById(R.id.llProject);
        llEmptySave = (LinearLayout) findViewById(R.id.llEmptySave);
        llUpdataPhone = (LinearLayout) findViewById(R.id.llUpdataPhone);
        tvUpdataPhone = (TextView) findViewById(R.id.tvUpdataPhone);
        llUpdataPassword = (LinearLayout) findViewById(R.id.llUpdataPassword);
        rlversions = (RelativeLayout) findViewById(R.id.rlversions);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        String version = MyUtil.getVersionName(SettingActivity.this);
        // The version name is shown with a "V" prefix, for example "1.2" is shown as "V1.2".
        tvVersion.setText("V" + version);
        //清除缓存
        memorySize = (TextView) findViewById(R.id.activity_setting_memorysize);
        glideCacheUtil = GlideCacheUtil.getInstance();
        // The text shown is whatever GlideCacheUtil returns at creation time. It changes only when
        // the cache-cleared message overwrites it.
        cacheSize = glideCacheUtil.getCacheSize(SettingActivity.this);
        memorySize.setText(cacheSize);

        //控制显示公司设置
        List<String> list = MyUtil.getInclude(this);
        if (list.contains("公司设置")) {
            llCompanySet.setVisibility(View.VISIBLE);
        } else {
            llCompanySet.setVisibility(View.GONE);
        }
        //控制显示门店设置
        if (list.contains("门店设置")) {
            llShopSet.setVisibility(View.VISIBLE);
        } else {
            llShopSet.setVisibility(View.GONE);
        }
        //控制显示工程设置
        if (list.contains("工程设置")) {
            llProject.setVisibility(View.VISIBLE);
        } else {
            llProject.setVisibility(View.GONE);
        }
        //控制显示修改手机号码
        if (list.contains("修改手机号码")) {
            llUpdataPhone.setVisibility(View.VISIBLE);
        } else {
            llUpdataPhone.setVisibility(View.GONE);
        }
        //控制显示修改密码
        if (list.contains("修改密码")) {
            llUpdataPassword.setVisibility(View.VISIBLE);
        } else {
            llUpdataPassword.setVisibility(View.GONE);
        }

        String rolename = MySharedPreferences.myLoginDataGet(this).get("rolename");
        Logger.t("111").d("rolename" + rolename);
        // The role row depends on the stored role name rather than the permission list, and only
        // the exact value "ROLE_ADMIN" shows it.
        if (rolename.equals("ROLE_ADMIN")) {
            llRoleSet.setVisibility(View.VISIBLE);
        } else {
            llRoleSet.setVisibility(View.GONE);
        }
    }

    @Override
    public void initOnclick() {
        llCompanySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, CompanySetActivity.class));
            }
        });
        llShopSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, CustomerShopListActivity.class);
                // The extra "tag" with value "noback" is passed along to the shop list screen.
                intent.putExtra("tag", "noback");
                startActivity(intent);
            }
        });
        llRoleSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, RoleSetActivity.class);
                startActivity(intent);
            }
        });
        llProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SelectSystemActivity.class));
            }
        });
        llEmptySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide's disk cache is cleared here, while the Luban image folder is deleted on a
                // separate thread so the click handler does not block on file deletion.
                glideCacheUtil.clearImageDiskCache(SettingActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        glideCacheUtil.deleteFolderFile(getPath(), true);
                    }
                }).start();
                // The completion message is queued before the loading dialog is built. The 3000 ms
                // delay gives initDialog time to create it, and handler case 1 later dismisses it.
                handler.sendEmptyMessageDelayed(1, 3000);
                initDialog();
            }
        });
        llUpdataPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, UpdatePhoneActivity.class);
                // Request code 1 is sent, but onActivityResult checks only the result code, so any
                // screen returning result code 1 triggers a reload.
                startActivityForResult(intent, 1);
            }
        });
        llUpdataPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UpdatePassWordActivity.class));
            }
        });
        rlversions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void initDialog() {
        // A new dialog replaces the field on each clear-cache click. Handler case 1 dismisses
        // whichever dialog the field holds at that moment.
        dialog = new ZLoadingDialog(SettingActivity.this);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("清理缓存中...")
                .setHintTextSize(16) // 设置字体大小
                .setCanceledOnTouchOutside(false)
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .show();
    }

    /**
     * Builds the external-storage path ending in "/Luban/image/" and tries to create the folder.
     * The path is returned whether or not mkdirs succeeds or the folder already exists.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {

        }
        return path;
    }

    @Override
    public void initHtttpData() {
        String sysUserId = MySharedPreferences.myLoginDataGet(this).get("userid");
        // The user id is appended straight after the userInfo path, so HttpUrl.userInfo must
        // supply any separator. The reply is handled as request code 2.
        String url = HttpUrl.port + HttpUrl.userInfo + sysUserId;
        Logger.t("111").d("打印路径>>>" + url);
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//收集所有从其他页面跳转回来的数据请求
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t("111").d("onActivityResult111" + resultCode);
        // A result code of 1 refreshes the phone number shown. Any other result leaves the screen
        // unchanged.
        if (resultCode == 1) {
            Logger.t("111").d("onActivityResult222");
            initHtttpData();
        }
    }
}
