/*
 * Drives a project detail screen. It fills a header from intent extras: a title, a customer name,
 * a wave progress animation and a star rating. It fetches the project's steps from the server into
 * a horizontal list and picks a default step by status. The selected step's status, the listType
 * extra and the user's permission strings decide which action buttons and photo grid show, and
 * each selection also loads that step's log. Picked photos are compressed, shown as thumbnails and
 * sent with commit or modify, while approval sends a plain form. Every response comes back through
 * one Handler keyed by message code, and a successful operation or returning sub-screen reloads
 * the steps and marks the caller for refresh.
 */
package com.quasalin.project.activity.project;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.ProjectDetailRyAdapter;
import com.quasalin.project.adapter.ProjectdetailPhotoAdapter;
import com.quasalin.project.adapter.StepLogAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.FirstEvent;
import com.quasalin.project.bean.ProjectDetailRybean;
import com.quasalin.project.bean.ProjectStepLogBean;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.ImageUtils;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.utils.PopupWindowUtils.CommonPopupWindow;
import com.quasalin.project.utils.dialogutils.BaseNiceDialog;
import com.quasalin.project.view.WaveProgressView;
import com.quasalin.project.view.listview.MyGridView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the click listener for the header buttons, action buttons and both popups' buttons, so
 * every tap arrives in onClick keyed by view id; the popup ViewInterface hook getChildView is left
 * empty.
 */
public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    private RecyclerView recyclerView;
    private ProjectDetailRyAdapter projectDetailRyAdapter;
    /**
     * Steps from the server, shared with the RecyclerView adapter; handleListResult only appends,
     * so every reload clears it first, and the item whose isSelected is true is the step whose
     * stepId is current.
     */
    private List<ProjectDetailRybean.ResultValueItem> projectDetailRybeanList;
    private SmartRefreshLayout refreshLayout;
    private ImageView backIv;//返回图标
    private TextView titleView;
    private LinearLayout progressSetting;
    private RelativeLayout progressSettingRl;
    private LinearLayout progressSearch;
    private MyGridView gridView;
    /**
     * Thumbnails shown in the photo grid; entry i pairs with photoFileList entry i because
     * compressWithLs appends both in the same order, the delete callback removes the same index
     * from both, and a successful operation clears both.
     */
    private List<Bitmap> photoSuolueList = new ArrayList<>();
    /**
     * Compressed originals to upload; when it is empty the commit and modify buttons ask for
     * confirmation before sending.
     */
    private List<File> photoFileList = new ArrayList<>();
    private ProjectdetailPhotoAdapter photoAdapter;
    private String userId;
    /**
     * Id of the selected step, sent with every operation and used to fetch the step log; it is set
     * by handleListResult on first load or by the step click callback.
     */
    private String stepId;
    private LinearLayout commit;
    private View lineView;
    private LinearLayout xiugai;
    private LinearLayout zhenggai;
    private LinearLayout shenPi;
    /**
     * Handed to the photo picker as the paths to show as already selected.
     */
    private ArrayList<String> imagePaths = null;
    private String projectId;
    private CommonPopupWindow shenPiPopupWindow;
    private BaseNiceDialog commitDialog;
    /**
     * Progress extra as text; initView parses it with Double.parseDouble, so a missing or
     * non-numeric extra throws there.
     */
    private String currentProgress;
    private int progress;
    /**
     * Progress returned by a successful operation, truncated to int as the animation's end value.
     */
    private int percent;
    private String projectTypeName;//工程名
    private List<ProjectStepLogBean.ResultValueItem> stepBeanList;
    private StepLogAdapter stepLogAdapter;
    private ListView logListView;
    private TextView starTv;
    private ImageView starIv;
    private WaveProgressView waveProgressView;
    private Gson gson;
    private RelativeLayout projectInfo;
    private ImageView wechatIv;
    private TextView nameTv;
    private String customerOpenId;
    /**
     * Compared with "1" throughout: for "1" every action button and the photo grid stay hidden
     * whatever the step status, and the progress-setting row is shown instead; the extra must be
     * non-null because equals is called on it.
     */
    private String listType;
    /**
     * Counts compression callbacks for the current picker batch; reset to 0 before each picker
     * launch and compared with the batch size in compressWithLs.
     */
    private int nowNub;
    private CommonPopupWindow popupWindow;
    /**
     * Records which action opened popupWindow, read when the confirm button is tapped: COMMITINT
     * routes to commit(), XIUGAIINT to modify(), SHENPIINT marks the approval popup.
     */
    private int nowchooseInt;
    private final int COMMITINT = 1;
    private final int XIUGAIINT = 2;
    private final int SHENPIINT = 3;
    private final int ZHENGGAIINT = 9;
    private String bulidingName;
    /**
     * Set when a progress setting, rectification or success screen returns, so leaving by the back
     * key or the back icon sets result code 2 and plays the exit animation.
     */
    private boolean isNeedProjectRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        EventBus.getDefault().register(this);
        // Views must be found before initOnclick attaches listeners to them, and initHtttpData
        // comes last so the list response finds the views and permissionList ready.
        initView();
        initOnclick();
        // Public static handle to the live screen, cleared again in onDestroy.
        projectDetailInstance = this;
        initHtttpData();


    }
    @Override
    public void onBackPressed() {
        // Only when data changed here does the caller get result code 2 and the exit animation;
        // otherwise it is a plain back.
        if (isNeedProjectRefresh) {
            setResult(2);
            OverridePendingTransitionUtils.outAnim(this);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Parses the step-log response (handler code 3). On "00" it replaces stepBeanList's contents
     * in place so an existing adapter sees the new rows, builds the adapter only the first time,
     * and resizes the ListView after either path; any other code leaves the previous log on
     * screen.
     */
    private void handlerLogResult(String result) {
        Type type = new TypeToken<ProjectStepLogBean>() {
        }.getType();
        ProjectStepLogBean stepLogBean = gson.fromJson(result, type);
        if (stepLogBean.resultCode.equals("00")) {
                stepBeanList.clear();
                stepBeanList.addAll(stepLogBean.resultValue);
                if (stepLogAdapter==null){
                    stepLogAdapter = new StepLogAdapter(stepBeanList, ProjectDetailActivity.this);
                    logListView.setAdapter(stepLogAdapter);
                    measureHeight();
                }else {
                    stepLogAdapter.notifyDataSetChanged();
                    Log.i("TEST","adapternotify");
                    measureHeight();
                }

        }
    }
    /**
     * Sizes the log ListView to show every row at once: each row is inflated and measured with a
     * zero measure spec, which is UNSPECIFIED with size 0, and the dividers between rows are
     * added. For 3 rows of 60 px and a 2 px divider the height is 180 + 2 × 2 = 184.
     */
    private void measureHeight() {
        int totalHeight = 0;
        int desiredWidth = 0;
        for (int i = 0; i < stepLogAdapter.getCount(); i++) {
            View listItem = stepLogAdapter.getView(i, null, logListView);
            listItem.measure(desiredWidth, desiredWidth);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = logListView.getLayoutParams();
        params.height = totalHeight+ (logListView.getDividerHeight() * (stepLogAdapter.getCount() - 1));
        logListView.setLayoutParams(params);
    }
    /**
     * Picks the default step by status priority: the first index with status 1, else the first
     * with 2, else the first with 3, else 0. For statuses "3", "", "2", "1" it returns 3; for "",
     * "3", "3" it returns 1. Empty statuses are skipped, but any non-empty status must parse as an
     * int or parseInt throws; the caller only calls it on a non-empty list, so 0 is a valid index.
     */
    public int getSelectorPosition(List<ProjectDetailRybean.ResultValueItem> list) {
        for (int i = 0; i < list.size(); i++) {
            ProjectDetailRybean.ResultValueItem resultValueItem = list.get(i);
            if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                int anInt = Integer.parseInt(resultValueItem.projectStatus);
                if (anInt == 1) {
                    return i; //走了这一步 默认选中
                }
            }
        }
        //不存在审批按钮，走这一步
        for (int i = 0; i < list.size(); i++) {
            ProjectDetailRybean.ResultValueItem resultValueItem = list.get(i);
            if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                int anInt = Integer.parseInt(resultValueItem.projectStatus);
                if (anInt == 2) {
                    return i; //走了这一步 默认选中
                }
            }
        }
        //都木有，走这儿
        for (int i = 0; i < list.size(); i++) {
            ProjectDetailRybean.ResultValueItem resultValueItem = list.get(i);
            if (!TextUtils.isEmpty(resultValueItem.projectStatus)) {
                int anInt = Integer.parseInt(resultValueItem.projectStatus);
                if (anInt == 3) {
                    return i; //走了这一步 默认选中
                }
            }
        }
        return 0;
    }
    private boolean isFirst=true;//区分是不是刷新和第一次加载
    /**
     * Handles the step-list response (handler code 1) by appending to projectDetailRybeanList.
     * When isFirst is set, it clears all selections, selects the default step, applies that step's
     * status to the divider color and buttons, and loads its log. Then it creates the adapter and
     * its click callback once, or notifies the existing adapter.
     */
    private void handleListResult(String result) {
        Type type = new TypeToken<ProjectDetailRybean>() {
        }.getType();
        ProjectDetailRybean projectDetailRybean = gson.fromJson(result, type);
        if (projectDetailRybean.resultCode.equals("00")) {
            // The refresh spinner is finished only on a "00" response.
            if (refreshLayout.isRefreshing()){
                refreshLayout.finishRefresh();
            }
            projectDetailRybeanList.addAll(projectDetailRybean.resultValue);
            // Progress setting and project info stay disabled until at least one step has arrived.
            if (projectDetailRybeanList.size() != 0) {
                progressSetting.setEnabled(true);
                projectInfo.setEnabled(true);

                //先让所有还是默认不选中
                if (isFirst){
                    for (ProjectDetailRybean.ResultValueItem item : projectDetailRybeanList) {
                        item.isSelected = false;
                    }
                    int selectorPosition = getSelectorPosition(projectDetailRybeanList);
                    projectDetailRybeanList.get(selectorPosition).isSelected = true;
                    stepId = projectDetailRybeanList.get(selectorPosition).stepId;
                    String state = projectDetailRybeanList.get(selectorPosition).projectStatus;
                    // An empty status shows the commit button under the same permission rule as
                    // status 2, but with the neutral divider color.
                    if (!TextUtils.isEmpty(state)) {
                        int stateInt = Integer.parseInt(state);
                        // The grid starts visible here and each status branch below may hide it.
                        gridView.setVisibility(View.VISIBLE);
                        switch (stateInt) {
                            case 1://审批
                                lineView.setBackgroundColor(Color.parseColor("#FDA43A"));
                                setGone();
                                // For status 1 the grid is hidden whether or not the approval
                                // button shows.
                                if (!listType.equals("1")){
                                    if(permissionList.contains("工程步骤审批")){
                                        shenPi.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                    }else {
                                        shenPi.setVisibility(View.GONE);
                                        gridView.setVisibility(View.GONE);
                                    }
                                }else {
                                    setVisibility();
                                }
                                break;
                            case 2://提交
                                lineView.setBackgroundColor(Color.parseColor("#FF2442"));
                                setGone();
                                if (!listType.equals("1")){
                                    if(permissionList.contains("工程步骤提交")){
                                        gridView.setVisibility(View.VISIBLE);
                                        commit.setVisibility(View.VISIBLE);
                                    }else {
                                        commit.setVisibility(View.GONE);
                                    }
                                }else {
                                    setVisibility();
                                }
                                break;
                            case 3://整改修改
                                setGone();
                                lineView.setBackgroundColor(Color.parseColor("#00CA90"));
                                if (!listType.equals("1")){
                                    // Both permission checks below write gridView, so the modify
                                    // check decides its final state: without the modify permission
                                    // the grid is hidden even when the rectification button is
                                    // shown.
                                    if(permissionList.contains("工程步骤整改")){
                                        gridView.setVisibility(View.VISIBLE);
                                        zhenggai.setVisibility(View.VISIBLE);
                                    }else {
                                        gridView.setVisibility(View.GONE);
                                        zhenggai.setVisibility(View.GONE);
                                    }
                                    if(permissionList.contains("工程步骤修改")){
                                        gridView.setVisibility(View.VISIBLE);
                                        xiugai.setVisibility(View.VISIBLE);
                                    }else {
                                        gridView.setVisibility(View.GONE);
                                        xiugai.setVisibility(View.GONE);
                                    }
                                }else {
                                    setVisibility();
                                }

                                break;
                        }
                    } else {
                        setGone();
                        if (!listType.equals("1")){
                            if(permissionList.contains("工程步骤提交")){
                                gridView.setVisibility(View.VISIBLE);
                                commit.setVisibility(View.VISIBLE);
                            }else {
                                commit.setVisibility(View.GONE);
                            }
                        }else {
                            setVisibility();
                        }
                        lineView.setBackgroundColor(getResources().getColor(R.color.e1));
                    }
                    // The log is fetched here only on first load; the click callback below fetches
                    // it for later selections.
                    getProjectStepLog();
                }

                // Cleared once a list has been handled; every reload path sets it back to true
                // before fetching.
                isFirst=false;


                // The adapter and its click callback are created once and reused for every later
                // reload.
                if (projectDetailRyAdapter == null) {
                    projectDetailRyAdapter = new ProjectDetailRyAdapter(ProjectDetailActivity.this, projectDetailRybeanList);
                    recyclerView.setAdapter(projectDetailRyAdapter);
                    projectDetailRyAdapter.setIonClick(new ProjectDetailRyAdapter.IonClick() {
                        @Override
                        public void callBack(int position) {
                            ProjectDetailRybean.ResultValueItem resultValueItem = projectDetailRybeanList.get(position);
                            // Tapping the step that is already selected does nothing. Otherwise
                            // the selection moves, stepId changes, the same status rules as on
                            // first load are applied, and the new step's log is fetched.
                            if (!resultValueItem.isSelected) {//未选中
                                for (ProjectDetailRybean.ResultValueItem item : projectDetailRybeanList) {
                                    item.isSelected = false;
                                }
                                Log.i("TAG", "选中了");
                                projectDetailRybeanList.get(position).isSelected = true;
                                stepId = resultValueItem.stepId;
                                projectDetailRyAdapter.notifyDataSetChanged();
                                String state = resultValueItem.projectStatus;
                                if (!TextUtils.isEmpty(state)) {
                                    int stateInt = Integer.parseInt(state);
                                    switch (stateInt) {
                                        case 1://审批
                                            lineView.setBackgroundColor(Color.parseColor("#FDA43A"));
                                            setGone();
                                            if (!listType.equals("1")){
                                                if(permissionList.contains("工程步骤审批")){
                                                    shenPi.setVisibility(View.VISIBLE);
                                                    gridView.setVisibility(View.GONE);
                                                }else {
                                                    shenPi.setVisibility(View.GONE);
                                                    gridView.setVisibility(View.GONE);
                                                }
                                            }else {
                                                setVisibility();
                                            }
                                            break;
                                        case 2://提交
                                            lineView.setBackgroundColor(Color.parseColor("#FF2442"));
                                            setGone();
                                            if (!listType.equals("1")){
                                                if(permissionList.contains("工程步骤提交")){
                                                    gridView.setVisibility(View.VISIBLE);
                                                    commit.setVisibility(View.VISIBLE);
                                                }else {
                                                    commit.setVisibility(View.GONE);
                                                }
                                            }else {
                                                setVisibility();
                                            }
                                            break;
                                        case 3://整改修改
                                            setGone();
                                            lineView.setBackgroundColor(Color.parseColor("#00CA90"));
                                            if (!listType.equals("1")){
                                                if(permissionList.contains("工程步骤整改")){
                                                    gridView.setVisibility(View.VISIBLE);
                                                    zhenggai.setVisibility(View.VISIBLE);
                                                }else{
                                                    gridView.setVisibility(View.GONE);
                                                    zhenggai.setVisibility(View.GONE);
                                                }
                                                if(permissionList.contains("工程步骤修改")){
                                                    gridView.setVisibility(View.VISIBLE);
                                                    xiugai.setVisibility(View.VISIBLE);
                                                }else{
                                                    gridView.setVisibility(View.GONE);
                                                    xiugai.setVisibility(View.GONE);
                                                }
                                            }else {
                                                setVisibility();
                                            }
                                            break;
                                    }
                                } else {
                                    setGone();
                                    if (!listType.equals("1")){
                                        if(permissionList.contains("工程步骤提交")){
                                            gridView.setVisibility(View.VISIBLE);
                                            commit.setVisibility(View.VISIBLE);
                                        }else {
                                            commit.setVisibility(View.GONE);
                                        }
                                    }else {
                                        setVisibility();
                                    }
                                    lineView.setBackgroundColor(getResources().getColor(R.color.e1));
                                }
                                Log.i("TAG", stepId + "stepid");//stepId可以用了
                                getProjectStepLog();
                            }
                        }
                    });
                } else {
                    projectDetailRyAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * Hides the four action buttons but leaves gridView alone, so each status branch decides the
     * grid itself; setVisibility hides the grid as well.
     */
    public void setGone() {
        xiugai.setVisibility(View.GONE);
        zhenggai.setVisibility(View.GONE);
        shenPi.setVisibility(View.GONE);
        commit.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            backIv = findViewById(R.id.activity_project_detail_back);
            titleView = findViewById(R.id.acivity_projectdetail_back);
            waveProgressView = findViewById(R.id.acivity_projectdetail_wave_progress);
            stepBeanList = new ArrayList<>();
            gson = new Gson();
            logListView = findViewById(R.id.acivity_projectdetail_listview);
            starTv = findViewById(R.id.acivity_projectdetail_starTv);
            starIv = findViewById(R.id.acivity_projectdetail_star);
            nameTv = findViewById(R.id.acivity_projectdetail_name);
            wechatIv = findViewById(R.id.acivity_projectdetail_name_wechat);
            projectInfo = findViewById(R.id.acivity_projectdetail_project_information);
            //数据加载前不可点击
            projectInfo.setEnabled(false);

            // These extras come from the screen that opened this one, and projectId feeds every
            // request URL below.
            projectId = intent.getStringExtra("projectInfoId");//工程id
            currentProgress = intent.getStringExtra("currentProgress");//工程当前进度
            projectTypeName = intent.getStringExtra("projectTypeName");
            String score = intent.getStringExtra("score");
            Log.i("TAG0", projectId);

            String customerName = intent.getStringExtra("customerName");
            bulidingName = intent.getStringExtra("bulidingName");
            customerOpenId = intent.getStringExtra("customerOpenId");
            listType = intent.getStringExtra("listType");
            titleView.setText(bulidingName);
            if (!TextUtils.isEmpty(customerName)){
                nameTv.setText(customerName);
            }
            if (!TextUtils.isEmpty(customerOpenId)){
                wechatIv.setImageResource(R.mipmap.wechat_white);
            }else {
                wechatIv.setImageResource(R.mipmap.wechat_no);
            }

            //任何时候都显示
            progress = (int) Double.parseDouble(currentProgress);
            ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(waveProgressView, "progress", 0f, progress);
            progressAnimator.setDuration(1500);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();//启动动画
            Log.i("score", score + "<<<<<");
            // A score of "4.5" gives 4 stars and the star4 image; values outside 1 to 5 still set
            // the text but keep the layout's default image.
            if (!TextUtils.isEmpty(score)) {
                int starCount = (int) Double.parseDouble(score);
                starTv.setText(starCount + "星");
                switch (starCount) {
                    case 1:
                        starIv.setImageResource(R.mipmap.star1);
                        break;
                    case 2:
                        starIv.setImageResource(R.mipmap.star2);
                        break;
                    case 3:
                        starIv.setImageResource(R.mipmap.star3);
                        break;
                    case 4:
                        starIv.setImageResource(R.mipmap.star4);
                        break;
                    case 5:
                        starIv.setImageResource(R.mipmap.star5);
                        break;
                }
            } else {
                starIv.setVisibility(View.GONE);
            }


            refreshLayout = findViewById(R.id.activity_projectdetial);
            progressSearch = findViewById(R.id.acivity_projectdetail_progress_wechat);
            progressSetting = findViewById(R.id.acivity_projectdetail_progress_set);
            //首先让其不可点击，如果有最新的状态，再可以点击
            progressSetting.setEnabled(false);
            progressSettingRl = findViewById(R.id.acivity_projectdetail_progress_set_rl);
            recyclerView = findViewById(R.id.acivity_projectdetail_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            projectDetailRybeanList = new ArrayList<>();
            lineView = findViewById(R.id.acivity_projectdetail_line);
            gridView = findViewById(R.id.acivity_projectdetail_photo_grideview);
            photoAdapter = new ProjectdetailPhotoAdapter(photoSuolueList, this);
            gridView.setAdapter(photoAdapter);
            commit = findViewById(R.id.acivity_projectdetail_commit);
            xiugai = findViewById(R.id.acivity_projectdetail_modify);
            zhenggai = findViewById(R.id.acivity_projectdetail_rectification);
            shenPi = findViewById(R.id.acivity_projectdetail_wait_commit);
            // Login user id from preferences, sent as createUserId with every operation.
            userId = MySharedPreferences.myLoginDataGet(this).get("userid");
            // initDialog reads permissions itself, because permissionList is only assigned on the
            // next line.
            initDialog();

            // Filled before initHtttpData runs, because handleListResult reads it for every status
            // branch.
            permissionList = MyUtil.getInclude(this);
            if (listType.equals("1")) {
                progressSettingRl.setVisibility(View.VISIBLE);
                setVisibility();
            }else {
                progressSettingRl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every action button and the photo grid; used for listType "1" so that list type never
     * offers operations.
     */
    public void setVisibility() {
        commit.setVisibility(View.GONE);
        xiugai.setVisibility(View.GONE);
        shenPi.setVisibility(View.GONE);
        zhenggai.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void initOnclick() {
        backIv.setOnClickListener(this);//返回键
        progressSetting.setOnClickListener(this);
        commit.setOnClickListener(this);
        progressSearch.setOnClickListener(this);
        shenPi.setOnClickListener(this);
        xiugai.setOnClickListener(this);
        zhenggai.setOnClickListener(this);
        projectInfo.setOnClickListener(this);
        // Pull-to-refresh resets isFirst and empties the list so the default selection is
        // recomputed from fresh data.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isFirst=true;
                projectDetailRybeanList.clear();
                getProdetailList();

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        photoAdapter.setOnIcallImgChoose(new ProjectdetailPhotoAdapter.IcallImgChoose() {//图片点击回调
            @Override
            public void chooseImg() {
                // The callback count restarts for each batch, because compressWithLs compares it
                // with the size of the batch just picked.
                nowNub = 0;
                PhotoPickerIntent intent = new PhotoPickerIntent(ProjectDetailActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                // With 3 thumbnails already in the grid, the picker allows at most 6 more.
                intent.setMaxTotal(9 - photoSuolueList.size()); // 最多选择照片数量
                intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                // Request code 1 is handled in onActivityResult, which passes the chosen paths to
                // compressWithLs.
                startActivityForResult(intent, 1);
            }
        });
        photoAdapter.myDeleteImage(new ProjectdetailPhotoAdapter.DeleteImageInter() {
            @Override
            public void mydelete(View view, int position) {
                // Removes the same index from both lists so each thumbnail stays paired with its
                // upload file.
                photoSuolueList.remove(position);
                photoFileList.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initHtttpData() {
        // Full reload entry that forces default selection on the next list response; callers that
        // already hold data clear projectDetailRybeanList first, because results are appended.
        isFirst=true;
        getProdetailList();
    }

    @Subscribe
    public void resetTitle(FirstEvent title) {
        if (title.getMsg() != null && !title.getMsg().equals("")) {
            titleView.setText(title.getMsg());
            //名字可能传入为空字符串
            if (!TextUtils.isEmpty(title.getName())){
                nameTv.setText(title.getName());
            }
            //刷新步骤列表
            projectDetailRybeanList.clear();
            initHtttpData();
        }
    }

    public static Activity projectDetailInstance;
    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, and clearing the static handle
        // drops the reference to this screen.
        super.onDestroy();
        projectDetailInstance=null;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Builds both bottom popups once. They inflate different layouts but share the ids for
     * confirm, reject and cancel, so onClick tells them apart by which one is showing. Dismissing
     * either restores full window alpha after it was dimmed to 0.5 when shown.
     */
    private void initDialog() {
        //弹出提交框
        View itemView = View.inflate(this, R.layout.layout_commit, null);
        popupWindow = new CommonPopupWindow.Builder(this).
                setView(itemView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_bottom_top)
                .setViewOnclickListener(this).setOutsideTouchable(true).create();
        itemView.findViewById(R.id.layout_commit_sure).setOnClickListener(this);
        itemView.findViewById(R.id.layout_commit_no).setOnClickListener(this);
        itemView.findViewById(R.id.layout_commit_cancle).setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(ProjectDetailActivity.this, 1.0f);
            }
        });


        //弹出审批框
        View shenPiItemView = View.inflate(this, R.layout.layout_shenpi, null);
        shenPiPopupWindow = new CommonPopupWindow.Builder(this).
                setView(shenPiItemView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_bottom_top)
                .setViewOnclickListener(this).setOutsideTouchable(true).create();
        shenPiItemView.findViewById(R.id.layout_commit_sure).setOnClickListener(this);
        TextView tvZhenggai = shenPiItemView.findViewById(R.id.layout_commit_no);
        tvZhenggai.setOnClickListener(this);
        // The approval popup offers its reject button only to users holding the rectification
        // permission.
        if (MyUtil.getInclude(this).contains("工程步骤整改")){
            tvZhenggai.setVisibility(View.VISIBLE);
        }else {
            tvZhenggai.setVisibility(View.GONE);
        }
        shenPiItemView.findViewById(R.id.layout_commit_cancle).setOnClickListener(this);
        shenPiPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(ProjectDetailActivity.this, 1.0f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_project_detail_back:
                // Mirrors onBackPressed: result code 2 and the exit animation only when data
                // changed here.
                if (isNeedProjectRefresh) {
                    setResult(2);
                    OverridePendingTransitionUtils.outAnim(this);
                    finish();
                } else {
                    finish();
                }

                break;
            case R.id.acivity_projectdetail_progress_set:
            {
                Intent progressSettingIntent = new Intent(this, ProgressSettingNewActivity.class);
                // The whole step list travels as a Serializable extra; request code 6 is reloaded
                // in onActivityResult only when the setting screen answers with 6 and returns
                // data.
                progressSettingIntent.putExtra("projectDetailRybeanList", (Serializable) projectDetailRybeanList);
                progressSettingIntent.putExtra("projectId", projectId);
                progressSettingIntent.putExtra("stepId", stepId);
                progressSettingIntent.putExtra("projectType", projectTypeName);
                startActivityForResult(progressSettingIntent, 6);
                OverridePendingTransitionUtils.entryAnim(this);
            }
            break;
            case R.id.acivity_projectdetail_progress_wechat:
                // 查看进度跳转之前，要发送一个形参给ProgressActivity
            {
                // Only the project id is needed to view progress.
                Intent progressIntent = new Intent(this, ProgressActivity.class);
                progressIntent.putExtra("projectId", projectId);
                startActivity(progressIntent);
                OverridePendingTransitionUtils.entryAnim(this);
            }
            break;
            case R.id.acivity_projectdetail_project_information:
                //项目信息跳转之前要发送项目id等形参给ProjectInfoActivity
            {
                Intent projectInfoIntent = new Intent(this, ProjectInfoActivity.class);
                projectInfoIntent.putExtra("projectId",projectId);
                projectInfoIntent.putExtra("listType",listType);
                projectInfoIntent.putExtra("customerOpenId",customerOpenId);
                startActivity(projectInfoIntent);
                OverridePendingTransitionUtils.entryAnim(this);
            }
                break;
            case R.id.acivity_projectdetail_commit:
            {
                // With no compressed photos, the user confirms in popupWindow first and the
                // confirm tap calls commit(); with photos the request goes out at once.
                if (photoFileList.size()==0){
                    nowchooseInt=COMMITINT;
                    popupWindow.showAtLocation(commit, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(this, 0.5f);
                }else {
                    commit();
                }

            }
            break;
            case R.id.acivity_projectdetail_modify:
            {
                // Same rule as commit: confirmation only when no photo is attached, otherwise
                // modify() runs directly.
                if (photoFileList.size()==0){
                    nowchooseInt=XIUGAIINT;
                    popupWindow.showAtLocation(commit, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(this, 0.5f);
                }else {
                    modify();
                }

            }
            break;
            case R.id.acivity_projectdetail_wait_commit:
                //审批
            {
                // Approval always asks for confirmation, and the request itself is sent from the
                // confirm branch.
                nowchooseInt=SHENPIINT;
                shenPiPopupWindow.showAtLocation(commit, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(this, 0.5f);
            }
            break;
            case R.id.acivity_projectdetail_rectification:
                Intent zhenggaiIntent = new Intent(this, ZhenggaiActivity.class);
                zhenggaiIntent.putExtra("stepId", stepId);
                zhenggaiIntent.putExtra("projectId", projectId);
                // Request code 7 reloads the steps when the rectification screen answers with 7.
                startActivityForResult(zhenggaiIntent, 7);
                OverridePendingTransitionUtils.entryAnim(this);
                break;

            // Shared by both popups, so it dismisses whichever one is showing.
            case R.id.layout_commit_cancle:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (shenPiPopupWindow.isShowing()) {
                    shenPiPopupWindow.dismiss();
                }

                break;
            // When the approval popup is open, the approval is sent right here, so the SHENPIINT
            // case below has nothing left to do; for the commit popup, nowchooseInt picks commit()
            // or modify().
            case R.id.layout_commit_sure:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (shenPiPopupWindow.isShowing()) {
                    shenPiPopupWindow.dismiss();
                    shenPi();
                }
                switch (nowchooseInt){
                    case COMMITINT :
                        commit();
                        break;
                    case XIUGAIINT :
                        modify();
                        break;
                    case SHENPIINT :


                        break;
                    case ZHENGGAIINT:


                        break;
                }
                break;

            // Only the approval popup's reject opens the rectification screen with request code 7;
            // in the commit popup it just closes.
            case R.id.layout_commit_no:
                if (nowchooseInt==SHENPIINT){
                    Intent zhenggaiIntent1 = new Intent(this, ZhenggaiActivity.class);
                    zhenggaiIntent1.putExtra("stepId", stepId);
                    zhenggaiIntent1.putExtra("projectId", projectId);
                    startActivityForResult(zhenggaiIntent1, 7);
                    OverridePendingTransitionUtils.entryAnim(this);
                }

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (shenPiPopupWindow.isShowing()) {
                    shenPiPopupWindow.dismiss();
                }

                break;
        }
    }

    private List<String> permissionList;

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Dims the whole window: 0.5 while a popup is shown and 1.0 when it is dismissed.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    //审批  请求值 步骤id 创建人userid 操作标题
    private void shenPi() {
        // Posts the approval for the selected step to the step-operation endpoint as a form
        // without files; like every operation, its response arrives as handler code 2, which opens
        // the success screen on "00".
        String url = HttpUrl.port + "/project/opreateStep/" + projectId;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("stepId", stepId);
        formEncodingBuilder.add("createUserId", userId+"");
        formEncodingBuilder.add("opreateTitle","审核通过");
        new MyHttpRequest().projectDetailChangeNoImg(url, formEncodingBuilder, null, null,getSupportFragmentManager(), this, handler, 2);
    }

    //可能要传入图片或者不传入图片
    private void modify() {
        String url = HttpUrl.port + "/project/opreateStep/" + projectId;
        if (photoSuolueList.size() > 0) {//传入图片
            Map<String, String> formParams = new HashMap<String, String>();
            formParams.put("stepId", stepId);
            formParams.put("createUserId", userId+"");
            formParams.put("opreateTitle","修改");
            List<File> suolueFileList = new ArrayList<File>();
            if (photoSuolueList.size() > 0) {
                for (int i = 0; i < photoSuolueList.size(); i++) {
                    Bitmap bitmap = photoSuolueList.get(i);
                    String path = Environment.getExternalStorageDirectory() + "/Luban" + "/image/";
                    File file = null;
                    try {
                        file = saveFile(bitmap, path, System.currentTimeMillis() + "_" + i + ".jpg");
                        suolueFileList.add(file);
                        Log.i("TAG", file.getAbsolutePath() + "<<<<<<<<<<");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            new MyHttpRequest().projectDetailChangeRequest(url, formParams, photoFileList, suolueFileList,getSupportFragmentManager(), this, handler, 2);
        } else {//不传入图片
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("stepId", stepId);
            formEncodingBuilder.add("createUserId", userId+"");
            formEncodingBuilder.add("opreateTitle","修改");
            new MyHttpRequest().projectDetailChangeNoImg(url, formEncodingBuilder, null, null, getSupportFragmentManager(), this, handler, 2);
        }
    }

    //屏幕中横向排列的工程步骤
    public void getProdetailList() {
        // Fetches the steps of projectId; the response arrives as handler code 1 and goes to
        // handleListResult.
        String url = HttpUrl.port + "/project/projectStep/" + projectId;
        Log.i("TAG", "projectId" + projectId);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> imagePath = data.getStringArrayListExtra("select_result");
                    compressWithLs(imagePath);
                    break;
            }
        }
        if (data != null && requestCode == 6 && resultCode == 6) {//进度设置后的回调
            isNeedProjectRefresh = true;
            isFirst=true;
            projectDetailRybeanList.clear();
            getProdetailList();
        }  if (data != null && requestCode == 10 && resultCode == 10) {//提交数据后的回调
            isNeedProjectRefresh = true;
            isFirst=true;
            projectDetailRybeanList.clear();
            getProdetailList();
        }
        if (requestCode == 7 && resultCode == 7) {//整改的回调
            isNeedProjectRefresh = true;
            isFirst=true;
            projectDetailRybeanList.clear();
            getProdetailList();
        }
    }

    /**
     * Saves each thumbnail as a JPEG and then branches on how many were saved rather than how many
     * exist. Files go out as multipart with the originals; when no thumbnail was saved, a plain
     * form with the same fields is sent instead.
     */
    public void commit() {
        String url = HttpUrl.port + "/project/opreateStep/" + projectId;
        List<File> suolueFileList = new ArrayList<File>();
        if (photoSuolueList.size() > 0) {
            for (int i = 0; i < photoSuolueList.size(); i++) {
                Bitmap bitmap = photoSuolueList.get(i);
                String path = Environment.getExternalStorageDirectory() + "/Luban" + "/image/";
                File file = null;
                try {
                    file = saveFile(bitmap, path, System.currentTimeMillis() + "_" + i + ".jpg");
                    suolueFileList.add(file);
                    Log.i("TAG", file.getAbsolutePath() + "<<<<<<<<<<");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (suolueFileList.size() > 0) {
            Map<String, String> formParams = new HashMap<String, String>();
            formParams.put("stepId", stepId);
            formParams.put("createUserId", userId+"");
            formParams.put("opreateTitle","提交");
            new MyHttpRequest().projectDetailChangeRequest(url, formParams, photoFileList, suolueFileList, getSupportFragmentManager(),this, handler, 2);
        } else {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("stepId", stepId);
            formEncodingBuilder.add("createUserId", userId+"");
            formEncodingBuilder.add("opreateTitle","提交");
            new MyHttpRequest().projectDetailChangeNoImg(url, formEncodingBuilder, photoFileList, suolueFileList,getSupportFragmentManager(), this, handler, 2);
        }

    }

    /**
     * One callback for every request, bound to the thread that creates the activity, which for an
     * activity is the main thread. It dispatches on what: 1 for the step list, 2 for any step
     * operation, 3 for the step log, 400 for a failed request.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result;
            switch (msg.what) {
                case 1:
                    result = (String) msg.obj;
                    Log.i("TAG", result);
                    handleListResult(result);
                    break;
                case 2:
                    result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On "00" the success screen opens with request code 10, and its return
                        // reloads the steps.
                        String resultCode = jsonObject.getString("resultCode");
                        if (resultCode.equals("00")) {
                            //提交成功界面
                            Intent intent = new Intent(ProjectDetailActivity.this, SuccessActivity.class);
                            startActivityForResult(intent,10);
                            OverridePendingTransitionUtils.entryAnim(ProjectDetailActivity.this);//左右进入
                            //如果进度更新
                            String progress = jsonObject.getString("resultMsg");
                            if (!progress.equals("操作成功")) {
                                percent = (int) Double.parseDouble(progress);
                                ObjectAnimator progressAnimator1 = ObjectAnimator.ofFloat(waveProgressView, "progress", Float.parseFloat(progress),percent);
                                progressAnimator1.setDuration(1500);
                                progressAnimator1.setInterpolator(new LinearInterpolator());
                                progressAnimator1.start();//启动动画
                            }
                            // Uploaded photos are dropped so the next operation starts with an
                            // empty grid.
                            if (photoSuolueList.size() > 0) {
                                photoSuolueList.clear();
                                photoFileList.clear();
                                photoAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged and leaves the screen unchanged.
                        e.printStackTrace();
                    }
                    Log.i("TAG", result);
                    break;
                case 3:
                    result = (String) msg.obj;
                    Logger.t("888").d("网络请求"+result);
                    handlerLogResult(result);
                    break;
                case 400:
                    // Code 400 only shows a toast, so a refresh that fails keeps its spinner
                    // running.
                    Toast.makeText(ProjectDetailActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Files compressed in the current batch, held until the batch completes so the thumbnails are
     * decoded in one pass; cleared afterwards.
     */
    private List<File> listphotoFile = new ArrayList<>();

    /**
     * Luban leaves files under 100 KB uncompressed. onSuccess runs once per file. Thumbnails of
     * about 100x100 are decoded only after nowNub reaches the size of this batch, so the grid is
     * updated once per batch. onError adds nothing but counts its photo as done.
     */
    private void compressWithLs(final List<String> photos) {
        Luban.with(this)
                .load(photos)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        nowNub++;
                        if (file != null) {
                            photoFileList.add(file);
                            listphotoFile.add(file);
                        }
                        // When 3 photos are picked, the third callback, success or error, makes
                        // nowNub 3 and decodes thumbnails for the 3 or fewer files collected.
                        if (nowNub==photos.size()){
                            for (int i = 0; i < listphotoFile.size(); i++) {
                                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(listphotoFile.get(i).getAbsolutePath(), 100, 100);
                                Log.i("TAG",bitmap.getRowBytes() * bitmap.getHeight()+"<<<<<");
                                photoSuolueList.add(bitmap);
                            }
                            listphotoFile.clear();
                            photoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onSuccess(null);
                    }
                }).launch();
    }

    private String getPath() {
        // mkdirs creates the whole chain when missing and returns false when it already exists,
        // and the path is returned either way.
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }

        return path;
    }

    /**
     * Writes bm as a JPEG at quality 100 into path/fileName and returns that File. mkdir creates
     * only the last directory level, so the parent must already exist; commit and modify use the
     * directory compressWithLs prepared through getPath.
     */
    public static File saveFile(Bitmap bm, String path, String fileName) throws IOException {
        File dirFile = new File(path);// 目录转化成文件夹
        if (!dirFile.exists()) {// 如果文件夹不存在
            dirFile.mkdir();// 创建文件夹
        }
        File myCaptureFile = new File(path, fileName);// 将要保存图片的路径
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Quality 100 keeps the 100-pixel thumbnail at full JPEG quality.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 压缩图片
        bos.flush();
        bos.close();//关闭流
        return myCaptureFile;
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }
    public void getProjectStepLog() {
        // Fetches the log of the selected stepId; the response goes to handler code 3 and then to
        // handlerLogResult.
        String url=HttpUrl.port+"/project/projectStepLog/list/"+stepId;
        new MyHttpRequest().myHttpGet(url,getSupportFragmentManager(),false,this,handler,3);
        Logger.t("888").d("网络请求");
    }
}
