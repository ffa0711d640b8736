/*
 * Shows a paged, filterable list of projects split into three tabs, and keeps the tab counts, the
 * filter drop-downs and the list in step with server replies. Every request is a GET whose URL is
 * built from login data (user, customer, role), the tab in listType, the type, shop, leader and
 * progress filters, the search text and pageNub. Replies reach one Handler, which routes them by
 * message code to the shop, leader, list or project-type parser, with code 400 for failures.
 * onCreateView sets the order: initView reads login data and picks the starting tab, initChoosePoP
 * builds the pop-ups and fetches shops and leaders, initOnclick wires listeners to those pop-ups,
 * initData tries a cached first page, and httpListAva loads project types. Tab, filter, search,
 * refresh and result callbacks reset pageNub to 1 and reload, so page 1 replaces projectList while
 * load-more pages append to it.
 */
package com.quasalin.project.fragment.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.activity.mine.AvaData;
import com.quasalin.project.activity.mine.SelectSystemActivity;
import com.quasalin.project.activity.project.AddNewProjectActivity;
import com.quasalin.project.activity.project.ProjectDetailActivity;
import com.quasalin.project.adapter.ProjectChooseAdapter;
import com.quasalin.project.adapter.ProjectChooseLeaderAdapter;
import com.quasalin.project.adapter.ProjectChooseShopAdapter;
import com.quasalin.project.adapter.ProjectListAdapter;
import com.quasalin.project.base.BaseFragment;
import com.quasalin.project.bean.ProjectBean;
import com.quasalin.project.bean.ProjectChooseShopBean;
import com.quasalin.project.bean.ProjectChooseTeamLeaderBean;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MD5;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.utils.PopupWindowUtils.CommonPopupWindow;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for tabs, filter rows and the add dialog's buttons, as the
 * checked-change listener for the four filter boxes, and as the view callback handed to every
 * CommonPopupWindow builder.
 */
public class ProjectFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CommonPopupWindow.ViewInterface {

    /**
     * Set in initView from getActivity(); every request, pop-up and toast uses it, so it must be
     * assigned before initChoosePoP or any request runs.
     */
    private MainActivity context;
    private ImageView addIv;
    /**
     * Drop-down listing project types; built once in initChoosePoP and shown under linearLayout
     * when the type box is checked.
     */
    private PopupWindow choosePopWindow;
    /**
     * Full-screen choice dialog shown on the first ever tap of the add button; its two buttons
     * lead to AddNewProjectActivity or SelectSystemActivity.
     */
    private CommonPopupWindow addPopwindow;
    /**
     * 待派工
     */
    private TextView waitTv;
    /**
     * 进行中
     */
    private TextView ingTv;
    /**
     * 已完成
     */
    private TextView finishTv;
    /**
     * Checking the type, shop or leader box opens its drop-down, while checking or unchecking the
     * progress box reloads the list with a new progressOrder.
     */
    private CheckBox projectType;
    private CheckBox projectShop;
    private CheckBox projectManange;
    private CheckBox projectProgress;
    /**
     * Rows wrapping the filter boxes; a tap on a row only flips its box, and the box's listener
     * then does the work in onCheckedChanged.
     */
    private RelativeLayout projectTypeRl;
    private RelativeLayout projectShopRl;
    private RelativeLayout projectManangeRl;
    private RelativeLayout projectProgressRl;
    private EditText searchEt;
    /**
     * Read from the login data in initView and put into every request URL, including the shop,
     * leader and type requests.
     */
    private String customerId;
    private String userId;
    private String roleName;
    /**
     * Anchor under which each filter drop-down opens, offset one pixel down.
     */
    private LinearLayout linearLayout;
    /**
     * Overlay made visible while a filter drop-down is open and hidden again by each drop-down's
     * dismiss listener.
     */
    private RelativeLayout tuCenView;
    private Gson gson;
    /**
     * Backing list of the project adapter; it is cleared and refilled in place and the adapter is
     * created once over it, so each change shows after notifyDataSetChanged.
     */
    private List<ProjectBean.ResultValue.RowsItem> projectList;
    private ListView listView;
    private RelativeLayout noProjectRl;
    private ListView chooseListView;
    private SmartRefreshLayout refreshLayout;
    private ProjectChooseAdapter projectChooseAdapter;
    /**
     * Selected type name: "全部" sends an empty projectTypeId, any other value makes the request
     * look up projectTypeId at myPosition in projectChooseBeanlistAll; the empty start value with
     * myPosition -1 also sends an empty id.
     */
    private String projectTypeStr = "";
    /**
     * Selected shop id, empty for no shop filter; for ROLE_PMDIRECTOR, ROLE_SHOPMANAGER and
     * ROLE_CFSSME the list requests send the shop id from the login data instead.
     */
    private String customerShopId = "";
    /**
     * Value sent as progressOrder: "1" while the progress box is checked, "0" after the "全部"
     * reset, and "2" when the box is unchecked otherwise.
     */
    private String progressOrder = "0";
    /**
     * sysUserId of the chosen team leader, empty for no leader filter; the leader reply uses it to
     * re-mark the chosen row.
     */
    private String constructLeader = "";
    /**
     * Rows of the leader drop-down, replaced on every successful leader reply; each row's
     * isSelector flag carries the single mark.
     */
    private List<ProjectChooseTeamLeaderBean.ResultValueItem> teamLeadList;
    private ListView chooseTeamListView;
    /**
     * Created on the first successful shop reply; until then it is null and checking the shop box
     * opens nothing.
     */
    private CommonPopupWindow chooseShopPopWindow;
    private List<ProjectChooseShopBean.ResultValueItem> shopList;
    private ListView chooseShopListView;
    /**
     * Created on the first successful leader reply; null before that, like the shop drop-down.
     */
    private CommonPopupWindow chooseTeamPopWindow;
    private ProjectChooseLeaderAdapter leaderAdapter;
    private ProjectChooseShopAdapter shopadapter;

    private ProjectListAdapter projectListAdapter;
    /**
     * Tab sent as listType: "1" for waitTv, "2" for ingTv and "3" for finishTv; it starts at "2"
     * to match lastTView starting at ingTv.
     */
    private String listType = "2";

    /**
     * One-based page sent as pageNub; reset to 1 for each new query, raised by load-more and
     * lowered again when a load-more request fails.
     */
    private int pageNub = 1;
    /**
     * Passed as the save flag of each list request; most reloads clear it, while the in-progress
     * tab, the cache-miss start and the follow-up request after a cached first page set it.
     */
    private boolean isNeedSave = true;
    private List<String> permissonList;
    private Map<String, String> map;
    /**
     * Currently selected tab; changeTitleBg repaints and reloads only when the tapped tab differs
     * from it.
     */
    TextView lastTView;
    /**
     * Index into projectChooseBeanlistAll of the last tapped type row, counting the inserted "全部"
     * row as 0; stays -1 until a row is tapped.
     */
    private int myPosition = -1;
    /**
     * Set in initView when none of the three tabs may be shown; each list reply then empties the
     * list and shows the empty view.
     */
    private boolean isGone = false;
    /**
     * Options of the type drop-down; handleAvaResult puts a synthetic "全部" entry at index 0, and
     * choosing a shop, a leader or the progress order clears that entry's mark.
     */
    private List<AvaData.ProjectChooseBean> projectChooseBeanlistAll = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project, null);
        // Registered here and unregistered in onDestroyView, so resetTitle gets RefreshEvent posts
        // while this view exists.
        EventBus.getDefault().register(this);
        // The order matters: initChoosePoP needs userId and customerId from initView, initOnclick
        // attaches a dismiss listener to choosePopWindow built in initChoosePoP, and initData
        // needs searchEt, roleName and map from initView.
        initView(view);
        initChoosePoP();
        initOnclick();
        initData();
        httpListAva();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Built with the looper-less constructor, so it runs on the thread that creates the fragment;
     * each message holds the reply text in obj, and what matches the last argument of the
     * myHttpGet call that asked for it: 1 shops, 2 leaders, 3 list, 4 project types.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    //店铺
                    Log.i("result", result);
                    handleShopResult(result);
                    break;
                case 2:
                    //组长
                    handleTeamLeaderResult(result);
                    Log.i("TAG", ",><><><><>" + result);
                    break;
                case 3:
                    handleListResult(result);
                    Log.i("TAG", ",><><><><>" + result);
                    break;
                case 4:
                    handleAvaResult(result);
                    break;
                // A failed request still ends a running pull-to-refresh or load-more, so the spinner
                // does not stay up; a failed load-more also takes back its page number.
                case 400:
                    Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadmore();
                        pageNub--;
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the add-project screen; when it returns result code 1 the list reloads
        // from page 1 without the save flag.
        if (requestCode == 1 && resultCode == 1) {
            isNeedSave = false;
            pageNub = 1;
            getList();
        }
        // Request code 2 is the detail screen opened from a list row; result code 2 reloads page 1
        // the same way.
        if (requestCode == 2 && resultCode == 2) {
            isNeedSave = false;
            pageNub = 1;
            getList();
        }
    }

    @Subscribe
    public void resetTitle(RefreshEvent title) {
        // On a "刷新" event the list reloads from page 1, and shops and leaders are fetched again so
        // the drop-downs and their marks follow the change.
        if (title.getRefresh().equals("刷新") && title.getRefresh() != null) {
            isNeedSave = false;
            pageNub = 1;
            getList();
            //重新获取店铺的数据
            String shopChooseUrl = HttpUrl.port + "/customerShop/list" + "?userId=" + userId + "&customerId=" + customerId;
            new MyHttpRequest().myHttpGet(shopChooseUrl, null, false, context, handler, 1);
            //重新获取组长的数据
            String teamLeaderUrl = HttpUrl.port + "/user/constructLeader/list" + "?userId=" + userId + "&customerId=" + customerId;
            new MyHttpRequest().myHttpGet(teamLeaderUrl, null, false, context, handler, 2);
        }
    }

    /**
     * True until the first successful list reply; when that reply came from the cache in initData,
     * handleListResult sends one more getList with isNeedSave set, while a cache miss clears this
     * flag in advance so no second request goes out.
     */
    private boolean isFirst = true;

    /**
     * 处理列表的反馈
     */
    private void handleListResult(String result) {
        Logger.t("666").d("result" + result);
        Type type = new TypeToken<ProjectBean>() {
        }.getType();
        // Only code "00" updates anything; other codes leave the list, counts and spinners as they
        // are, and only the isGone block at the end still runs.
        ProjectBean projectBean = gson.fromJson(result, type);
        if (projectBean.resultCode.equals("00")) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            String completeStr = projectBean.extras.completed;
            String onGoingStr = projectBean.extras.ongoing;
            String fordispatch = projectBean.extras.fordispatching;
            // The three tab counts are rewritten together, and only when the completed count is
            // present in the reply's extras.
            if (!TextUtils.isEmpty(completeStr)) {
                waitTv.setText("待派工(" + fordispatch + ")");
                ingTv.setText("进行中(" + onGoingStr + ")");
                finishTv.setText("已完成(" + completeStr + ")");
            }
            // Page 1 replaces the list; higher pages append, so a load-more reply adds its rows
            // after the ones already shown.
            if (pageNub == 1) {
                projectList.clear();
            }
            projectList.addAll(projectBean.resultValue.rows);

            // The empty view follows this reply's rows alone, so it shows whenever the page just
            // fetched comes back empty.
            if (projectBean.resultValue.rows != null && projectBean.resultValue.rows.size() != 0) {
                noProjectRl.setVisibility(View.GONE);
            } else {
                noProjectRl.setVisibility(View.VISIBLE);
            }
            // The adapter and its row click listener are set up on the first successful reply;
            // later replies only notify it.
            if (projectListAdapter == null) {
                projectListAdapter = new ProjectListAdapter(projectList, context);
                listView.setAdapter(projectListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes projectList directly; the listed fields and the
                        // current tab go to the detail screen, and request code 2 lets
                        // onActivityResult reload when it returns.
                        ProjectBean.ResultValue.RowsItem rowsItem = projectList.get(position);
                        Intent intent = new Intent(context, ProjectDetailActivity.class);
                        intent.putExtra("currentProgress", rowsItem.currentProgress);
                        intent.putExtra("projectInfoId", rowsItem.projectInfoId);
                        intent.putExtra("score", rowsItem.score);
                        intent.putExtra("customerName", rowsItem.customerName);
                        intent.putExtra("projectTypeName", rowsItem.projectTypeName);
                        intent.putExtra("bulidingName", rowsItem.bulidingName);
                        intent.putExtra("customerOpenId", rowsItem.customerOpenId);
                        intent.putExtra("listType", listType);
                        startActivityForResult(intent, 2);
                        OverridePendingTransitionUtils.entryAnim(context);
                    }
                });
            } else {
                projectListAdapter.notifyDataSetChanged();
            }

            // Load-more stays on while fewer rows are held than the server total: with a total of
            // 25, holding 20 keeps it on and holding 25 turns it off.
            if (projectList.size() == projectBean.resultValue.total) {
                refreshLayout.setEnableLoadmore(false);
            } else {
                refreshLayout.setEnableLoadmore(true);
            }
             // A running load-more is ended only after the new rows and the load-more switch are
             // in place.
             if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                   }
                listView.setVisibility(View.VISIBLE);


            if (isFirst) {
                isNeedSave = true;
                getList();
                isFirst = false;
            }
        }
        // With no tab allowed, any reply, successful or not, leaves the list empty and the empty
        // view showing.
        if (isGone) {
            projectList.clear();
            if (projectListAdapter != null) {
                projectListAdapter.notifyDataSetChanged();
            }
            noProjectRl.setVisibility(View.VISIBLE);
        }
    }

    //处理组长的反馈
    private void handleTeamLeaderResult(String result) {
        Type type = new TypeToken<ProjectChooseTeamLeaderBean>() {
        }.getType();
        ProjectChooseTeamLeaderBean projectChooseTeamLeaderBean = gson.fromJson(result, type);
        if (projectChooseTeamLeaderBean.resultCode.equals("00")) {
            // The pop-up and its list view are built on the first successful reply and reused
            // afterwards, so chooseTeamListView exists before the adapter is attached.
            if (chooseTeamPopWindow == null) {
                View itemView = View.inflate(context, R.layout.project_poopview, null);
                chooseTeamPopWindow = new CommonPopupWindow.Builder(context)
                        .setView(itemView)
                        .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.style.AnimDown)
                        .setViewOnclickListener(this)
                        .setOutsideTouchable(true)
                        .create();
                chooseTeamListView = itemView.findViewById(R.id.item_project_popview);
            }
            // The list is replaced, not merged; a null resultValue leaves it empty.
            teamLeadList.clear();
            if (projectChooseTeamLeaderBean.resultValue != null) {
                teamLeadList.addAll(projectChooseTeamLeaderBean.resultValue);
            }
            if (leaderAdapter == null) {
                leaderAdapter = new ProjectChooseLeaderAdapter(context, teamLeadList);
                chooseTeamListView.setAdapter(leaderAdapter);
            } else {
                // New rows arrive unmarked, so on a re-fetch the current constructLeader is marked
                // again; the first id match wins.
                if (teamLeadList.size() > 0 && !TextUtils.isEmpty(constructLeader)) {
                    for (int i = 0; i < teamLeadList.size(); i++) {
                        String sysUserId = teamLeadList.get(i).sysUserId;
                        if (sysUserId.equals(constructLeader)) {
                            teamLeadList.get(i).isSelector = true;
                            break;
                        }
                    }
                }
                leaderAdapter.notifyDataSetChanged();
            }

            // The drop-down is sized to its rows: above six leaders only the first six rows are
            // measured, so six show and the rest scroll. Each row is built through the adapter,
            // measured unconstrained, and the divider height times count minus one is added; three
            // 40px rows with 1px dividers give 40×3 + 1×2 = 122px, and zero rows leave the height
            // unchanged.
            if (teamLeadList.size() > 6) {
                int totalHeight = 0;
                for (int i = 0; i < 6; i++) {
                    View listItem = leaderAdapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = chooseTeamListView.getLayoutParams();
                params.height = totalHeight
                        + (chooseTeamListView.getDividerHeight() * (leaderAdapter.getCount() - 1));
                chooseTeamListView.setLayoutParams(params);
            } else if (teamLeadList.size() > 0) {
                int totalHeight = 0;
                for (int i = 0; i < leaderAdapter.getCount(); i++) {
                    View listItem = leaderAdapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = chooseTeamListView.getLayoutParams();
                params.height = totalHeight
                        + (chooseTeamListView.getDividerHeight() * (leaderAdapter.getCount() - 1));
                chooseTeamListView.setLayoutParams(params);
            }

            // The listener is replaced on each reply. A tap on the marked leader does nothing;
            // otherwise the mark moves, constructLeader and the box label change, the pop-up
            // closes, the "全部" type mark is cleared and page 1 reloads.
            chooseTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProjectChooseTeamLeaderBean.ResultValueItem item = teamLeadList.get(position);
                    if (!item.isSelector) {
                        for (int i = 0; i < teamLeadList.size(); i++) {
                            teamLeadList.get(i).isSelector = false;
                        }
                        item.isSelector = true;
                        constructLeader = item.sysUserId;
                        projectManange.setText("" + item.realName);
                        leaderAdapter.notifyDataSetChanged();
                        Log.i("TAG", "点击了");
                        chooseTeamPopWindow.dismiss();
                        if (projectChooseBeanlistAll.size() > 0) {
                            projectChooseBeanlistAll.get(0).isSelector = false;
                        }
                        projectChooseAdapter.notifyDataSetChanged();
                        isNeedSave = false;
                        pageNub = 1;
                        getList();
                    }
                }
            });
            // Closing the pop-up unchecks the type, shop and leader boxes and hides the overlay;
            // the progress box keeps its state.
            chooseTeamPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectType.setChecked(false);
                    projectShop.setChecked(false);
                    projectManange.setChecked(false);
                    tuCenView.setVisibility(View.GONE);
                }
            });
        }
    }

    //处理店铺的反馈
    private void handleShopResult(String result) {
        Type type = new TypeToken<ProjectChooseShopBean>() {
        }.getType();
        ProjectChooseShopBean projectChooseShopBean = gson.fromJson(result, type);
        if (projectChooseShopBean.resultCode.equals("00")) {
            // Built lazily on the first successful reply, the same way as the leader pop-up.
            if (chooseShopPopWindow == null) {
                View itemView = View.inflate(context, R.layout.project_poopview, null);
                chooseShopPopWindow = new CommonPopupWindow.Builder(context)
                        .setView(itemView)
                        .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.style.AnimDown)
                        .setViewOnclickListener(this)
                        .setOutsideTouchable(true)
                        .create();
                chooseShopListView = itemView.findViewById(R.id.item_project_popview);
            }
            shopList.clear();
            // The shop rows are replaced by each successful reply.
            shopList.addAll(projectChooseShopBean.resultValue);
            if (shopadapter == null) {
                shopadapter = new ProjectChooseShopAdapter(context, shopList);
                chooseShopListView.setAdapter(shopadapter);
            } else {
                // New rows arrive unmarked, so the current customerShopId is marked again; the
                // first id match wins.
                if (shopList.size() > 0 && !TextUtils.isEmpty(customerShopId)) {
                    for (int i = 0; i < shopList.size(); i++) {
                        String shopId = shopList.get(i).customerShopId;
                        if (shopId.equals(customerShopId)) {
                            shopList.get(i).isSelector = true;
                            break;
                        }
                    }
                }
                shopadapter.notifyDataSetChanged();
            }

            // Sized as in the leader drop-down: at most six measured rows, plus dividers counted
            // between all rows.
            if (shopList.size() > 6) {
                int totalHeight = 0;
                for (int i = 0; i < 6; i++) {
                    View listItem = shopadapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = chooseShopListView.getLayoutParams();
                params.height = totalHeight
                        + (chooseShopListView.getDividerHeight() * (shopadapter.getCount() - 1));
                chooseShopListView.setLayoutParams(params);
            } else if (shopList.size() > 0) {
                int totalHeight = 0;
                for (int i = 0; i < shopadapter.getCount(); i++) {
                    View listItem = shopadapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = chooseShopListView.getLayoutParams();
                params.height = totalHeight
                        + (chooseShopListView.getDividerHeight() * (shopadapter.getCount() - 1));
                chooseShopListView.setLayoutParams(params);
            }

            // Single choice like the leader list; the chosen id goes to customerShopId, which the
            // three login-shop roles do not send in their list requests.
            chooseShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProjectChooseShopBean.ResultValueItem item = shopList.get(position);
                    if (!item.isSelector) {
                        for (int i = 0; i < shopList.size(); i++) {
                            shopList.get(i).isSelector = false;
                        }
                        item.isSelector = true;
                        customerShopId = item.customerShopId;
                        projectShop.setText("" + item.shopName);
                        shopadapter.notifyDataSetChanged();
                        chooseShopPopWindow.dismiss();
                        if (projectChooseBeanlistAll.size() > 0) {
                            projectChooseBeanlistAll.get(0).isSelector = false;
                        }
                        projectChooseAdapter.notifyDataSetChanged();
                        isNeedSave = false;
                        pageNub = 1;
                        getList();
                    }
                }
            });
            chooseShopPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectType.setChecked(false);
                    projectShop.setChecked(false);
                    projectManange.setChecked(false);
                    tuCenView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void measureHeight() {

    }

    //初始化popview
    private void initChoosePoP() {
        // The type drop-down uses the same project_poopview layout as the shop and leader
        // drop-downs.
        View itemView = View.inflate(context, R.layout.project_poopview, null);
        choosePopWindow = new CommonPopupWindow.Builder(context)
                .setView(itemView)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimDown)
                .setViewOnclickListener(this)
                .setOutsideTouchable(true)
                .create();

        // The add dialog fills the screen and is built with outside touch off; its sure and no
        // buttons are routed to onClick.
        View itemView2 = View.inflate(context, R.layout.layout_commit2, null);
        addPopwindow = new CommonPopupWindow.Builder(context)
                .setView(itemView2)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(false)
                .create();
        itemView2.findViewById(R.id.layout_commit_sure).setOnClickListener(this);
        itemView2.findViewById(R.id.layout_commit_no).setOnClickListener(this);
        // Dismissing restores full window alpha, undoing the 0.5 dim set when the dialog opened.
        addPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });

        // The adapter is given projectChooseBeanlistAll, which stays empty until handleAvaResult
        // fills it.
        chooseListView = itemView.findViewById(R.id.item_project_popview);
        projectChooseAdapter = new ProjectChooseAdapter(context, projectChooseBeanlistAll);
        chooseListView.setAdapter(projectChooseAdapter);
        chooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myPosition = position;
                AvaData.ProjectChooseBean chooseBean = projectChooseBeanlistAll.get(position);
                // Taps on the marked row do nothing; any other row becomes the sole mark and its
                // name goes to projectTypeStr, which the request builders turn back into a type id
                // through myPosition.
                if (!chooseBean.isSelector) {
                    for (int i = 0; i < projectChooseBeanlistAll.size(); i++) {
                        projectChooseBeanlistAll.get(i).isSelector = false;

                    }
                    chooseBean.isSelector = true;
                    projectTypeStr = chooseBean.projectTypeName;
                    // Row 0 is the inserted "全部" entry: instead of filtering, it resets every
                    // label and every filter.
                    if (position != 0) {
                        projectType.setText("" + chooseBean.projectTypeName);
                        isNeedSave = false;
                        pageNub = 1;
                        getList();
                    } else {
                        projectType.setText("工程类型");
                        projectShop.setText("门店");
                        projectManange.setText("施工队长");
                        projectTypeStr = "全部";
                        customerShopId = "";
                        progressOrder = "0";
                        constructLeader = "";
                        // isCheck true makes a later uncheck of the progress box send
                        // progressOrder "0".
                        isCheck = true;

                        // If the progress box is checked, unchecking it runs onCheckedChanged,
                        // which reloads through getTabList with "0"; otherwise the reload happens
                        // here, so one request goes out either way.
                        if (projectProgress.isChecked()) {
                            projectProgress.setChecked(false);
                        } else {
                            if (projectTypeStr.equals("全部")) {
                                progressOrder = "0";
                                isNeedSave = false;
                                pageNub = 1;
                                getList();
                            } else {
                                progressOrder = "2";
                                isNeedSave = false;
                                pageNub = 1;
                                getList();
                            }
                        }
                        // Shop and leader marks are cleared; each adapter is notified once, on the
                        // last row, and not at all when its list is empty.
                        for (int i = 0; i < shopList.size(); i++) {
                            shopList.get(i).isSelector = false;
                            if(shopList.size()-1==i){
                                shopadapter.notifyDataSetChanged();
                            }
                        }
                        for (int i = 0; i < teamLeadList.size(); i++) {
                            teamLeadList.get(i).isSelector = false;
                            if(teamLeadList.size()-1==i){
                                leaderAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    projectChooseAdapter.notifyDataSetChanged();
                    choosePopWindow.dismiss();
                }
            }
        });

        //请求店铺的数据
        String shopChooseUrl = HttpUrl.port + "/customerShop/list" + "?userId=" + userId + "&customerId=" + customerId;
        new MyHttpRequest().myHttpGet(shopChooseUrl, null, false, context, handler, 1);

        //请求组长的数据
        String teamLeaderUrl = HttpUrl.port + "/user/constructLeader/list" + "?userId=" + userId + "&customerId=" + customerId;
        new MyHttpRequest().myHttpGet(teamLeaderUrl, null, false, context, handler, 2);

    }

    /**
     * Sets the window alpha of the given activity and adds the dim-behind flag: 0.5 while the add
     * dialog is open and 1 after it closes.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        context.getWindow().setAttributes(lp);
    }

    private void initData() {
        // Resolves the type id the same way as getList; at startup projectTypeStr is empty and
        // myPosition is -1, so the id is empty.
        String projectTypeStrUR = "";
        if (projectTypeStr.equals("全部")) {
            projectTypeStrUR = "";
        } else {
            Logger.t("666").d("projectChooseBeanlistAll.size" + projectChooseBeanlistAll.size() + "myPosition" + myPosition);
            if (projectChooseBeanlistAll.size() > 0 && myPosition != -1) {
                projectTypeStrUR = projectChooseBeanlistAll.get(myPosition).projectTypeId;
            }
        }
        // For these three roles the login shop id overwrites the customerShopId field.
        if (roleName.equals("ROLE_PMDIRECTOR") || roleName.equals("ROLE_SHOPMANAGER") || roleName.equals("ROLE_CFSSME")) {
            customerShopId = map.get("customerShopId");
            Log.i("customerShopId", customerShopId);
        }
        // Builds the same /project/list URL that getList would send, so the cache lookup below is
        // keyed on that exact request.
        String listPath = HttpUrl.port + "/project/list" + "?userId=" + userId + "&listType=" + listType + "&roleName=" + roleName + "&searchContent=" + searchEt.getText()
                .toString().trim() +
                "&projectTypeId=" + projectTypeStrUR + "&customerShopId=" + customerShopId + "&constructLeader=" + constructLeader + "&progressOrder=" + progressOrder + "&pageNub=" + pageNub;
        Logger.t("111").d(listPath + ">>>>>>>>>" + "userId" + userId);
        // cached response is stored under the MD5 of the request url
        String path = MD5.MD5Encode(listPath);
        FileUtils fileUtils = new FileUtils();
        String data = fileUtils.readData(path, context);
        // A cache hit goes through handler code 3 like a network reply, and isFirst then triggers
        // one fresh request; a miss fetches now with isNeedSave set and clears isFirst.
        if (data != null) {
            Logger.t("tag").json(data);
            Message message = new Message();
            message.obj = data;
            message.what = 3;
            handler.sendMessage(message);
        } else {
            isNeedSave = true;
            isFirst = false;
            getList();
        }
    }

    private void initOnclick() {
        // Tab and add taps go to onClick, box changes to onCheckedChanged, and row taps to
        // onClick, which flips the matching box.
        waitTv.setOnClickListener(this);
        ingTv.setOnClickListener(this);
        finishTv.setOnClickListener(this);
        addIv.setOnClickListener(this);

        projectType.setOnCheckedChangeListener(this);
        projectShop.setOnCheckedChangeListener(this);
        projectManange.setOnCheckedChangeListener(this);
        projectProgress.setOnCheckedChangeListener(this);
        projectTypeRl.setOnClickListener(this);
        projectShopRl.setOnClickListener(this);
        projectManangeRl.setOnClickListener(this);
        projectProgressRl.setOnClickListener(this);
        // Closing the type drop-down unchecks the three drop-down boxes and hides the overlay; the
        // progress box is left alone.
        choosePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                projectType.setChecked(false);
                projectShop.setChecked(false);
                projectManange.setChecked(false);
                tuCenView.setVisibility(View.GONE);
            }
        });
        // Enter on key-down reloads page 1 with the current search text and consumes the key;
        // other keys pass through.
        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isNeedSave = false;
                    pageNub = 1;
                    getList();
                    return true;
                }
                return false;
            }
        });

        // Pull-to-refresh reloads page 1 through getTabList with no progress FragmentManager and
        // fetches shops and leaders again; the handler ends the refresh on a successful list reply
        // or on a failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNub = 1;
                isNeedSave = false;
                getTabList(false);
                //重新获取店铺的数据
                String shopChooseUrl = HttpUrl.port + "/customerShop/list" + "?userId=" + userId + "&customerId=" + customerId;
                new MyHttpRequest().myHttpGet(shopChooseUrl, null, false, context, handler, 1);
                //重新获取组长的数据
                String teamLeaderUrl = HttpUrl.port + "/user/constructLeader/list" + "?userId=" + userId + "&customerId=" + customerId;
                new MyHttpRequest().myHttpGet(teamLeaderUrl, null, false, context, handler, 2);
                Logger.t("111").d("shopChooseUrl>>>" + shopChooseUrl);
                Logger.t("111").d("teamLeaderUrl>>>" + teamLeaderUrl);
            }
        });
        // pageNub goes up before the request; the handler's failure branch takes it back, so a
        // retry asks for the same page.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageNub++;
                isNeedSave = false;
                getTabList(false);
            }
        });

    }

    private void initView(View view) {
        waitTv = view.findViewById(R.id.fragment_project_waitTv);
        ingTv = view.findViewById(R.id.fragment_project_ingTv);
        finishTv = view.findViewById(R.id.fragment_project_finishTv);
        lastTView = ingTv;
        addIv = view.findViewById(R.id.fragment_project_add);
        // context must be set before the login data is read and before the tab selection below
        // sends its first request.
        context = (MainActivity) getActivity();
        map = MySharedPreferences.myLoginDataGet(context);
        customerId = map.get("customerId");
        userId = map.get("userid");
        roleName = map.get("rolename");
        projectType = view.findViewById(R.id.fragment_project_type);
        projectTypeRl = view.findViewById(R.id.fragment_project_type_rl);
        projectShop = view.findViewById(R.id.fragment_project_shop);
        projectShopRl = view.findViewById(R.id.fragment_project_shop_rl);
        projectManange = view.findViewById(R.id.fragment_project_manage);
        projectManangeRl = view.findViewById(R.id.fragment_project_manage_rl);
        projectProgress = view.findViewById(R.id.fragment_project_progress);
        projectProgressRl = view.findViewById(R.id.fragment_project_progress_rl);
        searchEt = view.findViewById(R.id.fragment_project_search);
        searchEt.setCursorVisible(false);
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setCursorVisible(true);
            }
        });
        linearLayout = view.findViewById(R.id.fragment_project_view);
        tuCenView = view.findViewById(R.id.fragment_project_visibility);
        gson = new Gson();
        projectList = new ArrayList<>();
        listView = view.findViewById(R.id.fragment_project_listview);
        noProjectRl = view.findViewById(R.id.fragment_project_noproject);
        refreshLayout = view.findViewById(R.id.fragment_project_refresh);
        teamLeadList = new ArrayList<>();
        View ingLineView = view.findViewById(R.id.fragment_project_ingTv_line);
        shopList = new ArrayList<>();
        permissonList = MyUtil.getInclude(context);
        // Tabs start hidden and are shown per permission entry; "待派工" also brings up the separator
        // line.
        waitTv.setVisibility(View.GONE);
        ingTv.setVisibility(View.GONE);
        finishTv.setVisibility(View.GONE);
        ingLineView.setVisibility(View.GONE);
        // When "待派工" is missing but "进行中" is present, ingTv becomes the leftmost tab and takes the
        // white left-corner selected style.
        if (permissonList.contains("待派工")) {
            waitTv.setVisibility(View.VISIBLE);
            ingLineView.setVisibility(View.VISIBLE);
        } else if (permissonList.contains("进行中")) {
            //这个不显示！
            ingLineView.setVisibility(View.GONE);
            Drawable leftwhiteBg = getResources().getDrawable(R.drawable.title_leftcorner_white);
            ingTv.setTextColor(getResources().getColor(R.color.titlebackground));
            ingTv.setBackgroundDrawable(leftwhiteBg);
        }
        if (permissonList.contains("进行中")) {
            ingTv.setVisibility(View.VISIBLE);
        }
        if (permissonList.contains("已完成")) {
            finishTv.setVisibility(View.VISIBLE);
        }
        if (permissonList.contains("添加工程")) {
            addIv.setVisibility(View.VISIBLE);
        } else {
            addIv.setVisibility(View.GONE);
        }
        // Picks the starting tab when ingTv is hidden: finishTv when it is the only candidate
        // left, waitTv otherwise; with all three hidden, isGone is set and finishTv is still
        // chosen. changeTitleBg then sends the first tab request with a progress FragmentManager,
        // before initData runs.
        if (waitTv.getVisibility() == View.GONE && ingTv.getVisibility() == View.GONE && finishTv.getVisibility() == View.GONE) {
            isGone = true;
            changeTitleBg(finishTv);
        } else if (waitTv.getVisibility() == View.GONE && ingTv.getVisibility() == View.GONE) {
            changeTitleBg(finishTv);
        } else if (ingTv.getVisibility() == View.GONE) {
            changeTitleBg(waitTv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_project_add:
                // The stored flag is false until the first tap, so that tap shows the choice
                // dialog and saves true, and later taps open AddNewProjectActivity with request
                // code 1; this local isFirst is separate from the field.
                SharedPreferences addNewProjectFirstClick = context.getSharedPreferences("addNewProjectFirstClick", Context.MODE_PRIVATE);
                boolean isFirst = addNewProjectFirstClick.getBoolean("isFirst", false);
                if (isFirst) {
                    Intent intent = new Intent(context, AddNewProjectActivity.class);
                    this.startActivityForResult(intent, 1);
                    OverridePendingTransitionUtils.entryAnim(context);
                } else {
                    SharedPreferences.Editor edit = addNewProjectFirstClick.edit();
                    edit.putBoolean("isFirst", true);
                    edit.commit();
                    // The window dims to 0.5 while the dialog is open; its dismiss listener
                    // restores it.
                    addPopwindow.showAtLocation(addIv, Gravity.CENTER, 0, 0);
                    backgroundAlpha(context, 0.5f);
                }

                break;
            case R.id.fragment_project_finishTv:
                Logger.t("111").d("已完成点击了>>>");
                changeTitleBg(v);

                break;

            case R.id.fragment_project_ingTv:
                changeTitleBg(v);

                break;

            case R.id.fragment_project_manage_rl:
                // Row taps only flip the box; the box's checked-change listener does the work.
                if (projectManange.isChecked()) {
                    projectManange.setChecked(false);
                } else {
                    projectManange.setChecked(true);
                }
                break;

            case R.id.fragment_project_progress_rl:
                if (projectProgress.isChecked()) {
                    projectProgress.setChecked(false);
                } else {
                    projectProgress.setChecked(true);
                }
                break;

            case R.id.fragment_project_shop_rl:
                if (projectShop.isChecked()) {
                    projectShop.setChecked(false);
                } else {
                    projectShop.setChecked(true);
                }
                break;

            case R.id.fragment_project_type_rl:
                if (projectType.isChecked()) {
                    projectType.setChecked(false);
                } else {
                    projectType.setChecked(true);
                }
                break;

            case R.id.fragment_project_waitTv:
                changeTitleBg(v);

                break;

            // Both dialog buttons act only while it is showing: this one opens the add screen with
            // request code 1, the other opens SelectSystemActivity without waiting for a result.
            case R.id.layout_commit_no:
                if (addPopwindow.isShowing()) {
                    addPopwindow.dismiss();
                    Intent intent = new Intent(context, AddNewProjectActivity.class);
                    this.startActivityForResult(intent, 1);
                    OverridePendingTransitionUtils.entryAnim(context);
                }
                break;

            case R.id.layout_commit_sure:
                if (addPopwindow.isShowing()) {
                    addPopwindow.dismiss();
                    Intent intent = new Intent(context, SelectSystemActivity.class);
                    startActivity(intent);
                    OverridePendingTransitionUtils.entryAnim(context);
                }
                break;
        }
    }

    private void changeTitleBg(View v) {
        TextView nowView = (TextView) v;
        // When the tapped tab differs from lastTView, all tabs are first painted unselected, then
        // the tapped one is painted selected, and page 1 of its listType reloads with a progress
        // FragmentManager.
        if (nowView != lastTView) {

            Drawable leftBlueBg = getResources().getDrawable(R.drawable.title_leftcorner_blue);
            waitTv.setTextColor(getResources().getColor(R.color.white));
            waitTv.setBackgroundDrawable(leftBlueBg);
            // 有特殊的权限规则
            if (!permissonList.contains("待派工") && permissonList.contains("进行中")) {
                ingTv.setVisibility(View.VISIBLE);
                Drawable leftwhiteBg = getResources().getDrawable(R.drawable.title_leftcorner_blue);
                ingTv.setTextColor(getResources().getColor(R.color.white));
                ingTv.setBackgroundDrawable(leftwhiteBg);
            }
            if (permissonList.contains("待派工") && permissonList.contains("进行中")) {

                ingTv.setTextColor(getResources().getColor(R.color.white));
                ingTv.setBackgroundColor(getResources().getColor(R.color.titlebackground));
            }

            Drawable rightBlueBg = getResources().getDrawable(R.drawable.title_rightcorner_blue);
            finishTv.setTextColor(getResources().getColor(R.color.white));
            finishTv.setBackgroundDrawable(rightBlueBg);
            // Only the in-progress tab sets isNeedSave; the other two reload with it cleared.
            if (nowView == waitTv) {
                Drawable leftwhiteBg = getResources().getDrawable(R.drawable.title_leftcorner_white);
                waitTv.setTextColor(getResources().getColor(R.color.titlebackground));
                waitTv.setBackgroundDrawable(leftwhiteBg);
                listType = "1";
                isNeedSave = false;
                pageNub = 1;
                getTabList(true);

            } else if (nowView == ingTv) {

                if (!permissonList.contains("待派工") && permissonList.contains("进行中")) {

                    ingTv.setVisibility(View.VISIBLE);
                    Drawable leftwhiteBg = getResources().getDrawable(R.drawable.title_leftcorner_white);
                    ingTv.setTextColor(getResources().getColor(R.color.blue_select));
                    ingTv.setBackgroundDrawable(leftwhiteBg);
                }

                if (permissonList.contains("待派工") && permissonList.contains("进行中")) {

                    ingTv.setTextColor(getResources().getColor(R.color.titlebackground));
                    ingTv.setBackgroundColor(getResources().getColor(R.color.white));
                }
                listType = "2";
                isNeedSave = true;
                pageNub = 1;
                getTabList(true);

            } else if (nowView == finishTv) {
                Drawable rightwiteBg = getResources().getDrawable(R.drawable.title_rightcorner_white);
                finishTv.setTextColor(getResources().getColor(R.color.blue_select));
                finishTv.setBackgroundDrawable(rightwiteBg);
                listType = "3";
                isNeedSave = false;
                pageNub = 1;
                getTabList(true);

            }
        }
        // Stored even when the tab did not change.
        lastTView = (TextView) v;
    }

    /**
     * Decides what unchecking the progress box sends: "0" after the "全部" reset sets it, "2" after
     * checking the box clears it.
     */
    private boolean isCheck = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a drop-down box unchecks the other two drop-down boxes, whose unchecked events
        // do nothing, and shows the overlay with its pop-up; the shop and leader pop-ups open only
        // once they exist.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.fragment_project_type:

                    projectShop.setChecked(false);
                    projectManange.setChecked(false);
                    tuCenView.setVisibility(View.VISIBLE);
                    choosePopWindow.showAsDropDown(linearLayout, 0, 1);
                    break;

                case R.id.fragment_project_shop:
                    projectType.setChecked(false);
                    projectManange.setChecked(false);
                    if (chooseShopPopWindow != null) {
                        tuCenView.setVisibility(View.VISIBLE);
                        chooseShopPopWindow.showAsDropDown(linearLayout, 0, 1);
                    }

                    break;

                case R.id.fragment_project_manage:
                    projectType.setChecked(false);
                    projectShop.setChecked(false);
                    if (chooseTeamPopWindow != null) {
                        tuCenView.setVisibility(View.VISIBLE);
                        chooseTeamPopWindow.showAsDropDown(linearLayout, 0, 1);
                    }
                    break;

                // Checking progress unchecks the three drop-down boxes, sends "1", clears the "全部"
                // type mark and reloads page 1 without a progress FragmentManager.
                case R.id.fragment_project_progress:
                    Logger.t("888").d("点击>>>开fragment_project_progress");
                    projectType.setChecked(false);
                    projectShop.setChecked(false);
                    projectManange.setChecked(false);
                    progressOrder = "1";
                    if (projectChooseBeanlistAll.size() > 0) {
                        projectChooseBeanlistAll.get(0).isSelector = false;
                    }
                    if (projectChooseAdapter != null) {
                        projectChooseAdapter.notifyDataSetChanged();
                    }
                    isNeedSave = false;
                    pageNub = 1;
                    getList();
                    isCheck = false;
                    break;
            }
            Log.i("TAG", projectTypeStr + "   " + customerShopId + "   " + constructLeader + "  " + progressOrder);
        } else {
            // Only the progress box reacts to being unchecked; the other boxes are unchecked by
            // pop-up dismissal and need no reload.
            if (buttonView.getId() == R.id.fragment_project_progress) {
                Logger.t("888").d("点击>>>关fragment_project_progress");
                if (isCheck) {
                    progressOrder = "0";
                    isNeedSave = false;
                    pageNub = 1;
                    getTabList(true);
                } else {
                    progressOrder = "2";
                    isNeedSave = false;
                    pageNub = 1;
                    getTabList(true);
                }

                Log.i("TAG", projectTypeStr + "   " + customerShopId + "  " + constructLeader + "   " + progressOrder);
            }

        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }

    /**
     * 点击各种改变
     */
    public void getTabList(boolean isShowProgress) {
        // Type id resolution shared with getList and initData: "全部" sends an empty id, otherwise
        // the id at myPosition, or empty when no row has been tapped yet.
        String projectTypeStrUR = "";
        if (projectTypeStr.equals("全部")) {
            projectTypeStrUR = "";
        } else {
            if (projectChooseBeanlistAll.size() > 0 && myPosition != -1) {
                projectTypeStrUR = projectChooseBeanlistAll.get(myPosition).projectTypeId;
            }
        }
        // For the three login-shop roles this goes to /project/list_tab with the login shop id in
        // a local that hides the field; other roles use /project/list with the chosen shop.
        if (roleName.equals("ROLE_PMDIRECTOR") || roleName.equals("ROLE_SHOPMANAGER") || roleName.equals("ROLE_CFSSME")) {
            String customerShopId = map.get("customerShopId");
            String listPath = HttpUrl.port + "/project/list_tab" + "?userId=" + userId + "&listType=" + listType + "&roleName=" + roleName + "&searchContent=" +
                    searchEt.getText()
                            .toString().trim() +
                    "&projectTypeId=" + projectTypeStrUR +
                    "&customerShopId=" + customerShopId +
                    "&constructLeader=" + constructLeader +
                    "&progressOrder=" + progressOrder +
                    "&pageNub=" + pageNub;
            Logger.t("111").d("listPath>>>" + listPath);

            // isShowProgress only decides whether the activity's support FragmentManager is passed
            // instead of null.
            if (isShowProgress) {
                new MyHttpRequest().myHttpGet(listPath, context.getSupportFragmentManager(), isNeedSave, context, handler, 3);
            } else {
                new MyHttpRequest().myHttpGet(listPath, null, isNeedSave, context, handler, 3);
            }

        } else {
            String listPath = HttpUrl.port + "/project/list" + "?userId=" + userId + "&listType=" + listType + "&roleName=" + roleName + "&searchContent=" +
                    searchEt.getText()
                            .toString().trim() +
                    "&projectTypeId=" + projectTypeStrUR +
                    "&customerShopId=" + customerShopId +
                    "&constructLeader=" + constructLeader +
                    "&progressOrder=" + progressOrder +
                    "&pageNub=" + pageNub;
            Logger.t("111").d("listPath>>>" + listPath);
            if (isShowProgress) {
                new MyHttpRequest().myHttpGet(listPath, context.getSupportFragmentManager(), isNeedSave, context, handler, 3);
            } else {
                new MyHttpRequest().myHttpGet(listPath, null, isNeedSave, context, handler, 3);
            }
        }
    }

    /**
     * Reload used by filters, search, events and result callbacks: it targets /project/list and
     * passes no FragmentManager in both branches, unlike getTabList.
     */
    public void getList() {
        String projectTypeStrUR = "";
        if (projectTypeStr.equals("全部")) {
            projectTypeStrUR = "";
        } else {
            if (projectChooseBeanlistAll.size() > 0 && myPosition != -1) {
                projectTypeStrUR = projectChooseBeanlistAll.get(myPosition).projectTypeId;
                Logger.t("666").d(">>>" + projectTypeStrUR);
            }
        }

        // The three roles again send the login shop id, so a shop picked in the drop-down does not
        // reach their requests.
        if (roleName.equals("ROLE_PMDIRECTOR") || roleName.equals("ROLE_SHOPMANAGER") || roleName.equals("ROLE_CFSSME")) {
            String customerShopId = map.get("customerShopId");
            String listPath = HttpUrl.port + "/project/list" + "?userId=" + userId + "&listType=" + listType + "&roleName=" + roleName + "&searchContent=" + searchEt.getText()
                    .toString().trim() +
                    "&projectTypeId=" + projectTypeStrUR +
                    "&customerShopId=" + customerShopId +
                    "&constructLeader=" + constructLeader +
                    "&progressOrder=" + progressOrder +
                    "&pageNub=" + pageNub;
            new MyHttpRequest().myHttpGet(listPath, null, isNeedSave, context, handler, 3);
            Logger.t("888").d("listPath>>>" + listPath);
        } else {
            String listPath = HttpUrl.port + "/project/list" + "?userId=" + userId + "&listType=" + listType + "&roleName=" + roleName + "&searchContent=" + searchEt.getText()
                    .toString().trim() +
                    "&projectTypeId=" + projectTypeStrUR +
                    "&customerShopId=" + customerShopId +
                    "&constructLeader=" + constructLeader +
                    "&progressOrder=" + progressOrder +
                    "&pageNub=" + pageNub;
            new MyHttpRequest().myHttpGet(listPath, null, isNeedSave, context, handler, 3);
            Logger.t("888").d("listPath>>>" + listPath);
        }
    }

    /**
     * 工程类型
     */
    private void httpListAva() {
        // Types are requested by customer only and answered on code 4; the request is sent with
        // the save flag off.
        String url = HttpUrl.port + HttpUrl.listAva + "?customerId=" + customerId;
        Logger.t("999").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, null, false, getActivity(), handler, 4);
    }

    /**
     * 工程类型
     */
    private void handleAvaResult(String jsonStr) {
        Logger.t("999").d("打印listAva返回的数据>>>" + jsonStr);
        Gson gson = new Gson();
        Type type = new TypeToken<AvaData>() {
        }.getType();
        AvaData avaData = gson.fromJson(jsonStr, type);
        // On "00" the server types replace the list and a synthetic "全部" row with id "0" goes in
        // front, shifting server rows up by one: a reply [A, B] becomes [全部, A, B], and tapping B
        // stores myPosition 2, whose id is B's.
        if (avaData.resultCode.equals("00")) {
            List<AvaData.ProjectChooseBean> projectChooseBeanli = avaData.resultValue;

            projectChooseBeanlistAll.clear();
            projectChooseBeanlistAll.addAll(projectChooseBeanli);
            AvaData.ProjectChooseBean projectChooseBean0 = new AvaData.ProjectChooseBean();
            projectChooseBean0.projectTypeId = "0";
            projectChooseBean0.customerId = null;
            projectChooseBean0.projectTypeName = "全部";
            projectChooseBean0.status = "1";
            projectChooseBeanlistAll.add(0, projectChooseBean0);

            projectChooseAdapter.notifyDataSetChanged();

        } else {
            // On failure the previous type list is kept and only a toast is shown.
            Toast.makeText(getActivity(), "工程类型请求失败", Toast.LENGTH_SHORT).show();
        }

    }
}
