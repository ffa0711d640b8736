package com.quasalin.project.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ServerTestBase;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J23 (add a project) and J28 (edit a project) through the real screens, and the rules they rest on. */
public class AddEditProjectTest extends ServerTestBase {
    private LoginData login;
    private String shopId;
    private final Map<Activity, Intent> started = new HashMap<>();

    /** A company with shop 一号店, type 整装 and one person of each of the four roles in that shop; its administrator logged in. */
    private void seed() throws Exception {
        seedCompany("好家装饰", "boss", "13800000001");
        login = loginAs("boss", PASSWORD);
        String cid = login.resultValue.customerId, uid = login.resultValue.userid;
        api("POST", "/customerShop", "shopName", "一号店", "customerId", cid, "userId", uid);
        shopId = api("GET", "/customerShop/list", "userId", uid, "customerId", cid)
                .getAsJsonArray("resultValue").get(0).getAsJsonObject().get("customerShopId").getAsString();
        api("POST", "/projectType/add", "projectTypeName", "整装", "customerId", cid);
        String[][] people = {{"6", "孙销售"}, {"4", "李设计"}, {"3", "王队长"}, {"5", "赵监理"}};
        for (int i = 0; i < 4; i++)
            api("POST", "/user/addEmployee", "realName", people[i][1], "mobile", "1390000010" + i, "username", "u" + i,
                    "password", "123456", "sysRoleId", people[i][0], "customerShopId", shopId, "customerId", cid,
                    "createUserId", uid, "locked", "1");
    }

    /** A small real JPEG (w×h, one colour) in DCIM, where the photo picker finds it. */
    private File photo(String name, int w, int h, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** The activity `from` has just started, created from that Intent. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        started.put(a, i);
        return a;
    }

    /** `to` has finished: its result goes back to `from`. */
    private void back(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started.get(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The add form, as the projects tab opens it the first time (through its "choose a system first" question). */
    private AddNewProjectActivity openAddForm(MainActivity main) {
        main.findViewById(R.id.fragment_project_add).performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.layout_commit_no).performClick();
        return open(main, AddNewProjectActivity.class);
    }

    /** Taps a photo grid's cell part (item_shigong_iv to add, item_shigong_delete to delete). */
    private static void tapCell(GridView grid, int position, int part) {
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(part).performClick();
    }

    /** Ticks the files in the picker the form just opened, confirms, and waits until the grid shows `cells` cells. */
    private void pick(final Activity form, final GridView grid, final int cells, File... files) throws Exception {
        PhotoPickerActivity picker = open(form, PhotoPickerActivity.class);
        GridView g = picker.findViewById(android.R.id.list);
        for (File f : files)
            for (int i = 0; i < g.getCount(); i++) if (f.getAbsolutePath().equals(g.getItemAtPosition(i))) clickItem(g, i);
        picker.findViewById(android.R.id.button1).performClick();
        back(form, picker);
        assertTrue("photos not compressed", waitFor(() -> grid.getAdapter().getCount() == cells));
    }

    private void chooseShop(AddNewProjectActivity form) throws Exception {
        form.findViewById(R.id.activity_addnewproject_choose_shop).performClick();
        CustomerShopListActivity shops = open(form, CustomerShopListActivity.class);
        final ListView l = shops.findViewById(R.id.lvCustomerShop);
        assertTrue(waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0));
        clickItem(l, 0);
        back(form, shops);
    }

    private void choosePerson(Activity form, int row) throws Exception {
        form.findViewById(row).performClick();
        ChooseManActivity choose = open(form, ChooseManActivity.class);
        final ListView l = choose.findViewById(R.id.lvMain);
        assertTrue(waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0));
        clickItem(l, 0);
        back(form, choose);
    }

    /** Fills the contact editor the form just opened, picks job `job` (row of the picker) and saves it. */
    private void contact(Activity form, String name, String phone, int job) {
        AddNewConnectActivity c = open(form, AddNewConnectActivity.class);
        type(c, R.id.etName, name);
        type(c, R.id.etMobile, phone);
        if (job >= 0) {
            c.findViewById(R.id.tvPosition).performClick();
            clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), job);
        }
        c.findViewById(R.id.ivComplete).performClick();
        back(form, c);
    }

    private static byte[] image(String path) throws Exception {
        try (InputStream in = new URL(HttpUrl.imgPort + path).openStream()) {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    private JsonObject project(String id) throws Exception {
        return api("GET", "/project/" + id).getAsJsonObject("resultValue");
    }

    /** The projects tab's list row `i` opens the detail; its information row opens ProjectInfoActivity once it has loaded. */
    private ProjectInfoActivity openInfo(MainActivity main, int i) throws Exception {
        ListView list = main.findViewById(R.id.fragment_project_listview);
        clickItem(list, i);
        ProjectDetailActivity detail = open(main, ProjectDetailActivity.class);
        detail.findViewById(R.id.acivity_projectdetail_project_information).performClick();
        final ProjectInfoActivity info = open(detail, ProjectInfoActivity.class);
        assertTrue(waitFor(() -> !text(info, R.id.activity_addnewproject_loupan_edit).isEmpty()));
        return info;
    }

    // J23
    @Test
    public void j23_addProjectWithPeopleContactAndTwoPhotos() throws Exception {
        seed();
        File red = photo("red.jpg", 120, 80, Color.RED), blue = photo("blue.jpg", 80, 120, Color.BLUE);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AddNewProjectActivity form = openAddForm(main);
        type(form, R.id.activity_addnewproject_loupan_edit, "阳光花园");
        type(form, R.id.activity_addnewproject_address_edit, "3栋1201");
        type(form, R.id.activity_addnewproject_name_edit, "周先生");
        type(form, R.id.activity_addnewproject_phone_edit, "13712345678");

        form.findViewById(R.id.activity_addnewproject_chooseType).performClick();
        final ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
        assertTrue(waitFor(() -> types.getAdapter().getCount() == 1));
        clickItem(types, 0);
        assertEquals("整装", text(form, R.id.activity_addnewproject_type));

        chooseShop(form);
        assertEquals("一号店", text(form, R.id.activity_addnewproject_shop_edit));
        choosePerson(form, R.id.activity_addnewproject_market);
        choosePerson(form, R.id.activity_addnewproject_projectlead);
        assertEquals("孙销售", text(form, R.id.activity_addnewproject_saleTv));
        assertEquals("王队长", text(form, R.id.activity_addnewproject_shigongduizhang_tv));
        assertEquals("请选择", text(form, R.id.activity_addnewproject_shejiTv));

        form.findViewById(R.id.activity_addnewproject_add).performClick();
        contact(form, "钱师傅", "13612345678", 3);
        ListView contacts = form.findViewById(R.id.activity_addnewproject_listView);
        assertEquals(1, contacts.getAdapter().getCount());

        GridView grid = form.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        tapCell(grid, 0, R.id.item_shigong_iv);
        pick(form, grid, 3, red, blue);

        form.findViewById(R.id.activity_addnewproject_finish).performClick();
        assertTrue("not saved", waitFor(form::isFinishing));
        assertEquals("祝您开业大吉", toast());
        back(main, form);

        final ListView list = main.findViewById(R.id.fragment_project_listview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("孙销售", ((TextView) row.findViewById(R.id.item_project_list_maeket)).getText().toString());

        ProjectInfoActivity info = openInfo(main, 0);
        assertEquals("阳光花园", text(info, R.id.activity_addnewproject_loupan_edit));
        assertEquals("整装", text(info, R.id.activity_projectinfo_type));
        assertTrue(text(info, R.id.activity_projectinfo_saleman).startsWith("孙销售"));
        assertTrue(text(info, R.id.activity_projectinfo_construct).startsWith("王队长"));
        ListView infoContacts = info.findViewById(R.id.activity_projectinfo_listView);
        View c = infoContacts.getAdapter().getView(0, null, infoContacts);
        assertEquals("钱师傅 13612345678", ((TextView) c.findViewById(R.id.item_connect_name)).getText().toString());
        assertEquals("木工", ((TextView) c.findViewById(R.id.item_connect_zhiwei)).getText().toString());
        GridView pics = info.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        assertEquals(2, pics.getAdapter().getCount());

        // the two originals arrived, and two distinct thumbnails (written in one millisecond, named apart)
        JsonArray p = project(firstProjectId()).getAsJsonArray("projectPics");
        assertEquals(2, p.size());
        assertArrayEquals(Files.readAllBytes(red.toPath()), image(p.get(0).getAsJsonObject().get("imgUrls").getAsString()));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), image(p.get(1).getAsJsonObject().get("imgUrls").getAsString()));
        assertFalse("one thumbnail sent twice", Arrays.equals(image(p.get(0).getAsJsonObject().get("smallImageUrls").getAsString()),
                image(p.get(1).getAsJsonObject().get("smallImageUrls").getAsString())));
    }

    private String firstProjectId() throws Exception {
        return api("GET", "/project/list", "userId", login.resultValue.userid, "listType", "2")
                .getAsJsonObject("resultValue").getAsJsonArray("rows").get(0).getAsJsonObject().get("projectInfoId").getAsString();
    }
}
