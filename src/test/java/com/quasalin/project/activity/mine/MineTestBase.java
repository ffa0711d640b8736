package com.quasalin.project.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ServerTestBase;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.view.swipery.ItemAdapter;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers of the start, account and settings tests; every screen built here is destroyed after the test. */
abstract class MineTestBase extends ServerTestBase {
    static final String MOBILE = "13800000001";
    final Context app = RuntimeEnvironment.getApplication();
    private final Map<Activity, Intent> started = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        MyUtil.isLogin = "";
        MyUtil.isEffect = "";
        ItemAdapter.itemList.clear();
    }

    <T extends Activity> T build(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        screens.add(c);
        return c.get();
    }

    <T extends Activity> T build(Class<T> cls) {
        return build(cls, new Intent(app, cls));
    }

    /** The activity `from` has just started, created from that Intent. */
    <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = build(cls, i);
        started.put(a, i);
        return a;
    }

    /** `to` has finished: its result goes back to `from`. */
    void back(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started.get(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    boolean startsNext(final Activity a) throws Exception {
        return waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    String nextClass(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String pref(String key) {
        return MySharedPreferences.myLoginDataGet(app).get(key);
    }

    /** Waits until no loading dialog is up (the screen's request has been answered). */
    void settle() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Taps 获取验证码 and types the code the stand-in sent to `mobile`. */
    void smsCode(Activity a, final String mobile) throws Exception {
        final String old = server.smsCode(mobile);
        click(a, R.id.tvSendCode);
        assertTrue("no SMS", waitFor(() -> server.smsCode(mobile) != null && !server.smsCode(mobile).equals(old)));
        assertFalse(a.findViewById(R.id.tvSendCode).isEnabled());
        type(a, R.id.etCode, server.smsCode(mobile));
    }

    /** Logs `user` in on the log-in screen; returns the main screen it opens. */
    MainActivity logIn(LoginActivity login, String user) throws Exception {
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassWord, PASSWORD);
        click(login, R.id.btnLogin);
        assertTrue("log-in did not finish: " + toast(), waitFor(login::isFinishing));
        return open(login, MainActivity.class);
    }

    /** Switches the main screen to the mine tab and waits for its profile. */
    MainActivity mineTab(final MainActivity main) throws Exception {
        click(main, R.id.activity_main_mine);
        assertTrue(waitFor(() -> text(main, R.id.tvUsername).length() > 0));
        return main;
    }

    /** The settings screen, opened from the mine tab, once it shows the user's mobile. */
    SettingActivity openSettings() throws Exception {
        MainActivity main = mineTab(build(MainActivity.class));
        click(main, R.id.rlSetting);
        final SettingActivity s = open(main, SettingActivity.class);
        assertTrue(waitFor(() -> text(s, R.id.tvUpdataPhone).length() > 0));
        return s;
    }
}
