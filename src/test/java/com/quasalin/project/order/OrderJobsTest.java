/*
 * Drives the order, points and test screens under Robolectric: each test builds a screen, taps
 * views by id, and checks what the next screen, the adapters or the database show. Helpers read
 * screen state in two ways: texts() and highlighted() render every adapter position afresh through
 * getView, while row() and tapRow() act on laid-out child rows after idling the main looper. The
 * quick-order tests follow one cart through the goods list, the bottom sheet, the count badge and
 * the total cost. The last test also checks a posted project through api() and counts rows of the
 * User table in User.db.
 */
package com.quasalin.project.order;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ScreenTestBase;
import com.quasalin.project.activity.integral.IntegralManageActivity;
import com.quasalin.project.activity.order.OrderDetailsActivity;
import com.quasalin.project.activity.order.OrderGoodsMerchBillActivity;
import com.quasalin.project.activity.order.OrderManageActivity;
import com.quasalin.project.activity.order.OrderQuickActivity;
import com.quasalin.project.activity.order.OrderSubmitActivity;
import com.quasalin.project.activity.order.CheckDetailsActivity;
import com.quasalin.project.activity.order.OrderTypeActivity;
import com.quasalin.project.activity.order.SalesListActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.db.MyDatabaseHelper;
import com.quasalin.project.fragment.order.HaveOutboundFragment;
import com.quasalin.project.fragment.order.NotOutboundFragment;
import com.quasalin.project.fragment.order.ParkOutboundFragment;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.mytest.TestActivity;
import com.quasalin.project.mytest.TestDbActivity;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MD5;
import com.quasalin.project.view.curves.BallView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J35–J39: the order, points and test screens, each started by its class. */
public class OrderJobsTest extends ScreenTestBase {

    /**
     * Each position is rendered with a null convertView, so rows scrolled off screen are read too.
     * A row that is itself a TextView gives its own text, and any other row gives its tvContent
     * child. A layout with neither throws instead of returning a list.
     */
    private List<String> texts(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            l.add(v instanceof TextView ? ((TextView) v).getText().toString() : ((TextView) v.findViewById(R.id.tvContent)).getText().toString());
        }
        return l;
    }

    /** The laid-out row of adapter position p. */
    private View row(ListView lv, int p) {
        // Idling first lets pending layout and scrolling run, so the children exist. The child
        // index is the position minus the first visible one: position 21 with 21 at the top is
        // child 0. A position off screen gives null, and the caller then throws.
        ShadowLooper.idleMainLooper();
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    /** Taps view `id` of the laid-out row p. */
    private void tapRow(ListView lv, int p, int id) {
        row(lv, p).findViewById(id).performClick();
    }

    /**
     * Compares resource ids through the Robolectric shadow rather than pixels, so tests can match
     * R.mipmap ids.
     */
    private int drawable(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean sheetShowing(Activity a) {
        return ((BottomSheetLayout) a.findViewById(R.id.bottomSheetLayout)).isSheetShowing();
    }

    /**
     * Counts only direct children of the window's decor view, which is where the tests expect the
     * flying add-to-cart BallView to sit.
     */
    private int balls(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof BallView) n++;
        return n;
    }

    /**
     * Idling commits any pending fragment transaction before asking which fragment fills
     * flOutbound. An empty container makes getClass throw on null.
     */
    private Class<?> outbound(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.flOutbound).getClass();
    }

    @Test // J35
    public void orderMenuOpensOrderManagementTheProjectHomeAndPoints() {
        OrderTypeActivity menu = build(OrderTypeActivity.class);
        click(menu, R.id.tvOrder);
        OrderManageActivity manage = open(menu, OrderManageActivity.class);
        // The not-outbound tab is the one shown on opening, and each radio button swaps the
        // container's fragment.
        assertEquals(NotOutboundFragment.class, outbound(manage));
        click(manage, R.id.rbParkOutbound);
        assertEquals(ParkOutboundFragment.class, outbound(manage));
        click(manage, R.id.rbHaveOutbound);
        assertEquals(HaveOutboundFragment.class, outbound(manage));
        click(manage, R.id.rbNotOutbound);
        assertEquals(NotOutboundFragment.class, outbound(manage));

        // The same menu is tapped again after the manage screen opened. MainActivity is checked by
        // class name on the intent the menu started.
        click(menu, R.id.tvProject);
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.tvIntegrate);
        assertFalse(open(menu, IntegralManageActivity.class).isFinishing());
    }

    @Test // J36
    public void quickOrderAddsGoodsOfTwoCategoriesRemovesOneInTheCartAndSubmits() {
        OrderQuickActivity a = build(OrderQuickActivity.class);
        ListView goods = (ListView) a.findViewById(R.id.lvTest);
        tapRow(goods, 0, R.id.tvAdd);
        assertEquals(1, balls(a));
        // One tap adds one ball, and a second of looper time must be enough for it to land and be
        // removed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the ball has landed and gone", 0, balls(a));

        // Category position 2 must scroll the goods list so its first goods is at the top,
        // position 21.
        clickItem((ListView) a.findViewById(R.id.lvType), 2);
        ShadowLooper.idleMainLooper();
        assertEquals("the first 类型2 goods", 21, goods.getFirstVisiblePosition());
        tapRow(goods, 21, R.id.tvAdd);
        tapRow(goods, 21, R.id.tvAdd);
        // Three items: one from row 0 and two from row 21. A cost of 60 means 20 each, which the
        // 40 after one removal confirms.
        assertEquals("3", text(a, R.id.tvCartCount));
        assertEquals("60", text(a, R.id.tvCost));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llJiage).getVisibility());
        assertEquals(R.mipmap.icon_cart_on, drawable(a, R.id.imgCart));

        click(a, R.id.imgCart);
        assertTrue(sheetShowing(a));
        ListView cart = (ListView) a.findViewById(R.id.lvSelectGoods);
        assertEquals(2, cart.getAdapter().getCount());
        // The cart lists row 0's goods first, so minus here removes that single item. The row 21
        // goods, with count 2, then becomes cart row 0.
        tapRow(cart, 0, R.id.tvMinus);
        ShadowLooper.idleMainLooper();
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("2", text(row(cart, 0), R.id.tvCount));
        assertEquals("2", text(a, R.id.tvCartCount));
        assertEquals("40", text(a, R.id.tvCost));
        assertEquals("goods row 0 is back to none", View.GONE, goods.getAdapter().getView(0, null, goods).findViewById(R.id.tvCount).getVisibility());

        click(a, R.id.tvSubmit);
        OrderSubmitActivity submit = open(a, OrderSubmitActivity.class);
        assertEquals("header, three goods, footer", 5, ((ListView) submit.findViewById(R.id.lvProduct)).getAdapter().getCount());
    }

    @Test
    public void theCategoryFollowsTheGoodsListAndATapOnACategoryJumpsToIt() {
        OrderQuickActivity a = build(OrderQuickActivity.class);
        ListView goods = (ListView) a.findViewById(R.id.lvTest), types = (ListView) a.findViewById(R.id.lvType);
        // Position 33 lies in the third category, and only that category's label must be drawn
        // red.
        goods.setSelection(33);
        ShadowLooper.idleMainLooper();
        assertEquals("[类型3]", highlighted(a, types));
        // Tapping a category both scrolls the goods to its first item, 11 for 类型1, and moves the
        // red highlight to it.
        clickItem(types, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(11, goods.getFirstVisiblePosition());
        assertEquals("[类型1]", highlighted(a, types));
    }

    /**
     * Renders each category row afresh and keeps the tvType texts whose colour equals R.color.red.
     * It returns them as a list string such as [类型3].
     */
    private String highlighted(Activity a, ListView types) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            TextView t = (TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.tvType);
            if (t.getCurrentTextColor() == a.getResources().getColor(R.color.red)) l.add(t.getText().toString());
        }
        return l.toString();
    }

    @Test
    public void theCartEmptiesAtZeroAndOnClear() {
        OrderQuickActivity a = build(OrderQuickActivity.class);
        ListView goods = (ListView) a.findViewById(R.id.lvTest);
        click(a, R.id.imgCart);
        assertFalse("an empty cart does not open", sheetShowing(a));

        tapRow(goods, 1, R.id.tvAdd);
        tapRow(goods, 1, R.id.tvMinus);
        click(a, R.id.imgCart);
        assertFalse("taken out in the goods list, so not in the cart", sheetShowing(a));

        tapRow(goods, 1, R.id.tvAdd);
        click(a, R.id.imgCart);
        // The sheet holds one line of count 1, so this minus empties the cart. The screen must
        // then close the sheet itself and reset every total.
        tapRow((ListView) a.findViewById(R.id.lvSelectGoods), 0, R.id.tvMinus);
        assertFalse("the last one out closes the sheet", sheetShowing(a));
        assertEmpty(a);

        tapRow(goods, 1, R.id.tvAdd);
        tapRow(goods, 2, R.id.tvAdd);
        click(a, R.id.imgCart);
        // Clear takes out both goods at once, so goods row 2 must also lose its count badge.
        click(a, R.id.tvClear);
        assertFalse(sheetShowing(a));
        assertEmpty(a);
        assertEquals(View.GONE, goods.getAdapter().getView(2, null, goods).findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void theCartCanBeScrolledRightAfterAGoodsLeavesIt() {
        OrderQuickActivity a = build(OrderQuickActivity.class);
        ListView goods = (ListView) a.findViewById(R.id.lvTest);
        tapRow(goods, 1, R.id.tvAdd);
        tapRow(goods, 2, R.id.tvAdd);
        click(a, R.id.imgCart);
        ListView cart = (ListView) a.findViewById(R.id.lvSelectGoods);
        tapRow(cart, 0, R.id.tvMinus);
        // The arguments are downTime, eventTime, action, x, y and metaState: a press at (10,10),
        // then a move 90 pixels down 10 ms later. The gesture must go through on the list just
        // after a row left it, with one row still there.
        cart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        assertEquals(1, cart.getChildCount());
    }

    /**
     * The empty state is cost 0, cart icon off, badge and price bar hidden, and submit drawn in
     * colour b6. The submit background must be a ColorDrawable, or the cast throws.
     */
    private void assertEmpty(Activity a) {
        assertEquals("0", text(a, R.id.tvCost));
        assertEquals(R.mipmap.icon_cart_off, drawable(a, R.id.imgCart));
        assertEquals(View.GONE, a.findViewById(R.id.tvCartCount).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llJiage).getVisibility());
        assertEquals(a.getResources().getColor(R.color.b6), ((ColorDrawable) a.findViewById(R.id.tvSubmit).getBackground()).getColor());
    }

    @Test // J37
    public void orderConfirmationLeadsToDetailsGoodsBillAndSalesList() {
        OrderSubmitActivity submit = build(OrderSubmitActivity.class);
        click(submit, R.id.tvMakeSure);
        OrderDetailsActivity details = open(submit, OrderDetailsActivity.class);
        // Both lists are opened from the same details screen, one click after the other, and read
        // through texts().
        click(details, R.id.llgoodsQingDan);
        List<String> bill = texts((ListView) open(details, OrderGoodsMerchBillActivity.class).findViewById(R.id.lvGoods));
        assertEquals(3, bill.size());
        assertTrue(bill.get(2).startsWith("三菱重工") && bill.get(2).endsWith("2"));
        click(details, R.id.llSalesList);
        List<String> sales = texts((ListView) open(details, SalesListActivity.class).findViewById(R.id.lvSaleList));
        assertEquals(10, sales.size());
        assertEquals("内容9", sales.get(9));
    }

    @Test // J38
    public void checkDetailsListsItsRows() {
        CheckDetailsActivity a = build(CheckDetailsActivity.class);
        List<String> rows = texts((ListView) a.findViewById(R.id.lvCheckList));
        assertEquals(10, rows.size());
        assertEquals("三菱重工", rows.get(0));
    }

    @Test // J39
    public void testScreensPostTheSampleProjectAndAddFindAndDeleteUserRows() throws Exception {
        // Seeds a company and its user, logs in, and gives that customer a shop through the API.
        // TestActivity then posts its sample project for that login.
        seedCompany("通协装饰", "boss", "13800000000");
        LoginData login = loginAs("boss", PASSWORD);
        api("POST", "/customerShop", "shopName", "一号店", "customerId", login.resultValue.customerId, "userId", login.resultValue.userid);
        TestActivity t = build(TestActivity.class);
        // The saved reply is keyed by the MD5 of HttpUrl.port plus /project/add. waitFor is polled
        // until FileUtils finds that entry.
        final String reply = MD5.MD5Encode(HttpUrl.port + "/project/add");
        assertTrue("the stand-in answered the post", waitFor(() -> new FileUtils().readData(reply, t) != null));
        assertTrue(new FileUtils().readData(reply, t).contains("添加成功"));
        // A search for the sample project's 通协小区 must give a total of exactly one.
        assertEquals(1, api("GET", "/project/list", "userId", login.resultValue.userid, "listType", "2", "searchContent", "通协小区")
                .getAsJsonObject("resultValue").get("total").getAsInt());

        TestDbActivity db = build(TestDbActivity.class);
        // Two adds must give two rows for userid admin with token demo2. Find leaves them, and
        // delete must bring the count to zero.
        click(db, R.id.btnAdd);
        click(db, R.id.btnAdd);
        assertEquals("数据插入成功", toast());
        assertEquals(2, users(db));
        click(db, R.id.btnFind);
        assertEquals("查询成功", toast());
        click(db, R.id.btnDel);
        assertEquals("数据删除成功", toast());
        assertEquals(0, users(db));
    }

    /**
     * Opens User.db at version 1 through the app's helper. Before reading, the cursor moves to the
     * one row that count(*) returns, and it is closed afterwards.
     */
    private int users(Activity a) {
        Cursor c = new MyDatabaseHelper(a, "User.db", null, 1).getReadableDatabase()
                .rawQuery("select count(*) from User where userid = ? and token = ?", new String[]{"admin", "demo2"});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
