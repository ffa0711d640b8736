/*
 * Shows the signed-in user's personal-center profile and links to account switching, settings and
 * logging off. onCreateView registers with EventBus, finds the views, wires the click listeners,
 * then asks MyHttpRequest for the center info with the handler and reply code 2. The handler
 * parses the JSON reply into CenterInfo, fills the labels and role icon, and keeps the username,
 * role name and company name in fields. Log-off later passes those three fields to the login
 * screen. A posted String equal to "公司设置" fetches the profile again.
 */
package com.quasalin.project.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.mine.LoginActivity;
import com.quasalin.project.activity.mine.SettingActivity;
import com.quasalin.project.activity.mine.SwitchAccountActivity;
import com.quasalin.project.application.ProjectManageApplication;
import com.quasalin.project.base.BaseFragment;
import com.quasalin.project.bean.CenterInfo;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment {

    private LinearLayout llSwitchAccount;
    private RelativeLayout rlLogOff;
    private RelativeLayout rlSetting;
    private CircleImageView civHead;
    private TextView tvHeadroleName;
    private ImageView ivRole;
    private TextView tvRolename;
    private TextView tvOffice;
    private TextView tvCompanyName;
    private TextView tvUsername;
    private String rolename;
    private String username;
    private String companyNameStr;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout's root layout parameters are not
        // resolved against a container here.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Each view creation registers once, and onDestroyView unregisters, so the pair must stay
        // in these two callbacks to avoid a double registration when the view is rebuilt.
        EventBus.getDefault().register(this);
        // initView must come first because myOnclick attaches listeners to the views it finds and
        // the reply handler writes into them.
        initView(view);
        myOnclick();
        httpCenterInfo();
        return view;
    }

    /**
     * Only looks up views; nothing is filled until the center-info reply arrives in the handler.
     */
    private void initView(View view) {
        Logger.t("111").d("initView>>>");
        llSwitchAccount = (LinearLayout) view.findViewById(R.id.llSwitchAccount);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
        civHead = (CircleImageView) view.findViewById(R.id.civHead);
        tvHeadroleName = (TextView) view.findViewById(R.id.tvHeadroleName);
        ivRole = (ImageView) view.findViewById(R.id.ivRole);
        tvRolename = (TextView) view.findViewById(R.id.tvRolename);
        tvOffice = (TextView) view.findViewById(R.id.tvOffice);
        tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
        tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        rlLogOff = (RelativeLayout) view.findViewById(R.id.rlLogOff);
    }

    private void myOnclick() {
        //切换账号
        llSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SwitchAccountActivity.class));
            }
        });
        //设置
        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //注销
        rlLogOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectManageApplication.finishAll();
                MyUtil.offLoginData(getActivity());
                // Removes this device's JPush alias, so pushes addressed to the logged-out user
                // stop arriving; 1 is the sequence number JPush reports back with the result.
                JPushInterface.deleteAlias(getActivity(), 1);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // These extras hold the last values from a successful center-info reply and stay
                // null if none has arrived yet.
                intent.putExtra("username", username);
                intent.putExtra("companyName", companyNameStr);
                intent.putExtra("rolename", rolename);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCompanySettingsSaved(String str) {
        if (str.equals("公司设置")) {
            Logger.t("111").d("公司设置>>>>");
            httpCenterInfo();
        }
    }

    /***
     * 个人中心
     */
    private void httpCenterInfo() {
        // The user id comes from the login data saved in shared preferences and is sent as the
        // sysUserId query parameter.
        String userid = MySharedPreferences.myLoginDataGet(getActivity()).get("userid");
        String url = HttpUrl.port + HttpUrl.myCenterInfo + "?sysUserId=" + userid;
        Logger.t("111").d("url>>>" + url);
        // The reply comes back through the handler with what set to 2, which the switch below
        // matches.
        new MyHttpRequest().myHttpGet(url, getFragmentManager(), false, getActivity(), handler, 2);

    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the page has left its activity is dropped.
            if (getActivity() == null) return;
            // Code 2 carries the center-info JSON and code 400 signals a failed request; any other
            // code is ignored.
            switch (msg.what) {
                case 2:      //个人中心
                    String jsons2 = (String) msg.obj;
                    Logger.t("111").d("jsons>>>" + jsons2);
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<CenterInfo>() {
                    }.getType();
                    CenterInfo centerInfo = gson2.fromJson(jsons2, type2);
                    // "00" is the success code; any other code shows the same failure toast as a
                    // 400.
                    if (centerInfo.resultCode.equals("00")) {
                        username = centerInfo.resultValue.username;
                        tvHeadroleName.setText(username);
                        String roleName1 = centerInfo.resultValue.roleName;
                        // The raw role name goes through MyUtil.myRoleName, and that converted
                        // name drives both the label and the icon chosen by MyUtil.setImage.
                        rolename = MyUtil.myRoleName(roleName1);
                        tvRolename.setText(rolename);
                        int mipmap = MyUtil.setImage(rolename);
                        ivRole.setImageResource(mipmap);
                        String createUserName = centerInfo.resultValue.createUserName;
                        tvOffice.setText(createUserName);
                        companyNameStr = centerInfo.resultValue.companyName;
                        tvCompanyName.setText(companyNameStr);
                        // The same username fills both the header and the username row.
                        String username1 = centerInfo.resultValue.username;
                        tvUsername.setText(username1);
                    } else {
                        Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
}
