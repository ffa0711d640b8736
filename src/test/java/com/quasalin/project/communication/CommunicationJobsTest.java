/*
 * Robolectric screen tests for the contacts tab, the employee view, edit and hand-over screens,
 * the add-employee form and the shop list. They run against a local server that is reached
 * directly through ScreenTestBase's api helper. seed gives each test one company with its boss
 * account, one shop and fifteen staff, so the contacts list starts at STAFF.length + 1 = 16 rows.
 * The helpers open screens and wait for their asynchronous loads with waitFor. The tests then
 * compare what a list shows with what staff and shops fetch from the server. openContacts sets
 * main, so it must run before contacts, openAddForm or openEmployee. Some tests stop the server to
 * check cached data and failure handling.
 */
package com.quasalin.project.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import com.quasalin.project.ScreenTestBase;
import com.quasalin.project.activity.communication.AddEmployeeActivity;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.activity.communication.EmployeeActivity;
import com.quasalin.project.activity.communication.HandOverActivity;
import com.quasalin.project.activity.communication.UpdateEmployeeActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.view.IndexView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
public class CommunicationJobsTest extends ScreenTestBase {

    /** realName, username, sysRoleId (3 施工队长, 6 销售): the boss (B) and these make a list longer than the screen. */
    private static final String[][] STAFF = {{"安琪", "anqi", "6"}, {"白云", "baiyun", "6"}, {"陈明", "chenming", "6"},
            {"丁力", "dingli", "6"}, {"方圆", "fangyuan", "6"}, {"郭强", "guoqiang", "6"}, {"何平", "heping", "6"},
            {"李四", "lisi", "3"}, {"刘洋", "liuyang", "6"}, {"马超", "machao", "6"}, {"孙丽", "sunli", "6"},
            {"王五", "wangwu", "6"}, {"吴凡", "wufan", "6"}, {"张三", "zhangsan", "3"}, {"周七", "zhouqi", "6"}};
    /**
     * The boss's ids from the login in seed, sent as parameters on every server call made by the
     * helpers.
     */
    private String customerId;
    private String userId;
    /**
     * Set by openContacts. The other helpers that look up the contacts tab depend on it.
     */
    private MainActivity main;

    @Before
    public void seed() throws Exception {
        seedCompany("通协装饰", "boss", "13800000000");
        LoginData login = loginAs("boss", PASSWORD);
        // Both ids come from the boss login, so every staff member and shop below belongs to the
        // boss's company.
        customerId = login.resultValue.customerId;
        userId = login.resultValue.userid;
        api("POST", "/customerShop", "shopName", "东门店", "customerId", customerId, "userId", userId);
        // The shop was just created and is the company's only one, so index 0 is it.
        String shopId = shops().get(0).getAsJsonObject().get("customerShopId").getAsString();
        for (int i = 0; i < STAFF.length; i++) {
            // Mobile numbers are 139000000 followed by 10 + i. For example, i = 0 gives
            // 13900000010 and i = 14 gives 13900000024, so each is 11 digits and distinct. Every
            // staff member goes into the one shop with locked "1".
            api("POST", "/user/addEmployee", "realName", STAFF[i][0], "mobile", "139000000" + (10 + i), "username", STAFF[i][1],
                    "password", "123456", "sysRoleId", STAFF[i][2], "customerShopId", shopId, "customerId", customerId,
                    "createUserId", userId, "locked", "1");
        }
    }

    /**
     * A server-side search by name text with empty role and shop filters. It returns the
     * resultValue array of matching users.
     */
    private JsonArray staff(String search) throws Exception {
        return api("GET", "/user/list", "customerId", customerId, "searchContent", search, "sysRoleId", "", "customerShopId", "")
                .getAsJsonArray("resultValue");
    }

    private JsonArray shops() throws Exception {
        return api("GET", "/customerShop/list", "userId", userId, "customerId", customerId).getAsJsonArray("resultValue");
    }

    /** MainActivity with the contacts tab chosen and its list loaded (n rows). */
    private ListView openContacts(final int n) throws Exception {
        // A fresh MainActivity each call. J16 calls this twice in one test to check the cached
        // list.
        main = build(MainActivity.class);
        click(main, R.id.activity_main_message);
        final ListView lv = contactsList();
        // Waits until the contacts adapter holds exactly n rows, which is the sign the tab's list
        // load has finished.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == n));
        return lv;
    }

    private ListView contactsList() {
        return (ListView) contacts().findViewById(R.id.lvMain);
    }

    /** The contacts tab's view. */
    private View contacts() {
        // Runs pending main-looper work, such as fragment transactions, before the fragment
        // lookup.
        ShadowLooper.idleMainLooper();
        // The contacts fragment is tagged with the tab button's id turned into a string.
        return main.getSupportFragmentManager().findFragmentByTag("" + R.id.activity_main_message).getView();
    }

    private List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(text(lv.getAdapter().getView(i, null, lv), R.id.tvName));
        return l;
    }

    private List<String> serverNames() throws Exception {
        List<String> l = new ArrayList<>();
        // Keeps the server's order, which J16 expects the list to match exactly.
        for (JsonElement e : staff("")) l.add(e.getAsJsonObject().get("realName").getAsString());
        return l;
    }

    private void clickRow(ListView lv, String name) {
        int i = names(lv).indexOf(name);
        // The name is the assertion message, so a missing row reports which person was not found.
        assertTrue(name, i >= 0);
        clickItem(lv, i);
    }

    private void enter(EditText et, String text) {
        et.setText(text);
        // Only an Enter key-down is sent. The search fields in these screens run their search on
        // it.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private boolean showsToast(String text) throws Exception {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    private EmployeeActivity openEmployee(ListView contacts, String name) throws Exception {
        clickRow(contacts, name);
        final EmployeeActivity e = open(main, EmployeeActivity.class);
        // The employee screen loads its details after opening. Waiting for the tapped name to
        // appear ensures the other fields are filled before the caller asserts on them.
        assertTrue(waitFor(() -> text(e, R.id.tvName).equals(name)));
        return e;
    }

    private void waitRoles(Activity a) throws Exception {
        // Reads the screen's private roles list by reflection. The position picker has no options
        // to pick until this list is non-empty.
        assertTrue(waitFor(() -> !((List<?>) ReflectionHelpers.getField(a, "resultValueList")).isEmpty()));
    }

    /** Picks the option in the open OptionsPickerView. */
    private void pickOption(String option) {
        // The picker's options sit in a ListView at android.R.id.list inside the latest dialog.
        // Each item whose value equals the option text gets clicked.
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (option.equals(lv.getAdapter().getItem(i))) clickItem(lv, i);
    }

    /** The add-employee form, opened from the contacts tab. */
    private AddEmployeeActivity openAddForm() {
        // The add button belongs to the contacts fragment's view, not to MainActivity's own
        // layout.
        contacts().findViewById(R.id.ivAdd).performClick();
        return open(main, AddEmployeeActivity.class);
    }

    private static ListView shopRows(Activity shopList) {
        return (ListView) shopList.findViewById(R.id.lvCustomerShop);
    }

    /** The shop picker, opened from the add form, with its one shop loaded. */
    private CustomerShopListActivity openShops(Activity add) throws Exception {
        click(add, R.id.rlCustomerShop);
        CustomerShopListActivity s = open(add, CustomerShopListActivity.class);
        // Exactly one row means the shop list has loaded the single shop from seed.
        assertTrue(waitFor(() -> shopRows(s).getAdapter() != null && shopRows(s).getAdapter().getCount() == 1));
        return s;
    }

    /** Types `name` into the new-shop dialog and saves it. */
    private Dialog addShop(Activity shopList, String name) {
        click(shopList, R.id.ivAddCommucation);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etCustomerShopName)).setText(name);
        // tvServiceCall is the confirm button in these dialogs; the delete dialog in J21 uses it
        // the same way. The dialog is returned so callers can check whether saving closed it.
        d.findViewById(R.id.tvServiceCall).performClick();
        return d;
    }

    @Test // J16
    public void addressBookListsSearchesRefreshesAndShowsTheCacheFirst() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        // The initial list must equal the server's list, name for name and in the same order.
        assertEquals(serverNames(), names(lv));

        EditText seek = (EditText) contacts().findViewById(R.id.etSeek);
        // Searching for one character narrows the 16 rows to the single matching person.
        enter(seek, "王");
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        assertEquals("王五", names(lv).get(0));

        // The new employee is added directly on the server with an empty shop id. The open list
        // can only learn about it through a refresh.
        api("POST", "/user/addEmployee", "realName", "钱八", "mobile", "13900000099", "username", "qianba", "password", "1",
                "sysRoleId", "6", "customerShopId", "", "customerId", customerId, "createUserId", userId, "locked", "1");
        drag(contacts().findViewById(R.id.refreshLayout), 100, 10, 600);
        // After the pull-down refresh the list holds all 17 people, not the one search hit. The
        // refresh reloads everything and ignores the earlier search text.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == STAFF.length + 2));
        assertTrue(names(lv).contains("钱八"));

        List<String> shown = names(lv);
        // With the server stopped, a new MainActivity must still show the same 17 names. The tab
        // therefore has to show data saved from its last successful load.
        server.stop();
        assertEquals("the cached list, as the server is gone", shown, names(openContacts(STAFF.length + 2)));
    }

    @Test // J17
    public void addEmployeeFromContactsRoleAndShopPickers() throws Exception {
        // Registers the Contacts provider below under the contacts authority, so the picked
        // contact's URI is answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ListView lv = openContacts(STAFF.length + 1);
        AddEmployeeActivity add = openAddForm();
        waitRoles(add);

        click(add, R.id.ivNameAndPhone);
        Intent contactPick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, contactPick.getAction());
        // The picked result is the contact URI ending in id 7, the one contact that has a phone
        // number below.
        shadowOf(add).receiveResult(contactPick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider's display name contains a space and the form shows it without one. Likewise
        // the number 138 0013 8000 arrives as 13800138000.
        assertEquals("赵六", text(add, R.id.etName));
        assertEquals("13800138000", text(add, R.id.etMobile));
        type(add, R.id.etUsername, "zhaoliu");

        click(add, R.id.rlPosition);
        pickOption("施工队长");
        assertEquals("施工队长", text(add, R.id.tvPosition));

        CustomerShopListActivity shopList = openShops(add);
        clickItem(shopRows(shopList), 0);
        back(add, shopList);
        assertEquals("东门店", text(add, R.id.tvCustomerShop));

        // One tap on the lock toggle is why the saved record below has locked "2" while the seeded
        // staff were sent "1".
        click(add, R.id.ivLocked);
        click(add, R.id.ivComplete);
        assertTrue(waitFor(add::isFinishing));
        back(main, add);
        assertTrue(waitFor(() -> names(lv).contains("赵六")));
        JsonObject u = staff("zhaoliu").get(0).getAsJsonObject();
        // Role id 3 is the 施工队长 role picked above, per the STAFF key.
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
            // Phone-number queries carry "phones" in their path and pass the contact id as the
            // first selection argument.
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data1"});
                if ("7".equals(args[0])) c.addRow(new Object[]{"138 0013 8000"});
                return c;
            }
            // Returns one row for any contact URI, echoing its id, so the picked id always
            // resolves.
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
        // This person was seeded with role 6 in 东门店 and locked "1". The screen shows these as 销售,
        // the shop name and 否.
        assertEquals("销售", text(e, R.id.tvPosition));
        assertEquals("东门店", text(e, R.id.tvMenDian));
        assertEquals("否", text(e, R.id.tvIsLogin));

        click(e, R.id.tvUpdata);
        UpdateEmployeeActivity up = open(e, UpdateEmployeeActivity.class);
        EditText mobile = (EditText) up.findViewById(R.id.etMobile);
        // The seeded mobile numbers have 11 digits, so a full-length number means the edit form
        // has finished loading.
        assertTrue(waitFor(() -> mobile.getText().toString().length() == 11));
        // The user name is shown in a TextView here, not an EditText, so it cannot be changed on
        // this form.
        assertEquals("liuyang", text(up, R.id.tvUsername));
        waitRoles(up);
        mobile.setText("13712345678");
        type(up, R.id.etPassword, "liu888");
        click(up, R.id.rlPosition);
        pickOption("设计");
        click(up, R.id.ivComplete);
        assertTrue(waitFor(up::isFinishing));
        back(e, up);
        assertTrue(waitFor(() -> text(e, R.id.tvPhone).equals("13712345678")));
        assertEquals("设计", text(e, R.id.tvPosition));
        // Logging in with the new password proves the password change reached the server.
        loginAs("liuyang", "liu888");
    }

    @Test // J19
    public void handOverAnEmployeesWork() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "张三");
        click(e, R.id.llJiaoJie);
        HandOverActivity h = open(e, HandOverActivity.class);
        ListView candidates = (ListView) h.findViewById(R.id.lvMain);
        assertTrue(waitFor(() -> candidates.getAdapter() != null));
        // Of the seeded staff only 李四 and 张三 have role 3. Leaving out the employee being handed
        // over leaves one candidate.
        assertEquals("only the other team leader of the shop", names(candidates).toString(), "[李四]");
        enter((EditText) h.findViewById(R.id.etSeek), "李");
        assertTrue(waitFor(() -> candidates.getAdapter().getCount() == 1));
        // Tapping the candidate finishes HandOverActivity. Its result must carry the candidate's
        // server sysUserId, which the last line checks.
        clickRow(candidates, "李四");
        back(e, h);
        assertTrue(showsToast("交接成功"));
        assertEquals(staff("lisi").get(0).getAsJsonObject().get("sysUserId").getAsString(), shadowOf(h).getResultIntent().getStringExtra("sysUserId"));
    }

    @Test // J20
    public void deleteAnEmployee() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "孙丽");
        click(e, R.id.tvShanChu);
        assertTrue(waitFor(e::isFinishing));
        assertTrue(showsToast("删除成功"));
        back(main, e);
        // Deleting one of the 16 leaves STAFF.length = 15 rows. The server list must agree.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == STAFF.length));
        assertFalse(names(lv).contains("孙丽"));
        assertFalse(serverNames().contains("孙丽"));
    }

    @Test // J21
    public void addAndDeleteAShop() throws Exception {
        openContacts(STAFF.length + 1);
        CustomerShopListActivity shopList = openShops(openAddForm());
        ListView lv = shopRows(shopList);

        // The name is padded with spaces. Saving closes the dialog, and the server stores it
        // trimmed as the second shop.
        assertFalse(addShop(shopList, " 西门店 ").isShowing());
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        assertTrue(showsToast("保存成功"));
        assertEquals("西门店", shops().get(1).getAsJsonObject().get("shopName").getAsString());

        // The long-click listener is called directly on position 0, with a null view, which is the
        // seeded shop. After it is confirmed deleted, the new shop is first and the list screen
        // stays open.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvServiceCall).performClick();
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        assertTrue(showsToast("删除成功"));
        assertEquals("西门店", shops().get(0).getAsJsonObject().get("shopName").getAsString());
        assertFalse(shopList.isFinishing());
    }

    /**
     * Taps the tick and returns the latest toast. Each failed check on the form shows one toast.
     */
    private String submitToast(Activity add) {
        click(add, R.id.ivComplete);
        return toast();
    }

    @Test
    public void addEmployeeFormChecksInOrderThenTheServersRefusal() throws Exception {
        openContacts(STAFF.length + 1);
        AddEmployeeActivity add = openAddForm();
        waitRoles(add);
        // Each value fixed in turn moves the form to its next check: name, mobile missing, a
        // 10-digit mobile, user name missing, an underscore in the user name, empty password, a
        // special character in the password, then no shop. This pins the order of the checks.
        assertEquals("请输入姓名", submitToast(add));
        type(add, R.id.etName, "赵六");
        assertEquals("请输入手机", submitToast(add));
        type(add, R.id.etMobile, "1380013800");
        assertEquals("手机号格式不对", submitToast(add));
        type(add, R.id.etMobile, "13800138000");
        assertEquals("请输入用户名", submitToast(add));
        type(add, R.id.etUsername, "zhao_liu");
        assertEquals("用户名只能是字母加数字", submitToast(add));
        // lisi already exists on the server. It passes the local checks, so the refusal can only
        // come from the server once a shop is chosen.
        type(add, R.id.etUsername, "lisi");
        type(add, R.id.etPassword, "");
        assertEquals("密码为空", submitToast(add));
        type(add, R.id.etPassword, "12#34");
        assertEquals("密码不支持特殊符号", submitToast(add));
        type(add, R.id.etPassword, "123456");
        assertEquals("请选择门店", submitToast(add));

        CustomerShopListActivity shopList = openShops(add);
        // A name of only spaces is refused with a toast, and the server still has just one shop.
        addShop(shopList, "  ");
        assertEquals("请输入正确的门店名称", toast());
        assertEquals(1, shops().size());
        clickItem(shopRows(shopList), 0);
        back(add, shopList);

        click(add, R.id.ivComplete);
        // With every field valid, the server refuses the taken user name. The form stays open and
        // the staff count stays at 16.
        assertTrue("the user name is taken", showsToast("用户名已存在"));
        assertFalse(add.isFinishing());
        assertEquals(STAFF.length + 1, staff("").size());
    }

    /** Touches the letter bar on `letter` (A–Z, #) with the given action. */
    private void touch(IndexView bar, String letter, int action) {
        // The bar is split into 27 equal slots, A to Z then #, and y is the middle of the letter's
        // slot. For example, L has index 11, so a bar 270 px high gives y = 11.5 × 270 / 27 = 115.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        // The times are 0, x is fixed at 5 inside the bar, and meta state is 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    @Test
    public void letterHeadersFollowThePinyinInitialAndTheLetterBarJumpsToTheFirstRow() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView word = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvWord);
            // A row's header letter is visible only on the first row of each initial, and hidden
            // rows are recorded as "-".
            headers.append(word.getVisibility() == View.VISIBLE ? word.getText() : "-");
        }
        assertEquals("[安琪, boss, 白云, 陈明, 丁力, 方圆, 郭强, 何平, 李四, 刘洋, 马超, 孙丽, 王五, 吴凡, 张三, 周七]", names(lv).toString());
        // Sixteen characters, one per row. For example, 白云 follows boss under B, so it shows "-",
        // and 刘洋 follows 李四 under L, so it shows "-".
        assertEquals("AB-CDFGHL-MSW-Z-", headers.toString());

        IndexView bar = (IndexView) contacts().findViewById(R.id.ivWords);
        ViewGroup frame = (ViewGroup) bar.getParent();
        TextView overlay = null;
        // The letter overlay is the sibling of the bar with id tvWord. It shares that id with the
        // row headers but is a different view.
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i).getId() == R.id.tvWord) overlay = (TextView) frame.getChildAt(i);
        assertTrue(bar.getHeight() > 0);
        touch(bar, "D", MotionEvent.ACTION_DOWN);
        touch(bar, "L", MotionEvent.ACTION_MOVE);
        // Moving from D to L updates the overlay to the letter now under the finger.
        assertEquals("L", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper();
        // After the looper runs, the list is scrolled so row 8, the first L row, is at the top.
        assertEquals("the first 李/刘 row", 8, lv.getFirstVisiblePosition());
        touch(bar, "E", MotionEvent.ACTION_MOVE);
        ShadowLooper.idleMainLooper();
        // E has no row, so touching it leaves the list where it was.
        assertEquals("no E row: the list stays", 8, lv.getFirstVisiblePosition());
        touch(bar, "E", MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the finger lifts, the overlay is GONE once one second of main-looper time has run.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void theAdministratorCannotBeDeletedNorHandOverWithoutAShop() throws Exception {
        ListView lv = openContacts(STAFF.length + 1);
        EmployeeActivity e = openEmployee(lv, "boss");
        // The boss shows 管理员. Delete and hand-over each give a refusal toast, no screen opens, and
        // the boss stays on the server.
        assertEquals("管理员", text(e, R.id.tvPosition));
        click(e, R.id.tvShanChu);
        assertEquals("不能删除管理员", toast());
        click(e, R.id.llJiaoJie);
        assertEquals("不能交接", toast());
        ShadowLooper.idleMainLooper();
        assertFalse(e.isFinishing());
        assertEquals(null, shadowOf(e).getNextStartedActivity());
        assertTrue(serverNames().contains("boss"));
    }

    @Test
    public void theAdministratorsScreenHidesEditHandOverAndDeleteFromAUserWithThoseRights() throws Exception {
        EmployeeActivity e = openEmployee(openContacts(STAFF.length + 1), "boss");
        // On the boss's screen the edit, hand-over and delete controls are expected to be GONE.
        assertEquals(View.GONE, e.findViewById(R.id.tvUpdata).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.llJiaoJie).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.tvShanChu).getVisibility());
    }

    /** Waits until n toasts in all have been shown. */
    private void toasts(int n) throws Exception {
        // shownToastCount is cumulative for the test, so each call waits for a running total, not
        // for new toasts only.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == n));
    }

    @Test
    public void afterTheirListsFailedTheEmployeeScreensStillTakeTaps() throws Exception {
        EmployeeActivity e = openEmployee(openContacts(STAFF.length + 1), "张三");
        server.stop();
        AddEmployeeActivity add = openAddForm();
        // With the server gone, the add form's role load fails and shows the first toast. The role
        // picker then opens with zero options.
        toasts(1);
        click(add, R.id.rlPosition);
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getCount());
        // The form still validates after the failed load, and this is the second toast in total.
        assertEquals("请输入姓名", submitToast(add));

        click(e, R.id.tvUpdata);
        UpdateEmployeeActivity up = open(e, UpdateEmployeeActivity.class);
        // Opening the edit screen raises the total from 2 to 4, two failure toasts. Its role
        // picker still opens.
        toasts(4);
        click(up, R.id.rlPosition);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(e, R.id.llJiaoJie);
        HandOverActivity h = open(e, HandOverActivity.class);
        // The hand-over screen adds one more failure toast. Its letter bar still updates the
        // overlay letter.
        toasts(5);
        touch((IndexView) h.findViewById(R.id.ivWords), "L", MotionEvent.ACTION_DOWN);
        assertEquals("L", text(h, R.id.tvWord));
    }

    @Test
    public void aShopListRefreshThatFailsStopsSpinning() throws Exception {
        CustomerShopListActivity shopList = build(CustomerShopListActivity.class);
        assertTrue(waitFor(() -> shopRows(shopList).getAdapter() != null));
        server.stop();
        SmartRefreshLayout refresh = (SmartRefreshLayout) shopList.findViewById(R.id.refreshLayout);
        drag(refresh, 100, 10, 600);
        // The pull starts a refresh. Once the failed request's toast appears, the spinner must
        // already have stopped.
        assertTrue(refresh.isRefreshing());
        assertTrue(showsToast("数据请求失败"));
        assertFalse(refresh.isRefreshing());
    }
}
