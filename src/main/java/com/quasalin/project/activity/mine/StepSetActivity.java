/*
 * Shows the project stage settings layout and runs BaseActivity's view, click and data setup in
 * order. All three steps are empty here, so the screen shows only its static layout.
 */
package com.quasalin.project.activity.mine;

import android.os.Bundle;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;

/**
 * 工程阶段设置
 */

public class StepSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_set);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initOnclick() {

    }

    @Override
    public void initHtttpData() {

    }
}
