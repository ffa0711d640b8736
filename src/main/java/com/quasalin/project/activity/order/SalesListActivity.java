/*
 * Lists ten generated strings through SaleListAdapter. initView sets context before building the
 * adapter with it, and the listener and data-loading hooks are left empty.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.quasalin.project.R;
import com.quasalin.project.adapter.SaleListAdapter;
import com.quasalin.project.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesListActivity extends BaseActivity {

    private Context context;
    private ListView lvSaleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_list);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        context = this;
        lvSaleList = (ListView) findViewById(R.id.lvSaleList);
        SaleListAdapter saleListAdapter = new SaleListAdapter(getData(), context);
        lvSaleList.setAdapter(saleListAdapter);
    }

    /**
     * Returns "内容0" through "内容9", one per row of lvSaleList.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add("内容" + i);
        }
        return list;
    }

    @Override
    public void initOnclick() {

    }

    @Override
    public void initHtttpData() {

    }
}
