/*
 * Robolectric tests for the application's static helpers. finishAll should mark every live screen
 * as finishing, and leave a screen that was already destroyed alone. MySQLiteDatabase should keep
 * one account row per user name, let the company of a stored account be changed, and list the rows
 * back.
 */
package com.quasalin.project.application;

import android.content.Context;

import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.UserData;
import com.quasalin.project.db.MySQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectManageApplicationTest {

    /**
     * A minimal BaseActivity subclass with empty hooks, so the tests can drive real activity
     * lifecycles through Robolectric.
     */
    public static class Screen extends BaseActivity {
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

    @Test
    public void finishAllClosesEveryOpenScreen() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        // This third screen runs through pause, stop and destroy before finishAll is called. Its
        // isFinishing must still be false afterwards, so finishAll is expected to touch only the
        // two screens that are still alive.
        ActivityController<Screen> gone = Robolectric.buildActivity(Screen.class).setup();
        gone.pause().stop().destroy();

        ProjectManageApplication.finishAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(gone.get().isFinishing());
    }

    @Test
    public void accountsAreStoredOncePerUserNameAndListed() {
        Context app = RuntimeEnvironment.getApplication();
        // The static database helpers receive this context, and the runner must have built the
        // app's own Application subclass.
        assertTrue(app instanceof ProjectManageApplication);
        MySQLiteDatabase.addData(app, "1", "zhangsan", "1", "ROLE_ADMIN", "1", "7", "0", "tk1", "甲公司");
        // This is the same user name again with a different token. The assertions expect the first
        // row to survive unchanged (token tk1), and the list holds two accounts, not three.
        MySQLiteDatabase.addData(app, "1", "zhangsan", "1", "ROLE_ADMIN", "1", "7", "0", "tk2", "甲公司");
        MySQLiteDatabase.addData(app, "2", "lisi", "1", "ROLE_SELLER", "1", "8", "3", "tk3", "乙公司");
        // The second argument matches the first field of the second account. The expectation at
        // the end shows only that account's company changes.
        new MySQLiteDatabase().updateData("丙公司", "2");

        // The assertions read the rows back in the order they were inserted.
        ArrayList<UserData> users = MySQLiteDatabase.findData(app);
        assertEquals(2, users.size());
        assertEquals("zhangsan", users.get(0).username);
        assertEquals("tk1", users.get(0).token);
        assertEquals("甲公司", users.get(0).companyName);
        assertEquals("lisi", users.get(1).username);
        assertEquals("ROLE_SELLER", users.get(1).rolename);
        assertEquals("8", users.get(1).customerId);
        assertEquals("丙公司", users.get(1).companyName);
    }
}
