/*
 * Adds every activity to the application's activity list when it is created and removes it when it
 * is destroyed, which lets ProjectManageApplication.finishAll reach every open screen. The cast
 * needs the manifest's application class to be ProjectManageApplication.
 */
package com.quasalin.project.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quasalin.project.application.ProjectManageApplication;

/**
 * 所有界面的基类: 子类在setContentView之后自己调用initView/initOnclick/initHtttpData
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ProjectManageApplication) getApplication()).addActivity(this);
    }

    /**
     * Removing the activity on destroy keeps the list from holding references to dead activities.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ProjectManageApplication) getApplication()).removeActivity(this);
    }

    public abstract void initView();

    public abstract void initOnclick();

    public abstract void initHtttpData();
}
