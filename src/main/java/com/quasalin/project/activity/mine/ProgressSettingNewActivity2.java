/*
 * An Android screen for editing the default progress steps of one project type, which it receives
 * as the "projectTypeId" extra. Two GET requests run at start. The role list builds a picker that
 * sets each row's role, and the saved steps fill the static ItemAdapter.itemList, which then gets
 * an adapter, swipe-to-delete and drag handling. Rows can be added, removed down to one, and
 * reordered. Commit checks every row and that the percentages sum to 100, then posts all rows as
 * one JSON array. All responses come back through the single handler, keyed by the request code
 * passed to MyHttpRequest.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ProjectDetailRybean;
import com.quasalin.project.bean.RolesBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MyOffKeyboard;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.view.swipery.ItemAdapter;
import com.quasalin.project.view.swipery.SwipeMenuLayout;
import com.quasalin.project.view.swipery.helper.SimpleItemTouchHelperCallback;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the drag listener and click listener for its own views, so drag starts and button
 * taps route back into this class.
 */
public class ProgressSettingNewActivity2 extends BaseActivity implements ItemAdapter.OnStartDragListener, View.OnClickListener {


    private TextView addTv;
    ///进度汇总总额
    private TextView percentTv;
    //汇总多少步
    private TextView totalTv;
    private RecyclerView recyclerView;

    private LinearLayoutManager llm;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Read and set only in addItem, where it is recomputed from the list size each time.
     */
    private int stepCount = 0;

    /**
     * Set only when smoothMoveToPosition targets a row below the visible area.
     */
    private int mToPosition;
    private boolean mShouldScroll;
    private ItemAdapter itemAdapter;
    //提交按钮
    private TextView commitTv;
    TextView tvNumber;

    /**
     * Sent both as a query parameter when loading steps and in every JSON object on commit.
     */
    private String myProjectTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_setting_new2);
        Intent intent = getIntent();
        if (intent != null) {
            myProjectTypeId = intent.getStringExtra("projectTypeId");
            Logger.t("111").d("myProjectType>>>" + myProjectTypeId);
            initView();
            initOnclick();
            initHtttpData();
            httpDefaultStep();
            // The list view is looked up after both requests are issued; the adapter is attached
            // only later, when the step response (code 4) arrives.
            recyclerView = (RecyclerView) findViewById(R.id.cardList);
            assert recyclerView != null;
            recyclerView.setHasFixedSize(true);
            llm = new LinearLayoutManager(this);
            recyclerView.setNestedScrollingEnabled(false);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The row list is static and code 4 appends to it without clearing, so it is emptied here
        // to keep rows from one visit out of the next.
        ItemAdapter.itemList.clear();
    }

    @Override
    public void initView() {
        addTv = (TextView) findViewById(R.id.activity_progressnew_add);
        percentTv = (TextView) findViewById(R.id.activity_progressnew_percent);
        totalTv = (TextView) findViewById(R.id.activity_progressnew_total);
        commitTv = (TextView) findViewById(R.id.acivity_projectdetail_commit);
    }

    @Override
    public void initOnclick() {
        addTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
    }

    @Override
    public void initHtttpData() {
        String url = HttpUrl.port + HttpUrl.roles;
        // Request code 1 sends the role list to the first handler case, which builds the role
        // picker.
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 1);
    }

    private OptionsPickerView pvNoLinkOptions;
    ArrayList<String> positionList;
    List<RolesBean.ResultValue> resultValueList;

    /**
     * Picker labels are built from resultValueList in order, so options1 indexes the same role in
     * both lists. The selected role id is written to the row at `position`, which chooseBack set
     * just before the picker opened.
     */
    private void initNoLinkOptionsPicker() {//条件选择器初始化
        //不联动的多级选项
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                ProjectDetailRybean.ResultValueItem item = ItemAdapter.itemList.get(position);
                item.sysRoleId= resultValueList.get(options1).sysRoleId;
                itemAdapter.notifyDataSetChanged();
            }
        })
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();

        positionList = new ArrayList<>();

        for (RolesBean.ResultValue role : resultValueList) {
            positionList.add(role.name);
        }
        pvNoLinkOptions.setPicker(positionList);//添加数据
    }

    /**
     * Index of the row whose role chooser was last tapped; onOptionsSelect writes the chosen role
     * into this row.
     */
    private int position;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    //这个就是 自定义的dp转换为px的方法
    public static int dpToPx(int dp) {
        // Uses the system display density, and the int cast truncates. For example, 3 dp at
        // density 1.5 gives 4.5, which becomes 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acivity_projectdetail_commit:
                httpCommit();
                break;
            case R.id.activity_progressnew_add:
                addItem();
                break;
        }
    }

    //提交
    private void httpCommit() {
        // The sum is an int; every percentage is truncated before it is added.
        int total = 0;
        double percentValue = 0;
        for (int i = 0; i < ItemAdapter.itemList.size(); i++) {
            ProjectDetailRybean.ResultValueItem item = ItemAdapter.itemList.get(i);
            String percent = item.stepPercent;
            // Rows are checked in list order, and the first row with no name or no role stops the
            // whole save.
            if (TextUtils.isEmpty(item.stepName)) {
                Toast.makeText(this, "请设置步骤名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(item.sysRoleId)) {
                Toast.makeText(this, "请选择角色", Toast.LENGTH_SHORT).show();
                return;

            }

            // Percentages are summed as whole numbers. A value such as "12.7" is cut to 12, so
            // "33.5", "33.5" and "33" add up to 99 and fail the check below. An empty or
            // non-numeric value stops the save with the same message.
            try {
                if (percent.contains(".")) {
                    percentValue = Double.parseDouble(percent);
                    int per = (int) percentValue;
                    total += per;
                } else {
                    int per = Integer.parseInt(percent);
                    total += per;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请将进度总和调整至100%", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Either way the computed sum is shown, so a user whose steps add to 90 sees 90 next to
        // the warning.
        if (total != 100) {
            percentTv.setText(total + "");
            Toast.makeText(this, "请将进度总和调整至100%", Toast.LENGTH_SHORT).show();
        } else {
            percentTv.setText(total + "");
            String url = HttpUrl.port + HttpUrl.defaultStepAdd;

            Logger.t("111").d("url>>>>>>>>>" + url);
            JSONArray jsonArray = new JSONArray();
            // User id and customer id come from the stored login data and are the same for every
            // row.
            Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
            String userid = map.get("userid");
            String customerId = map.get("customerId");
            for (int i = 0; i < ItemAdapter.itemList.size(); i++) {
                ProjectDetailRybean.ResultValueItem item = ItemAdapter.itemList.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("projectTypeId", myProjectTypeId);
                    jsonObject.put("stepId", item.stepId);
                    jsonObject.put("sysRoleId", item.sysRoleId);
                    jsonObject.put("stepName", item.stepName);
                    // The order field is the row's current 0-based index as a string, so the order
                    // left by drag and drop is what gets saved.
                    jsonObject.put("stepOrder", i + "");
                    jsonObject.put("stepPercent", item.stepPercent);
                    jsonObject.put("createUserId", userid);
                    jsonObject.put("status", "1");
                    jsonObject.put("customerId", customerId);
                    jsonArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Log.i("TAG", jsonArray.toString() + "<><><><><><><><><><><><><>");
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // The whole array is sent as one form field; request code 3 routes the reply to the
            // save case of the handler.
            builder.add("defaultStepJson", jsonArray.toString());
            new MyHttpRequest().myHttpPost(url, builder, getSupportFragmentManager(), false, this, handler, 3);
        }
    }

    private void addItem() {
        // The adapter exists only once the default steps have loaded.
        if (itemAdapter == null) return;
        // ResultValueItem is an inner class, so it needs an enclosing ProjectDetailRybean
        // instance.
        ProjectDetailRybean.ResultValueItem item = new ProjectDetailRybean().new ResultValueItem();
        // Starting at "0" lets the commit parse the new row's percentage without changing the sum.
        item.stepPercent = "0";
        // stepCount ends up as size + 1, so the insert at stepCount - 1 appends the new row after the last one.
        // The scroll then targets that same last index.
        stepCount = ItemAdapter.itemList.size();
        stepCount++;
        itemAdapter.addItem(stepCount - 1, item);
        totalTv.setText("共" + ItemAdapter.itemList.size() + "步");
        smoothMoveToPosition(recyclerView, stepCount - 1);

    }

    // 滚动到指定位置
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Example: with rows 2 to 6 visible and a target of 4, movePosition is 2, and the list
        // scrolls by that child's top so row 4 reaches the top. Targets outside the visible range
        // use smoothScrollToPosition instead.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // movePosition indexes the attached children, not the adapter, so it must be within
            // the current child count.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            //第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    //获取默认步骤
    private void httpDefaultStep() {
        Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
        String customerId = map.get("customerId");
        // Both the customer and project type ids filter the default steps; request code 4 routes
        // the reply to the adapter-building case.
        String url = HttpUrl.port + HttpUrl.defaultStep + "?customerId=" + customerId + "&projectTypeId=" + myProjectTypeId;

        Logger.t("111").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 4);
    }

    /**
     * msg.what is the request code given to MyHttpRequest (1 roles, 3 save, 4 default steps), and
     * 400 is treated as a failed request. msg.obj holds the response body as a string.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    String jsonStr = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<RolesBean>() {
                    }.getType();
                    RolesBean rolesBean = gson.fromJson(jsonStr, type);
                    // The picker is built only when the result code is "00"; otherwise it stays
                    // null, which is why chooseBack checks it first.
                    if (rolesBean.resultCode.equals("00")) {
                        resultValueList = rolesBean.resultValue;
                        initNoLinkOptionsPicker();
                    }
                    break;
                case 3:
                    Log.i("TAG", ">>>" + result);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.getString("resultCode");
                        if (resultCode.equals("00")) {
                            // Result code 6 tells the caller the steps were saved. Any other
                            // result code leaves the screen open with no message.
                            setResult(6);
                            Toast.makeText(ProgressSettingNewActivity2.this, "保存成功", Toast.LENGTH_SHORT).show();
                            OverridePendingTransitionUtils.outAnim(ProgressSettingNewActivity2.this);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    String jsonStr2 = (String) msg.obj;
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<ProjectDetailRybean>() {
                    }.getType();
                    ProjectDetailRybean projectDetailRybean = gson2.fromJson(jsonStr2, type2);
                    if (projectDetailRybean.resultCode.equals("00")) {
                        List<ProjectDetailRybean.ResultValueItem> projectDetailRybeanList = projectDetailRybean.resultValue;
                        // Rows are appended to the static list that the adapter reads, so the list
                        // must be filled before the adapter is created.
                        for (int i = 0; i < projectDetailRybeanList.size(); i++) {
                            ItemAdapter.itemList.add(projectDetailRybeanList.get(i));
                        }

                        // The activity is passed for both arguments.
                        itemAdapter = new ItemAdapter(ProgressSettingNewActivity2.this, ProgressSettingNewActivity2.this);
                        itemAdapter.setIcallRemoveListItem(new ItemAdapter.IcallRemoveListItem() {
                            @Override
                            public void callRemoveListItem(int position, SwipeMenuLayout swipeMenuLayout) {
                                swipeMenuLayout.quickClose();
                                // At least one row is always kept; deleting the last row only
                                // closes its swipe menu and shows a warning.
                                if (ItemAdapter.itemList.size() != 1) {
                                    ItemAdapter.itemList.remove(position);
                                    itemAdapter.notifyDataSetChanged();

                                    totalTv.setText("共" + ItemAdapter.itemList.size() + "步");
                                } else {
                                    totalTv.setText("共" + ItemAdapter.itemList.size() + "步");
                                    Toast.makeText(ProgressSettingNewActivity2.this, "再删就没有了哦！", Toast.LENGTH_SHORT).show();
                                }
                                // Only logs each remaining row's name, or a marker for rows that
                                // have no name yet.
                                for (int i = 0; i < ItemAdapter.itemList.size(); i++) {
                                    ProjectDetailRybean.ResultValueItem progressSettingBean = ItemAdapter.itemList.get(i);
                                    if (!TextUtils.isEmpty(progressSettingBean.stepName)) {
                                        Log.i("TAG", progressSettingBean.stepName);
                                    } else {
                                        Log.i("TAG", "新加的数据");
                                    }
                                }
                            }
                        });
                        itemAdapter.setOnIchooseCallBack(new ItemAdapter.IchooseCallBack() {
                            @Override
                            public void chooseBack(int position) {
                                // Stores the tapped row first, so the picker's select callback
                                // knows which row to update.
                                ProgressSettingNewActivity2.this.position = position;
                                MyOffKeyboard.offKeyboard(ProgressSettingNewActivity2.this);//关闭键盘
                                // The picker exists only once the role list has loaded.
                                if (pvNoLinkOptions != null) pvNoLinkOptions.show();
                            }
                        });
                        recyclerView.setAdapter(itemAdapter);
                        totalTv.setText("共" + ItemAdapter.itemList.size() + "步");

                        // Uses the same truncation as commit, so the displayed sum matches what
                        // commit will check. For example, "33.5", "33.5" and "33" show 99.
                        int totalPercent = 0;
                        for (int i = 0; i < projectDetailRybeanList.size(); i++) {
                            double percentValue = Double.parseDouble(projectDetailRybeanList.get(i).stepPercent);
                            int per = (int) percentValue;
                            totalPercent += per;
                        }

                        percentTv.setText(totalPercent + "");
                        // mItemTouchHelper is created only here, after the adapter is set;
                        // onStartDrag relies on it existing.
                        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(itemAdapter, ProgressSettingNewActivity2.this);
            /*ItemTouchHelper辅助Recycleriew实现Item的拖曳或滑动，
            自带了长按拖曳的功能。构造中的CallBack是ItemTouchHelper类中的一个回调类，
            它是我们在对Item进行拖动或滑动的时候，相应的动画效果的一个说明。*/
                        mItemTouchHelper = new ItemTouchHelper(callback);
                        mItemTouchHelper.attachToRecyclerView(recyclerView);

                    } else {
                        Toast.makeText(ProgressSettingNewActivity2.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // On a failed request the list is hidden entirely.
                case 400:
                    Toast.makeText(ProgressSettingNewActivity2.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    recyclerView.setVisibility(View.GONE);
                    break;

            }
            // Returning false also lets the Handler run its own handleMessage, which this class
            // does not override.
            return false;
        }
    });
}
