/*
 * Acts as a hub of two tappable rows: the goods-list row opens OrderGoodsMerchBillActivity and the
 * sales row opens SalesListActivity. Each is started with a bare Intent that carries no extras.
 * Nothing is loaded here, since initHtttpData is empty.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;

public class OrderDetailsActivity extends BaseActivity {

    private Context context;
    private LinearLayout llgoodsQingDan;
    private LinearLayout llSalesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        // Assigned here rather than in onCreate; initView runs before initOnclick, so the click
        // listeners below always see it set.
        context = this;
        llgoodsQingDan = (LinearLayout) findViewById(R.id.llgoodsQingDan);
        llSalesList = (LinearLayout) findViewById(R.id.llSalesList);
    }

    @Override
    public void initOnclick() {
        //清单详情
        llgoodsQingDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so the opened screen receives no data from this one.
                Intent intent = new Intent(context, OrderGoodsMerchBillActivity.class);
                startActivity(intent);
            }
        });

        //销售详情
        llSalesList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the goods row, this starts the next screen with no extras.
                Intent intent = new Intent(context, SalesListActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initHtttpData() {

    }
}
