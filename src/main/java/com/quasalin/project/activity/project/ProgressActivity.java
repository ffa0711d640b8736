/*
 * Lists a project's steps with their share and state. initHtttpData sends a GET for the project id
 * from the intent, and the reply arrives as a Message on the handler. Message 1 carries the JSON
 * text, which Gson turns into ProjectDetailRybean; when resultCode is "00", each item becomes one
 * text row and the ArrayAdapter is refreshed. Message 400 shows a failure toast. initView must run
 * before the request so the adapter exists when a reply is handled.
 */
package com.quasalin.project.activity.project;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ProjectDetailRybean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.OverridePendingTransitionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看进度：extra "projectId"，列出该工程的步骤、占比和状态
 */
public class ProgressActivity extends BaseActivity {
    private ListView listView;
    private String projectId;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Created during field initialization on the UI thread, so replies are handled on the main
     * thread where the list and toast can be updated.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProjectDetailRybean bean = new Gson().fromJson((String) msg.obj, ProjectDetailRybean.class);
                    // Any other result code leaves the previous rows as they were and shows no
                    // message.
                    if (bean.resultCode.equals("00")) {
                        rows.clear();
                        for (ProjectDetailRybean.ResultValueItem item : bean.resultValue) {
                            // Example: step "Wiring", percent 40 and status "3" give the row
                            // "Wiring    40%    已完成".
                            rows.add(item.stepName + "    " + item.stepPercent + "%    " + stateName(item.projectStatus));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 400:
                    Toast.makeText(ProgressActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        projectId = getIntent().getStringExtra("projectId");
        initView();
        initOnclick();
        initHtttpData();
    }

    /**
     * projectStatus: 1 待审批, 2 待提交, 3 已完成, 空为未开始
     */
    private String stateName(String status) {
        if ("1".equals(status)) {
            return "待审批";
        } else if ("2".equals(status)) {
            return "待提交";
        } else if ("3".equals(status)) {
            return "已完成";
        }
        // Null and any code other than 1 to 3 fall through to the not-started label; putting the
        // literal first keeps a null status from throwing.
        return "未开始";
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.activity_progress_listview);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
    }

    @Override
    public void initOnclick() {
        findViewById(R.id.activity_progress_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                OverridePendingTransitionUtils.outAnim(ProgressActivity.this);
            }
        });
    }

    @Override
    public void initHtttpData() {
        String url = HttpUrl.port + "/project/projectStep/" + projectId;
        // Passes the handler with what = 1 so the reply is routed to case 1 above.
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 1);
    }
}
