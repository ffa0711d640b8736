/*
 * Confirmation screen shown after a project edit is saved; its one button closes it with the app's
 * exit transition and returns no result to the caller.
 */
package com.quasalin.project.activity.project;

import android.os.Bundle;
import android.view.View;

import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.utils.OverridePendingTransitionUtils;

/**
 * 编辑项目保存成功
 */
public class EditActivitySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_success);
        initView();
        initOnclick();
        initHtttpData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initOnclick() {
        findViewById(R.id.activity_edit_success_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Follows finish(), the same order the other screens use for their closing
                // animation.
                OverridePendingTransitionUtils.outAnim(EditActivitySuccessActivity.this);
            }
        });
    }

    @Override
    public void initHtttpData() {
    }
}
