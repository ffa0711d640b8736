/*
 * Drives the project add and edit forms through their real screens. Each test seeds a company over
 * the API, then taps, types and picks photos on the screens, and finally reads the saved project
 * back over the API to check what was sent. seed runs first in every test that uses the server,
 * because it fills login and shopId, which the pickers, projectId and seedProject read. The
 * helpers chain screens: each opens the next activity from the current one, waits for its
 * asynchronous list, acts, and returns with back. Two tests check the photo grid adapter and the
 * people picker on their own.
 */
package com.quasalin.project.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ScreenTestBase;
import com.quasalin.project.adapter.ShiGongGrideViewAdapter2;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J23 (add a project) and J28 (edit a project) through the real screens, and the rules they rest on. The forms'
 * package is instrumented so that their clock is Robolectric's paused one: files written in a loop share a millisecond.
 */
@Config(instrumentedPackages = "com.quasalin.project.activity.project")
public class AddEditProjectTest extends ScreenTestBase {
    /**
     * Set by seed from the administrator's log-in. projectId and seedProject read its user and
     * customer ids, so they throw a null pointer if seed has not run.
     */
    private LoginData login;
    /**
     * shopId is the id of the first shop in the company's list and is set by seed. sale is the
     * sales person's user id; only seedProject sets it, and j28 compares against it to show that
     * the edit kept the sales person.
     */
    private String shopId, sale;

    /** A company with shop 一号店, type 整装 and one person of each of the four roles in that shop; its administrator logged in. */
    private void seed() throws Exception {
        // Creates the company whose administrator is the user logged in on the next line with the
        // shared PASSWORD.
        seedCompany("好家装饰", "boss", "13800000001");
        login = loginAs("boss", PASSWORD);
        String cid = login.resultValue.customerId, uid = login.resultValue.userid;
        api("POST", "/customerShop", "shopName", "一号店", "customerId", cid, "userId", uid);
        // The company has just one shop, so row 0 of the list is the shop created above.
        shopId = api("GET", "/customerShop/list", "userId", uid, "customerId", cid)
                .getAsJsonArray("resultValue").get(0).getAsJsonObject().get("customerShopId").getAsString();
        api("POST", "/projectType/add", "projectTypeName", "整装", "customerId", cid);
        // Pairs of role id and real name; each id is sent as sysRoleId exactly as written here.
        String[][] people = {{"6", "孙销售"}, {"4", "李设计"}, {"3", "王队长"}, {"5", "赵监理"}};
        // The loop index is appended to each mobile and username so the four people differ:
        // mobiles 13900000100 to 13900000103, usernames u0 to u3.
        for (int i = 0; i < 4; i++)
            api("POST", "/user/addEmployee", "realName", people[i][1], "mobile", "1390000010" + i, "username", "u" + i,
                    "password", "123456", "sysRoleId", people[i][0], "customerShopId", shopId, "customerId", cid,
                    "createUserId", uid, "locked", "1");
    }

    /** The add form, as the projects tab opens it the first time (through its "choose a system first" question). */
    private AddNewProjectActivity openAddForm(MainActivity main) {
        // Tapping add on the projects tab first shows a popup question, not the form.
        main.findViewById(R.id.fragment_project_add).performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Answering with the popup's layout_commit_no button is what starts the add form.
        ask.getContentView().findViewById(R.id.layout_commit_no).performClick();
        return open(main, AddNewProjectActivity.class);
    }

    private void chooseShop(AddNewProjectActivity form) throws Exception {
        form.findViewById(R.id.activity_addnewproject_choose_shop).performClick();
        CustomerShopListActivity shops = open(form, CustomerShopListActivity.class);
        final ListView l = shops.findViewById(R.id.lvCustomerShop);
        // The shop list loads asynchronously, so the test waits for a non-empty adapter before
        // tapping; clicking row 0 of an empty list would fail.
        assertTrue(waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0));
        // Row 0 is 一号店, the only shop seed makes.
        clickItem(l, 0);
        // Returns to the form so that it takes the shop chosen in the list.
        back(form, shops);
    }

    /**
     * Opens the people picker from form row `row`, picks the first person listed and returns.
     * Which person that is depends on the row: j23 shows the market row gives 孙销售 and the
     * project-lead row gives 王队长.
     */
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
        // Expects the form to have just started the contact editor, as the callers' click on the
        // add row does.
        AddNewConnectActivity c = open(form, AddNewConnectActivity.class);
        type(c, R.id.etName, name);
        type(c, R.id.etMobile, phone);
        c.findViewById(R.id.tvPosition).performClick();
        // The position picker is a dialog with a standard list, and `job` is a row index. j23 and
        // the last test show that row 3 appears on the form as 木工 and is sent as typeOfWork 4.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), job);
        // For a new contact this save ends the editor with result code 6, as the contact editor
        // test asserts.
        c.findViewById(R.id.ivComplete).performClick();
        back(form, c);
    }

    /**
     * Reads a saved project straight from the server, bypassing the screens, so the tests check
     * what was actually sent.
     */
    private JsonObject project(String id) throws Exception {
        return api("GET", "/project/" + id).getAsJsonObject("resultValue");
    }

    /** The projects tab's list row `i` opens the detail; its information row opens ProjectInfoActivity once it has loaded. */
    private ProjectInfoActivity openInfo(MainActivity main, int i) throws Exception {
        // Row `i` of whatever list the tab shows now; callers wait for the adapter to fill before
        // calling.
        ListView list = main.findViewById(R.id.fragment_project_listview);
        clickItem(list, i);
        ProjectDetailActivity detail = open(main, ProjectDetailActivity.class);
        detail.findViewById(R.id.acivity_projectdetail_project_information).performClick();
        final ProjectInfoActivity info = open(detail, ProjectInfoActivity.class);
        // A non-empty building name marks that the project's details have arrived; reading earlier
        // would see an empty form.
        assertTrue(waitFor(() -> !text(info, R.id.activity_addnewproject_loupan_edit).isEmpty()));
        return info;
    }

    // J23
    @Test
    public void j23_addProjectWithPeopleContactAndTwoPhotos() throws Exception {
        seed();
        // Two photos of different sizes and colours, so their bytes differ and each original can
        // be matched to what the server stored.
        File red = photo("red.jpg", 120, 80, Color.RED), blue = photo("blue.jpg", 80, 120, Color.BLUE);
        final MainActivity main = build(MainActivity.class);
        final AddNewProjectActivity form = openAddForm(main);
        type(form, R.id.activity_addnewproject_loupan_edit, "阳光花园");
        type(form, R.id.activity_addnewproject_address_edit, "3栋1201");
        type(form, R.id.activity_addnewproject_name_edit, "周先生");
        type(form, R.id.activity_addnewproject_phone_edit, "13712345678");

        form.findViewById(R.id.activity_addnewproject_chooseType).performClick();
        final ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
        // The type list loads from the server and holds exactly one entry, because seed adds a
        // single project type.
        assertTrue(waitFor(() -> types.getAdapter().getCount() == 1));
        clickItem(types, 0);
        assertEquals("整装", text(form, R.id.activity_addnewproject_type));

        chooseShop(form);
        assertEquals("一号店", text(form, R.id.activity_addnewproject_shop_edit));
        // choosePerson picks row 0 of each picker; here that gives the sales person for the market
        // row and the team leader for the project-lead row.
        choosePerson(form, R.id.activity_addnewproject_market);
        choosePerson(form, R.id.activity_addnewproject_projectlead);
        assertEquals("孙销售", text(form, R.id.activity_addnewproject_saleTv));
        assertEquals("王队长", text(form, R.id.activity_addnewproject_shigongduizhang_tv));
        // The designer row was never chosen, so it keeps its placeholder.
        assertEquals("请选择", text(form, R.id.activity_addnewproject_shejiTv));

        form.findViewById(R.id.activity_addnewproject_add).performClick();
        // Row 3 of the position picker, which the info screen later shows as 木工.
        contact(form, "钱师傅", "13612345678", 3);
        ListView contacts = form.findViewById(R.id.activity_addnewproject_listView);
        assertEquals(1, contacts.getAdapter().getCount());

        GridView grid = form.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        // On the empty grid, cell 0 is the only cell, and tapping it opens the picker.
        tapCell(grid, 0, R.id.item_shigong_iv);
        // 3 is the two photos plus the grid's one extra cell; the edit test's counts show that
        // extra cell.
        pick(form, grid, 3, red, blue);

        form.findViewById(R.id.activity_addnewproject_finish).performClick();
        // The form finishes once the save goes through; if it never does, the wait fails with "not
        // saved".
        assertTrue("not saved", waitFor(form::isFinishing));
        assertEquals("祝您开业大吉", toast());
        back(main, form);

        final ListView list = main.findViewById(R.id.fragment_project_listview);
        // Exactly one row shows that the save added the project once.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("孙销售", ((TextView) row.findViewById(R.id.item_project_list_maeket)).getText().toString());
        assertEquals("王队长", ((TextView) row.findViewById(R.id.item_project_list_project_header)).getText().toString());

        ProjectInfoActivity info = openInfo(main, 0);
        assertEquals("阳光花园", text(info, R.id.activity_addnewproject_loupan_edit));
        assertEquals("整装", text(info, R.id.activity_projectinfo_type));
        // The info rows may show more after the name, so only the prefix is compared.
        assertTrue(text(info, R.id.activity_projectinfo_saleman).startsWith("孙销售"));
        assertTrue(text(info, R.id.activity_projectinfo_construct).startsWith("王队长"));
        ListView infoContacts = info.findViewById(R.id.activity_projectinfo_listView);
        View c = infoContacts.getAdapter().getView(0, null, infoContacts);
        // The contact row joins the name and the phone with one space.
        assertEquals("钱师傅 13612345678", ((TextView) c.findViewById(R.id.item_connect_name)).getText().toString());
        assertEquals("木工", ((TextView) c.findViewById(R.id.item_connect_zhiwei)).getText().toString());
        GridView pics = info.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        // The info grid holds just the two photos, unlike the edit grid, whose count includes one
        // more cell.
        assertEquals(2, pics.getAdapter().getCount());

        // the two originals arrived, and two distinct thumbnails (written in one millisecond, named apart)
        JsonArray p = project(projectId("2")).getAsJsonArray("projectPics");
        // Pictures come back in the order picked, red then blue, which the next two checks rely
        // on.
        assertEquals(2, p.size());
        // Each original is compared byte for byte with the file that was picked.
        assertArrayEquals(Files.readAllBytes(red.toPath()), image(p.get(0).getAsJsonObject().get("imgUrls").getAsString()));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), image(p.get(1).getAsJsonObject().get("imgUrls").getAsString()));
        assertFalse("one thumbnail sent twice", Arrays.equals(image(p.get(0).getAsJsonObject().get("smallImageUrls").getAsString()),
                image(p.get(1).getAsJsonObject().get("smallImageUrls").getAsString())));
    }

    /** The id of the newest project of the list tab (1 waiting for dispatch, 2 in progress). */
    private String projectId(String listType) throws Exception {
        // Row 0 is taken as the newest. Each test creates at most one project per list type, so
        // row 0 is also the only one.
        return api("GET", "/project/list", "userId", login.resultValue.userid, "listType", listType)
                .getAsJsonObject("resultValue").getAsJsonArray("rows").get(0).getAsJsonObject().get("projectInfoId").getAsString();
    }

    /** Adds project `name` (no team leader, so it waits for dispatch) with a sales person and the construction photos, through the request layer. */
    private String seedProject(String name, File... photos) throws Exception {
        // The shop's first sales person, whom seed made 孙销售; kept in `sale` for j28.
        sale = api("GET", "/user/getallkindsroleuserlist", "customerShopId", shopId, "roleType", "sale")
                .getAsJsonArray("resultValue").get(0).getAsJsonObject().get("sysUserId").getAsString();
        // Only the building, address, shop and sales person are set, so the project has no team
        // leader.
        Map<String, String> form = new HashMap<>();
        form.put("createUserId", login.resultValue.userid);
        form.put("buildingName", name);
        form.put("coustomerId", login.resultValue.customerId);
        form.put("customerShopId", shopId);
        form.put("addressDetail", "5栋302");
        form.put("saleMan", sale);
        List<File> files = Arrays.asList(photos), none = new ArrayList<>();
        // The upload goes through the app's request layer rather than the screens, so only the
        // editing is exercised on screen.
        request(h -> new MyHttpRequest().uploadImages(HttpUrl.port + "/project/add", form, none, none, files, files, null,
                RuntimeEnvironment.getApplication(), h, 2));
        // With no team leader, the project lands in list type 1.
        return projectId("1");
    }

    // J28
    @Test
    public void j28_editProjectNameAndPhotos() throws Exception {
        seed();
        // Two seeded photos, so the edit grid starts with two pictures.
        String id = seedProject("绿地小区", photo("a.jpg", 60, 40, Color.GREEN), photo("b.jpg", 40, 60, Color.YELLOW));
        File added = photo("c.jpg", 50, 50, Color.MAGENTA);
        // The id of the first stored picture, which the edit deletes at cell 0; the end checks
        // that no remaining picture has this id.
        String removed = project(id).getAsJsonArray("projectPics").get(0).getAsJsonObject().get("projectPicId").getAsString();
        MainActivity main = build(MainActivity.class);
        // Switches to the waiting list, where a project with no team leader is listed.
        main.findViewById(R.id.fragment_project_waitTv).performClick();
        final ListView list = main.findViewById(R.id.fragment_project_listview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        final ProjectInfoActivity info = openInfo(main, 0);

        // On the info screen this button opens the edit screen.
        info.findViewById(R.id.activity_addnewproject_finish).performClick();
        EditProjectActivity edit = open(info, EditProjectActivity.class);
        assertEquals("绿地小区", text(edit, R.id.activity_addnewproject_loupan_edit));
        // The edit form is prefilled from the saved project, including the sales person.
        assertEquals("孙销售", text(edit, R.id.activity_addnewproject_saleTv));
        GridView grid = edit.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        // Two photos plus the one extra cell make 3.
        assertEquals(3, grid.getAdapter().getCount());
        type(edit, R.id.activity_addnewproject_loupan_edit, "绿地小区二期");
        // Deleting cell 0 removes the first picture, leaving one picture and the extra cell: 2.
        tapCell(grid, 0, R.id.item_shigong_delete);
        assertEquals(2, grid.getAdapter().getCount());
        // After the deletion, cell 1 is the extra cell, which opens the picker.
        tapCell(grid, 1, R.id.item_shigong_iv);
        // One kept picture, one added picture and the extra cell give 3.
        pick(edit, grid, 3, added);

        edit.findViewById(R.id.activity_addnewproject_finish).performClick();
        assertTrue("not saved", waitFor(edit::isFinishing));
        // A successful edit opens a success screen; its finish button closes it.
        EditActivitySuccessActivity done = open(edit, EditActivitySuccessActivity.class);
        done.findViewById(R.id.activity_edit_success_finish).performClick();
        assertTrue(done.isFinishing());

        JsonObject p = project(id);
        assertEquals("绿地小区二期", p.get("buildingName").getAsString());
        // Editing only the name and photos leaves the sales person as seeded.
        assertEquals(sale, p.get("saleMan").getAsString());
        JsonArray pics = p.getAsJsonArray("projectPics");
        assertEquals(2, pics.size());
        for (int i = 0; i < 2; i++) assertFalse(removed.equals(pics.get(i).getAsJsonObject().get("projectPicId").getAsString()));
        // Kept pictures come first and the new one last, so index 1 holds the added photo.
        assertArrayEquals(Files.readAllBytes(added.toPath()), image(pics.get(1).getAsJsonObject().get("imgUrls").getAsString()));
        // the open information screen reloads on the edit's event
        assertTrue(waitFor(() -> text(info, R.id.activity_addnewproject_loupan_edit).equals("绿地小区二期")));
    }

    /**
     * Builds the edit grid adapter directly with nine paths, a full grid.
     */
    @Test
    public void fullEditPhotoGridReportsTapsNotBinds() {
        List<String> paths = new ArrayList<>(Collections.nCopies(9, "/upload/a.jpg"));
        ShiGongGrideViewAdapter2 grid = new ShiGongGrideViewAdapter2(paths, RuntimeEnvironment.getApplication());
        List<Integer> taps = new ArrayList<>();
        grid.setIcallImgclick(taps::add);
        // Binding a cell must not call the tap callback; only a click on its picture reports a
        // position.
        View cell = grid.getView(4, null, new GridView(RuntimeEnvironment.getApplication()));
        assertTrue(taps.isEmpty());
        cell.findViewById(R.id.item_shigong_iv).performClick();
        // The click reports position 4, the cell bound above.
        assertEquals(Arrays.asList(4), taps);
    }

    @Test
    public void addFormChecksInOrderAndPeopleFollowTheShop() throws Exception {
        seed();
        MainActivity main = build(MainActivity.class);
        AddNewProjectActivity form = openAddForm(main);
        // The designer row needs a shop first. Tapping it before a shop is chosen only shows a
        // toast and starts no picker.
        form.findViewById(R.id.activity_addnewproject_sheji).performClick();
        assertEquals("请您先选择门店", toast());
        assertNull(shadowOf(form).getNextStartedActivity());

        View finish = form.findViewById(R.id.activity_addnewproject_finish);
        // Each save attempt stops at the first failing field, in the order building, address,
        // shop, phone, and the form stays open.
        finish.performClick();
        assertEquals("请输入楼盘", toast());
        type(form, R.id.activity_addnewproject_loupan_edit, "碧水湾");
        finish.performClick();
        assertEquals("请输入地址", toast());
        type(form, R.id.activity_addnewproject_address_edit, "8栋101");
        finish.performClick();
        assertEquals("请选择门店", toast());
        chooseShop(form);
        // Seven digits fail the phone format check.
        type(form, R.id.activity_addnewproject_phone_edit, "1371234");
        finish.performClick();
        assertEquals("请输入正确的手机号", toast());
        assertFalse(form.isFinishing());

        // choosing the shop again clears the people picked for it, and they are not sent
        choosePerson(form, R.id.activity_addnewproject_sheji);
        // Once the shop is set, the designer picker lists 李设计 first.
        assertEquals("李设计", text(form, R.id.activity_addnewproject_shejiTv));
        // Picking the shop again resets the designer row to its placeholder.
        chooseShop(form);
        assertEquals("请选择", text(form, R.id.activity_addnewproject_shejiTv));
        // An empty phone passes, as the save below succeeds; only a non-empty malformed number is
        // rejected.
        type(form, R.id.activity_addnewproject_phone_edit, "");
        finish.performClick();
        assertTrue("not saved", waitFor(form::isFinishing));
        assertEquals("祝您开业大吉", toast());
        JsonObject p = project(projectId("1"));
        assertEquals("碧水湾", p.get("buildingName").getAsString());
        // designMan comes back empty, so the cleared designer was not sent.
        assertEquals("", p.get("designMan").getAsString());
        assertEquals(shopId, p.get("customerShopId").getAsString());
    }

    @Test
    public void contactEditorChecksThenAddsEditsAndDeletes() throws Exception {
        seed();
        MainActivity main = build(MainActivity.class);
        AddNewProjectActivity form = openAddForm(main);
        ListView contacts = form.findViewById(R.id.activity_addnewproject_listView);
        form.findViewById(R.id.activity_addnewproject_add).performClick();
        AddNewConnectActivity c = open(form, AddNewConnectActivity.class);
        View save = c.findViewById(R.id.ivComplete);
        // Saving checks the name first, then whether a mobile is present, then its format.
        save.performClick();
        assertEquals("请输入姓名", toast());
        type(c, R.id.etName, "吴工");
        save.performClick();
        assertEquals("请输入手机号", toast());
        type(c, R.id.etMobile, "1361234");
        save.performClick();
        assertEquals("请输入正确的手机号", toast());
        assertFalse(c.isFinishing());
        type(c, R.id.etMobile, "13612345678");
        save.performClick();
        // The editor ends with result code 6 for a new contact, 7 for an edit and 8 for a delete,
        // as the asserts below check.
        assertEquals(6, shadowOf(c).getResultCode());
        back(form, c);
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("吴工 13612345678", ((TextView) row.findViewById(R.id.item_connect_name)).getText().toString());
        // No position was picked, so the contact shows 项目经理, the editor's default.
        assertEquals("项目经理", ((TextView) row.findViewById(R.id.item_connect_zhiwei)).getText().toString());

        // Tapping a listed contact reopens the editor with its data and a visible delete button.
        clickItem(contacts, 0);
        c = open(form, AddNewConnectActivity.class);
        assertEquals(View.VISIBLE, c.findViewById(R.id.item_addconnect_delete).getVisibility());
        assertEquals("吴工", text(c, R.id.etName));
        type(c, R.id.etMobile, "13612340000");
        c.findViewById(R.id.tvPosition).performClick();
        // Row 4 of the position picker, shown as 电工.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), 4);
        c.findViewById(R.id.ivComplete).performClick();
        assertEquals(7, shadowOf(c).getResultCode());
        back(form, c);
        // Still one row: the edit replaced the contact instead of adding another.
        assertEquals(1, contacts.getAdapter().getCount());
        row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("吴工 13612340000", ((TextView) row.findViewById(R.id.item_connect_name)).getText().toString());
        assertEquals("电工", ((TextView) row.findViewById(R.id.item_connect_zhiwei)).getText().toString());

        clickItem(contacts, 0);
        c = open(form, AddNewConnectActivity.class);
        c.findViewById(R.id.item_addconnect_delete).performClick();
        // Deleting asks for confirmation in a popup; its layout_commit_sure button confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_commit_sure).performClick();
        assertEquals(8, shadowOf(c).getResultCode());
        back(form, c);
        assertEquals(0, contacts.getAdapter().getCount());
    }

    @Test
    public void photoGridHoldsAtMostNinePictures() throws Exception {
        seed();
        File[] f = new File[10];
        // Ten photos, each one pixel wider and a shade redder than the last, so no two files are
        // the same.
        for (int i = 0; i < 10; i++) f[i] = photo("p" + i + ".jpg", 20 + i, 20, Color.rgb(20 * i, 0, 0));
        MainActivity main = build(MainActivity.class);
        AddNewProjectActivity form = openAddForm(main);
        GridView grid = form.findViewById(R.id.activity_addnewproject_hetong_photo_grideview);
        tapCell(grid, 0, R.id.item_shigong_iv);
        // Seven photos plus the extra cell make 8.
        pick(form, grid, 8, Arrays.copyOf(f, 7));

        // After seven photos, cell 7 is the extra cell.
        tapCell(grid, 7, R.id.item_shigong_iv);
        // With 7 held, 9 − 7 = 2 places remain. Only two of the three picked are added, the toast
        // names 2, and the grid reaches 9.
        pick(form, grid, 9, f[7], f[8], f[9]);
        assertEquals("最多只能选择2张图片", toast());
        // All 9 cells show a delete button, so all are pictures; a full grid has no extra cell.
        for (int i = 0; i < 9; i++)
            assertEquals(View.VISIBLE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_shigong_delete).getVisibility());
    }

    // A photo that fails to compress, the people picker without its list, and a contact's role after a cancelled picker

    // J23: a picked photo that fails to compress is left out, and the rest of its batch is shown
    @Test
    public void photoThatFailsToCompressIsLeftOutOfItsBatch() throws Exception {
        seed();
        AddNewProjectActivity form = openAddForm(build(MainActivity.class));
        GridView grid = form.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        tapCell(grid, 0, R.id.item_shigong_iv);
        File lost = photo("lost.jpg", 60, 40, Color.BLUE);
        // The same file is picked first and last around a good one. 2 fits one picture plus the
        // extra cell, so the good photo is kept and both entries of the other file are dropped.
        pickLosing(form, grid, 2, lost, photo("good.jpg", 60, 40, Color.RED), lost);
    }

    // J23: the people picker's letter bar may be touched while it has no list
    @Test
    public void peoplePickerLetterBarWithoutItsList() throws Exception {
        seed();
        // Stopping the server makes the picker's list request fail, so it never gets a list.
        server.stop();
        // Built straight from an intent carrying a role and a shop extra, without going through
        // the form.
        ChooseManActivity choose = build(ChooseManActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChooseManActivity.class).putExtra("type", "销售").putExtra("customerShopId", shopId));
        // The failure toast marks that the request has been answered.
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
        // A touch-down at (5, 5) on the letter bar; with no list loaded, the letter overlay must
        // still appear.
        choose.findViewById(R.id.ivWords).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, choose.findViewById(R.id.tvWord).getVisibility());
    }

    // J23: a contact keeps the role its label shows, after a cancelled picker and after an edit without the picker
    @Test
    public void contactKeepsTheRoleItsLabelShows() throws Exception {
        seed();
        AddNewProjectActivity form = openAddForm(build(MainActivity.class));
        type(form, R.id.activity_addnewproject_loupan_edit, "碧水湾");
        type(form, R.id.activity_addnewproject_address_edit, "8栋101");
        chooseShop(form);
        form.findViewById(R.id.activity_addnewproject_add).performClick();
        AddNewConnectActivity c = open(form, AddNewConnectActivity.class);
        type(c, R.id.etName, "钱师傅");
        type(c, R.id.etMobile, "13612345678");
        c.findViewById(R.id.tvPosition).performClick();
        // Picks row 3, shown as 木工.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), 3);
        c.findViewById(R.id.tvPosition).performClick();
        // Reopening the picker and cancelling it must leave the role already chosen.
        ShadowDialog.getLatestDialog().cancel();
        c.findViewById(R.id.ivComplete).performClick();
        back(form, c);
        ListView contacts = form.findViewById(R.id.activity_addnewproject_listView);
        assertEquals("木工", text(contacts.getAdapter().getView(0, null, contacts), R.id.item_connect_zhiwei));

        clickItem(contacts, 0);
        c = open(form, AddNewConnectActivity.class);
        // Editing only the mobile, without opening the picker, must also keep the role.
        type(c, R.id.etMobile, "13612340000");
        c.findViewById(R.id.ivComplete).performClick();
        back(form, c);
        form.findViewById(R.id.activity_addnewproject_finish).performClick();
        assertTrue("not saved", waitFor(form::isFinishing));
        JsonObject sent = project(projectId("1")).getAsJsonArray("projectContacts").get(0).getAsJsonObject();
        // Both the edited mobile and the role picked at row 3, sent as 4, reach the server.
        assertEquals("13612340000 4", sent.get("telphone").getAsString() + " " + sent.get("typeOfWork").getAsString());
    }
}
