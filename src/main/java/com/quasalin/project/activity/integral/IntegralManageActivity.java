/*
 * Shows the activity_integral_manage layout and then calls the view, click and HTTP setup hooks in
 * that order. All three hooks are empty, so the screen shows only its static layout.
 */
package com.quasalin.project.activity.integral;

import android.os.Bundle;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;

/**
 * @Description: 积分管理
 */

public class IntegralManageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_manage);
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
