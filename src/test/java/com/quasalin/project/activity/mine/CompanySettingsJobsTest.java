/*
 * Drives the company settings screens under Robolectric against a test server, checking both what
 * each screen shows and what the server stored, read back through direct API calls. Data is seeded
 * over the API, then screens are opened from their parent activities and list rows are built
 * straight from adapters. `seedAdmin` fills `login`, which `seedType` and several tests read, so
 * it must run first. The rules tests at the end stop the server partway through, once data has
 * loaded, to check how the screens behave offline.
 */
package com.quasalin.project.activity.mine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.db.MySQLiteDatabase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J30–J34 (company, role permissions, project types, default steps, step set screen) through the real screens, and
 * the rules they rest on. This package runs on Robolectric's paused clock, so files written in a loop share a millisecond.
 */
@Config(instrumentedPackages = "com.quasalin.project.activity.mine")
public class CompanySettingsJobsTest extends MineTestBase {
    /**
     * Null until `seedAdmin` runs; J30 logs in through the login screen instead, so it never reads
     * this field.
     */
    private LoginData login;

    /**
     * Seeds a company whose admin is "boss", then logs in over the API and keeps the result for
     * later customer and user ids.
     */
    private void seedAdmin() throws Exception {
        seedCompany("好家装饰", "boss", MOBILE);
        login = loginAs("boss", PASSWORD);
    }

    /**
     * Builds a fresh row from the adapter with no convertView rather than reading an on-screen
     * child, so rows that have not been laid out can still be read. Clicks on widgets inside such
     * a row reach only the listeners the adapter attached.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Passes the position as the id too and fires the list's item-click listener as a tap would,
     * so the next screen opens as it would for a user.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Waits until the name field shows the expected company, so typing starts only after the
     * screen holds the values loaded from the server.
     */
    private CompanySetActivity openCompany(SettingActivity s, final String name) throws Exception {
        click(s, R.id.llCompanySet);
        final CompanySetActivity c = open(s, CompanySetActivity.class);
        assertTrue(waitFor(() -> text(c, R.id.etCompanyName).equals(name)));
        return c;
    }

    /**
     * Reads the company by the customerId stored in preferences; "picPist" is the server's key as
     * it stands.
     */
    private JsonArray companyPictures() throws Exception {
        return api("GET", "/customer/" + pref("customerId")).getAsJsonObject("resultValue").getAsJsonArray("picPist");
    }

    /** The default-step screen of the project types screen's row `i`, once its steps have loaded. */
    private ProgressSettingNewActivity2 openSteps(SelectSystemActivity types, int i, final int steps) throws Exception {
        // Rows arrive asynchronously, so the wait needs more than `i` rows before it clicks row
        // `i`.
        final ListView list = types.findViewById(R.id.lvProjectType);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > i));
        clickRow(list, i);
        final ProgressSettingNewActivity2 p = open(types, ProgressSettingNewActivity2.class);
        final RecyclerView rv = p.findViewById(R.id.cardList);
        // The adapter stays null until the steps load, so both the null check and the exact count
        // are needed; the offline test relies on it staying null.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == steps));
        return p;
    }

    private View step(ProgressSettingNewActivity2 p, int i) {
        // Lets 100 ms pass so the RecyclerView can lay out after an edit or an add;
        // `findViewHolderForAdapterPosition` returns null for positions not laid out, and
        // `.itemView` would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) p.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(i).itemView;
    }

    private void setStep(ProgressSettingNewActivity2 p, int i, String name, String percent) {
        View v = step(p, i);
        // A null name leaves the name field alone, while the percent is always written, even ""
        // for the empty-percent case.
        if (name != null) ((EditText) v.findViewById(R.id.item_progresssetting_buzhou)).setText(name);
        ((EditText) v.findViewById(R.id.item_project_setting_edit)).setText(percent);
    }

    /** Picks role row `role` of the picker (店长, 施工队长, 设计, 监理 …) for step i. */
    private void chooseRole(ProgressSettingNewActivity2 p, int i, int role) {
        // Tapping the role field opens a dialog whose list is read from the newest dialog. Picker
        // row and role id differ: row 3 is stored as sysRoleId "5" in J33.
        step(p, i).findViewById(R.id.item_progresssetting_juese).performClick();
        ListView roles = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        clickRow(roles, role);
    }

    /**
     * Goes through a fresh settings screen on each call.
     */
    private SelectSystemActivity openTypes() throws Exception {
        SettingActivity s = openSettings();
        click(s, R.id.llProject);
        return open(s, SelectSystemActivity.class);
    }

    /** Seeds type 整装 with the template 设计 40% (设计) and 施工 60% (施工队长); returns its id. */
    private String seedType() throws Exception {
        // Needs `seedAdmin` first, because `login` is null before it.
        String cid = login.resultValue.customerId;
        api("POST", "/projectType/add", "projectTypeName", "整装", "customerId", cid);
        // Takes element 0, which is this type because the newly seeded company had no other types.
        String id = api("GET", "/projectType/list", "customerId", cid).getAsJsonArray("resultValue").get(0)
                .getAsJsonObject().get("projectTypeId").getAsString();
        // The template goes as one JSON string, with 40 + 60 = 100, so the screen loads it with a
        // total of 100 and steps in order 0 then 1.
        api("POST", "/defaultStep/add", "defaultStepJson", "[{\"projectTypeId\":\"" + id + "\",\"stepName\":\"设计\",\"stepPercent\":\"40\","
                + "\"sysRoleId\":\"4\",\"stepOrder\":\"0\"},{\"projectTypeId\":\"" + id + "\",\"stepName\":\"施工\",\"stepPercent\":\"60\","
                + "\"sysRoleId\":\"3\",\"stepOrder\":\"1\"}]");
        return id;
    }

    // J30
    @Test
    public void j30_companyNameAndTwoPicturesSavedThenOneRemoved() throws Exception {
        // Logs in through the login screen rather than `seedAdmin`; the pictures are read with the
        // customerId kept in preferences.
        seedCompany("好家装饰", "boss", MOBILE);
        final MainActivity main = mineTab(logIn(build(LoginActivity.class), "boss"));
        click(main, R.id.rlSetting);
        SettingActivity s = open(main, SettingActivity.class);
        CompanySetActivity c = openCompany(s, "好家装饰");
        type(c, R.id.etCompanyName, "好家新装");
        type(c, R.id.etCompanyAddress, "人民路1号");
        type(c, R.id.etCompanyPhone, "02155550000");
        File[] photos = {photo("red.jpg", 120, 90, Color.RED), photo("blue.jpg", 120, 90, Color.BLUE)};
        final GridView grid = c.findViewById(R.id.acivity_zhenggai_photo_grideview);
        tapCell(grid, 0, R.id.item_shigong_iv);
        pick(c, grid, 3, photos);
        click(c, R.id.acivity_zhenggai_finish);
        assertTrue("not saved: " + toast(), waitFor(c::isFinishing));
        assertEquals("保存成功", toast());
        assertTrue(waitFor(() -> text(main, R.id.tvCompanyName).equals("好家新装")));
        assertEquals("好家新装", MySQLiteDatabase.findData(app).get(0).companyName);
        JsonArray pics = companyPictures();
        assertEquals(2, pics.size());
        // Compares the downloaded thumbnail bytes of the two stored pictures.
        assertFalse("one thumbnail sent twice", Arrays.equals(image(pics.get(0).getAsJsonObject().get("smallImageUrls").getAsString()),
                image(pics.get(1).getAsJsonObject().get("smallImageUrls").getAsString())));

        c = openCompany(s, "好家新装");
        assertEquals("人民路1号", text(c, R.id.etCompanyAddress));
        final GridView saved = c.findViewById(R.id.acivity_zhenggai_photo_grideview);
        // After two pictures were saved, the reopened grid has three cells.
        assertEquals(3, saved.getAdapter().getCount());
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.item_shigong_delete).performClick();
        assertEquals(2, saved.getAdapter().getCount());
        click(c, R.id.acivity_zhenggai_finish);
        assertTrue(waitFor(c::isFinishing));
        pics = companyPictures();
        assertEquals(1, pics.size());
    }

    // J31
    @Test
    public void j31_switchARolePermissionOff() throws Exception {
        seedAdmin();
        SettingActivity s = openSettings();
        click(s, R.id.llRoleSet);
        RoleSetActivity roles = open(s, RoleSetActivity.class);
        final ListView rl = roles.findViewById(R.id.lvRoles);
        assertTrue(waitFor(() -> rl.getAdapter().getCount() == 7));
        assertEquals("施工队长", ((TextView) row(rl, 1).findViewById(R.id.tvRoleName)).getText().toString());
        clickRow(rl, 1);
        DetailedRoleSetActivity d = open(roles, DetailedRoleSetActivity.class);
        assertEquals("施工队长", text(d, R.id.tvTitle));
        final ListView perms = d.findViewById(R.id.lvRoleSet);
        // That role has 23 permission rows. The loop flips the switch only on the row whose label
        // matches, leaving the rest as loaded.
        assertTrue(waitFor(() -> perms.getAdapter().getCount() == 23));
        for (int i = 0; i < perms.getAdapter().getCount(); i++) {
            View v = row(perms, i);
            if (((TextView) v.findViewById(R.id.tvJinZhan)).getText().toString().equals("修改密码"))
                v.findViewById(R.id.ivIsOPen).performClick();
        }
        click(d, R.id.tvSave);
        assertTrue(waitFor(d::isFinishing));
        assertEquals("修改成功", toast());

        // Adds an employee with role 3 over the API, so logging in as that employee shows the
        // menus the saved permissions give the role.
        api("POST", "/user/addEmployee", "realName", "王队长", "mobile", "13900000003", "username", "wang", "password", PASSWORD,
                "sysRoleId", "3", "customerShopId", "", "customerId", login.resultValue.customerId,
                "createUserId", login.resultValue.userid, "locked", "1");
        StringBuilder menus = new StringBuilder();
        // Joins descriptions with a trailing comma, so "工程," matches a description that ends the
        // text just before a comma.
        for (LoginData.ResultValue.Menus m : loginAs("wang", PASSWORD).resultValue.menus) menus.append(m.description).append(',');
        assertTrue(menus.toString(), menus.toString().contains("工程,"));
        assertFalse(menus.toString(), menus.toString().contains("修改密码"));
    }

    // J32
    @Test
    public void j32_addAndDeleteProjectTypes() throws Exception {
        seedAdmin();
        String cid = login.resultValue.customerId;
        api("POST", "/projectType/add", "projectTypeName", "旧类型", "customerId", cid);
        SelectSystemActivity types = openTypes();
        final ListView list = types.findViewById(R.id.lvProjectType);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, types.findViewById(R.id.ivAddCommucation).getVisibility());
        click(types, R.id.ivAddCommucation);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.etCustomerShopName).getRootView();
        ((EditText) dialog.findViewById(R.id.etCustomerShopName)).setText("整装");
        dialog.findViewById(R.id.tvServiceCall).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("整装", ((TextView) row(list, 1).findViewById(R.id.tvProjectTypeName)).getText().toString());
        row(list, 0).findViewById(R.id.tvDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(waitFor(() -> api("GET", "/projectType/list", "customerId", cid).getAsJsonArray("resultValue").size() == 1));
        assertEquals("整装", api("GET", "/projectType/list", "customerId", cid).getAsJsonArray("resultValue").get(0)
                .getAsJsonObject().get("projectTypeName").getAsString());
    }

    // J33
    @Test
    public void j33_editATypesTemplateUsedByNewProjects() throws Exception {
        seedAdmin();
        String type = seedType();
        ProgressSettingNewActivity2 p = openSteps(openTypes(), 0, 2);
        // Loaded template: 2 steps totalling 40 + 60 = 100.
        assertEquals("共2步", text(p, R.id.activity_progressnew_total));
        assertEquals("100", text(p, R.id.activity_progressnew_percent));
        // The edits make 30 + 50 = 80, and the added third step at 20 brings the total back to
        // 100, so the save passes.
        setStep(p, 0, null, "30");
        setStep(p, 1, null, "50");
        click(p, R.id.activity_progressnew_add);
        assertEquals("共3步", text(p, R.id.activity_progressnew_total));
        setStep(p, 2, "验收", "20");
        chooseRole(p, 2, 3);
        assertEquals("监理", ((TextView) step(p, 2).findViewById(R.id.item_progresssetting_juese)).getText().toString());
        click(p, R.id.acivity_projectdetail_commit);
        assertTrue(waitFor(p::isFinishing));
        assertEquals("保存成功", toast());
        // On a successful save the screen finishes with result code 6.
        assertEquals(6, shadowOf(p).getResultCode());

        // A project created with this type gets its steps copied from the edited template. The
        // expected role ids 4, 3 and 5 come from the seeded roles plus picker row 3.
        api("POST", "/project/add", "buildingName", "阳光花园", "addressDetail", "1栋", "projectTypeId", type,
                "coustomerId", login.resultValue.customerId, "createUserId", login.resultValue.userid);
        String project = api("GET", "/project/list", "userId", login.resultValue.userid, "listType", "1").getAsJsonObject("resultValue")
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("projectInfoId").getAsString();
        JsonArray steps = api("GET", "/project/projectStep/" + project).getAsJsonArray("resultValue");
        String[][] want = {{"设计", "30", "4"}, {"施工", "50", "3"}, {"验收", "20", "5"}};
        assertEquals(3, steps.size());
        for (int i = 0; i < 3; i++) {
            JsonObject st = steps.get(i).getAsJsonObject();
            assertEquals(want[i][0], st.get("stepName").getAsString());
            assertEquals(want[i][1], st.get("stepPercent").getAsString());
            assertEquals(want[i][2], st.get("sysRoleId").getAsString());
        }
    }

    // J34
    @Test
    public void j34_stepSetScreenOpens() {
        Activity a = build(StepSetActivity.class);
        assertFalse(a.isFinishing());
        // The first child of the content root is the title TextView.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("工程阶段设置", ((TextView) root.getChildAt(0)).getText().toString());
    }

    // rules: the company form's checks in their order, and the server's refusal of a taken name
    @Test
    public void companyFormChecks() throws Exception {
        seedAdmin();
        seedCompany("美家装饰", "mei", "13800000002");
        CompanySetActivity c = openCompany(openSettings(), "好家装饰");
        // Each case blanks one field in turn, so the messages show the order of checks: name, then
        // address, then phone.
        String[][] cases = {{"", "路1号", "021", "请填写正确的公司名称"}, {"好家", "", "021", "请填写正确的地址"},
                {"好家", "路1号", "", "请填写正确的电话"}};
        for (String[] k : cases) {
            type(c, R.id.etCompanyName, k[0]);
            type(c, R.id.etCompanyAddress, k[1]);
            type(c, R.id.etCompanyPhone, k[2]);
            click(c, R.id.acivity_zhenggai_finish);
            assertEquals(k[3], toast());
        }
        // The address left from the last case is still filled. The name belongs to the second
        // seeded company, so only the server refuses it, and the screen stays open.
        type(c, R.id.etCompanyName, "美家装饰");
        type(c, R.id.etCompanyPhone, "021");
        click(c, R.id.acivity_zhenggai_finish);
        assertTrue(waitFor(() -> "公司名称已存在".equals(toast())));
        assertFalse(c.isFinishing());
    }

    // rules: a step needs a name and a role, the percentages must total 100, and the last step can't be deleted
    @Test
    public void defaultStepChecks() throws Exception {
        seedAdmin();
        seedType();
        ProgressSettingNewActivity2 p = openSteps(openTypes(), 0, 2);
        // 40 + 50 = 90, shown as "90", and the save is refused.
        setStep(p, 1, null, "50");
        click(p, R.id.acivity_projectdetail_commit);
        assertEquals("请将进度总和调整至100%", toast());
        assertEquals("90", text(p, R.id.activity_progressnew_percent));
        click(p, R.id.activity_progressnew_add);
        // The added step at 10 makes the total 100, so the next refusals come from the empty name
        // and then from the missing role.
        setStep(p, 2, "", "10");
        click(p, R.id.acivity_projectdetail_commit);
        assertEquals("请设置步骤名称", toast());
        setStep(p, 2, "验收", "10");
        click(p, R.id.acivity_projectdetail_commit);
        assertEquals("请选择角色", toast());
        assertFalse(p.isFinishing());

        RecyclerView rv = p.findViewById(R.id.cardList);
        // Deletes from the end, 2 then 1, so each remaining position still has a laid-out holder.
        for (int i = 2; i > 0; i--) step(p, i).findViewById(R.id.item_progresssetting__btnDelete).performClick();
        assertEquals("共1步", text(p, R.id.activity_progressnew_total));
        // Deleting the only step left is refused with a message, and the adapter keeps one item.
        step(p, 0).findViewById(R.id.item_progresssetting__btnDelete).performClick();
        assertEquals("再删就没有了哦！", toast());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    // rules: a refresh that can't reach the server stops its spinner (roles, a role's permissions, project types)
    @Test
    public void failedRefreshStopsTheSpinner() throws Exception {
        seedAdmin();
        seedType();
        SettingActivity s = openSettings();
        click(s, R.id.llRoleSet);
        RoleSetActivity roles = open(s, RoleSetActivity.class);
        final ListView rl = roles.findViewById(R.id.lvRoles);
        assertTrue(waitFor(() -> rl.getAdapter().getCount() == 7));
        clickRow(rl, 1);
        DetailedRoleSetActivity d = open(roles, DetailedRoleSetActivity.class);
        // Opens the types screen from settings while the role screens stay alive, so all three can
        // be pulled after the server stops.
        click(s, R.id.llProject);
        SelectSystemActivity types = open(s, SelectSystemActivity.class);
        final ListView perms = d.findViewById(R.id.lvRoleSet), tl = types.findViewById(R.id.lvProjectType);
        assertTrue(waitFor(() -> perms.getAdapter().getCount() == 23 && tl.getAdapter().getCount() == 1));
        // With the server down, each pull must start refreshing and then stop on its own once the
        // request fails.
        server.stop();
        for (Activity a : new Activity[]{roles, d, types}) {
            final SmartRefreshLayout r = pull(a, R.id.smartRefreshLayout);
            assertTrue(r.isRefreshing());
            assertTrue(a.getLocalClassName(), waitFor(() -> !r.isRefreshing()));
        }
    }

    // rules: an empty percentage stops the save with a message; with no steps loaded, add does nothing
    @Test
    public void emptyPercentOrNoStepsLoaded() throws Exception {
        seedAdmin();
        seedType();
        SelectSystemActivity types = openTypes();
        ProgressSettingNewActivity2 p = openSteps(types, 0, 2);
        // An empty percent leaves the total at 40, so it gets the same total message and the
        // screen stays open.
        setStep(p, 1, null, "");
        click(p, R.id.acivity_projectdetail_commit);
        assertEquals("请将进度总和调整至100%", toast());
        assertFalse(p.isFinishing());

        server.stop();
        // Opening the step screen offline shows the failure toast and leaves the RecyclerView with
        // no adapter, so the add click cannot create steps.
        clickRow((ListView) types.findViewById(R.id.lvProjectType), 0);
        ProgressSettingNewActivity2 off = open(types, ProgressSettingNewActivity2.class);
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
        click(off, R.id.activity_progressnew_add);
        assertNull(((RecyclerView) off.findViewById(R.id.cardList)).getAdapter());
    }
}
