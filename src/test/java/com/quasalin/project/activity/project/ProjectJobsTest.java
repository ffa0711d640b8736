/*
 * Drives the projects tab under Robolectric against a live API server. It covers the project list
 * with its tabs, shop filter and paging, the project detail with its steps, log and step actions,
 * the step settings, the project info screen and the progress view. Each test first calls seed to
 * create a company, two shops, one project type and a team leader, then builds projects with
 * addProject and moves them forward with operate, which acts on the API directly as a second user
 * would. Screens are then built with detail or reached through main and openDetail, and every
 * check on loaded data waits through loaded or waitFor, because responses arrive asynchronously.
 * The helpers read the login field and the shop, type and leader ids that seed stores, so seed
 * must run before any of them.
 */
package com.quasalin.project.activity.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.ScreenTestBase;
import com.quasalin.project.activity.others.ImagePagerActivity;
import com.quasalin.project.adapter.ProjectListAdapter;
import com.quasalin.project.bean.LoginData;
import com.quasalin.project.bean.ProjectBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.view.WaveProgressView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J22, J24–J27 and J29 from the projects tab, and the rules they rest on. The detail screen's package runs on
 * Robolectric's paused clock, so thumbnails written in one loop share a millisecond.
 */
@Config(instrumentedPackages = "com.quasalin.project.activity.project")
public class ProjectJobsTest extends ScreenTestBase {
    /**
     * Login of the company administrator, set by seed. Its user and customer ids go into every
     * request the helpers make, and it stays null until seed runs.
     */
    private LoginData login;
    /**
     * Ids stored by seed: the first and second shop, the single project type and the team leader
     * user. addProject sends them as form values.
     */
    private String shopA, shopB, typeId, leaderId;

    /** Company 好家装饰 with shops 一号店/二号店, type 整装 and team leader 王队长 (user "leader"); its administrator logged in. */
    private void seed() throws Exception {
        // Creates the company with its administrator, who then logs in with the shared PASSWORD
        // constant.
        seedCompany("好家装饰", "boss", "13800000001");
        login = loginAs("boss", PASSWORD);
        String cid = login.resultValue.customerId, uid = login.resultValue.userid;
        // Both shops exist before the list is read, so the list below holds two entries.
        for (String shop : new String[]{"一号店", "二号店"})
            api("POST", "/customerShop", "shopName", shop, "customerId", cid, "userId", uid);
        // Entries 0 and 1 of the shop list become shopA and shopB. The leader is then created in
        // shopA, and shopB serves as the second shop in the filter test.
        JsonArray shops = api("GET", "/customerShop/list", "userId", uid, "customerId", cid).getAsJsonArray("resultValue");
        shopA = field(shops, 0, "customerShopId");
        shopB = field(shops, 1, "customerShopId");
        // Only one type is added, so the available-type list has its single entry at index 0.
        api("POST", "/projectType/add", "projectTypeName", "整装", "customerId", cid);
        typeId = field(api("GET", "/projectType/listAva", "customerId", cid).getAsJsonArray("resultValue"), 0, "projectTypeId");
        // The leader belongs to shopA with role id 3. Later tests log in as this user with the
        // username and password given here.
        api("POST", "/user/addEmployee", "realName", "王队长", "mobile", "13900000100", "username", "leader", "password", "123456",
                "sysRoleId", "3", "customerShopId", shopA, "customerId", cid, "createUserId", uid, "locked", "1");
        // The leader's id is taken from the first teamLeader entry in shopA, which is the employee
        // just created.
        leaderId = field(api("GET", "/user/getallkindsroleuserlist", "customerShopId", shopA, "roleType", "teamLeader")
                .getAsJsonArray("resultValue"), 0, "sysUserId");
    }

    /**
     * Returns key of the object at index i as a string. An index past the end or an absent key
     * throws, which fails the calling test.
     */
    private static String field(JsonArray a, int i, String key) {
        return a.get(i).getAsJsonObject().get(key).getAsString();
    }

    /**
     * Adds project `name` as the add form posts it (form, or multipart through the request layer when there are photos:
     * contract then construction originals, each its own thumbnail), ongoing when `leader`, with the steps
     * "name:percent:roleId". Returns its id.
     */
    private String addProject(String name, String shop, boolean leader, List<File> contract, List<File> construction,
                              String... steps) throws Exception {
        // form is used only by the multipart upload, while the plain post sends kv itself, so both
        // carry the same pairs.
        Map<String, String> form = new HashMap<>();
        // Keys and values alternate, so kv must keep an even length. A leader id makes the project
        // ongoing, and the empty value leaves it waiting for dispatch.
        String[] kv = {"createUserId", login.resultValue.userid, "buildingName", name, "projectTypeId", typeId,
                "coustomerId", login.resultValue.customerId, "customerShopId", shop, "addressDetail", name + "1栋",
                "customerName", "周先生", "customerMobile", "13712345678", "contractNumber", "HT-" + name,
                "constructLeader", leader ? leaderId : "", "projectContacts", "[{\"name\":\"钱师傅\",\"telphone\":\"13612345678\",\"typeOfWork\":\"4\"}]"};
        // Copies pairs 0/1, 2/3 and so on into the map.
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        // Without photos, the form post must return result code 00. With photos, the request layer
        // uploads instead, and the id lookup below is the only check that the project was stored.
        if (contract.isEmpty() && construction.isEmpty()) {
            assertEquals("00", api("POST", "/project/add", kv).get("resultCode").getAsString());
        } else {
            request(h -> new MyHttpRequest().uploadImages(HttpUrl.port + "/project/add", form, contract, contract, construction,
                    construction, null, RuntimeEnvironment.getApplication(), h, 2));
        }
        // Finds the new project by searching its name in listType 2 when it has a leader and in
        // listType 1 otherwise, and takes row 0 of the result.
        String id = field(api("GET", "/project/list", "userId", login.resultValue.userid, "listType", leader ? "2" : "1",
                "searchContent", name).getAsJsonObject("resultValue").getAsJsonArray("rows"), 0, "projectInfoId");
        // Each step string is split at colons, so a name must not contain one. For example,
        // "水电:50:3" becomes name 水电, percent 50, role id 3, and an order equal to its position in
        // the arguments.
        JsonArray list = new JsonArray();
        for (int i = 0; i < steps.length; i++) {
            String[] st = steps[i].split(":");
            JsonObject o = new JsonObject();
            o.addProperty("stepName", st[0]);
            o.addProperty("stepPercent", st[1]);
            o.addProperty("sysRoleId", st[2]);
            // stepOrder follows argument order, starting at "0".
            o.addProperty("stepOrder", "" + i);
            list.add(o);
        }
        // All steps go in one request, and only when at least one was given. With no steps, no
        // step request is made.
        if (steps.length > 0) api("POST", "/project/projectStep/" + id, "projectStepList", list.toString());
        return id;
    }

    /**
     * Photo-less variant: both lists are the same empty list, so the form-post branch is taken.
     */
    private String addProject(String name, String shop, boolean leader, String... steps) throws Exception {
        List<File> none = new ArrayList<>();
        return addProject(name, shop, leader, none, none, steps);
    }

    /**
     * Reads the step list from the server on each call, so index i follows the server's order at
     * that moment.
     */
    private String stepId(String project, int i) throws Exception {
        return field(api("GET", "/project/projectStep/" + project).getAsJsonArray("resultValue"), i, "stepId");
    }

    /** Runs step operation `title` on step i of the project through the API, as another user of the company would. */
    private void operate(String project, int i, String title) throws Exception {
        // Runs as the administrator's user id. Any result code other than 00 fails the test here.
        assertEquals("00", api("POST", "/project/opreateStep/" + project, "stepId", stepId(project, i),
                "createUserId", login.resultValue.userid, "opreateTitle", title).get("resultCode").getAsString());
    }

    /**
     * Builds row i with no view to recycle and reads the text of view id. The result therefore
     * reflects the adapter's current data rather than what the screen last drew.
     */
    private static String rowText(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    /** The detail of list row i, opened from the projects tab; its steps and their log have loaded. */
    private ProjectDetailActivity openDetail(MainActivity main, int i) throws Exception {
        // Clicking row i starts the detail, and open returns that started screen.
        clickItem((ListView) main.findViewById(R.id.fragment_project_listview), i);
        return loaded(open(main, ProjectDetailActivity.class));
    }

    /** The detail as the projects tab opens it for a row of tab listType. */
    private ProjectDetailActivity detail(String project, String listType) throws Exception {
        // Current progress and building name come from the server's project record. The other
        // extras are fixed values that match what seed and addProject send.
        JsonObject p = api("GET", "/project/" + project).getAsJsonObject("resultValue");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class)
                .putExtra("currentProgress", p.get("currentProgress").getAsString()).putExtra("projectInfoId", project)
                .putExtra("score", "").putExtra("customerName", "周先生").putExtra("projectTypeName", "整装")
                .putExtra("bulidingName", p.get("buildingName").getAsString()).putExtra("customerOpenId", "")
                .putExtra("listType", listType);
        // Waits for steps and log, as openDetail does, before the test reads the screen.
        return loaded(build(ProjectDetailActivity.class, i));
    }

    private ProjectDetailActivity loaded(final ProjectDetailActivity d) throws Exception {
        // The detail counts as loaded only when the step list has at least one item and the log
        // adapter is set. A project without steps never satisfies this, so every project opened
        // here needs steps.
        final RecyclerView steps = d.findViewById(R.id.acivity_projectdetail_list);
        final ListView log = d.findViewById(R.id.acivity_projectdetail_listview);
        assertTrue("steps not loaded", waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() > 0
                && log.getAdapter() != null));
        return d;
    }

    /** Taps step i of the detail's horizontal step list. */
    private static void tapStep(ProjectDetailActivity d, int i) {
        RecyclerView steps = d.findViewById(R.id.acivity_projectdetail_list);
        RecyclerView.Adapter adapter = steps.getAdapter();
        // A holder for position i is created and bound outside layout, so the tap works even when
        // that step is off screen. View type 0 is used for every step.
        RecyclerView.ViewHolder h = adapter.createViewHolder(steps, 0);
        adapter.bindViewHolder(h, i);
        // The step's click listener sits on this inner layout, not on itemView.
        h.itemView.findViewById(R.id.item_projectdetailry_linear).performClick();
    }

    /** The detail's visible actions, of 提交 审批 整改 修改 and the photo grid, as a string like "提交 图片". */
    private static String actions(Activity d) {
        // For example, with only the commit button and the photo grid visible the result is "提交
        // 图片"; with nothing visible it is "".
        StringBuilder b = new StringBuilder();
        // ids and names are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.acivity_projectdetail_commit, R.id.acivity_projectdetail_wait_commit, R.id.acivity_projectdetail_rectification,
                R.id.acivity_projectdetail_modify, R.id.acivity_projectdetail_photo_grideview};
        String[] names = {"提交", "审批", "整改", "修改", "图片"};
        for (int i = 0; i < ids.length; i++)
            if (d.findViewById(ids[i]).getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? " " : "").append(names[i]);
        return b.toString();
    }

    /** Log entries of the detail, as "title" per row. */
    private static String logTitles(Activity d) {
        // Joins the titles in adapter order, one space apart. An empty log gives "", which tests
        // use to detect a step with no entries.
        ListView log = d.findViewById(R.id.acivity_projectdetail_listview);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < log.getAdapter().getCount(); i++)
            b.append(i > 0 ? " " : "").append(rowText(log, i, R.id.item_steplog_title));
        return b.toString();
    }

    private static View popupButton(int id) {
        // Uses the latest popup window the application has shown. The test fails if that popup is
        // no longer showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView().findViewById(id);
    }

    /** Waits for the success screen the detail opens after an operation, leaves it, and waits for the reload. */
    private void success(final ProjectDetailActivity d) throws Exception {
        // The operation must start the success screen before the detail can be expected to reload.
        assertTrue("no success screen", startsNext(d));
        SuccessActivity ok = open(d, SuccessActivity.class);
        // Finishing the success screen returns to the detail, which reloads. loaded then waits
        // until its steps and log are set again.
        ok.findViewById(R.id.activity_success_finish).performClick();
        back(d, ok);
        loaded(d);
    }

    /** The step settings, opened from the detail of a project waiting for dispatch (tab 待派工). */
    private ProgressSettingNewActivity openSettings(String project) throws Exception {
        // listType 1 is the waiting-for-dispatch tab. The settings row must be visible and no step
        // action shown before the settings are opened.
        final ProjectDetailActivity d = detail(project, "1");
        assertEquals(View.VISIBLE, d.findViewById(R.id.acivity_projectdetail_progress_set_rl).getVisibility());
        assertEquals("", actions(d));
        d.findViewById(R.id.acivity_projectdetail_progress_set).performClick();
        return open(d, ProgressSettingNewActivity.class);
    }

    /** Row i of the step settings, laid out. */
    private View settingRow(ProgressSettingNewActivity s, final int i) throws Exception {
        final RecyclerView rows = s.findViewById(R.id.cardList);
        assertTrue(waitFor(() -> {
            // Measures and lays the list out at 480 by 2000 pixels on every poll, because holders
            // exist only after a layout pass. A row lying beyond 2000 pixels would never be found.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 2000);
            return rows.findViewHolderForAdapterPosition(i) != null;
        }));
        // Each call lays the list out again, so a view returned earlier may no longer show row i.
        // Callers fetch the row again after anything that changes the list.
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits until a tap on a role label opens the role picker (the roles have arrived), and closes it. */
    private void rolesLoaded(final ProgressSettingNewActivity s) throws Exception {
        // Repeats the click until the picker dialog shows its list, since the label opens it only
        // once the roles are available. The last dialog is then dismissed so later pickers start
        // from a closed state.
        assertTrue("roles not loaded", waitFor(() -> {
            settingRow(s, 0).findViewById(R.id.item_progresssetting_juese).performClick();
            Dialog dl = ShadowDialog.getLatestDialog();
            return dl != null && dl.isShowing() && dl.findViewById(android.R.id.list) != null;
        }));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Sets row i of the step settings: name (when given), role (row of the role picker, when >= 0) and percent. */
    private void setStep(ProgressSettingNewActivity s, int i, String name, int role, String percent) throws Exception {
        // The row is fetched again for the percent instead of reusing row, because the role pick
        // in between may have rebound the list.
        View row = settingRow(s, i);
        // A null name leaves the name unchanged, and a negative role leaves the role unchanged.
        if (name != null) ((EditText) row.findViewById(R.id.item_progresssetting_buzhou)).setText(name);
        if (role >= 0) {
            row.findViewById(R.id.item_progresssetting_juese).performClick();
            // role is a row of the picker dialog's list. Later tests expect row 3 to show 监理 and
            // to be saved as role id 5.
            clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), role);
        }
        ((EditText) settingRow(s, i).findViewById(R.id.item_project_setting_edit)).setText(percent);
    }

    private MainActivity main() throws Exception {
        // The main screen opens on the projects tab, and the test waits until its list has a row.
        final MainActivity main = build(MainActivity.class);
        final ListView list = main.findViewById(R.id.fragment_project_listview);
        // Any test calling main must therefore have a project listed in the default tab, or this
        // wait fails.
        assertTrue("list not loaded", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return main;
    }

    // J22
    @Test
    public void j22_tabsShopFilterAndSecondPage() throws Exception {
        // Starts from a fresh seed so the tab counts below depend only on the projects added here.
        seed();
        addProject("待派工的家", shopA, false);
        addProject("二号店的家", shopB, true);
        // Eleven shopA projects with a leader, plus the shopB one, make twelve ongoing projects.
        // The project without a leader is the only one waiting for dispatch.
        for (int i = 1; i <= 11; i++) addProject("花园" + i, shopA, true);
        MainActivity main = main();
        final ListView list = main.findViewById(R.id.fragment_project_listview);
        // The first page holds 10 of the 12 ongoing rows, newest first, so the last 花园 added comes
        // first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("花园11", rowText(list, 0, R.id.item_project_list_circlename));
        assertEquals("进行中(12)", text(main, R.id.fragment_project_ingTv));
        assertEquals("待派工(1)", text(main, R.id.fragment_project_waitTv));

        // Moves to the last loaded row and runs pending main-loop work before the drag.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // An upward drag, from y 400 to y 100, on the refresh layout asks for the next page.
        drag(main.findViewById(R.id.fragment_project_refresh), 100, 400, 100);
        // The second page adds the two oldest ongoing projects, 花园1 and the shopB project, so the
        // list reaches 12 rows with the shopB project last, at index 11.
        assertTrue("no second page", waitFor(() -> list.getAdapter().getCount() == 12));
        assertEquals("二号店的家", rowText(list, 11, R.id.item_project_list_circlename));

        // Switching to the waiting tab reloads the list to its single project. Returning to the
        // ongoing tab starts again from the first page of 10.
        main.findViewById(R.id.fragment_project_waitTv).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("待派工的家", rowText(list, 0, R.id.item_project_list_circlename));
        main.findViewById(R.id.fragment_project_ingTv).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));

        // Row 1 of the shop popup selects the second shop, whose only ongoing project is the shopB
        // one.
        main.findViewById(R.id.fragment_project_shop_rl).performClick();
        PopupWindow shops = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shops.isShowing());
        clickItem((ListView) shops.getContentView().findViewById(R.id.item_project_popview), 1);
        assertEquals("二号店", text(main, R.id.fragment_project_shop));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("二号店的家", rowText(list, 0, R.id.item_project_list_circlename));
    }

    /**
     * Runs the list adapter alone, without the server, to check what a recycled row shows.
     */
    @Test
    public void recycledListRowShowsTheRingOfAProjectWithNoProgress() {
        // The first item is complete at 100, and the second has no currentProgress set at all.
        ProjectBean.ResultValue.RowsItem done = new ProjectBean.ResultValue.RowsItem(), waiting = new ProjectBean.ResultValue.RowsItem();
        done.colorShow = "绿";
        done.currentProgress = "100";
        waiting.colorShow = "灰";
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ProjectListAdapter a = new ProjectListAdapter(Arrays.asList(done, waiting), RuntimeEnvironment.getApplication());
        // Row 0's view is passed in as the convert view, so the adapter reuses it. Anything set
        // for the complete project must be reset for the second one.
        View row = a.getView(1, a.getView(0, null, list), list);
        assertEquals(View.GONE, row.findViewById(R.id.item_project_list_star_tv).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_project_list_progress).getVisibility());
    }

    // J24
    @Test
    public void j24_detailShowsHeaderStepsLogAndRefreshes() throws Exception {
        seed();
        // Two steps of 50 each. Once step 0 is submitted and approved, the project stands at 50.
        String p = addProject("阳光花园", shopA, true, "打地基:50:3", "水电:50:3");
        operate(p, 0, "提交");
        operate(p, 0, "审核通过");
        ProjectDetailActivity d = openDetail(main(), 0);
        assertEquals("阳光花园", text(d, R.id.acivity_projectdetail_back));
        assertEquals("周先生", text(d, R.id.acivity_projectdetail_name));
        assertEquals(View.GONE, d.findViewById(R.id.acivity_projectdetail_star).getVisibility());
        // Advances the paused clock by two seconds before reading the wave view. Its progress then
        // equals the done step's 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(50f, ((WaveProgressView) d.findViewById(R.id.acivity_projectdetail_wave_progress)).getProgress(), 0.01);
        // the done step is selected: its log and its actions
        assertEquals("审核通过 提交", logTitles(d));
        assertEquals("整改 修改 图片", actions(d));

        // Step 1 has no log yet and awaits its first submission, so it offers submit and photos.
        tapStep(d, 1);
        assertTrue(waitFor(() -> logTitles(d).isEmpty()));
        assertEquals("提交 图片", actions(d));

        // Another user submits step 1 through the API, and the detail learns of it only through
        // the refresh.
        operate(p, 1, "提交");
        // A downward drag, from y 100 to y 400, pulls to refresh. Afterwards step 1 awaits
        // approval, so its single log entry and the approve action show.
        drag(d.findViewById(R.id.activity_projectdetial), 100, 100, 400);
        assertTrue("not refreshed", waitFor(() -> logTitles(d).equals("提交")));
        assertEquals("审批", actions(d));
    }

    // J25
    @Test
    public void j25_submitWithTwoPhotosThenApprove() throws Exception {
        seed();
        // The two photos differ in size and colour, so their thumbnails differ too.
        File red = photo("red.jpg", 120, 80, Color.RED), blue = photo("blue.jpg", 80, 120, Color.BLUE);
        String p = addProject("阳光花园", shopA, true, "打地基:40:3", "水电:60:3");
        final ProjectDetailActivity d = openDetail(main(), 0);
        assertEquals("提交 图片", actions(d));
        final GridView grid = d.findViewById(R.id.acivity_projectdetail_photo_grideview);
        // Tapping cell 0 of the step's photo grid starts the picker, and pick supplies both files
        // to it.
        tapCell(grid, 0, R.id.item_shigong_iv);
        pick(d, grid, 3, red, blue);

        // Submitting step 0 with the photos leads to the success screen. After the reload, the
        // step awaits approval.
        d.findViewById(R.id.acivity_projectdetail_commit).performClick();
        success(d);
        assertEquals("审批", actions(d));
        // Approval asks for confirmation in a popup, then leads to the success screen again.
        d.findViewById(R.id.acivity_projectdetail_wait_commit).performClick();
        popupButton(R.id.layout_commit_sure).performClick();
        success(d);

        assertEquals("审核通过 提交", logTitles(d));
        assertEquals("整改 修改 图片", actions(d));
        ListView log = d.findViewById(R.id.acivity_projectdetail_listview);
        // Log row 1 is the submission entry and carries both photos; row 0 is the approval, which
        // has no photos.
        GridView pics = log.getAdapter().getView(1, null, log).findViewById(R.id.item_steplog_photo_grideview);
        assertEquals(2, pics.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 40 is step 0's percent, and step 0 is the only step done.
        assertEquals(40f, ((WaveProgressView) d.findViewById(R.id.acivity_projectdetail_wave_progress)).getProgress(), 0.01);
        // both originals arrived, with two distinct thumbnails although written in one millisecond
        JsonArray sent = api("GET", "/project/projectStepLog/list/" + stepId(p, 0)).getAsJsonArray("resultValue")
                .get(1).getAsJsonObject().getAsJsonArray("picList");
        // Entry 1 of the server's log for step 0 is the submission, matching the screen's order.
        assertEquals(2, sent.size());
        assertFalse("one thumbnail sent twice", Arrays.equals(image(field(sent, 0, "smallImageUrls")), image(field(sent, 1, "smallImageUrls"))));
    }

    // J25: the done step's rectification (with its deadline) and modification
    @Test
    public void j25_rectifyWithDeadlineAndModify() throws Exception {
        seed();
        String p = addProject("阳光花园", shopA, true, "打地基:50:3", "水电:50:3");
        // Both steps are submitted and approved, so either step offers rectify and modify.
        for (int i = 0; i < 2; i++) {
            operate(p, i, "提交");
            operate(p, i, "审核通过");
        }
        // Opened as the ongoing tab does, with listType 2.
        final ProjectDetailActivity d = detail(p, "2");
        d.findViewById(R.id.acivity_projectdetail_rectification).performClick();
        final ZhenggaiActivity z = open(d, ZhenggaiActivity.class);
        // The deadline picker is a date dialog. In updateDate, month 0 is January, and button1 is
        // the dialog's positive button, so the label reads 2030.01.15.
        z.findViewById(R.id.acivity_zhenggai_chhooseTime).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).updateDate(2030, 0, 15);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("2030.01.15", text(z, R.id.acivity_zhenggai_Time_tv));
        ((EditText) z.findViewById(R.id.acivity_zhenggai_edit)).setText("墙面不平");
        // Sending finishes the rectification screen and shows a confirmation toast.
        z.findViewById(R.id.acivity_zhenggai_finish).performClick();
        assertTrue("not sent", waitFor(z::isFinishing));
        assertEquals("处理完成", toast());
        back(d, z);
        // the rectified step awaits its submission again and is selected
        assertTrue(waitFor(() -> logTitles(d).startsWith("整改")));
        ListView log = d.findViewById(R.id.acivity_projectdetail_listview);
        // Row 0 is the new rectification entry. It carries the typed text and a separate deadline
        // line.
        assertEquals("墙面不平", rowText(log, 0, R.id.item_steplog_operateContent));
        assertEquals("要求2030.01.15前整改完成", rowText(log, 0, R.id.item_steplog_time_red));
        assertEquals("提交 图片", actions(d));

        tapStep(d, 1);
        assertTrue(waitFor(() -> actions(d).equals("整改 修改 图片")));
        // Modify on the done step, once confirmed in the popup, leads to success. The reload
        // selects the default step again, so step 1 is tapped once more to read its log.
        d.findViewById(R.id.acivity_projectdetail_modify).performClick();
        popupButton(R.id.layout_commit_sure).performClick();
        success(d);
        tapStep(d, 1);
        assertTrue(waitFor(() -> logTitles(d).equals("修改 审核通过 提交")));
    }

    // J26
    @Test
    public void j26_addStepSetRoleAndPercentsThenSave() throws Exception {
        seed();
        // Created without a leader, so the project waits for dispatch and its steps may be edited.
        String p = addProject("阳光花园", shopA, false, "打地基:50:3", "水电:50:3");
        final ProjectDetailActivity d = detail(p, "1");
        d.findViewById(R.id.acivity_projectdetail_progress_set).performClick();
        // The settings screen receives the project type's name as an extra.
        Intent sent = shadowOf(d).peekNextStartedActivity();
        assertEquals("整装", sent.getStringExtra("projectType"));
        final ProgressSettingNewActivity s = open(d, ProgressSettingNewActivity.class);
        // Two steps totalling 50 + 50 = 100.
        assertEquals("共2步", text(s, R.id.activity_progressnew_total));
        assertEquals("100", text(s, R.id.activity_progressnew_percent));
        rolesLoaded(s);

        // Add appends an empty third row.
        s.findViewById(R.id.activity_progressnew_add).performClick();
        assertEquals("共3步", text(s, R.id.activity_progressnew_total));
        // The third row becomes 收尾 with picker row 3 at 20%, and the first row becomes 30. So 30 +
        // 50 + 20 = 100, and the save is accepted.
        setStep(s, 2, "收尾", 3, "20");
        assertEquals("监理", text(settingRow(s, 2), R.id.item_progresssetting_juese));
        setStep(s, 0, null, -1, "30");
        // The save button reuses the detail's commit button id.
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertTrue("not saved", waitFor(s::isFinishing));
        assertEquals("保存成功", toast());
        // After the return, the detail reloads and must show three steps.
        back(d, s);
        final RecyclerView steps = d.findViewById(R.id.acivity_projectdetail_list);
        assertTrue(waitFor(() -> steps.getAdapter().getItemCount() == 3));
        JsonArray saved = api("GET", "/project/projectStep/" + p).getAsJsonArray("resultValue");
        // The steps are saved in row order: picker row 3 as role id 5, the other steps keeping
        // role 3, and 水电 keeping 50.
        assertEquals("打地基 30 3|水电 50 3|收尾 20 5", steps(saved));
    }

    /** Drags row `from` of the step settings by its handle to row `to`, with touches on the list. */
    private void dragStep(ProgressSettingNewActivity s, int from, int to) throws Exception {
        RecyclerView rows = s.findViewById(R.id.cardList);
        View handle = settingRow(s, from).findViewById(R.id.ivReorder);
        // Starts at the handle's centre and adds each ancestor's left and top up to the list,
        // which gives the point in the list's coordinates.
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        for (View v = handle; v != rows; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // half a row past the target's top or bottom, where ItemTouchHelper swaps
        float y1 = y + (to - from + Math.signum(to - from) / 2) * settingRow(s, from).getHeight();
        drag(rows, x, y, y1);
        // Runs one second of the paused clock, so the list settles after the move before the test
        // reads rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // J26: after a drag, typing and role picks in the moved rows reach the steps those rows show
    @Test
    public void stepSettingsEditsAfterADragReachTheMovedSteps() throws Exception {
        seed();
        // Three steps at 30, 60 and 10, with role ids 4, 3 and 3.
        String p = addProject("阳光花园", shopA, false, "设计:30:4", "施工:60:3", "保洁:10:3");
        ProgressSettingNewActivity s = openSettings(p);
        rolesLoaded(s);
        // Moves row 1 (施工) to the top.
        dragStep(s, 1, 0);
        assertEquals("施工", text(settingRow(s, 0), R.id.item_progresssetting_buzhou));
        assertEquals("设计", text(settingRow(s, 1), R.id.item_progresssetting_buzhou));
        // After the move, the rows are 施工, 设计, 保洁. Setting 20, 20 and 60 totals 100, and row 0
        // also gets picker row 3.
        setStep(s, 1, null, -1, "20");
        setStep(s, 2, null, -1, "20");
        setStep(s, 0, null, 3, "60");
        assertEquals("监理", text(settingRow(s, 0), R.id.item_progresssetting_juese));
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertTrue("not saved: " + toast(), waitFor(s::isFinishing));
        // Each edit must land on the step its row shows after the drag: 施工 at 60 with role 5, 设计
        // at 20 keeping role 4, and 保洁 at 20 keeping role 3.
        assertEquals("施工 60 5|设计 20 4|保洁 20 3", steps(api("GET", "/project/projectStep/" + p).getAsJsonArray("resultValue")));
    }

    /**
     * Formats each step as "name percent role" and joins the steps with "|", for example "打地基 30
     * 3|水电 50 3".
     */
    private static String steps(JsonArray a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.size(); i++)
            b.append(i > 0 ? "|" : "").append(field(a, i, "stepName")).append(' ').append(field(a, i, "stepPercent"))
                    .append(' ').append(field(a, i, "sysRoleId"));
        return b.toString();
    }

    // J27
    @Test
    public void j27_projectInfoPhotosContactsCallAndDelete() throws Exception {
        seed();
        // One contract photo and two construction photos, with a single step of 100, so the upload
        // branch of addProject is taken.
        addProject("阳光花园", shopA, true, Arrays.asList(photo("c.jpg", 60, 40, Color.GREEN)),
                Arrays.asList(photo("a.jpg", 60, 40, Color.RED), photo("b.jpg", 40, 60, Color.BLUE)), "打地基:100:3");
        MainActivity main = main();
        ProjectDetailActivity d = openDetail(main, 0);
        d.findViewById(R.id.acivity_projectdetail_project_information).performClick();
        final ProjectInfoActivity info = open(d, ProjectInfoActivity.class);
        // Waits until the building name has arrived before reading the other fields.
        assertTrue(waitFor(() -> text(info, R.id.activity_addnewproject_loupan_edit).equals("阳光花园")));
        assertEquals("阳光花园1栋", text(info, R.id.activity_addnewproject_address_edit));
        assertEquals("周先生 13712345678", text(info, R.id.activity_addnewproject_name_edit));
        assertEquals("HT-阳光花园", text(info, R.id.activity_addnewproject_number_edit));
        assertEquals("整装", text(info, R.id.activity_projectinfo_type));
        assertEquals("一号店", text(info, R.id.activity_addnewproject_shop_edit));
        // The leader's name and mobile from seed appear on one line, the sales field is hidden,
        // and the customer phone shows as unbound.
        assertEquals("王队长 13900000100", text(info, R.id.activity_projectinfo_construct));
        assertEquals(View.GONE, info.findViewById(R.id.activity_projectinfo_saleman).getVisibility());
        assertEquals("未绑定", text(info, R.id.activity_addnewproject_phone_edit));
        GridView contract = info.findViewById(R.id.activity_addnewproject_hetong_photo_grideview);
        assertEquals(1, contract.getAdapter().getCount());

        GridView construction = info.findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        assertEquals(2, construction.getAdapter().getCount());
        // Clicking construction photo 1 opens the pager at the second of two images.
        clickItem(construction, 1);
        ImagePagerActivity pager = open(info, ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.activity_image_pager_index));
        // The pager's list must equal the project's constructionImageUrls split at commas, in the
        // same order.
        JsonObject pv = api("GET", "/project/" + firstRow()).getAsJsonObject("resultValue");
        assertEquals(Arrays.asList(pv.get("constructionImageUrls").getAsString().split(",")),
                started.get(pager).getSerializableExtra("IMGLIST"));

        ListView contacts = info.findViewById(R.id.activity_projectinfo_listView);
        assertEquals("钱师傅 13612345678", rowText(contacts, 0, R.id.item_connect_name));
        // The contact's type of work, sent as a code by addProject, is shown by name.
        assertEquals("木工", rowText(contacts, 0, R.id.item_connect_zhiwei));
        clickItem(contacts, 0);
        // getNextStartedActivity consumes the intent, so the next check reads the call started by
        // the leader line.
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13612345678", call.getDataString());
        // Tapping the leader line dials the leader's mobile from seed.
        info.findViewById(R.id.activity_projectinfo_construct).performClick();
        assertEquals("tel:13900000100", shadowOf(info).getNextStartedActivity().getDataString());

        // After the delete is confirmed, both the info screen and the detail beneath it finish.
        // The list and the server's ongoing tab then become empty.
        info.findViewById(R.id.activity_projectinfo_delete).performClick();
        popupButton(R.id.layout_commit_sure).performClick();
        assertTrue("not deleted", waitFor(info::isFinishing));
        assertTrue(d.isFinishing());
        final ListView list = main.findViewById(R.id.fragment_project_listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        assertNull(firstRow());
    }

    /** Id of the first ongoing project, or null. */
    private String firstRow() throws Exception {
        // Reads listType 2, the ongoing tab, as the administrator.
        JsonArray rows = api("GET", "/project/list", "userId", login.resultValue.userid, "listType", "2")
                .getAsJsonObject("resultValue").getAsJsonArray("rows");
        return rows.size() == 0 ? null : field(rows, 0, "projectInfoId");
    }

    // J29
    @Test
    public void j29_viewProgressListsStepStates() throws Exception {
        seed();
        // Three steps of 30, 30 and 40: step 0 is done, step 1 awaits approval, and step 2 is
        // untouched.
        String p = addProject("阳光花园", shopA, true, "打地基:30:3", "水电:30:3", "木工:40:3");
        operate(p, 0, "提交");
        operate(p, 0, "审核通过");
        operate(p, 1, "提交");
        ProjectDetailActivity d = openDetail(main(), 0);
        d.findViewById(R.id.acivity_projectdetail_progress_wechat).performClick();
        ProgressActivity progress = open(d, ProgressActivity.class);
        final ListView rows = progress.findViewById(R.id.activity_progress_listview);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
        // Each row is one string of name, percent with a % sign, and state, separated by four
        // spaces.
        assertEquals("打地基    30%    已完成", rows.getAdapter().getItem(0));
        assertEquals("水电    30%    待审批", rows.getAdapter().getItem(1));
        assertEquals("木工    40%    未开始", rows.getAdapter().getItem(2));
    }

    // Rules: the default step (awaiting approval, else submission, else done) and the actions by status and permission
    @Test
    public void defaultStepAndActionsFollowStatusAndPermission() throws Exception {
        seed();
        String p = addProject("阳光花园", shopA, true, "打地基:30:3", "水电:30:3", "木工:40:3");
        for (int i = 0; i < 2; i++) {
            operate(p, i, "提交");
            operate(p, i, "审核通过");
        }
        // Rectifying step 1 with a deadline sends it back to await submission.
        assertEquals("00", api("POST", "/project/opreateStep/" + p, "stepId", stepId(p, 1), "createUserId",
                login.resultValue.userid, "opreateTitle", "整改", "rectifyDate", "2030.01.15").get("resultCode").getAsString());
        // Now step 0 is done, step 1 awaits submission and step 2 awaits approval.
        operate(p, 2, "提交");
        final ProjectDetailActivity d = detail(p, "2");
        // The step awaiting approval is preferred, so step 2 is selected and its log holds a
        // single 提交.
        assertEquals("提交", logTitles(d));
        assertEquals("审批", actions(d));
        tapStep(d, 1);
        assertTrue(waitFor(() -> actions(d).equals("提交 图片")));
        tapStep(d, 0);
        assertTrue(waitFor(() -> actions(d).equals("整改 修改 图片")));
        // Once no step awaits approval, the step awaiting submission (step 1) is selected, so the
        // commit button shows.
        operate(p, 2, "审核通过");
        assertTrue(detail(p, "2").findViewById(R.id.acivity_projectdetail_commit).getVisibility() == View.VISIBLE);

        // a team leader may submit and modify, but not approve or rectify
        operate(p, 1, "提交");
        // The details opened from here on follow the leader's login. Step 1 awaits approval, which
        // the leader may not give, so no action is visible.
        loginAs("leader", "123456");
        final ProjectDetailActivity l = detail(p, "2");
        assertEquals("", actions(l));
        tapStep(l, 0);
        // On a done step the leader gets modify and photos, but not rectify.
        assertTrue(waitFor(() -> actions(l).equals("修改 图片")));
        // a project waiting for dispatch offers the step settings and no step action
        ProjectDetailActivity w = detail(p, "1");
        // With listType 1 the settings row shows even for this ongoing project, and tapping a step
        // offers no action.
        assertEquals(View.VISIBLE, w.findViewById(R.id.acivity_projectdetail_progress_set_rl).getVisibility());
        tapStep(w, 0);
        assertEquals("", actions(w));
    }

    // Rules: every step needs a name and a role, the percentages must total 100, and one step always stays
    @Test
    public void stepSettingsCheckRowsAndTotalAndKeepOneStep() throws Exception {
        seed();
        String p = addProject("阳光花园", shopA, false, "打地基:50:3", "水电:50:3");
        ProgressSettingNewActivity s = openSettings(p);
        rolesLoaded(s);
        // The added third row has neither name nor role, and the name is reported first.
        s.findViewById(R.id.activity_progressnew_add).performClick();
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertEquals("请设置步骤名称", toast());
        // The name is set with 0%, but the role is still missing.
        setStep(s, 2, "收尾", -1, "0");
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertEquals("请选择角色", toast());
        // decimals are cut: 33.5 + 33.5 + 33 counts as 99
        setStep(s, 2, null, 3, "33");
        setStep(s, 0, null, -1, "33.5");
        setStep(s, 1, null, -1, "33.5");
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertEquals("请将进度总和调整至100%", toast());
        // The total label shows the cut sum of 99, and the screen stays open.
        assertEquals("99", text(s, R.id.activity_progressnew_percent));
        assertFalse(s.isFinishing());
        // an empty percentage is refused with the same message
        setStep(s, 2, null, -1, "");
        // An empty percent fails the total check, not a separate check of its own.
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertEquals("请将进度总和调整至100%", toast());

        // Three rows are present here; each delete from the top lowers the count, to 2 and then to
        // 1.
        for (int n = 2; n >= 1; n--) {
            settingRow(s, 0).findViewById(R.id.item_progresssetting__btnDelete).performClick();
            assertEquals("共" + n + "步", text(s, R.id.activity_progressnew_total));
        }
        // Deleting the only remaining row is refused with a toast, so one row stays.
        settingRow(s, 0).findViewById(R.id.item_progresssetting__btnDelete).performClick();
        assertEquals("再删就没有了哦！", toast());
        assertEquals(1, ((RecyclerView) s.findViewById(R.id.cardList)).getAdapter().getItemCount());
        // Nothing was saved, so the server still holds the two original steps.
        assertEquals("打地基 50 3|水电 50 3", steps(api("GET", "/project/projectStep/" + p).getAsJsonArray("resultValue")));
    }

    // Rules: the last page ends loading more, and the saved first page shows when the server cannot be reached
    @Test
    public void lastPageStopsLoadingAndCachedPageShowsOffline() throws Exception {
        seed();
        // Three projects fit on the first page, so no second page exists.
        for (int i = 1; i <= 3; i++) addProject("花园" + i, shopA, true);
        MainActivity main = main();
        assertEquals(3, ((ListView) main.findViewById(R.id.fragment_project_listview)).getAdapter().getCount());
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = main.findViewById(R.id.fragment_project_refresh);
        // Asking for more after the last page must not leave the layout loading.
        drag(refresh, 100, 400, 100);
        assertFalse("loads past the last page", refresh.isLoading());

        // With the server stopped, a new main screen shows the saved first page, newest first, and
        // reports the failed request.
        server.stop();
        final MainActivity offline = build(MainActivity.class);
        final ListView list = offline.findViewById(R.id.fragment_project_listview);
        assertTrue("no saved page", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertEquals("花园3", rowText(list, 0, R.id.item_project_list_circlename));
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
    }

    // Errors: a step operation the server refuses, or that cannot reach it, leaves the detail as it was
    @Test
    public void refusedOrFailedOperationKeepsDetail() throws Exception {
        seed();
        // One step at 100, awaiting its first submission.
        String p = addProject("阳光花园", shopA, true, "打地基:100:3");
        final ProjectDetailActivity d = detail(p, "2");
        assertEquals("提交 图片", actions(d));
        operate(p, 0, "提交"); // submitted meanwhile by someone else
        // The stale detail still offers submit, and the server refuses it. The latest dialog
        // closes, no success screen starts and the actions stay as they were.
        d.findViewById(R.id.acivity_projectdetail_commit).performClick();
        popupButton(R.id.layout_commit_sure).performClick();
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(shadowOf(d).peekNextStartedActivity());
        assertEquals("提交 图片", actions(d));

        // With the server down, the same submit ends in the failure toast and again starts no
        // screen.
        server.stop();
        d.findViewById(R.id.acivity_projectdetail_commit).performClick();
        popupButton(R.id.layout_commit_sure).performClick();
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
        assertNull(shadowOf(d).peekNextStartedActivity());
    }

    // Failures: a photo that fails to compress, a failed load-more, sorting before the types, a failed step save

    // J25: a step photo that fails to compress is left out of its batch, on the detail and on the rectification
    @Test
    public void stepPhotoThatFailsToCompressIsLeftOut() throws Exception {
        seed();
        String p = addProject("阳光花园", shopA, true, "打地基:100:3");
        operate(p, 0, "提交");
        // The single step is done, so the detail offers rectify and its photo grid.
        operate(p, 0, "审核通过");
        ProjectDetailActivity d = detail(p, "2");
        assertEquals("整改 修改 图片", actions(d));
        GridView grid = d.findViewById(R.id.acivity_projectdetail_photo_grideview);
        tapCell(grid, 0, R.id.item_shigong_iv);
        File lost = photo("lost.jpg", 60, 40, Color.BLUE);
        // Picks three files on the detail's grid, with the same lost file at both ends and a valid
        // photo in between.
        pickLosing(d, grid, 2, lost, photo("red.jpg", 60, 40, Color.RED), lost);

        d.findViewById(R.id.acivity_projectdetail_rectification).performClick();
        ZhenggaiActivity z = open(d, ZhenggaiActivity.class);
        GridView photos = z.findViewById(R.id.acivity_zhenggai_photo_grideview);
        tapCell(photos, 0, R.id.item_shigong_iv);
        // A new file for the rectification screen's own grid. Its picker reports the damaged
        // picture in a toast.
        lost = photo("lost2.jpg", 60, 40, Color.BLUE);
        pickLosing(z, photos, 2, lost, photo("green.jpg", 60, 40, Color.GREEN), lost);
        assertEquals("您选择的图片有损坏，请重新选择！", toast());
    }

    // J22: a load-more that fails ends, and sorting by progress works while the project types are missing
    @Test
    public void failedLoadMoreEndsAndProgressSortNeedsNoTypes() throws Exception {
        seed();
        // Eleven projects, so a first page of 10 leaves one row for load-more.
        for (int i = 1; i <= 11; i++) addProject("花园" + i, shopA, true);
        MainActivity main = main();
        ListView list = main.findViewById(R.id.fragment_project_listview);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = main.findViewById(R.id.fragment_project_refresh);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // The server stops only after the first page has loaded, so it is the load-more that
        // fails.
        server.stop();
        drag(refresh, 100, 400, 100);
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
        // After the failure, the layout must no longer be loading.
        assertFalse("still loading", refresh.isLoading());

        // Built with the server down, so the project types never load. Tapping the progress sort
        // must still check its box.
        MainActivity offline = build(MainActivity.class);
        offline.findViewById(R.id.fragment_project_progress_rl).performClick();
        assertTrue(((CheckBox) offline.findViewById(R.id.fragment_project_progress)).isChecked());
    }

    // J26: a save that cannot reach the server keeps the steps on screen
    @Test
    public void failedStepSaveKeepsTheSteps() throws Exception {
        seed();
        ProgressSettingNewActivity s = openSettings(addProject("阳光花园", shopA, false, "打地基:50:3", "水电:50:3"));
        rolesLoaded(s);
        // The save cannot reach the server, so the error toast shows and the screen keeps its rows
        // open.
        server.stop();
        s.findViewById(R.id.acivity_projectdetail_commit).performClick();
        assertTrue(waitFor(() -> "数据请求失败".equals(toast())));
        assertFalse(s.isFinishing());
        assertEquals(View.VISIBLE, s.findViewById(R.id.cardList).getVisibility());
    }
}
