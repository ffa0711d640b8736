/*
 * Shows a list of offices fetched from HttpUrl.officeList and returns the chosen one to the
 * activity that started it. Opening the screen and pull-to-refresh send the same request, whose
 * reply reaches the handler as code 1, or 400 on failure; both stop the refresh spinner. A tap
 * sends back the row's realName and sysUserId with result code 1 and closes the screen.
 */
package com.quasalin.project.activity.mine;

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
import com.quasalin.project.adapter.OfficeListAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.OfficeBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class OfficeActivity extends BaseActivity {
    private ListView lvOffice;
    private SmartRefreshLayout refreshLayout;
    OfficeListAdapter officeListAdapter;
    /**
     * The same list object handed to the adapter at creation; it is changed in place and never
     * reassigned.
     */
    List<OfficeBean.ResultValue> listAll = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        lvOffice= (ListView) findViewById(R.id.lvOffice);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        officeListAdapter=new OfficeListAdapter(listAll,this);
        lvOffice.setAdapter(officeListAdapter);

    }


    @Override
    public void initOnclick() {
        //刷新控件监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh sends the same request as opening the screen, so the list is replaced
                // rather than added to.
                initHtttpData();
            }
        });


        //列表
        lvOffice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result reuses the intent that started this activity, so its original extras
                // go back along with officeName and createUserId.
                Intent intent1 = getIntent();
                intent1.putExtra("officeName", listAll.get(position).realName);
                intent1.putExtra("createUserId", listAll.get(position).sysUserId);
                setResult(1, intent1);
                finish();
            }
        });

    }

    @Override
    public void initHtttpData() {
        String url = HttpUrl.port + HttpUrl.officeList;
        Logger.t("111").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 1);

    }

    /**
     * Bound to the main thread's looper because it is created during construction, so the list and
     * spinner are updated on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    // The spinner is stopped on failure too, otherwise a failed pull-to-refresh
                    // would keep spinning.
                    refreshLayout.finishRefresh();
                    Toast.makeText(OfficeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    refreshLayout.finishRefresh();
                    Logger.t("111").d("" + msg.obj.toString());
                    String json1 = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<OfficeBean>() {
                    }.getType();
                    OfficeBean officeBean = gson.fromJson(json1, type);
                    Logger.t("111").d("officeBean.resultCode>>>" + officeBean.resultCode);

                    if (officeBean.resultCode.equals("00")) {
                        List<OfficeBean.ResultValue> resultValueList = officeBean.resultValue;
                        // Clearing and refilling listAll and then notifying the adapter replaces
                        // the old rows in place.
                        listAll.clear();
                        listAll.addAll(resultValueList);
                        officeListAdapter.notifyDataSetChanged();

                    } else {
                        // A reply whose code is not "00" keeps the old rows and shows the same
                        // failure toast as a failed request.
                        Toast.makeText(OfficeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

}
