/*
 * Success screen shown after a step action. Both its button and the back key go through
 * onBackPressed, so every way out returns result code 10 with an empty Intent and plays the exit
 * transition.
 */
package com.quasalin.project.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.utils.OverridePendingTransitionUtils;

/**
 * 步骤操作成功：返回时带回 10 和一个 Intent，工程详情据此重新加载步骤
 */
public class SuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initOnclick() {
        findViewById(R.id.activity_success_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the button through onBackPressed keeps the result and animation on a
                // single path.
                onBackPressed();
            }
        });
    }

    @Override
    public void initHtttpData() {
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before finish() for the calling activity to receive it in
        // onActivityResult.
        setResult(10, new Intent());
        finish();
        OverridePendingTransitionUtils.outAnim(this);
    }
}
