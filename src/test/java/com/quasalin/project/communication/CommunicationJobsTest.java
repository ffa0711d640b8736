package com.quasalin.project.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ServerTestBase;
import com.quasalin.project.activity.communication.AddEmployeeActivity;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.activity.communication.EmployeeActivity;
import com.quasalin.project.activity.communication.HandOverActivity;
import com.quasalin.project.activity.communication.UpdateEmployeeActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.view.IndexView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J16–J21: the contacts tab, the employee screens and the shop list, against the stand-in. */
public class CommunicationJobsTest extends ServerTestBase {

    /** realName, username, sysRoleId (3 施工队长, 6 销售): the boss (B) and these make a list longer than the screen. */
    private static final String[][] STAFF = {{"安琪", "anqi", "6"}, {"白云", "baiyun", "6"}, {"陈明", "chenming", "6"},
            {"丁力", "dingli", "6"}, {"方圆", "fangyuan", "6"}, {"郭强", "guoqiang", "6"}, {"何平", "heping", "6"},
            {"李四", "lisi", "3"}, {"刘洋", "liuyang", "6"}, {"马超", "machao", "6"}, {"孙丽", "sunli", "6"},
            {"王五", "wangwu", "6"}, {"吴凡", "wufan", "6"}, {"张三", "zhangsan", "3"}, {"周七", "zhouqi", "6"}};
    private String customerId;
    private String userId;
    private MainActivity main;
    private Intent started;
    /** Every screen built, destroyed after the test so that no fragment stays registered with EventBus. */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (int i = built.size() - 1; i >= 0; i--) built.get(i).pause().stop().destroy();
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        return c.get();
    }

    @Before
    public void seed() throws Exception {
        seedCompany("通协装饰", "boss", "13800000000");
        LoginData login = loginAs("boss", PASSWORD);
        customerId = login.resultValue.customerId;
        userId = login.resultValue.userid;
        api("POST", "/customerShop", "shopName", "东门店", "customerId", customerId, "userId", userId);
        String shopId = shops().get(0).getAsJsonObject().get("customerShopId").getAsString();
        for (int i = 0; i < STAFF.length; i++) {
            api("POST", "/user/addEmployee", "realName", STAFF[i][0], "mobile", "139000000" + (10 + i), "username", STAFF[i][1],
                    "password", "123456", "sysRoleId", STAFF[i][2], "customerShopId", shopId, "customerId", customerId,
                    "createUserId", userId, "locked", "1");
        }
    }

    private JsonArray staff(String search) throws Exception {
        return api("GET", "/user/list", "customerId", customerId, "searchContent", search, "sysRoleId", "", "customerShopId", "")
                .getAsJsonArray("resultValue");
    }

    private JsonArray shops() throws Exception {
        return api("GET", "/customerShop/list", "userId", userId, "customerId", customerId).getAsJsonArray("resultValue");
    }

    /** MainActivity with the contacts tab chosen and its list loaded (n rows). */
    private ListView openContacts(final int n) throws Exception {
        main = build(MainActivity.class, null);
        main.findViewById(R.id.activity_main_message).performClick();
        final ListView lv = contactsList();
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == n));
        return lv;
    }

    private ListView contactsList() {
        return (ListView) contacts().findViewById(R.id.lvMain);
    }

    /** The contacts tab's view. */
    private View contacts() {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_message).getView();
    }

    private List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName)).getText().toString());
        return l;
    }

    private List<String> serverNames() throws Exception {
        List<String> l = new ArrayList<>();
        for (JsonElement e : staff("")) l.add(e.getAsJsonObject().get("realName").getAsString());
        return l;
    }

    /** Builds the activity `from` started last (checking its class); its intent is kept in `started`. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return build(cls, started);
    }

    /** Hands the finished `child`'s result to `parent`, which started it with `request`. */
    private void deliver(Activity child, Activity parent, Intent request) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void clickRow(ListView lv, String name) {
        int i = names(lv).indexOf(name);
        assertTrue(name, i >= 0);
        lv.performItemClick(null, i, i);
    }

    private void enter(EditText et, String text) {
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private boolean toast(String text) throws Exception {
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    private EmployeeActivity openEmployee(ListView contacts, String name) throws Exception {
        clickRow(contacts, name);
        final EmployeeActivity e = next(main, EmployeeActivity.class);
        assertTrue(waitFor(() -> ((TextView) e.findViewById(R.id.tvName)).getText().toString().equals(name)));
        return e;
    }

    private void waitRoles(Activity a) throws Exception {
        assertTrue(waitFor(() -> ReflectionHelpers.getField(a, "resultValueList") != null));
    }

    /** Picks the option in the open OptionsPickerView. */
    private void pick(String option) {
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (option.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
    }

    @Test // J16
    public void addressBookListsSearchesRefreshesAndShowsTheCacheFirst() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        assertEquals(serverNames(), names(lv));

        EditText seek = (EditText) contacts().findViewById(R.id.etSeek);
        enter(seek, "王");
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        assertEquals("王五", names(lv).get(0));

        api("POST", "/user/addEmployee", "realName", "钱八", "mobile", "13900000099", "username", "qianba", "password", "1",
                "sysRoleId", "6", "customerShopId", "", "customerId", customerId, "createUserId", userId, "locked", "1");
        View refresh = contacts().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == STAFF.length + 2));
        assertTrue(names(lv).contains("钱八"));

        List<String> shown = names(lv);
        server.stop();
        assertEquals("the cached list, as the server is gone", shown, names(openContacts(STAFF.length + 2)));
    }

    @Test // J17
    public void addEmployeeFromContactsRoleAndShopPickers() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ListView lv = openContacts(STAFF.length + 1);
        contacts().findViewById(R.id.ivAdd).performClick();
        AddEmployeeActivity add = next(main, AddEmployeeActivity.class);
        Intent addRequest = started;
        waitRoles(add);

        add.findViewById(R.id.ivNameAndPhone).performClick();
        Intent contactPick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, contactPick.getAction());
        shadowOf(add).receiveResult(contactPick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("赵六", ((EditText) add.findViewById(R.id.etName)).getText().toString());
        assertEquals("13800138000", ((EditText) add.findViewById(R.id.etMobile)).getText().toString());
        ((EditText) add.findViewById(R.id.etUsername)).setText("zhaoliu");

        add.findViewById(R.id.rlPosition).performClick();
        pick("施工队长");
        assertEquals("施工队长", ((TextView) add.findViewById(R.id.tvPosition)).getText().toString());

        add.findViewById(R.id.rlCustomerShop).performClick();
        CustomerShopListActivity shopList = next(add, CustomerShopListActivity.class);
        ListView shopsView = (ListView) shopList.findViewById(R.id.lvCustomerShop);
        assertTrue(waitFor(() -> shopsView.getAdapter() != null && shopsView.getAdapter().getCount() == 1));
        shopsView.performItemClick(null, 0, 0);
        deliver(shopList, add, started);
        assertEquals("东门店", ((TextView) add.findViewById(R.id.tvCustomerShop)).getText().toString());

        add.findViewById(R.id.ivLocked).performClick();
        add.findViewById(R.id.ivComplete).performClick();
        assertTrue(waitFor(add::isFinishing));
        deliver(add, main, addRequest);
        assertTrue(waitFor(() -> names(lv).contains("赵六")));
        JsonObject u = staff("zhaoliu").get(0).getAsJsonObject();
        assertEquals("3", u.get("sysRoleId").getAsString());
        assertEquals("东门店", u.get("shopName").getAsString());
        assertEquals("2", u.get("locked").getAsString());
        assertEquals("13800138000", u.get("mobile").getAsString());
    }

    /** The phone's address book: contact 7 "赵 六" with the number "138 0013 8000". */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data1"});
                if ("7".equals(args[0])) c.addRow(new Object[]{"138 0013 8000"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            c.addRow(new Object[]{uri.getLastPathSegment(), "赵 六"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test // J18
    public void viewAndEditAnEmployee() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "刘洋");
        assertEquals("销售", ((TextView) e.findViewById(R.id.tvPosition)).getText().toString());
        assertEquals("东门店", ((TextView) e.findViewById(R.id.tvMenDian)).getText().toString());
        assertEquals("否", ((TextView) e.findViewById(R.id.tvIsLogin)).getText().toString());

        e.findViewById(R.id.tvUpdata).performClick();
        UpdateEmployeeActivity up = next(e, UpdateEmployeeActivity.class);
        EditText mobile = (EditText) up.findViewById(R.id.etMobile);
        assertTrue(waitFor(() -> mobile.getText().toString().length() == 11));
        assertEquals("liuyang", ((TextView) up.findViewById(R.id.tvUsername)).getText().toString());
        waitRoles(up);
        mobile.setText("13712345678");
        up.findViewById(R.id.rlPosition).performClick();
        pick("设计");
        up.findViewById(R.id.ivComplete).performClick();
        assertTrue(waitFor(up::isFinishing));
        deliver(up, e, started);
        assertTrue(waitFor(() -> ((TextView) e.findViewById(R.id.tvPhone)).getText().toString().equals("13712345678")));
        assertEquals("设计", ((TextView) e.findViewById(R.id.tvPosition)).getText().toString());
    }

    @Test // J19
    public void handOverAnEmployeesWork() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "张三");
        e.findViewById(R.id.llJiaoJie).performClick();
        HandOverActivity h = next(e, HandOverActivity.class);
        Intent request = started;
        ListView candidates = (ListView) h.findViewById(R.id.lvMain);
        assertTrue(waitFor(() -> candidates.getAdapter() != null));
        assertEquals("only the other team leader of the shop", names(candidates).toString(), "[李四]");
        enter((EditText) h.findViewById(R.id.etSeek), "李");
        assertTrue(waitFor(() -> candidates.getAdapter().getCount() == 1));
        clickRow(candidates, "李四");
        deliver(h, e, request);
        assertTrue(toast("交接成功"));
        assertEquals(staff("lisi").get(0).getAsJsonObject().get("sysUserId").getAsString(), shadowOf(h).getResultIntent().getStringExtra("sysUserId"));
    }

    @Test // J20
    public void deleteAnEmployee() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "孙丽");
        e.findViewById(R.id.tvShanChu).performClick();
        assertTrue(waitFor(e::isFinishing));
        assertTrue(toast("删除成功"));
        deliver(e, main, started);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == STAFF.length));
        assertFalse(names(lv).contains("孙丽"));
        assertFalse(serverNames().contains("孙丽"));
    }

    @Test // J21
    public void addAndDeleteAShop() throws Exception {
        openContacts(STAFF.length + 1);
        contacts().findViewById(R.id.ivAdd).performClick();
        AddEmployeeActivity add = next(main, AddEmployeeActivity.class);
        add.findViewById(R.id.rlCustomerShop).performClick();
        CustomerShopListActivity shopList = next(add, CustomerShopListActivity.class);
        ListView lv = (ListView) shopList.findViewById(R.id.lvCustomerShop);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));

        shopList.findViewById(R.id.ivAddCommucation).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etCustomerShopName)).setText(" 西门店 ");
        d.findViewById(R.id.tvServiceCall).performClick();
        assertFalse(d.isShowing());
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        assertTrue(toast("保存成功"));
        assertEquals("西门店", shops().get(1).getAsJsonObject().get("shopName").getAsString());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Dialog del = ShadowDialog.getLatestDialog();
        del.findViewById(R.id.tvServiceCall).performClick();
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        assertTrue(toast("删除成功"));
        assertEquals("西门店", shops().get(0).getAsJsonObject().get("shopName").getAsString());
        assertFalse(shopList.isFinishing());
    }

    private String submitToast(Activity add) {
        add.findViewById(R.id.ivComplete).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addEmployeeFormChecksInOrderThenTheServersRefusal() throws Exception {
        openContacts(STAFF.length + 1);
        contacts().findViewById(R.id.ivAdd).performClick();
        AddEmployeeActivity add = next(main, AddEmployeeActivity.class);
        waitRoles(add);
        EditText name = (EditText) add.findViewById(R.id.etName), mobile = (EditText) add.findViewById(R.id.etMobile);
        EditText user = (EditText) add.findViewById(R.id.etUsername), password = (EditText) add.findViewById(R.id.etPassword);
        assertEquals("请输入姓名", submitToast(add));
        name.setText("赵六");
        assertEquals("请输入手机", submitToast(add));
        mobile.setText("1380013800");
        assertEquals("手机号格式不对", submitToast(add));
        mobile.setText("13800138000");
        assertEquals("请输入用户名", submitToast(add));
        user.setText("zhao_liu");
        assertEquals("用户名只能是字母加数字", submitToast(add));
        user.setText("lisi");
        password.setText("");
        assertEquals("密码为空", submitToast(add));
        password.setText("12#34");
        assertEquals("密码不支持特殊符号", submitToast(add));
        password.setText("123456");
        assertEquals("请选择门店", submitToast(add));

        add.findViewById(R.id.rlCustomerShop).performClick();
        CustomerShopListActivity shopList = next(add, CustomerShopListActivity.class);
        ListView lv = (ListView) shopList.findViewById(R.id.lvCustomerShop);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        shopList.findViewById(R.id.ivAddCommucation).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etCustomerShopName)).setText("  ");
        d.findViewById(R.id.tvServiceCall).performClick();
        assertEquals("请输入正确的门店名称", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shops().size());
        lv.performItemClick(null, 0, 0);
        deliver(shopList, add, started);

        add.findViewById(R.id.ivComplete).performClick();
        assertTrue("the user name is taken", toast("用户名已存在"));
        assertFalse(add.isFinishing());
        assertEquals(STAFF.length + 1, staff("").size());
    }

    /** Touches the letter bar on `letter` (A–Z, #) with the given action. */
    private void touch(IndexView bar, String letter, int action) {
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    @Test
    public void letterHeadersFollowThePinyinInitialAndTheLetterBarJumpsToTheFirstRow() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView word = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvWord);
            headers.append(word.getVisibility() == View.VISIBLE ? word.getText() : "-");
        }
        assertEquals("[安琪, boss, 白云, 陈明, 丁力, 方圆, 郭强, 何平, 李四, 刘洋, 马超, 孙丽, 王五, 吴凡, 张三, 周七]", names(lv).toString());
        assertEquals("AB-CDFGHL-MSW-Z-", headers.toString());

        IndexView bar = (IndexView) contacts().findViewById(R.id.ivWords);
        ViewGroup frame = (ViewGroup) bar.getParent();
        TextView overlay = null;
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i).getId() == R.id.tvWord) overlay = (TextView) frame.getChildAt(i);
        assertTrue(bar.getHeight() > 0);
        touch(bar, "D", MotionEvent.ACTION_DOWN);
        touch(bar, "L", MotionEvent.ACTION_MOVE);
        assertEquals("L", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals("the first 李/刘 row", 8, lv.getFirstVisiblePosition());
        touch(bar, "E", MotionEvent.ACTION_MOVE);
        ShadowLooper.idleMainLooper();
        assertEquals("no E row: the list stays", 8, lv.getFirstVisiblePosition());
        touch(bar, "E", MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void theAdministratorCannotBeDeletedNorHandOverWithoutAShop() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "boss");
        assertEquals("管理员", ((TextView) e.findViewById(R.id.tvPosition)).getText().toString());
        e.findViewById(R.id.tvShanChu).performClick();
        assertEquals("不能删除管理员", ShadowToast.getTextOfLatestToast());
        e.findViewById(R.id.llJiaoJie).performClick();
        assertEquals("不能交接", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertFalse(e.isFinishing());
        assertEquals(null, shadowOf(e).getNextStartedActivity());
        assertTrue(serverNames().contains("boss"));
    }
}
