/*
 * Sets up app-wide state when the process starts: a static self-reference, and the helper for the
 * "User.db" SQLite database at version 1, stored in MySQLiteDatabase.dbHelper. It also keeps the
 * list of live activities that BaseActivity adds to and removes from, which lets finishAll close
 * them all.
 */
package com.quasalin.project.application;

import android.app.Activity;
import android.app.Application;

import com.quasalin.project.db.MyDatabaseHelper;
import com.quasalin.project.db.MySQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProjectManageApplication extends Application {

    /**
     * Set in onCreate; the static finishAll reaches the activity list only through it.
     */
    private static ProjectManageApplication instance;
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MySQLiteDatabase.dbHelper = new MyDatabaseHelper(this, "User.db", null, 1);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public static void finishAll() {
        // Loops over a copy so that removeActivity calls from BaseActivity.onDestroy cannot alter
        // the list being iterated; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(instance.activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared right away so the list is empty even before the finished activities reach
        // onDestroy.
        instance.activityList.clear();
    }
}
