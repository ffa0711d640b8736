package com.quasalin.project.activity.mine;

import android.app.Activity;
import android.content.Context;

import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ScreenTestBase;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.view.swipery.ItemAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start, account and settings tests; shared state is cleared after each test. */
abstract class MineTestBase extends ScreenTestBase {
    static final String MOBILE = "13800000001";
    final Context app = RuntimeEnvironment.getApplication();

    @Override
    public void closeScreens() {
        super.closeScreens();
        MyUtil.isLogin = "";
        MyUtil.isEffect = "";
        ItemAdapter.itemList.clear();
    }

    String nextClass(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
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

    /** Pulls the screen's refresh layout `id` down until it refreshes; returns the layout. */
    SmartRefreshLayout pull(Activity a, int id) {
        SmartRefreshLayout r = a.findViewById(id);
        drag(r, 100, 10, 600);
        return r;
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
