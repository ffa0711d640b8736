/*
 * Edits the permissions of one role. The role id, customer id and title come from the launching
 * Intent, and the permission list is fetched and shown in a ListView. Pull-to-refresh fetches the
 * list again. Saving collects every permission whose flag is set and sends them as a JSON array. A
 * single Handler receives replies by code: 1 for the load, 2 for the save and 400 for failure.
 */
package com.quasalin.project.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.RoleSetAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.GetPermissionData;
import com.quasalin.project.bean.SelectPermissionData;
import com.quasalin.project.bean.SelectSaveData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 角色设置2级详情页
 */

public class DetailedRoleSetActivity extends BaseActivity {
    private Context context;
    private TextView tvSave;
    private TextView tvTitle;
    SmartRefreshLayout smartRefreshLayout;
    String roleId;                              //角色id
    String customerId;                          //客户id
    private ListView lvRoleSet;
    RoleSetAdapter roleSetAdapter;
    List<GetPermissionData.Permission> allPermissionList = new ArrayList<>();//所有权限
    List<SelectPermissionData> selectList = new ArrayList<>();//选中的权限的权限等级
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_role_set);
        initView();
        initOnclick();
        initHtttpData();
    }


    @Override
    public void initView() {
        // Set here because initHtttpData and the handler use it, and both run after initView.
        context = this;
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        //获得id
        Intent intent = getIntent();
        // A missing extra leaves roleId or customerId null, and string concatenation later sends
        // it as the text "null".
        roleId = intent.getStringExtra("roleId");
        customerId = intent.getStringExtra("customerId");
        String name = intent.getStringExtra("name");
        tvTitle.setText(name);
        //listView
        lvRoleSet = (ListView) findViewById(R.id.lvRoleSet);
        // The adapter is built with allPermissionList, the same list the load refills and httpSave
        // reads.
        roleSetAdapter = new RoleSetAdapter(allPermissionList, this);
        lvRoleSet.setAdapter(roleSetAdapter);


    }

    @Override
    public void initOnclick() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                httpSave();
            }
        });
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reruns the same load. Both case 1 and case 400 call finishRefresh, so
                // the spinner stops either way.
                initHtttpData();
            }
        });
    }

    @Override
    public void initHtttpData() {
        // roleId and customerId go into the query string as they are, without encoding.
        String url = HttpUrl.port + HttpUrl.getPermission + "?roleId=" + roleId + "&customerId=" + customerId;
        Logger.t("111").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, null, false, context, handler, 1);
    }

    /**
     * Created during construction on the main thread, so replies are handled on that thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    smartRefreshLayout.finishRefresh();
                    Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1: {
                    smartRefreshLayout.finishRefresh(); //完成刷新
                    String jsons = (String) msg.obj;
                    Logger.t("111").d(">>>>" + jsons);
                    Gson gson = new Gson();
                    Type type = new TypeToken<GetPermissionData>() {
                    }.getType();
                    GetPermissionData getPermissionData = gson.fromJson(jsons, type);

                    if (getPermissionData.resultCode.equals("00")) {//00	查询成功
                        List<GetPermissionData.Permission> permissionList = getPermissionData.resultValue;
                        // The list is emptied, refilled in place and the adapter notified, so a
                        // refresh replaces entries rather than adding to them.
                        allPermissionList.clear();
                        allPermissionList.addAll(permissionList);
                        roleSetAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 2: {
                    String jsonStr2 = (String) msg.obj;
                    Logger.t("111").d("" + jsonStr2);
                    Gson gson = new Gson();
                    Type type = new TypeToken<SelectSaveData>() {
                    }.getType();
//修过权限
                    SelectSaveData selectSaveData = gson.fromJson(jsonStr2, type);
                    // Only 00 closes the screen. Any other code leaves the current selections so
                    // the user can try again.
                    if (selectSaveData.resultCode.equals("00")) {//00	修改成功
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };


    //保存
    public void httpSave() {
        // Cleared first so repeated taps on save don't send entries twice.
        selectList.clear();
        for (int i = 0; i < allPermissionList.size(); i++) {
            //选中的id添加到集合中
            if (allPermissionList.get(i).flag) {
                SelectPermissionData selectPermissionData = new SelectPermissionData();
                selectPermissionData.parent = allPermissionList.get(i).parent;
                selectPermissionData.parentId = allPermissionList.get(i).parentId;
                selectPermissionData.permissionId = allPermissionList.get(i).permissionId;
                selectList.add(selectPermissionData);
            }
        }
        //将List集合转json
        Gson gson = new Gson();
        String json = gson.toJson(selectList);
        Logger.t("111").d(">>>" + json);
        String url = HttpUrl.port + HttpUrl.updatePermissions;
        Logger.t("111").d("url>>>" + url);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("roleId", "" + roleId); //角色ID
        formEncodingBuilder.add("customerId", "" + customerId);//客户ID
        formEncodingBuilder.add("permissions", "" + json);//权限记录的JSON
        MyHttpRequest myHttpRequest = new MyHttpRequest();
        // The reply comes back to handler as code 2.
        myHttpRequest.myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, context, handler, 2);
    }
}
