/*
 * Test screen that posts a fixed project record to the server when it is created. Every
 * asynchronous result comes back through one Handler. MyHttpRequest.myHttpPost receives that
 * handler and a what code of 2, so replies land in the case 2 branch and are only logged, while
 * failures arrive as MyHttpRequest.ERRORDATA and show a toast. The pull-to-refresh listener reuses
 * the same handler with code 3 to end the refresh after a short delay. initView must run before
 * initOnclick, because the listeners are attached to the refreshLayout that initView looks up.
 */
package com.quasalin.project.mytest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {

    private Button button;
    private RefreshLayout refreshLayout;
    /**
     * Built with the no-argument constructor while the activity object is created, so it binds to
     * that thread's looper and handleMessage runs there. The what codes it switches on are all
     * chosen by callers in this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 在这里处理异步返回
            switch (msg.what) {

                // Code 2 is the value passed to both myHttpPost calls, so msg.obj is cast on the
                // assumption that it holds the response body as a String.
                case 2:
                    String str = (String) msg.obj;
                    Logger.t("111").d("返回的数据>>>"+str);
                    break;
                case MyHttpRequest.ERRORDATA:
                    Toast.makeText(TestActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                // Code 3 is only sent by the refresh listener, 300 ms after a pull.
                case 3:
                    refreshLayout.finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
        initOnclick();


        String url = HttpUrl.port + "/project/add";
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("createUserId", "1");
        params.add("buildingName", "通协小区");
        params.add("projectType", "1");
        params.add("customerShopId", "1");
        params.add("addressDetail", "1");
        params.add("customerName", "测佛挡杀佛试是放假阿咖咔散大口径的");
        params.add("customerMobile", "1");
        params.add("constructNumber", "1");
        params.add("saleMan", "1");
        params.add("designMan", "1");
        params.add("constructLeader", "1");
        params.add("supervisor", "1");
        params.add("saleMan", "1");

        // projectContacts is sent as one form field holding a one-element JSON array as text. If
        // put throws, the field is left out, but the post at the end of onCreate still goes out.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "打撒");
            jsonObject.put("telphone", "1235555");
            jsonObject.put("typeOfWork", "1");
            jsonArray.put(jsonObject);
            params.add("projectContacts", ""+jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MyHttpRequest().myHttpPost(url, params, getSupportFragmentManager(), true, TestActivity.this, handler, 2);
    }

    @Override
    public void initView() {
        button = (Button) findViewById(R.id.button);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
    }

    @Override
    public void initOnclick() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh is not finished here; it ends through the handler's code 3 branch
                // after 300 ms.
                handler.sendEmptyMessageDelayed(3, 300);

            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Ends the load-more state after a 1000 ms delay without loading anything.
                refreshlayout.finishLoadmore(1000);
            }
        });

    }

    @Override
    public void initHtttpData() {
        String url = "http://fanyi.youdao.com/openapi.do";
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("keyfrom", "YOUR_KEYFROM");
        params.add("key", "YOUR_API_KEY");
        params.add("type", "data");
        params.add("doctype", "json");
        params.add("version", "1.1");
        params.add("q", "good");
        new MyHttpRequest().myHttpPost(url, params, getSupportFragmentManager(), true, TestActivity.this, handler, 2);
    }
}
