/*
 * Shows one project's details loaded from the server, and lets the user edit the project, call its
 * contacts or delete it. onCreate registers with EventBus and binds views from the launching
 * Intent. initHtttpData then issues a GET, passing the Handler and the what code 1, which the
 * Handler routes to handlerResult. handlerResult parses the reply with Gson into ProjectInfoBean
 * and fills the text fields, two photo grids, a contacts list and four staff rows. Deleting goes
 * through a bottom popup whose confirm button sends a second GET tagged 3; on a "00" reply this
 * screen and ProjectDetailActivity's static instance are both closed.
 */
package com.quasalin.project.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.others.ImagePagerActivity;
import com.quasalin.project.adapter.ProjectInfoConnectAdapter;
import com.quasalin.project.adapter.ProjectInfoPhotoAdapter;
import com.quasalin.project.adapter.ProjectInfoPhotoAdapter2;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.FirstEvent;
import com.quasalin.project.bean.ProjectInfoBean;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.utils.PopupWindowUtils.CommonPopupWindow;
import com.quasalin.project.view.listview.MyGridView;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back and edit views and the three popup buttons; the
 * CommonPopupWindow.ViewInterface callback getChildView is implemented empty.
 */
public class ProjectInfoActivity extends BaseActivity implements View.OnClickListener,
        CommonPopupWindow.ViewInterface{

    private TextView backTv;
    private  ImageView goToEditIv;

    private TextView waiPanTv;
    private TextView addressTv;

    private TextView nameTv;

    private TextView wechatTv;
    private TextView heTongTv;

    private TextView projectType;
    private MyGridView heTongGrideView;
    private  MyGridView shiGongGridView;

    private TextView shopTv;
    private TextView saleManTv;
    private TextView designManTv;
    private TextView constructTv;
    private TextView superManTv;

    private TextView addConnectMan;
    private ListView listView;

    /**
     * Read from the stored login data under the key "userid" and used only as a query parameter of
     * the delete URL.
     */
    private String userId;

    private Gson gson;
    /**
     * Holds the payload of the last reply whose resultCode was "00"; it stays null until then and
     * is what the edit button hands to EditProjectActivity.
     */
    private ProjectInfoBean.ResultValue resultValue;
    private ProjectInfoConnectAdapter projectInfoConnectAdapter;
    private  ProjectInfoPhotoAdapter projectInfoPhotoAdapter;
    private ProjectInfoPhotoAdapter2 projectInfoPhotoAdapter2;
    /**
     * Permission names from MyUtil.getInclude; only "修改工程" is checked, to decide whether the edit
     * icon shows.
     */
    private List<String> permissionList ;
    /**
     * Taken from the "projectId" extra and used in both the load URL and the delete URL.
     */
    private String projectId;
    private String customerOpenId;
    private List<String> siGongList = new ArrayList<>();
    /**
     * Shared with the contract adapter: it is cleared and refilled in place on each load rather
     * than replaced.
     */
    private List<String> heTongList = new ArrayList<>();


    /**
     * Backing list of the contacts adapter, refilled in place so notifyDataSetChanged sees new
     * data; the row click handler reads the tapped contact from it by position.
     */
    private List<ProjectInfoBean.ResultValue.ProjectContacts> linkUsersItemList = new ArrayList<>();

    /**
     * Built once in initView, shown by the delete button and dismissed by any of its three buttons
     * or an outside touch.
     */
    private CommonPopupWindow popupWindow ;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any load so a FirstEvent can trigger a reload; onDestroy unregisters
        // it to keep the pair balanced.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_projectinfo);
        // initView must run first: it assigns backTv and goToEditIv, which initOnclick uses, and
        // projectId, which initHtttpData puts into the URL.
        initView();
        initOnclick();
        initHtttpData();
    }

    /**
     * Any FirstEvent whose message is non-null and non-empty reloads the project; the message text
     * is not used otherwise.
     */
    @Subscribe
    public void resetTitle(FirstEvent title) {
        if (title.getMsg()!=null && !title.getMsg().equals("")){
            initHtttpData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {

        // All view lookups and the popup setup sit inside this check, so with no Intent every view
        // field stays null.
        Intent intent = getIntent();
        if (intent != null){
            projectId = intent.getStringExtra("projectId");
            String listType = intent.getStringExtra("listType");
            customerOpenId = intent.getStringExtra("customerOpenId");
            wechatTv = (TextView) findViewById(R.id.activity_addnewproject_phone_edit);
            // An empty or missing customerOpenId shows "未绑定"; any other value shows "已绑定".
            if (!TextUtils.isEmpty(customerOpenId)){
                wechatTv.setText("已绑定");
            }else{
                wechatTv.setText("未绑定");
            }
            backTv = (TextView) findViewById(R.id.activity_addnewproject_cancle);

            waiPanTv = (TextView) findViewById(R.id.activity_addnewproject_loupan_edit);

            addressTv = (TextView) findViewById(R.id.activity_addnewproject_address_edit);

            nameTv = (TextView) findViewById(R.id.activity_addnewproject_name_edit);

            wechatTv = (TextView) findViewById(R.id.activity_addnewproject_phone_edit);

            heTongTv = (TextView) findViewById(R.id.activity_addnewproject_number_edit);
            projectType = (TextView) findViewById(R.id.activity_projectinfo_type);

            heTongGrideView = (MyGridView) findViewById(R.id.activity_addnewproject_hetong_photo_grideview);
            shiGongGridView = (MyGridView) findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);

            shopTv = (TextView) findViewById(R.id.activity_addnewproject_shop_edit);

            saleManTv = (TextView) findViewById(R.id.activity_projectinfo_saleman);
            designManTv = (TextView) findViewById(R.id.activity_projectinfo_design);
            constructTv = (TextView) findViewById(R.id.activity_projectinfo_construct);
            superManTv = (TextView) findViewById(R.id.activity_projectinfo_boss);

            addConnectMan = (TextView) findViewById(R.id.activity_addnewproject_add);

            listView = (ListView) findViewById(R.id.activity_projectinfo_listView);

            gson = new Gson();

            goToEditIv = (ImageView) findViewById(R.id.activity_addnewproject_finish);

            permissionList = MyUtil.getInclude(this);
            // listType "2" or "3" always hides the edit icon. For other values it shows only when
            // the permission list holds "修改工程"; for example, "1" without that permission ends up
            // GONE.
            if (listType.equals("3")
                    ||listType.equals("2")){
                goToEditIv.setVisibility(View.GONE);
            }else {
                goToEditIv.setVisibility(View.VISIBLE);
                if (permissionList.contains("修改工程")){
                    goToEditIv.setVisibility(View.VISIBLE);
                }else {
                    goToEditIv.setVisibility(View.GONE);
                }
            }

            userId = MySharedPreferences.myLoginDataGet(this).get("userid");

            // The popup layout is inflated once here; its three buttons are routed to this
            // activity's onClick by id.
            View view = View.inflate(this, R.layout.item_project_delete, null);
            popupWindow = new CommonPopupWindow.Builder(this)
              .setView(view)
              .setWidthAndHeight(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
              .setAnimationStyle(R.style.pop_bottom_top)
              .setViewOnclickListener(this)
              .setOutsideTouchable(true)
              .create();
            view.findViewById(R.id.layout_commit_sure).setOnClickListener(this);
            view.findViewById(R.id.layout_commit_no).setOnClickListener(this);
            view.findViewById(R.id.layout_commit_cancle).setOnClickListener(this);

            // The popup dims the window to 0.5 when it is shown, so every way of dismissing it,
            // including an outside touch, restores full opacity here.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(ProjectInfoActivity.this, 1.0f);
                }
            });

            //删除工程
            findViewById(R.id.activity_projectinfo_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addConnectMan only supplies the window token; Gravity.BOTTOM with zero
                    // offsets pins the popup to the bottom of the screen.
                    popupWindow.showAtLocation(addConnectMan, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(ProjectInfoActivity.this, 0.5f);
                }
            });
        }
    }

    // 设置添加屏幕的背景透明度
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole activity window, not a separate overlay; FLAG_DIM_BEHIND
        // is added on each call and is not cleared here.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void initOnclick() {

        backTv.setOnClickListener(this);
        goToEditIv.setOnClickListener(this);

    }


    /**
     * 查看大图
     * @param position
     * @param urls2
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // The tapped index is paired with the full-size list, so thumbnail i opens full image i
        // only while both comma lists list the same images in the same order.
        Intent intent = new Intent(this,ImagePagerActivity.class);
        intent.putExtra("IMGLIST", urls2);
        intent.putExtra("CHOOSEPOSITION", position);
        startActivity(intent);
        OverridePendingTransitionUtils.entryAnim(this);
    }


    /**
     * Dispatches HTTP replies by what code: 400 shows "数据请求失败", 1 is the project load and 3 is the
     * delete reply. Returning false lets the message continue to any default handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case 400:
                    Toast.makeText(ProjectInfoActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    handlerResult(result);
                    break;
                case 3:
                    Log.i("TAG", result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // Only a "00" reply closes the screens. A RefreshEvent is posted first,
                        // then the detail screen is finished through its static field, which is
                        // nulled, and this screen finishes. Other codes do nothing, and unparsable
                        // JSON is only printed.
                        if (jsonObject.getString("resultCode").equals("00")) {
                            EventBus.getDefault().post(new RefreshEvent("刷新"));
                            ProjectDetailActivity.projectDetailInstance.finish();
                            ProjectDetailActivity.projectDetailInstance = null;
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void handlerResult(String result) {
        Logger.t("666").d("result>>>"+result);
        Type type = new TypeToken<ProjectInfoBean>() {
        }.getType();
        // When resultCode is not "00", nothing below runs and every view keeps what it showed
        // before.
        ProjectInfoBean projectInfoBean = gson.fromJson(result, type);

        if (projectInfoBean.resultCode.equals("00")){
            resultValue = projectInfoBean.resultValue;

            waiPanTv.setText(resultValue.buildingName);
            addressTv.setText(resultValue.addressDetail);

            // An empty name hides nameTv. A name without a mobile leaves nameTv's visibility, text
            // and listener as they were.
            if (!TextUtils.isEmpty(resultValue.customerName)){
                if (!TextUtils.isEmpty(resultValue.customerMobile)){
                    nameTv.setVisibility(View.VISIBLE);
                    nameTv.setText(resultValue.customerName+" "+resultValue.customerMobile);
                    nameTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // android.intent.action.CALL dials at once instead of opening the
                            // dialer, which requires the CALL_PHONE permission to be granted.
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + resultValue.customerMobile));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });
                }
            }else {
                nameTv.setVisibility(View.GONE);
            }


            // An empty contract number leaves the previous text in place, so a reload cannot blank
            // it.
            if (!TextUtils.isEmpty(resultValue.contractNumber)){
                heTongTv.setText(resultValue.contractNumber);
            }
            // String concatenation turns a null type name into the text "null" rather than
            // clearing the view.
            projectType.setText(""+resultValue.projectTypeName);
            shopTv.setText(resultValue.customerShopName);

            if (!TextUtils.isEmpty(resultValue.constructionShortImageUrls)){
                shiGongGridView.setVisibility(View.VISIBLE);
                // Thumbnails come from a comma list; for example, "a.jpg,b.jpg" gives two grid
                // cells.
                String[] shiGongSp = resultValue.constructionShortImageUrls.split(",");

                List<String> shiGongList = new ArrayList<>();

                for (int i=0;i<shiGongSp.length;i++){
                    shiGongList.add(shiGongSp[i]);
                }

                siGongList.clear();
                siGongList.addAll(shiGongList);
                Log.i("shiGongList",shiGongSp.length+"     ");


                // The full-size URLs come from a separate comma list and are captured by the click
                // listener below, so each reload installs a listener bound to that load's images.
                String[] bigImgs = resultValue.constructionImageUrls.split(",");

                final ArrayList<String> bigImgList = new ArrayList<>();

                for (int i=0;i<bigImgs.length;i++){
                    bigImgList.add(bigImgs[i]);
                }
                Log.i("shiGongList",bigImgs.length+"     ");
                // A new adapter is created on every load, fed the local list built above.
                projectInfoPhotoAdapter = new ProjectInfoPhotoAdapter(shiGongList,ProjectInfoActivity.this);
                shiGongGridView.setAdapter(projectInfoPhotoAdapter);

                shiGongGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position,bigImgList);
                    }
                });
            }else {
                shiGongGridView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(resultValue.contractShortImageUrls)){
                heTongGrideView.setVisibility(View.VISIBLE);
                String[] heTongSp = resultValue.contractShortImageUrls.split(",");

                List<String> heTongShortList = new ArrayList<>();
                for (int i=0;i<heTongSp.length;i++){
                    heTongShortList.add(heTongSp[i]);
                }
                Log.i("shiGongList",heTongSp.length+"     ");

                heTongList.clear();
                heTongList.addAll(heTongShortList);
                Log.i("TAG",heTongShortList.size()+"<<<<<");


                String[] bigImgs = resultValue.contractImageUrls.split(",");
                final ArrayList<String > bigImgList = new ArrayList<>();

                for (int i=0;i<bigImgs.length;i++){
                    bigImgList.add(bigImgs[i]);
                }

                Log.i("shiGongList",bigImgs.length+"     ");

                // Unlike the construction grid, this adapter receives the heTongList field, which
                // was refilled just above.
                projectInfoPhotoAdapter2 = new ProjectInfoPhotoAdapter2(heTongList,ProjectInfoActivity.this);
                heTongGrideView.setAdapter(projectInfoPhotoAdapter2);


                heTongGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position,bigImgList);
                    }
                });
            }else {
                heTongGrideView.setVisibility(View.GONE);
            }

            // Cleared before refilling so that repeated loads do not stack duplicate contacts;
            // with no contacts, an existing adapter is notified and shows an empty list.
            linkUsersItemList.clear();

            if (resultValue.projectContacts!=null&&
              resultValue.projectContacts.size() > 0){

                linkUsersItemList.addAll(resultValue.projectContacts);

                // The adapter and its row click handler are created only on the first load with
                // contacts; later loads just notify the existing adapter.
                if (projectInfoConnectAdapter == null){
                    projectInfoConnectAdapter =
                      new ProjectInfoConnectAdapter(linkUsersItemList,ProjectInfoActivity.this);
                    listView.setAdapter(projectInfoConnectAdapter);


                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ProjectInfoBean.ResultValue.ProjectContacts
                              linkUsersItem = linkUsersItemList.get(position);

                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + linkUsersItem.telphone));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });

                    // Called after the adapter has data, so that measureHeight can set the
                    // ListView's height from every row.
                    measureHeight();
                }else {
                    projectInfoConnectAdapter.notifyDataSetChanged();
                    measureHeight();
                }
            }else {
                if (projectInfoConnectAdapter!= null){
                    projectInfoConnectAdapter.notifyDataSetChanged();
                    measureHeight();
                }
            }


            // Each staff role holds a user id that getInfo resolves against linkUsers. A match
            // fills in "realName mobile" and makes the row tap-to-call; with no match, the row is
            // made visible but keeps its old text.
            if (!TextUtils.isEmpty(resultValue.saleMan)){
                saleManTv.setVisibility(View.VISIBLE);
                final ProjectInfoBean.ResultValue.LinkUsersItem info =
                  getInfo(resultValue.saleMan,resultValue.linkUsers);
                if(info!=null) {
                    saleManTv.setText(info.realName+" "+info.mobile);
                    saleManTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + info.mobile));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });
                }
            }else {
                saleManTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(resultValue.designMan)){
                designManTv.setVisibility(View.VISIBLE);
                final ProjectInfoBean.ResultValue.LinkUsersItem
                  info1 = getInfo(resultValue.designMan,resultValue.linkUsers);
                if(info1!=null) {
                    designManTv.setText(info1.realName+" "+info1.mobile);
                    designManTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + info1.mobile));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });
                }
                }else {
                designManTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(resultValue.constructLeader)){
                constructTv.setVisibility(View.VISIBLE);
                final ProjectInfoBean.ResultValue.LinkUsersItem
                  info2 = getInfo(resultValue.constructLeader,resultValue.linkUsers);
                if(info2!=null) {
                    constructTv.setText(info2.realName+" "+info2.mobile);
                    constructTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + info2.mobile));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });
                }
            }else {
                constructTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(resultValue.supervisor)){
                superManTv.setVisibility(View.VISIBLE);
              final ProjectInfoBean.ResultValue.LinkUsersItem
                  info3 = getInfo(resultValue.supervisor,resultValue.linkUsers);
                if(info3!=null) {
                    superManTv.setText(info3.realName+" "+info3.mobile);
                    superManTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                              Uri.parse("tel:" + info3.mobile));

                            ProjectInfoActivity.this.startActivity(phoneIntent);
                        }
                    });
                }
            }else {
                superManTv.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, so unlike the back text view no exit
        // animation is applied.
        super.onBackPressed();
    }

    /**
     * Linear scan returning the first entry whose sysUserId equals id, or null when none does; for
     * example, id "7" against users with ids "3" and "7" returns the second.
     */
    public ProjectInfoBean.ResultValue.LinkUsersItem
      getInfo(
      String id,
      List<ProjectInfoBean.ResultValue.LinkUsersItem> list){
        ProjectInfoBean.ResultValue.LinkUsersItem infoBean = null;
        for(int i = 0 ;i<list.size();i++){
            infoBean = list.get(i);
            if (infoBean.sysUserId.equals(id)){
                return infoBean;
            }
        }
        return null;
    }

    /**
     * Measures each row unconstrained and adds the heights, plus one divider between each pair of
     * rows. For example, three 60px rows with a 2px divider give 180 + 2×2 = 184px.
     */
    private void measureHeight() {
        int totalHeight = 0;
        for (int i = 0; i < projectInfoConnectAdapter.getCount(); i++) {
            View listItem = projectInfoConnectAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (projectInfoConnectAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void initHtttpData() {

        // Builds the load URL from the base and projectId; for example, projectId "42" gives
        // HttpUrl.port + "/project/42".
        String url = HttpUrl.port+"/project/"+projectId;
        Logger.t("666").d("url>>>"+url);

        // Tagged with what code 1 so the Handler sends the reply to handlerResult.
        new MyHttpRequest().myHttpGet(url,getSupportFragmentManager(),false,
          ProjectInfoActivity.this,
          handler,1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.activity_addnewproject_cancle:
                finish();
                // The exit animation is applied right after finish so it covers this screen's
                // close.
                OverridePendingTransitionUtils.outAnim(this);
                break;
            case R.id.activity_addnewproject_finish:

                // Passes the last stored resultValue, so the editor opens with the data from the
                // most recent successful load.
                Intent intent = new Intent(this,EditProjectActivity.class);
                intent.putExtra("projectinfoBean",resultValue);
                startActivity(intent);
                OverridePendingTransitionUtils.entryAnim(this);

                break;
            case  R.id.layout_commit_sure:
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // Both ids go into the query string, and the reply is tagged 3 so the Handler's
                // delete branch handles it.
                String url = HttpUrl.port+"/project/deleteProject?userId=" + userId + "&projectId=" + projectId;
                new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, ProjectInfoActivity.this, handler, 3);
                break;
            // The "no" and cancel buttons only close the popup; its dismiss listener restores
            // window opacity.
            case R.id.layout_commit_no:
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            case R.id.layout_commit_cancle:
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;

        }
    }

    /**
     * Left empty because the popup's buttons are wired directly in initView.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }
}
