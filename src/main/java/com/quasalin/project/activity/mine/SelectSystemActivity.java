/*
 * Lists the project types of the logged-in customer and lets the user open, add or delete them.
 * Every network reply comes back to one main-thread handler, and the request code of each call
 * selects how the reply is handled: 1 for the list, 2 for an add, 3 for a delete, and 400 for a
 * failed request. The list lives in allList, which the adapter shares, so reloads replace its
 * contents in place. An add or a refused delete triggers a full reload, while a delete removes the
 * row locally before the server answers.
 */
package com.quasalin.project.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.ProjectTypeAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ProjectTypeListData;
import com.quasalin.project.bean.TongYong;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyDialog;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表页面
 */
public class SelectSystemActivity extends BaseActivity {

    /**
     * Backing list shared by reference with projectTypeAdapter. Item clicks and delete callbacks
     * use adapter positions as indexes into it, so it must stay in the same order as the rows on
     * screen.
     */
    private List<ProjectTypeListData.ProjectType> allList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView ivAddCommucation;
    private ListView lvProjectType;
    ProjectTypeAdapter projectTypeAdapter;
    private Context context;
    /**
     * Read from the saved login data in initView. It is sent both in the list query string and in
     * the add form.
     */
    private String customerId;
    //添加系统
    MyDialog addDialog;
    /**
     * Inflated once in initAddDialog and reused every time the add dialog is shown, so setDialog
     * looks up its widgets inside this same view each time.
     */
    View addView;

    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity (the
     * main thread), and all list and view updates below run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1://获取列表下拉刷新
                    // The refresh spinner is stopped before parsing, so it ends even when
                    // resultCode is not "00".
                    smartRefreshLayout.finishRefresh();
                    String jsonStr = (String) msg.obj;
                    Logger.t("111").d("jsonStr1>>>" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProjectTypeListData>() {
                    }.getType();
                    ProjectTypeListData projectTypeListData = gson.fromJson(jsonStr, type);
                    if (projectTypeListData.resultCode.equals("00")) {
                        List<ProjectTypeListData.ProjectType> listProjectType = projectTypeListData.resultValue;
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter holds this same list object.
                        allList.clear();
                        allList.addAll(listProjectType);
                        projectTypeAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2://添加项目
                    String jsons2 = (String) msg.obj;
                    Logger.t("111").d("jsons2>>>" + jsons2);
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<TongYong>() {
                    }.getType();
                    TongYong tongYong = gson2.fromJson(jsons2, type2);
                    if (tongYong.resultCode.equals("00")) {
                        // The new row is not added locally. A successful add reloads the whole
                        // list through request code 1.
                        initHtttpData();
                    } else {
                        Toast.makeText(context, "" + tongYong.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3://删除项目
                    String json3 = (String) msg.obj;
                    Gson gson3 = new Gson();
                    Type type3 = new TypeToken<TongYong>() {
                    }.getType();
                    TongYong tongYong3 = gson3.fromJson(json3, type3);
                    // Nothing to do on success, because the delete callback already removed the
                    // row locally. A refused delete reloads the list to bring the row back.
                    if (tongYong3.resultCode.equals("00")) {
                    } else {
                        Toast.makeText(context, "" + tongYong3.resultMsg, Toast.LENGTH_SHORT).show();
                        initHtttpData();
                    }
                    break;
                case 400:
                    // Any failed request arrives here, including adds and deletes, so the spinner
                    // is also stopped for requests that never started it.
                    smartRefreshLayout.finishRefresh();
                    Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first: it sets context and creates projectTypeAdapter, which
        // initAddDialog (inflater) and initOnclick (setDelete) both use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_system);
        initView();
        initAddDialog();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        context = this;
        // The stored value is used as is. Its exact form affects both the list URL and the add
        // form.
        customerId = MySharedPreferences.myLoginDataGet(context).get("customerId");
        ivAddCommucation = (ImageView) findViewById(R.id.ivAddCommucation);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        lvProjectType = (ListView) findViewById(R.id.lvProjectType);
        projectTypeAdapter = new ProjectTypeAdapter(allList, context);
        lvProjectType.setAdapter(projectTypeAdapter);

        //判断权限
        isPermission("添加系统", ivAddCommucation);
    }

    @Override
    public void initOnclick() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initHtttpData();
            }
        });
        //实例化 添加系统
        ivAddCommucation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same addView and addDialog are passed on every click. setDialog shows the
                // dialog and then attaches fresh button listeners.
                setDialog(addView, addDialog);
            }
        });
        //默认步骤
        lvProjectType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allList directly, which works because the adapter was built
                // over that same list.
                startActivity(new Intent(context, ProgressSettingNewActivity2.class).putExtra("projectTypeId", allList.get(position).projectTypeId));
            }
        });
        //删除
        projectTypeAdapter.setDelete(new ProjectTypeAdapter.ListenDelete() {
            @Override
            public void delete(int position) {
                // The id is taken before the row is removed, since remove(position) shifts later
                // rows down. The row disappears at once, and handler case 3 reloads the list if
                // the server refuses.
                ProjectTypeListData.ProjectType projectType = allList.get(position);
                String projectTypeId = projectType.projectTypeId;
                allList.remove(position);
                projectTypeAdapter.notifyDataSetChanged();
                httpDelete(projectTypeId);
            }
        });

    }

    @Override
    public void initHtttpData() {
        // The customer id is appended to the query string without encoding. For example,
        // customerId 12 gives the projectTypeList path followed by "?customerId=12".
        String url = HttpUrl.port + HttpUrl.projectTypeList + "?customerId=" + customerId;
        Logger.t("111").d("url>>>" + url);
        // Request code 1 routes the reply to the handler's list case, which both first load and
        // pull-to-refresh rely on.
        new MyHttpRequest().myHttpGet(url, null, false, context, handler, 1);
    }

    private void initAddDialog() {
        addView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        addDialog = new MyDialog(context, addView);
        // Touching outside the dialog and pressing back cannot close it, so only the cancel and
        // confirm buttons dismiss it.
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.setCancelable(false);
    }

    private void setDialog(View view, final MyDialog dialog) {
        dialog.show();
        final EditText editText = (EditText) view.findViewById(R.id.etCustomerShopName);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView tvServiceCall = (TextView) view.findViewById(R.id.tvServiceCall);
        // Confirm closes the dialog first and then sends the trimmed text. An empty field is sent
        // as an empty name, and the server's answer decides whether it is accepted.
        tvServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                String editTextStr = editText.getText().toString().trim();
                Logger.t("111").d("editTextStr" + editTextStr);
                String projectTypeName = editText.getText().toString().trim();
                httpProjectTypeAdd(customerId, projectTypeName);
            }
        });
    }

    private void httpProjectTypeAdd(String customerId, String projectTypeName) {
        String url = HttpUrl.port + HttpUrl.projectTypeAdd;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("customerId", customerId);
        formEncodingBuilder.add("projectTypeName", projectTypeName);
        // The reply comes back as request code 2, which reloads the list on success or shows the
        // server's resultMsg.
        new MyHttpRequest().myHttpPost(url, formEncodingBuilder, getSupportFragmentManager(), false, context, handler, 2);
    }

    private void httpDelete(String projectTypeId) {
        // Only the id is posted, and the reply comes back as request code 3.
        String url = HttpUrl.port + HttpUrl.projectTypeDelete;
        Logger.t("111").d("url>>>" + url);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("projectTypeId", projectTypeId);
        //不加载进度条的请求
        new MyHttpRequest().myHttpPost(url, formEncodingBuilder, null, false, context, handler, 3);

    }

    /**
     * The view is shown only when the exact permission string is in MyUtil.getInclude's list.
     * Otherwise it is set to GONE, so it takes no layout space.
     */
    private void isPermission(String permission, View view) {//判断权限
        List<String> stringList = MyUtil.getInclude(this);
        if (stringList.contains(permission)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


}
