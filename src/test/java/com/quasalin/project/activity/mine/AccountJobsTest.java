package com.quasalin.project.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.activity.others.WelcomeActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.bean.UserData;
import com.quasalin.project.db.MySQLiteDatabase;
import com.quasalin.project.fragment.mine.MineFragment;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1–J15 (start-up, log-in, accounts, settings, update, push) through the real screens, and the rules they rest on. */
public class AccountJobsTest extends MineTestBase {

    /** Passes the SMS screen with the code the stand-in sent, then sets the new password on the next screen. */
    private void newPasswordBySms(Activity sms, Class<? extends Activity> next, String password) throws Exception {
        type(sms, R.id.etPhone, MOBILE);
        smsCode(sms, MOBILE);
        click(sms, R.id.btnNext);
        assertTrue(waitFor(sms::isFinishing));
        Activity n = open(sms, next);
        type(n, R.id.etNewPassword, password);
        type(n, R.id.etIsNewPassword, password);
        click(n, R.id.btnEnsure);
        assertTrue(waitFor(n::isFinishing));
    }

    private String alias() {
        return app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
    }

    // J1
    @Test
    public void j1_welcomeRefreshesPermissionsAndOpensMain() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        new FileUtils().savaData("工程", app, "descriptionStr");
        WelcomeActivity w = build(WelcomeActivity.class);
        assertTrue(startsNext(w));
        assertEquals(MainActivity.class.getName(), nextClass(w));
        assertTrue(w.isFinishing());
        assertTrue(MyUtil.getInclude(app).contains("公司设置"));
    }

    // J2
    @Test
    public void j2_logInSavesTheAccountAndOpensMain() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        logIn(build(LoginActivity.class), "boss");
        List<UserData> rows = MySQLiteDatabase.findData(app);
        assertEquals(1, rows.size());
        assertEquals("boss", rows.get(0).username);
        assertEquals("好家装饰", rows.get(0).companyName);
        assertEquals("ROLE_ADMIN", rows.get(0).rolename);
        assertEquals("已登录", pref("isLogin"));
        assertEquals("boss", alias());
        assertTrue(MyUtil.getInclude(app).contains("我的"));
    }

    // J3
    @Test
    public void j3_secondLogInWithThePasswordOnly() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        MyUtil.offLoginData(app);
        SecondLoginActivity s = build(SecondLoginActivity.class);
        assertEquals("boss", text(s, R.id.tvUserName));
        assertEquals("管理员", text(s, R.id.tvRole));
        type(s, R.id.etPassWord, PASSWORD);
        click(s, R.id.btnLogin);
        assertTrue(waitFor(s::isFinishing));
        open(s, MainActivity.class);
        assertEquals("已登录", pref("isLogin"));
        assertEquals("好家装饰", MySQLiteDatabase.findData(app).get(0).companyName);
    }

    // J4
    @Test
    public void j4_forgottenPasswordIsResetBySms() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        LoginActivity login = build(LoginActivity.class);
        type(login, R.id.etUserName, "boss");
        click(login, R.id.tvForgetPassword);
        assertTrue(startsNext(login));
        ForgetPasswordActivity f = open(login, ForgetPasswordActivity.class);
        newPasswordBySms(f, ForgetNextPasswordActivity.class, "new456");
        assertEquals("密码设置成功", toast());
        assertEquals("boss", loginAs("boss", "new456").resultValue.username);
    }

    // J5
    @Test
    public void j5_registerACompanyWithItsOffice() throws Exception {
        LoginActivity login = build(LoginActivity.class);
        click(login, R.id.tvNewCompany);
        RegisterActivity reg = open(login, RegisterActivity.class);
        click(reg, R.id.rlOffice);
        OfficeActivity office = open(reg, OfficeActivity.class);
        final ListView offices = office.findViewById(R.id.lvOffice);
        assertTrue(waitFor(() -> offices.getAdapter().getCount() == 2));
        View row = offices.getAdapter().getView(1, null, offices);
        assertEquals("北京事务所", ((TextView) row.findViewById(R.id.tvRealName)).getText().toString());
        offices.performItemClick(row, 1, 1);
        back(reg, office);
        assertEquals("北京", text(reg, R.id.tvOffice));
        type(reg, R.id.etCompanyName, "美家装饰");
        type(reg, R.id.etPhoneNum, "13900000009");
        smsCode(reg, "13900000009");
        type(reg, R.id.etUserName, "mei");
        type(reg, R.id.etPassWord, PASSWORD);
        type(reg, R.id.etPassWord2, PASSWORD);
        click(reg, R.id.btnLogin);
        assertTrue("not registered: " + toast(), waitFor(reg::isFinishing));
        assertEquals("注册成功", toast());
        LoginData d = loginAs("mei", PASSWORD);
        assertEquals("北京事务所", api("GET", "/user/getMyCenterInfo", "sysUserId", d.resultValue.userid)
                .getAsJsonObject("resultValue").get("createUserName").getAsString());
    }

    // J6
    @Test
    public void j6_agreementFromLogInSecondLogInAndRegister() throws Exception {
        Activity[] from = {build(LoginActivity.class), build(SecondLoginActivity.class), build(RegisterActivity.class)};
        for (Activity a : from) {
            click(a, R.id.tvFuWuXieYi);
            AgreementActivity ag = open(a, AgreementActivity.class);
            ViewGroup title = (ViewGroup) ag.findViewById(R.id.llBack).getParent();
            assertEquals("服务协议", ((TextView) title.getChildAt(1)).getText().toString());
            assertEquals(app.getString(R.string.agreement), text(ag, R.id.tvAgreement));
            assertTrue(text(ag, R.id.tvAgreement).contains("客服热线"));
            click(ag, R.id.llBack);
            assertTrue(ag.isFinishing());
        }
    }

    // J7
    @Test
    public void j7_hotlineOpensTheDialer() {
        Activity[] from = {build(LoginActivity.class), build(SecondLoginActivity.class)};
        for (Activity a : from) {
            click(a, R.id.tvTelephone);
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4000000000", dial.getDataString());
        }
    }

    // J8
    @Test
    public void j8_switchBetweenSavedAccounts() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        seedCompany("美家装饰", "mei", "13800000002");
        MainActivity main = mineTab(logIn(build(LoginActivity.class), "mei"));
        click(main, R.id.llSwitchAccount);
        SwitchAccountActivity sw = open(main, SwitchAccountActivity.class);
        click(sw, R.id.tvNewAccount);
        assertTrue(main.isFinishing());
        main = mineTab(logIn(open(sw, LoginActivity.class), "boss"));
        click(main, R.id.llSwitchAccount);
        sw = open(main, SwitchAccountActivity.class);
        ListView rows = sw.findViewById(R.id.lvSwitch);
        assertEquals(2, rows.getAdapter().getCount());
        int mei = ((UserData) rows.getAdapter().getItem(0)).username.equals("mei") ? 0 : 1;
        rows.performItemClick(null, 1 - mei, 0);
        assertEquals("当前账号", toast());
        View row = rows.getAdapter().getView(mei, null, rows);
        assertEquals("美家装饰", ((TextView) row.findViewById(R.id.tvCompanyName)).getText().toString());
        rows.performItemClick(row, mei, 0);
        SecondLoginActivity s = open(sw, SecondLoginActivity.class);
        assertEquals("mei", text(s, R.id.tvUserName));
        assertEquals("管理员", text(s, R.id.tvRole));
        type(s, R.id.etPassWord, PASSWORD);
        click(s, R.id.btnLogin);
        assertTrue(waitFor(s::isFinishing));
        open(s, MainActivity.class);
        assertEquals("mei", pref("username"));
    }

    // J9
    @Test
    public void j9_mainTabsKeyboardAndDoubleBack() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        MainActivity main = build(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.activity_main_radiogroup);
        assertEquals(R.id.activity_main_project, tabs.getCheckedRadioButtonId());
        for (int id : new int[]{R.id.activity_main_project, R.id.activity_main_message, R.id.activity_main_mine})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        click(main, R.id.activity_main_mine);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_mine) instanceof MineFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_project).isHidden());
        click(main, R.id.activity_main_project);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_mine).isHidden());

        EditText search = main.findViewById(R.id.fragment_project_search);
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search);
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5000, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    // J10
    @Test
    public void j10_minePageReloadsOpensAndLogsOff() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        MainActivity main = mineTab(logIn(build(LoginActivity.class), "boss"));
        assertEquals("boss", text(main, R.id.tvHeadroleName));
        assertEquals("管理员", text(main, R.id.tvRolename));
        assertEquals("好家装饰", text(main, R.id.tvCompanyName));
        assertEquals("上海事务所", text(main, R.id.tvOffice));
        api("POST", "/customer/" + pref("customerId"), "userId", pref("userid"), "companyName", "好家新装", "addressDetail", "路1号", "mobile", MOBILE);
        EventBus.getDefault().post("公司设置");
        assertTrue(waitFor(() -> text(main, R.id.tvCompanyName).equals("好家新装")));
        click(main, R.id.llSwitchAccount);
        assertEquals(SwitchAccountActivity.class.getName(), nextClass(main));
        click(main, R.id.rlSetting);
        assertEquals(SettingActivity.class.getName(), nextClass(main));
        click(main, R.id.rlLogOff);
        assertEquals(LoginActivity.class.getName(), nextClass(main));
        assertTrue(main.isFinishing());
        assertEquals("", pref("isLogin"));
        assertNull(alias());
    }

    // J11
    @Test
    public void j11_settingsRowsOpenTheirScreensAndClearTheCache() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        SettingActivity s = openSettings();
        assertEquals(MOBILE, text(s, R.id.tvUpdataPhone));
        assertEquals("V1.0", text(s, R.id.tvVersion));
        int[] rows = {R.id.llCompanySet, R.id.llShopSet, R.id.llRoleSet, R.id.llProject, R.id.llUpdataPassword, R.id.llUpdataPhone};
        Class<?>[] screens = {CompanySetActivity.class, CustomerShopListActivity.class, RoleSetActivity.class,
                SelectSystemActivity.class, UpdatePassWordActivity.class, UpdatePhoneActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, s.findViewById(rows[i]).getVisibility());
            click(s, rows[i]);
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 1) assertEquals("noback", next.getStringExtra("tag"));
        }
        final File cached = new File(Environment.getExternalStorageDirectory(), "Luban/image/old.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        click(s, R.id.llEmptySave);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(waitFor(() -> !cached.exists()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0MB", text(s, R.id.activity_setting_memorysize));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // J12
    @Test
    public void j12_changePasswordWhileLoggedIn() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        SettingActivity s = openSettings();
        click(s, R.id.llUpdataPassword);
        UpdatePassWordActivity u = open(s, UpdatePassWordActivity.class);
        settle();
        newPasswordBySms(u, UpdateNextPassWordActivity.class, "new789");
        assertEquals("密码修改成功", toast());
        assertEquals("boss", loginAs("boss", "new789").resultValue.username);
    }

    // J13
    @Test
    public void j13_changeTheMobileNumber() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        final SettingActivity s = openSettings();
        click(s, R.id.llUpdataPhone);
        UpdatePhoneActivity u = open(s, UpdatePhoneActivity.class);
        type(u, R.id.etPhone, "13911112222");
        smsCode(u, "13911112222");
        click(u, R.id.btnEnsure);
        assertTrue(waitFor(u::isFinishing));
        back(s, u);
        assertTrue(waitFor(() -> text(s, R.id.tvUpdataPhone).equals("13911112222")));
    }

    // J14
    @Test
    public void j14_updateByBrowserLinkOrInAppDownload() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        server.version = "1.1";
        server.isAppMarket = "0";
        MainActivity main = build(MainActivity.class);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvServiceCall) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvServiceCall).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/appVersion/download/app-1.1.apk", view.getDataString());

        server.isAppMarket = "1";
        final MainActivity main2 = build(MainActivity.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(startsNext(main2));
        Intent install = shadowOf(main2).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(main2.getExternalFilesDir(null), "jikedownload/1.1");
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("stand-in apk /appVersion/download/app-1.1.apk", new String(Files.readAllBytes(apk.toPath())));
        assertTrue(((ProgressBar) progress.findViewById(R.id.id_progress)).getProgress() > 90);
        assertFalse(progress.isShowing());
    }

    // J15
    @Test
    public void j15_pushKickOutStateErrorAndOpenedNotification() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        MainActivity main = logIn(build(LoginActivity.class), "boss");
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "登录踢出")
                .putExtra("cn.jpush.android.MESSAGE", "账号在另一台设备登录")
                .putExtra("cn.jpush.android.EXTRA", "{\"extra_key\":\"someone\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        app.sendBroadcast(push.putExtra("cn.jpush.android.EXTRA", "{\"extra_key\":\"boss\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("", pref("isLogin"));
        assertNull(alias());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondLoginActivity.class.getName(), next.getComponent().getClassName());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("登录踢出", shadowOf(posted.get(0)).getContentTitle().toString());
        build(SecondLoginActivity.class, next);
        assertEquals("您当前账号已在其它地方登录，请重新登录！", toast());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.TITLE", "登录状态异常"));
        shadowOf(Looper.getMainLooper()).idle();
        SecondLoginActivity s = build(SecondLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(s, R.id.ivhead);
        assertEquals("token失效,请重新登录", toast());
        assertNull(shadowOf(s).getNextStartedActivity());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // rules: WelcomeActivity's routes besides J1's
    @Test
    public void welcomeRoutesToLogInOrSecondLogIn() throws Exception {
        WelcomeActivity w = build(WelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), nextClass(w));

        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        MyUtil.offLoginData(app);
        w = build(WelcomeActivity.class);
        assertTrue(startsNext(w));
        assertEquals(SecondLoginActivity.class.getName(), nextClass(w));

        Map<String, String> m = MySharedPreferences.myLoginDataGet(app);
        m.put("customerId", "999");
        MySharedPreferences.myLoginDataSet(app, m);
        w = build(WelcomeActivity.class);
        assertTrue(startsNext(w));
        assertEquals("权限请求失败", toast());
        assertEquals(SecondLoginActivity.class.getName(), nextClass(w));
    }

    // rules: MainActivity's starting tab follows the permission list
    @Test
    public void mainStartingTabByPermission() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        String[] labels = {"我的", "通讯录,我的", "工程,我的"};
        int[] tab = {R.id.activity_main_mine, R.id.activity_main_message, R.id.activity_main_project};
        for (int i = 0; i < labels.length; i++) {
            new FileUtils().savaData(labels[i], app, "descriptionStr");
            MainActivity main = build(MainActivity.class);
            assertEquals(labels[i], tab[i], ((RadioGroup) main.findViewById(R.id.activity_main_radiogroup)).getCheckedRadioButtonId());
            assertFalse(main.getSupportFragmentManager().findFragmentByTag("" + tab[i]).isHidden());
            assertEquals(labels[i].contains("工程") ? View.VISIBLE : View.GONE, main.findViewById(R.id.activity_main_project).getVisibility());
            assertEquals(labels[i].contains("通讯录") ? View.VISIBLE : View.GONE, main.findViewById(R.id.activity_main_message).getVisibility());
        }
    }

    // rules: the log-in form's checks in their order, then the server's refusal
    @Test
    public void logInFormChecksInOrder() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        LoginActivity login = build(LoginActivity.class);
        String[][] cases = {{"", "x", "请输入用户名"}, {"张三", "x", "请输入正确的用户名"}, {"boss", "", "请输入密码"},
                {"boss", "ab c!", "密码不支持特殊符号"}};
        for (String[] c : cases) {
            type(login, R.id.etUserName, c[0]);
            type(login, R.id.etPassWord, c[1]);
            click(login, R.id.btnLogin);
            assertEquals(c[2], toast());
        }
        click(login, R.id.ivAgree);
        type(login, R.id.etPassWord, PASSWORD);
        click(login, R.id.btnLogin);
        assertEquals("请勾选服务协议", toast());
        click(login, R.id.ivAgree);
        type(login, R.id.etPassWord, "wrong1");
        click(login, R.id.btnLogin);
        assertTrue(waitFor(() -> "用户名或密码错误".equals(toast())));
        assertFalse(login.isFinishing());
        assertEquals("", pref("isLogin"));
    }

    // rules: registration's checks (office, mobile format, passwords) and the password screens' mismatch checks
    @Test
    public void registerAndPasswordFormChecks() throws Exception {
        RegisterActivity reg = build(RegisterActivity.class);
        type(reg, R.id.etPhoneNum, "1380000");
        click(reg, R.id.tvSendCode);
        assertEquals("输入的手机号有误，请重新输入", toast());
        assertTrue(reg.findViewById(R.id.tvSendCode).isEnabled());
        click(reg, R.id.btnLogin);
        assertEquals("请选择事务所", toast());
        click(reg, R.id.rlOffice);
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), 1,
                new Intent().putExtra("officeName", "上海事务所").putExtra("createUserId", "1"));
        type(reg, R.id.etCompanyName, "美家装饰");
        click(reg, R.id.btnLogin);
        assertEquals("输入的手机号有误，请重新输入", toast());
        type(reg, R.id.etPhoneNum, "13900000009");
        smsCode(reg, "13900000009");
        type(reg, R.id.etUserName, "mei");
        type(reg, R.id.etPassWord, "abc123");
        type(reg, R.id.etPassWord2, "abc124");
        click(reg, R.id.btnLogin);
        assertTrue(waitFor(() -> "密码为空或者两次密码输入不一致".equals(toast())));
        assertFalse(reg.isFinishing());

        ForgetNextPasswordActivity f = build(ForgetNextPasswordActivity.class,
                new Intent(app, ForgetNextPasswordActivity.class).putExtra("username", "mei"));
        type(f, R.id.etNewPassword, "abc123");
        type(f, R.id.etIsNewPassword, "abc124");
        click(f, R.id.btnEnsure);
        assertEquals("登录密码有误，请重新输入", toast());
        MySharedPreferences.myLoginDataSet(app, java.util.Collections.singletonMap("username", "mei"));
        UpdateNextPassWordActivity u = build(UpdateNextPassWordActivity.class);
        type(u, R.id.etNewPassword, "abc123");
        type(u, R.id.etIsNewPassword, "abc12#");
        click(u, R.id.btnEnsure);
        assertEquals("密码不支持特殊符号", toast());
        type(u, R.id.etIsNewPassword, "abc124");
        click(u, R.id.btnEnsure);
        assertEquals("两次密码不一致", toast());
    }

    // rules: a refresh of the office list that can't reach the server stops its spinner
    @Test
    public void officeRefreshFailureStopsTheSpinner() throws Exception {
        OfficeActivity office = build(OfficeActivity.class);
        final ListView offices = office.findViewById(R.id.lvOffice);
        assertTrue(waitFor(() -> offices.getAdapter().getCount() == 2));
        server.stop();
        final SmartRefreshLayout r = pull(office, R.id.refreshLayout);
        assertTrue(r.isRefreshing());
        assertTrue(waitFor(() -> !r.isRefreshing()));
    }

    // rules: the mine page drops a profile request that fails after the main screen has closed
    @Test
    public void minePageDropsAFailureAfterItsScreenCloses() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        loginAs("boss", PASSWORD);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpUrl.port = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            click(c.get(), R.id.activity_main_mine);
            c.pause().stop().destroy();
        }
        settle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toast());
    }
}
