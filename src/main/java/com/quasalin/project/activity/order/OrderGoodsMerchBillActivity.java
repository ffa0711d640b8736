/*
 * Fills a list view through OrderGoodsMerchBillAdapter with three locally built text entries.
 * Nothing is fetched, and the click and HTTP hooks are empty.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.quasalin.project.R;
import com.quasalin.project.adapter.OrderGoodsMerchBillAdapter;
import com.quasalin.project.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsMerchBillActivity extends BaseActivity {

    private Context context;
    private ListView lvGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_goods_merch_bill);
        // Assigned before initView because the adapter is built there with this context.
        context=this;
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        lvGoods=(ListView)findViewById(R.id.lvGoods);
        OrderGoodsMerchBillAdapter orderGoodsMerchBillAdapter = new OrderGoodsMerchBillAdapter(getData(),context);
        lvGoods.setAdapter(orderGoodsMerchBillAdapter);

    }

    @Override
    public void initOnclick() {

    }

    @Override
    public void initHtttpData() {

    }

    /**
     * Returns three entries of the same long text, each with its loop index 0, 1 or 2 appended, so
     * no two rows are equal.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add("三菱重工（Mitsubishi Heavy Industries）是日本最大的军工生产企业。2003年自防卫厅接受的军工订货额为2800亿日元，居各家军工企业之首"+i);
        }
        return list;
    }

}
