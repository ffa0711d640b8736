/*
 * Shows the list of roles fetched from the server, with pull-to-refresh, and opens the detail
 * screen for the role that is tapped. initHtttpData sends a GET with what code 1; the handler
 * parses the reply, replaces the contents of allList and notifies the adapter. The same request
 * runs at start-up and on every refresh, and both the success and failure branches stop the
 * refresh spinner.
 */
package com.quasalin.project.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.RolesAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.GetRolesData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色设置页面
 */

public class RoleSetActivity extends BaseActivity {
    private ListView lvRoles;
    private Context context;
    /**
     * Updated in place with clear and addAll rather than reassigned, so the object handed to
     * RolesAdapter in initView is the one that changes.
     */
    private List<GetRolesData.Roles> allList = new ArrayList<>();
    SmartRefreshLayout smartRefreshLayout;
    RolesAdapter rolesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_set);

        initView();

        initOnclick();

        initHtttpData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://角色列表数据
                    // Called before parsing so the spinner stops even if the reply is not a
                    // success.
                    smartRefreshLayout.finishRefresh();
                    String jsons = (String) msg.obj;
                    Logger.t("111").d("返回的列表数据>>>" + jsons);

                    Gson gson = new Gson();
                    Type type = new TypeToken<GetRolesData>() {
                    }.getType();

                    GetRolesData getRolesData = gson.fromJson(jsons, type);

                    if (getRolesData.resultCode.equals("00")) {
                        List<GetRolesData.Roles> rolesList = getRolesData.resultValue;
                        Logger.t("111").d("rolesList>>>" + rolesList + ">>>allList" + allList);

                        // Clearing first makes a refresh replace the list instead of appending
                        // duplicates of the roles already shown.
                        allList.clear();
                        allList.addAll(rolesList);
                        rolesAdapter.notifyDataSetChanged();

                    } else {
                        // Any resultCode other than "00" keeps the previous list on screen.
                        Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();

                    }

                    break;
                case 400:
                    smartRefreshLayout.finishRefresh();
                    Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    @Override
    public void initView() {
        // initView must run before initHtttpData, because the handler uses context and
        // smartRefreshLayout when the reply arrives.
        context = this;

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        lvRoles = (ListView) findViewById(R.id.lvRoles);

        rolesAdapter = new RolesAdapter(allList, context);

        lvRoles.setAdapter(rolesAdapter);
    }

    @Override
    public void initOnclick() {
        //列表点击事件
        lvRoles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The customer id is read from the stored login data at tap time, not once at
                // start-up.
                String customerId = MySharedPreferences.myLoginDataGet(context).get("customerId");

                Intent intent = new Intent(context, DetailedRoleSetActivity.class);
                // Uses position directly as an index into allList, which matches the adapter rows
                // only while the two hold the same order.
                intent.putExtra("roleId", "" + allList.get(position).sysRoleId);
                intent.putExtra("customerId", customerId);
                intent.putExtra("name", "" + allList.get(position).name);
                startActivity(intent);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initHtttpData();
            }
        });
    }

    @Override
    public void initHtttpData() {
        String url = HttpUrl.port + HttpUrl.getRoles;
        Logger.t("111").d("url>>>" + url);

        // Code 1 matches the handler branch that fills the list.
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 1);
    }
}
