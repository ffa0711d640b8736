/*
 * Shows a product list built from three generated strings, with a radio-group header and a footer
 * inflated around it. Picking a radio button only logs the choice, and the confirm button opens
 * OrderDetailsActivity. initView must run before initOnclick, because it finds rgLayout inside the
 * header and finds tvMakeSure.
 */
package com.quasalin.project.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.adapter.ProductAdapter;
import com.quasalin.project.base.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmitActivity extends BaseActivity {

    private ListView lvProduct;
    private TextView tvMakeSure;
    private RadioGroup rgLayout;
    private RadioButton rbShi;
    private RadioButton rbFou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        lvProduct = (ListView) findViewById(R.id.lvProduct);
        tvMakeSure = (TextView) findViewById(R.id.tvMakeSure);
        ProductAdapter productAdapter = new ProductAdapter(getData(), this);
        lvProduct.setAdapter(productAdapter);

        //设置底部
        View view = LayoutInflater.from(this).inflate(R.layout.product_footer, null);
        lvProduct.addFooterView(view);
        //设置头部
        View head = LayoutInflater.from(this).inflate(R.layout.head_product_layout, null);
        // The radio views are looked up inside the inflated header, not the activity layout,
        // because they live in the header.
        rgLayout = (RadioGroup) head.findViewById(R.id.rgLayout);
        rbShi = (RadioButton) head.findViewById(R.id.rbShi);
        rbFou = (RadioButton) head.findViewById(R.id.rbFou);
        lvProduct.addHeaderView(head);
    }

    @Override
    public void initOnclick() {
        // The checked id is only logged; no choice is stored or passed on.
        rgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.t("111").d("checkedId>>>" + checkedId);
                switch (checkedId) {
                    case R.id.rbShi:
                        Logger.t("111").d("是");
                        break;
                    case R.id.rbFou:
                        Logger.t("111").d("否");
                        break;
                }
            }
        });

        tvMakeSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen with no extras.
                Intent intent = new Intent(OrderSubmitActivity.this, OrderDetailsActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Returns three copies of one fixed text, each with its index 0–2 appended.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add("三菱重工（Mitsubishi Heavy Industries）是日本最大的军工生产企业。2003年自防卫厅接受的军工订货额为2800亿日元，居各家军工企业之首" + i);
        }
        return list;
    }


    @Override
    public void initHtttpData() {

    }
}
