/*
 * Shows the service agreement screen from a fixed layout; tapping the back row closes it, and the
 * view and data hooks do nothing.
 */
package com.quasalin.project.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;

/**
 * 服务协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // The init calls must follow setContentView, because initOnclick looks up llBack in the
        // inflated layout.
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initOnclick() {
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initHtttpData() {
    }
}
