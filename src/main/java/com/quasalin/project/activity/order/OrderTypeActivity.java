/*
 * Works as a menu whose three text entries each start a different activity: order management,
 * MainActivity, or integral management. context is set in onCreate before the listeners run, and
 * the click handlers use it to build their intents. initView must precede initOnclick so the three
 * views are found before listeners are attached.
 */
package com.quasalin.project.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.activity.integral.IntegralManageActivity;
import com.quasalin.project.base.BaseActivity;

public class OrderTypeActivity extends BaseActivity {
    private TextView tvOrder;
    private TextView tvProject;
    private TextView tvIntegrate;
    private Context context;
    /**
     * Not read or written by any method here.
     */
    private long exitTime = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);
        context = this;
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvProject = (TextView) findViewById(R.id.tvProject);
        tvIntegrate = (TextView) findViewById(R.id.tvIntegrate);

    }

    @Override
    public void initOnclick() {
        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new OrderManageActivity is started on every tap.
                Intent intent = new Intent(context, OrderManageActivity.class);
                startActivity(intent);
            }
        });
        tvProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity as a new entry on the back stack, without clearing it.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });

        tvIntegrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IntegralManageActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initHtttpData() {

    }
}
