/*
 * Shows a list view filled by CheckDetailAdapter with a fixed, locally built list of ten identical
 * name strings. No network data is loaded, and the click and HTTP setup hooks are empty.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.quasalin.project.R;
import com.quasalin.project.adapter.CheckDetailAdapter;
import com.quasalin.project.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckDetailsActivity extends BaseActivity {

    private Context context;
    private ListView lvCheckList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_details);
        // Assigned before initView, which passes it to the adapter.
        context=this;
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        lvCheckList=(ListView)findViewById(R.id.lvCheckList);
        CheckDetailAdapter  checkDetailAdapter=new CheckDetailAdapter(getData(),context);
        lvCheckList.setAdapter(checkDetailAdapter);
    }

    @Override
    public void initOnclick() {

    }

    @Override
    public void initHtttpData() {

    }

    /**
     * Builds a new list of ten copies of the same string on each call.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add("三菱重工");
        }
        return list;
    }

}
