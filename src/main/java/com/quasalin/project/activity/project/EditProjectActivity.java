/*
 * Lets a user edit an existing project that arrives in the intent as a
 * ProjectInfoBean.ResultValue, and saves the changes to the server. initView copies the bean into
 * the form fields, the staff labels, two photo grids and the contact list. Shop, staff, contact
 * and photo changes come back from other screens through onActivityResult. Each grid shows the
 * server pictures first and then newly picked photos; new photos are compressed with Luban and
 * given a thumbnail file, and both files are kept in index-aligned lists. commit sends either a
 * plain form or a file upload, and the save reply and the project-type list both return through
 * the shared handler, keyed by message code.
 */
package com.quasalin.project.activity.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.activity.mine.AvaData;
import com.quasalin.project.activity.others.BitMapPageActivity;
import com.quasalin.project.adapter.AddNewProjectAdapter;
import com.quasalin.project.adapter.ConnectManAdapter;
import com.quasalin.project.adapter.HetongGrideViewAdapter2;
import com.quasalin.project.adapter.ShiGongGrideViewAdapter2;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ConnectManBean;
import com.quasalin.project.bean.FirstEvent;
import com.quasalin.project.bean.ProjectInfoBean;
import com.quasalin.project.bean.RefreshEvent;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.ImageUtils;
import com.quasalin.project.utils.MyRegExp;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.view.listview.MyGridView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 编辑项目Activity
 */

public class EditProjectActivity extends BaseActivity implements View.OnClickListener {
    private MyGridView shiGongGrideView, heTongGrideView; //施工和合同照片的显示
    private TextView shopEdit, saleManTv, shejiTv, shigongduizhangTv, jianliTv, addNewConnectManTv;
    private TextView backTV, finishTv, projectType;
    private RelativeLayout rlLianXiRen;//联系人的page
    private EditText louPanEdit, addressEdit, nameEdit, phoneEdit, heTongEdit; //输入框
    private LinearLayout chooseShopList;
    private RelativeLayout chooseShejiRl, chooseShigongRl, chooseJianliRl, saleChooseRl, chooseTypeRl;
    private ArrayList<String> imagePaths = null;
    private ShiGongGrideViewAdapter2 shiGongGrideViewAdapter;//适配器
    /**
     * shiGongIds and heTongIds hold the server picture ids in the same order as the server
     * pictures at the front of each grid. finalShiGongIds and finalHeTongIds collect the ids of
     * server pictures the user removed, and commit sends them as changeImageIds. The lists ending
     * in 2 are copies of the ids as loaded, taken before any deletion.
     */
    private List<String> shiGongIds, heTongIds, finalShiGongIds, finalHeTongIds, shiGongIds2, heTongIds2;
    private List<String> suoLueheTongStrings;
    private List<String> suoLueshiGongStrings;
    /**
     * Each new photo has its Luban output in a big list and its thumbnail file in a suoLue list at
     * the same index. The delete handlers and commit both depend on the two lists keeping equal
     * length and order.
     */
    private List<File> suoLueShigongFileList, bigShigongFileList, suoLueHetongFileList, bigHeTongFileList;
    private HetongGrideViewAdapter2 hetongGrideViewAdapter;//适配器2
    private Context context;
    private String path;
    private ZLoadingDialog dialog;//那个圆形的弹出Dialog
    /**
     * Holds the project being edited. initView and commit read it directly, so every setup step in
     * onCreate runs only after this is known to be non-null.
     */
    private ProjectInfoBean.ResultValue resultValue;//这个将是传过来的数据
    /**
     * The selected shop id is required before any staff chooser opens and before commit. Choosing
     * a new shop replaces it and clears the four staff ids below.
     */
    private String customerShopId;/*-------------门店的id----------*/
    private String shopName;
    /**
     * These four fields hold sysUserId values rather than names. initView sets them from the
     * bean's linked users, and each staff chooser result replaces one of them; commit sends each
     * only when its label is not the "请选择" placeholder.
     */
    private String supervisor;
    private String constructLeader;
    private String designMan;
    private String saleMan;
    private ListView listView;
    private String userId;//创建项目的人的id
    /**
     * Counts how many compression callbacks have arrived for the current construction batch.
     * Failures count too, because onError forwards to onSuccess(null). chooseImg resets it to zero
     * before the picker opens.
     */
    private int nowNub;//现在压缩了几张施工图片
    private int nowNub2;//现在压缩了几张合同图片
    /**
     * These are the small and full image URLs of the pictures already on the server, split by
     * picture type. The small-URL lists also mark where server pictures end and local files begin
     * in each grid.
     */
    private List<String> suolueShiGongUrlList, bigShiGongUrlList, suolueheTongUrlList, bigHeTongUrlList;
    AddNewProjectAdapter projectChooseAdapter;
    private List<Bitmap> shigongSuolueList, heTongSuoLueList;
    /**
     * This list is shared with projectChooseAdapter, so handleAvaResult refills it in place rather
     * than replacing it, and a notifyDataSetChanged call is enough to refresh the dialog.
     */
    List<AvaData.ProjectChooseBean> allProjectChooseBeanlist = new ArrayList<>(); //所有的工程类型
    /**
     * Built once in initDialog and shown again on every click of the type row.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editproject);
        context = this;
        Intent intent = getIntent();
        // The screen sets itself up only when the intent carries a bean with a non-empty
        // projectInfoId. In any other case the layout is shown but no view is bound, no listener
        // is set and no request is sent.
        if (intent != null) {
            resultValue = (ProjectInfoBean.ResultValue) intent.getSerializableExtra("projectinfoBean");
            if (resultValue != null) {
                projectId = resultValue.projectInfoId;
                if (!TextUtils.isEmpty(projectId)) {
                    Log.i("TEST", resultValue.buildingName + "<<<<<<<");
                    path = Environment.getExternalStorageDirectory() + "/Luban/image/";
                    // The order matters: initView creates the lists and the views that initOnclick
                    // wires up, and initDialog creates projectChooseAdapter before httpListAva
                    // starts the request whose reply, handleAvaResult, notifies that adapter.
                    initView();
                    initOnclick();
                    initDialog();
                    initHtttpData();
                    httpListAva();
                }
            }
        }
    }

    //没有标题的时候的Dialog
    private void initDialog2() {
        // Builds and shows a loading spinner that cannot be dismissed by touching outside it. It
        // reuses the dialog field, so it replaces any ZLoadingDialog kept there before.
        dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                .setLoadingColor(Color.BLACK)
                .setHintText("初始化中...")
                .setHintTextSize(16)//文本 大小配置
                .setCanceledOnTouchOutside(false)//外部点击取消
                .setHintTextColor(Color.GRAY)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //工程类型选择的Dialog
    private void initDialog() {
        // Builds the project-type picker around allProjectChooseBeanlist, which is still empty at
        // this point. The list fills later when the listAva reply arrives, and the shared list
        // lets the adapter show those entries without being rebuilt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View itemView = View.inflate(this, R.layout.item_dialog, null);
        builder.setView(itemView);
        ListView lvDialog = (ListView) itemView.findViewById(R.id.lvDialog);
        projectChooseAdapter = new AddNewProjectAdapter(this, allProjectChooseBeanlist);
        lvDialog.setAdapter(projectChooseAdapter);
        alertDialog = builder.create();
        lvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating the id with an empty string turns it into the String that commit
                // sends as projectType. The dialog closes before the label is updated.
                projectTypeId = allProjectChooseBeanlist.get(position).projectTypeId + "";
                alertDialog.dismiss();
                projectType.setText(allProjectChooseBeanlist.get(position).projectTypeName);
            }
        });
    }

    @Override
    public void initView() {
        // Every list is created here before the grid adapters are built on suoLueshiGongStrings
        // and suoLueheTongStrings, because the adapters keep a reference to these same list
        // objects.
        suolueShiGongUrlList = new ArrayList<>();
        bigShiGongUrlList = new ArrayList<>();
        suolueheTongUrlList = new ArrayList<>();
        bigHeTongUrlList = new ArrayList<>();
        shiGongIds = new ArrayList<>(); //施工里面的ID
        heTongIds = new ArrayList<>();//合同里面的ID
        finalShiGongIds = new ArrayList<>();
        finalHeTongIds = new ArrayList<>();
        suoLueheTongStrings = new ArrayList<>();
        suoLueshiGongStrings = new ArrayList<>();//这个才是添加图片的集合
        suoLueShigongFileList = new ArrayList<>();
        bigShigongFileList = new ArrayList<>();
        suoLueHetongFileList = new ArrayList<>();
        bigHeTongFileList = new ArrayList<>();
        shiGongIds2 = new ArrayList<>();
        heTongIds2 = new ArrayList<>();
        shigongSuolueList = new ArrayList<>();

        //初始化施工
        shiGongGrideView = (MyGridView) findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        // This adapter displays suoLueshiGongStrings, which holds server thumbnail URLs first and
        // then local thumbnail paths. Every change to that list must be followed by
        // notifyDataSetChanged.
        shiGongGrideViewAdapter = new ShiGongGrideViewAdapter2(suoLueshiGongStrings, this);
        shiGongGrideView.setAdapter(shiGongGrideViewAdapter);
        //初始化合同
        hetongGrideViewAdapter = new HetongGrideViewAdapter2(suoLueheTongStrings, context);
        heTongGrideView = (MyGridView) findViewById(R.id.activity_addnewproject_hetong_photo_grideview);
        heTongGrideView.setAdapter(hetongGrideViewAdapter);
        heTongSuoLueList = new ArrayList<>();

        //施工GridView的Adapter的点击接口
        shiGongGrideViewAdapter.setOnIcallImgChoose(new ShiGongGrideViewAdapter2.IcallImgChoose() {
            @Override
            public void chooseImg() {
                // nowNub must restart at zero for each pick, because compressWithLs1 builds
                // thumbnails only when the callback count equals the size of the new batch.
                nowNub = 0;
                PhotoPickerIntent intent = new PhotoPickerIntent(EditProjectActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                // Each grid is capped at nine pictures in total. For example, with four pictures
                // already shown, the picker allows at most five more.
                intent.setMaxTotal(9 - suoLueshiGongStrings.size());
                intent.setSelectedPaths(imagePaths);
                // Request code 11 sends the picked paths to compressWithLs1 through
                // onActivityResult; the contract grid uses 12.
                startActivityForResult(intent, 11);
            }
        });
        shiGongGrideViewAdapter.myDeleteImage(new ShiGongGrideViewAdapter2.DeleteImageInter() {
            @Override
            public void mydelete(View v, int position) {
                // Positions below the number of server pictures refer to server pictures; higher
                // positions map to local files by subtracting that count. For example, with 3
                // server pictures, position 4 removes local file index 1 from both file lists.
                if (position <= (suolueShiGongUrlList.size() - 1)) {
                    // A removed server picture is recorded by its id so that commit can tell the
                    // server to drop it. Its URL and id are removed at the same position, so the
                    // id list stays aligned with the grid.
                    finalShiGongIds.add(shiGongIds.get(position));
                    shiGongIds.remove(position);
                    suolueShiGongUrlList.remove(position);
                } else {
                    // Removing the same offset from both lists keeps each original paired with its
                    // thumbnail.
                    bigShigongFileList.remove(position - suolueShiGongUrlList.size());
                    suoLueShigongFileList.remove(position - suolueShiGongUrlList.size());
                }
                // The displayed list is always shortened at the grid position itself, whichever
                // branch ran above.
                suoLueshiGongStrings.remove(position);
                shiGongGrideViewAdapter.notifyDataSetChanged();
            }
        });
        hetongGrideViewAdapter.setOnIcallImgChoose(new HetongGrideViewAdapter2.IcallImgChoose() {
            @Override
            public void chooseImg() {
                // nowNub2 plays the same role for the contract batch that nowNub plays for
                // construction photos.
                nowNub2 = 0;
                PhotoPickerIntent intent = new PhotoPickerIntent(EditProjectActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                intent.setMaxTotal(9 - suoLueheTongStrings.size());
                intent.setSelectedPaths(imagePaths);
                startActivityForResult(intent, 12);
            }
        });
        hetongGrideViewAdapter.myDeleteImage(new HetongGrideViewAdapter2.DeleteImageInter() {
            @Override
            public void mydelete(View v, int position) {
                // The same split as in the construction grid, but based on the count of contract
                // server pictures.
                if (position <= (suolueheTongUrlList.size() - 1)) {
                    finalHeTongIds.add(heTongIds.get(position));
                    heTongIds.remove(position);
                    suolueheTongUrlList.remove(position);
                } else {
                    Log.i("bigHeTongFileList", position + ">>>>>" + bigHeTongFileList.size() + "<<<<<" + suolueheTongUrlList.size());
                    // po is the index into the local contract file lists. For example, with 2
                    // server contract pictures, grid position 2 maps to local index 0.
                    int po = position - suolueheTongUrlList.size();
                    bigHeTongFileList.remove(po);
                    suoLueHetongFileList.remove(po);
                }
                suoLueheTongStrings.remove(position);
                hetongGrideViewAdapter.notifyDataSetChanged();
            }
        });
        backTV = (TextView) findViewById(R.id.activity_addnewproject_cancle);
        finishTv = (TextView) findViewById(R.id.activity_addnewproject_finish);
        louPanEdit = (EditText) findViewById(R.id.activity_addnewproject_loupan_edit);
        addressEdit = (EditText) findViewById(R.id.activity_addnewproject_address_edit);
        nameEdit = (EditText) findViewById(R.id.activity_addnewproject_name_edit);
        phoneEdit = (EditText) findViewById(R.id.activity_addnewproject_phone_edit);
        heTongEdit = (EditText) findViewById(R.id.activity_addnewproject_number_edit);
        //选择项目类型
        chooseTypeRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_chooseType);
        // A disabled view does not deliver clicks, so while the row stays disabled the type dialog
        // cannot be opened from it, even though initOnclick registers a listener.
        chooseTypeRl.setEnabled(false);
        projectType = (TextView) findViewById(R.id.activity_addnewproject_type);
        projectType.setEnabled(false);
        //选择门店RelativeLayout
        shopEdit = (TextView) findViewById(R.id.activity_addnewproject_shop_edit); //显示门店
        chooseShopList = (LinearLayout) findViewById(R.id.activity_addnewproject_choose_shop); //选择跳转点击
        //选择销售
        saleChooseRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_market);//销售选择
        saleManTv = (TextView) findViewById(R.id.activity_addnewproject_saleTv);//姓名
        //选择设计RelativeLayout
        chooseShejiRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_sheji);
        shejiTv = (TextView) findViewById(R.id.activity_addnewproject_shejiTv);
        //选择施工队长RelativeLayout
        chooseShigongRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_projectlead);
        shigongduizhangTv = (TextView) findViewById(R.id.activity_addnewproject_shigongduizhang_tv);
        //选择监理
        chooseJianliRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_boss);
        jianliTv = (TextView) findViewById(R.id.activity_addnewproject_jianli_tv);
        //联系人
        addNewConnectManTv = (TextView) findViewById(R.id.activity_addnewproject_add);
        listView = (ListView) findViewById(R.id.activity_addnewproject_listView);
        //-----------------------数据---------------------------
        louPanEdit.setText(resultValue.buildingName);
        addressEdit.setText(resultValue.addressDetail);
        if (!TextUtils.isEmpty(resultValue.customerName)) {
            nameEdit.setText(resultValue.customerName);
        }
        if (!TextUtils.isEmpty(resultValue.customerMobile)) {
            phoneEdit.setText(resultValue.customerMobile);
        }
        if (!TextUtils.isEmpty(resultValue.contractNumber)) {
            heTongEdit.setText(resultValue.contractNumber);
        }
        // Both the shop id and the project type start out as the saved values, so commit can send
        // them unchanged if the user edits nothing.
        customerShopId = resultValue.customerShopId;
        shopEdit.setText(resultValue.customerShopName);
        projectTypeId = resultValue.projectTypeId;
        projectType.setText(resultValue.projectTypeName + "");
        // The bean stores staff as user ids. getInfo looks each one up in linkUsers to get the
        // display name; if no linked user matches, the label and the id field stay unset.
        if (!TextUtils.isEmpty(resultValue.saleMan)) {
            ProjectInfoBean.ResultValue.LinkUsersItem bean = getInfo(resultValue.saleMan, resultValue.linkUsers);
            if (bean != null) {
                saleManTv.setText(bean.realName);
                saleMan = bean.sysUserId;
            }
        }
        if (!TextUtils.isEmpty(resultValue.designMan)) {
            ProjectInfoBean.ResultValue.LinkUsersItem bean = getInfo(resultValue.designMan, resultValue.linkUsers);
            if (bean != null) {
                shejiTv.setText(bean.realName);
                designMan = bean.sysUserId;
            }
        }
        if (!TextUtils.isEmpty(resultValue.constructLeader)) {
            ProjectInfoBean.ResultValue.LinkUsersItem bean = getInfo(resultValue.constructLeader, resultValue.linkUsers);
            if (bean != null) {
                shigongduizhangTv.setText(bean.realName);
                constructLeader = bean.sysUserId;
            }
        }
        if (!TextUtils.isEmpty(resultValue.supervisor)) {
            ProjectInfoBean.ResultValue.LinkUsersItem bean = getInfo(resultValue.supervisor, resultValue.linkUsers);
            if (bean != null) {
                jianliTv.setText(bean.realName);
                supervisor = bean.sysUserId;
            }
        }
        // Server pictures are split by their type code: "1" goes to the contract lists and "2"
        // goes to the construction lists. Each picture adds its small URL, its full URL and its id
        // at the same index. Any other type code is skipped.
        if (resultValue.projectPics != null) {
            List<ProjectInfoBean.ResultValue.ProjectPicsItem> projectPics = resultValue.projectPics;
            int size = projectPics.size();
            if (size > 0) {
                for (int i = 0; i < projectPics.size(); i++) {
                    ProjectInfoBean.ResultValue.ProjectPicsItem projectPicsItem = projectPics.get(i);
                    if (projectPicsItem.type.equals("1")) {
                        suolueheTongUrlList.add(projectPicsItem.smallImageUrls);
                        bigHeTongUrlList.add(projectPicsItem.imgUrls);
                        heTongIds.add(projectPicsItem.projectPicId);
                    }
                    if (projectPicsItem.type.equals("2")) {
                        suolueShiGongUrlList.add(projectPicsItem.smallImageUrls);
                        bigShiGongUrlList.add(projectPicsItem.imgUrls);
                        shiGongIds.add(projectPicsItem.projectPicId);
                    }
                }
                // The thumbnails are copied into the displayed lists only when the split above
                // found pictures of that type. Because this runs before any photo is picked,
                // server pictures always come first in each grid.
                if (suolueheTongUrlList.size() > 0) {
                    heTongIds2.addAll(heTongIds);
                    suoLueheTongStrings.addAll(suolueheTongUrlList);
                    hetongGrideViewAdapter.notifyDataSetChanged();
                }
                if (suolueShiGongUrlList.size() > 0) {
                    suoLueshiGongStrings.addAll(suolueShiGongUrlList);
                    shiGongIds2.addAll(shiGongIds);
                    shiGongGrideViewAdapter.notifyDataSetChanged();
                }
            }
        }
        // The contact adapter is built once on connectManBeanList. Later changes edit that list in
        // place and then remeasure the height.
        if (connectManAdapter == null) {
            //联系人适配器
            connectManAdapter = new ConnectManAdapter(connectManBeanList, this);
            listView.setAdapter(connectManAdapter);
            measureHeight();

        }
        // Saved contacts replace whatever is in the list. typeOfWork codes "1" to "6" map to role
        // labels; any other code leaves the label unset, while the raw code is still kept as sysId
        // and sent back by commit.
        if (resultValue.projectContacts != null && resultValue.projectContacts.size() > 0) {
            connectManBeanList.clear();
            for (int i = 0; i < resultValue.projectContacts.size(); i++) {
                ProjectInfoBean.ResultValue.ProjectContacts projectContacts = resultValue.projectContacts.get(i);
                ConnectManBean bean = new ConnectManBean();
                bean.setName(projectContacts.name);
                bean.setPhone(projectContacts.telphone);
                bean.setSysId(projectContacts.typeOfWork);
                String sysId = projectContacts.typeOfWork;
                if (!TextUtils.isEmpty(sysId)) {
                    if (sysId.equals("1")) {
                        bean.setSysStr("项目经理");
                    }
                    if (sysId.equals("2")) {
                        bean.setSysStr("装修设计");
                    }
                    if (sysId.equals("3")) {
                        bean.setSysStr("装修监工");
                    }
                    if (sysId.equals("4")) {
                        bean.setSysStr("木工");
                    }
                    if (sysId.equals("5")) {
                        bean.setSysStr("电工");
                    }
                    if (sysId.equals("6")) {
                        bean.setSysStr("其他");
                    }
                }
                // Each contact is added whether or not its role code is known, so the list matches
                // projectContacts one for one.
                connectManBeanList.add(bean);
            }
            connectManAdapter.notifyDataSetChanged();
            measureHeight();
        }
        rlLianXiRen = (RelativeLayout) findViewById(R.id.rlLianXiRen);
        // The contact section is shown only if the user's permission list includes "添加联系人".
        isPermission("添加联系人", rlLianXiRen);
    }

    /**
     * Does a linear search of the linked users and returns the first one whose sysUserId equals
     * id, or null when none matches. For example, with users whose ids are "3" and "8",
     * getInfo("8", list) returns the second user.
     */
    public ProjectInfoBean.ResultValue.LinkUsersItem getInfo(String id, List<ProjectInfoBean.ResultValue.LinkUsersItem> list) {
        for (int i = 0; i < list.size(); i++) {
            ProjectInfoBean.ResultValue.LinkUsersItem item = list.get(i);
            if (item.sysUserId .equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Holds the contact row last tapped. The edit result (result code 7) and the delete result
     * (result code 8) for request 6 act on this index.
     */
    private int position;

    /**
     * Luban--进行图片压缩
     */
    private void compressWithLs1(final List<String> photos) {
        // Compresses one batch of newly picked construction photos. Luban leaves files under 100
        // KB as they are and writes its output to the directory from getPath. After the last
        // callback of the batch, the method makes a 200×200 sampled thumbnail for each output
        // file, stores it on disk and appends it to the grid.
        Luban.with(this)
                .load(photos)                                   // 传人要压缩的图片列表
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(getPath())                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // TODO 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The counter goes up before the null check, so a failed photo still moves
                        // the batch toward completion. Without this, a single failure would stop
                        // the thumbnails from ever being built.
                        nowNub++;
                        //压缩成功后调用，返回压缩后的图片文件
                        // listShigongFile holds only the current batch and is cleared after its
                        // thumbnails are made. bigShigongFileList keeps every added file until it
                        // is deleted from the grid.
                        if (file != null) {
                            bigShigongFileList.add(file);
                            listShigongFile.add(file);
                        }
                        // Luban reports each file separately. Thumbnails are built only once the
                        // count reaches the batch size. nowNub is reset in chooseImg, so each
                        // batch counts from zero. onError counts its photo as done with no file.
                        if (nowNub == photos.size()) {
                            //生成缩略图
                            for (int i = 0; i < listShigongFile.size(); i++) {
                                // decodeSampledBitmapFromFile is given 200×200 as the target size.
                                // A file it cannot decode gives a null bitmap, and saveFile then
                                // returns null.
                                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(listShigongFile.get(i).getAbsolutePath(), 200, 200);
                                String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
                                File suoLueFile = null;
                                try {
                                    // The thumbnail name is the current time in milliseconds plus
                                    // kind and index, and the stored path is what the grid shows.
                                    suoLueFile = saveFile(bitmap, path, System.currentTimeMillis() + "_sg" + i + ".jpg");
                                    // As for contract images, a photo that cannot be decoded
                                    // closes the screen.
                                    if (suoLueFile == null) {
                                        Toast.makeText(EditProjectActivity.this, "您选择的图片有损坏，请重新选择！", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    }
                                    // The thumbnail file and its path are appended at the same
                                    // time, so their indices line up with bigShigongFileList, the
                                    // grid's local section and the delete mapping.
                                    suoLueShigongFileList.add(suoLueFile);
                                    suoLueshiGongStrings.add(suoLueFile.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            listShigongFile.clear();
                            shiGongGrideViewAdapter.notifyDataSetChanged();
                            //图片压缩完成后是可以点击提交
                            finishTv.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TODO 当压缩过去出现问题时调用
                        onSuccess(null);
                    }
                }).launch();    //启动压缩
    }

    /**
     * Luban--进行图片压缩
     */
    private void compressWithLs2(final List<String> photos) {
        // Mirrors compressWithLs1 for contract photos. It uses its own counter, its own batch list
        // and a smaller 100×100 thumbnail, and it adds to the contract file lists and the contract
        // grid.
        Luban.with(this)
                .load(photos)                                   // 传人要压缩的图片列表
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(getPath())                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // TODO 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // As with the construction batch, onError calls this with null so that a
                        // failed photo still counts toward completion.
                        nowNub2++;
                        //压缩成功后调用，返回压缩后的图片文件
                        if (file != null) {
                            bigHeTongFileList.add(file);
                            listHetongFile.add(file);
                        }
                        // For example, if three photos are picked and one fails, the third
                        // callback still brings nowNub2 to 3, and thumbnails are made for the two
                        // files that were produced.
                        if (nowNub2 == photos.size()) {
                            //生成缩略图
                            for (int i = 0; i < listHetongFile.size(); i++) {
                                // Contract thumbnails are sampled toward 100×100, half the
                                // construction size.
                                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(listHetongFile.get(i).getAbsolutePath(), 100, 100);
                                String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
                                File suoLueFile = null;
                                try {
                                    // The name has the same form as construction thumbnails but
                                    // uses "_ht", so both kinds can share the Luban/image
                                    // directory.
                                    suoLueFile = saveFile(bitmap, path, System.currentTimeMillis() + "_ht" + i + ".jpg");
                                    if (suoLueFile == null) {
                                        Toast.makeText(EditProjectActivity.this, "您选择的图片有损坏，请重新选择！", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    }
                                    // The thumbnail is appended at the same index as its original
                                    // in bigHeTongFileList, which commit checks before uploading.
                                    suoLueHetongFileList.add(suoLueFile);
                                    suoLueheTongStrings.add(suoLueFile.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            listHetongFile.clear();
                            hetongGrideViewAdapter.notifyDataSetChanged();
                            //图片压缩完成后是可以点击提交
                            finishTv.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TODO 当压缩过去出现问题时调用
                        onSuccess(null);
                    }
                }).launch();    //启动压缩
    }

    /**
     * Returns the Luban/image directory on external storage. mkdirs creates any missing parent
     * directories, and the empty branch means the path is returned whether or not the directories
     * already existed.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to path/fileName and returns the new file. A null
     * bitmap writes nothing and returns null, which is how the compression callbacks detect a
     * photo that could not be decoded. mkdir creates only the last directory level.
     */
    public static File saveFile(Bitmap bm, String path, String fileName) throws IOException {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile;
        if (bm == null) {
            myCaptureFile = null;
        } else {
            myCaptureFile = new File(path, fileName);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            // The stream is flushed and closed only after compress succeeds. An IOException from
            // opening or writing goes to the caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        }
        return myCaptureFile;
    }

    @Override
    public void initOnclick() {
        // All view clicks go to onClick, which tells them apart by view id. Contact rows are
        // handled separately because they need the row position.
        backTV.setOnClickListener(this);
        finishTv.setOnClickListener(this);
        chooseShopList.setOnClickListener(this);
        saleChooseRl.setOnClickListener(this);
        chooseShejiRl.setOnClickListener(this);
        chooseShigongRl.setOnClickListener(this);
        chooseJianliRl.setOnClickListener(this);
        addNewConnectManTv.setOnClickListener(this);
        chooseTypeRl.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is remembered in the position field and its current values are
                // passed to AddNewConnectActivity. The row is edited or removed only when that
                // screen returns under request 6.
                EditProjectActivity.this.position = position;
                Intent intent = new Intent(EditProjectActivity.this, AddNewConnectActivity.class);
                intent.putExtra("name", connectManBeanList.get(position).getName());
                intent.putExtra("phone", connectManBeanList.get(position).getPhone());
                intent.putExtra("sysStr", connectManBeanList.get(position).getSysStr());
                intent.putExtra("sysRoleId", connectManBeanList.get(position).getSysId());
                startActivityForResult(intent, 6);
                //右进右出动画
                OverridePendingTransitionUtils.entryAnim(EditProjectActivity.this);
            }
        });
    }

    // 查看大图
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void imageBrower(int position, ArrayList<Bitmap> urls) {
        // Opens BitMapPageActivity with the whole bitmap list under "IMGLIST" and the index to
        // show first under "CHOOSEPOSITION".
        Intent intent = new Intent(this, BitMapPageActivity.class);
        intent.putExtra("IMGLIST", urls);
        intent.putExtra("CHOOSEPOSITION", position);
        startActivity(intent);
        //右进右出动画
        OverridePendingTransitionUtils.entryAnim(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the shop, 2 to 5 are sale, design, construction leader and
        // supervisor, 6 is a contact, and 11 and 12 are the construction and contract photo
        // pickers. Staff requests are accepted only when the result code equals the request code,
        // and contact request 6 acts on result codes 6, 7 and 8.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo pickers are checked against RESULT_OK here. The other requests are
        // matched against their own result codes below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // The picker returns its selected paths under "select_result". That list is
                    // the batch size the compression counter is compared against.
                    ArrayList<String> resultPaths = data.getStringArrayListExtra("select_result");
                    //开启压缩
                    compressWithLs1(resultPaths);
                    break;
                case 12:
                    ArrayList<String> resultPaths2 = data.getStringArrayListExtra("select_result");
                    //开启压缩
                    compressWithLs2(resultPaths2);
                    break;
            }
        }

        if (data != null && requestCode == 1) {
            // The shop result is handled for any result code, as long as data is non-null.
            customerShopId = data.getStringExtra("customerShopId").toString();/*-------------门店的id----------*/
            shopName = data.getStringExtra("shopName").toString();
            Log.i("TAG", customerShopId + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(shopName)) {
                shopEdit.setText("请选择");
            } else {
                // A new shop clears all four staff ids and resets their labels to "请选择". commit
                // then leaves them out until new staff are chosen through ChooseManActivity for
                // this shop.
                shopEdit.setText(shopName);
                saleMan =null;
                designMan =null;
                constructLeader =null;
                supervisor =null;
                saleManTv.setText("请选择");
                shejiTv.setText("请选择");
                shigongduizhangTv.setText("请选择");
                jianliTv.setText("请选择");
            }
        } else if (data != null && requestCode == 2 && resultCode == 2) {
            // The chooser returns the staff id and the display name separately. An empty name
            // resets the label to the placeholder, which also keeps the id out of commit.
            saleMan = data.getStringExtra("sysUserIdStr");//人员id
            String realNameStr = data.getStringExtra("realNameStr");//姓名
            Log.i("TAG", saleMan + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(realNameStr)) {
                saleManTv.setText("请选择");
            } else {
                saleManTv.setText(realNameStr);
            }
        } else if (data != null && requestCode == 3 && resultCode == 3) {
            designMan = data.getStringExtra("sysUserIdStr");//人员id
            String realNameStr = data.getStringExtra("realNameStr");//姓名
            Log.i("TAG", designMan + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(realNameStr)) {
                shejiTv.setText("请选择");
            } else {
                shejiTv.setText(realNameStr);
            }
        } else if (data != null && requestCode == 4 && resultCode == 4) {
            constructLeader = data.getStringExtra("sysUserIdStr");//人员id
            String realNameStr = data.getStringExtra("realNameStr");//姓名
            Log.i("TAG", constructLeader + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(realNameStr)) {
                shigongduizhangTv.setText("请选择");
            } else {
                shigongduizhangTv.setText(realNameStr);
            }
        } else if (data != null && requestCode == 5 && resultCode == 5) {
            supervisor = data.getStringExtra("sysUserIdStr");//人员id
            String realNameStr = data.getStringExtra("realNameStr");//姓名
            Log.i("TAG", supervisor + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(realNameStr)) {
                jianliTv.setText("请选择");
            } else {
                jianliTv.setText(realNameStr);
            }
        } else if (data != null && requestCode == 6 && resultCode == 6) {
            // Result code 6 means a new contact. It is appended and the ListView is remeasured,
            // because the list's height is set by hand.
            String name = data.getStringExtra("name");
            String phoneNub = data.getStringExtra("phone");
            String sysRoleId = data.getStringExtra("sysRoleId");
            String sysStr = data.getStringExtra("sysStr");
            Log.i("TAG", name + "  " + phoneNub + "  " + sysRoleId + "  " + sysStr);
            //要传回因为ListView在滴ScrollView上在添加数据的时候需要重新测量高度
            ConnectManBean connectManBean = new ConnectManBean();
            connectManBean.setName(name);
            connectManBean.setPhone(phoneNub);
            connectManBean.setSysId(sysRoleId);
            connectManBean.setSysStr(sysStr);
            connectManBeanList.add(connectManBean);
            connectManAdapter.notifyDataSetChanged();
            measureHeight();
        } else if (data != null && requestCode == 6 && resultCode == 7) {
            String name = data.getStringExtra("name");
            String phoneNub = data.getStringExtra("phone");
            String sysRoleId = data.getStringExtra("sysRoleId");
            String sysStr = data.getStringExtra("sysStr");
            // Result code 7 edits the row at the remembered position in place. The row count does
            // not change, so no remeasure is needed.
            ConnectManBean connectManBean = connectManBeanList.get(position);
            connectManBean.setSysStr(sysStr);
            connectManBean.setSysId(sysRoleId);
            connectManBean.setPhone(phoneNub);
            connectManBean.setName(name);
            connectManAdapter.notifyDataSetChanged();
            Log.i("TAG", name + "  " + phoneNub + "  " + sysRoleId + "  " + sysStr);
        } else if (data != null && requestCode == 6 && resultCode == 8) {
            // Result code 8 deletes the remembered row and remeasures the list so that the row's
            // space is given back.
            connectManBeanList.remove(position);
            connectManAdapter.notifyDataSetChanged();
            measureHeight();
        }
    }

    //重新测量联系人ListView的高度
    private void measureHeight() {
        // Sets the ListView's height to the sum of its rows plus the dividers between them. Each
        // row is built through the adapter and measured with an unspecified size.
        int totalHeight = 0;
        for (int i = 0; i < connectManAdapter.getCount(); i++) {
            View listItem = connectManAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than there are rows. For example, three 120 px rows with a 2
        // px divider give 360 + 2×2 = 364 px.
        params.height = totalHeight + (listView.getDividerHeight() * (connectManAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void initHtttpData() {
    }

    @Override
    public void onClick(View v) {
        // Each staff chooser needs a shop id first, and each one uses its own request code so that
        // onActivityResult can tell its results apart.
        switch (v.getId()) {
            case R.id.activity_addnewproject_cancle://退出
                finish();
                // 左进左出动画
                OverridePendingTransitionUtils.outAnim(this);
                break;
            case R.id.activity_addnewproject_finish://提交
                commit();
                break;
            case R.id.activity_addnewproject_choose_shop://选择门店
                Intent intent = new Intent();
                intent.setClass(this, CustomerShopListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.activity_addnewproject_market://选择销售
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent2 = new Intent();
                intent2.putExtra("type", "销售");
                // The newly chosen shop name is sent when there is one; otherwise the name saved
                // in the project is sent.
                if (!TextUtils.isEmpty(shopName)) {
                    intent2.putExtra("shopname", shopName);
                } else {
                    intent2.putExtra("shopname", resultValue.customerShopName);
                }
                intent2.putExtra("customerShopId", customerShopId);
                intent2.setClass(this, ChooseManActivity.class);
                startActivityForResult(intent2, 2);
                break;
            case R.id.activity_addnewproject_sheji://选择设计
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent3 = new Intent();
                intent3.putExtra("type", "设计");
                if (!TextUtils.isEmpty(shopName)) {
                    intent3.putExtra("shopname", shopName);
                } else {
                    intent3.putExtra("shopname", resultValue.customerShopName);
                }
                intent3.putExtra("customerShopId", customerShopId);
                intent3.setClass(this, ChooseManActivity.class);
                startActivityForResult(intent3, 3);
                break;
            case R.id.activity_addnewproject_projectlead://选择施工工长
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent4 = new Intent();
                intent4.putExtra("type", "施工队长");
                if (!TextUtils.isEmpty(shopName)) {
                    intent4.putExtra("shopname", shopName);
                } else {
                    intent4.putExtra("shopname", resultValue.customerShopName);
                }
                intent4.putExtra("customerShopId", customerShopId);
                intent4.setClass(this, ChooseManActivity.class);
                startActivityForResult(intent4, 4);
                break;
            case R.id.activity_addnewproject_boss://选择监理
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent5 = new Intent();
                intent5.putExtra("type", "监理");
                intent5.putExtra("customerShopId", customerShopId);
                if (!TextUtils.isEmpty(shopName)) {
                    intent5.putExtra("shopname", shopName);
                } else {
                    intent5.putExtra("shopname", resultValue.customerShopName);
                }
                intent5.setClass(this, ChooseManActivity.class);
                startActivityForResult(intent5, 5);
                break;
            case R.id.activity_addnewproject_add://添加联系人
                Intent intent6 = new Intent(this, AddNewConnectActivity.class);
                startActivityForResult(intent6, 6);
                //展示右进右出动画
                OverridePendingTransitionUtils.entryAnim(this);
                break;
            case R.id.activity_addnewproject_chooseType://选择工程类型
                // The dialog lists whatever handleAvaResult has loaded so far, which may be
                // nothing if the type request has not returned yet.
                alertDialog.show();
                break;
        }
    }

    //提交
    private void commit() {
        // Checks in order that the building name, address and shop are present, showing a message
        // for the first one missing. It then builds the request and sends it to HttpUrl.port +
        // "/project/" + projectId.
        String louPanStr = louPanEdit.getText().toString().trim();
        String addressStr = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(louPanStr)) {
            Toast.makeText(this, "请输入楼盘", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(addressStr)) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerShopId)) {
            Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
        } else {
            // The phone number is optional. If one is entered, it must pass MyRegExp.isMobileNO,
            // or commit stops with a message.
            if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                String phoneNub = phoneEdit.getText().toString().trim();
                boolean mobileNO = MyRegExp.isMobileNO(phoneNub);
                if (!mobileNO) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String url = HttpUrl.port + "/project/" + projectId;
            Map<String, String> map = MySharedPreferences.myLoginDataGet(this);
            // The project is sent with the id of the logged-in user, read from the saved login
            // data, as createUserId.
            userId = map.get("userid");
            // With no new local files, the edit goes as a plain form through
            // projectDetailChangeNoImg. Otherwise uploadImages sends the same fields together
            // with the files. Both replies arrive in handler as what 2.
            if (bigShigongFileList.size() == 0 && bigHeTongFileList.size() == 0) {
                // The form carries the project's existing image URL strings unchanged. Deletions
                // of server pictures travel only as changeImageIds.
                FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                formBuilder.add("createUserId", userId + "");
                formBuilder.add("buildingName", louPanStr);
                formBuilder.add("projectType", projectTypeId);
                formBuilder.add("customerShopId", customerShopId);
                Log.i("TAG", customerShopId + "customerShopId    " + "projectType" + projectTypeId);
                formBuilder.add("addressDetail", addressStr);
                formBuilder.add("customerName", nameEdit.getText().toString().trim());
                formBuilder.add("customerMobile", phoneEdit.getText().toString().trim());
                formBuilder.add("contractNumber", heTongEdit.getText().toString().trim());

                //不带文件的填写图片的路径
                formBuilder.add("contractShortImageUrls", resultValue.contractShortImageUrls);
                formBuilder.add("contractImageUrls", resultValue.contractImageUrls);
                formBuilder.add("constructionShortImageUrls", resultValue.constructionShortImageUrls);
                formBuilder.add("constructionImageUrls", resultValue.constructionImageUrls);

                //填写删除的服务器图片id
                List<String> ids = new ArrayList<>();
                // Removed contract ids come first, then removed construction ids, and they are
                // joined with commas. The field is sent only when at least one server picture was
                // removed.
                if (finalShiGongIds.size() > 0 || finalHeTongIds.size() > 0) {
                    ids.addAll(finalHeTongIds);
                    ids.addAll(finalShiGongIds);
                    // The join puts a comma after every id except the last. For example, ids "7",
                    // "9" and "12" produce "7,9,12".
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < ids.size(); i++) {
                        String id = ids.get(i);
                        if (ids.size() == 0) {
                            stringBuffer.append(id);//是要删除的字段id
                        } else {
                            if (i != (ids.size() - 1)) {
                                stringBuffer.append(id + ",");
                            } else {
                                stringBuffer.append(id);
                            }
                        }
                    }
                    Log.i("stringBuffer", stringBuffer.toString());
                    formBuilder.add("changeImageIds", stringBuffer.toString());
                }


                // A staff member is included only when its label is not the "请选择" placeholder, so
                // fields cleared by a shop change are left out.
                if (!saleManTv.getText().toString().equals("请选择")) {
                    formBuilder.add("saleMan", saleMan);
                    Log.i("TAG", saleMan + "saleMan");
                }
                String designStr = shejiTv.getText().toString();
                if (!designStr.equals("请选择")) {
                    formBuilder.add("designMan", designMan);
                    Log.i("TAG", designMan + "designMan");
                }
                String constructLeaderText = shigongduizhangTv.getText().toString();
                if (!constructLeaderText.equals("请选择")) {
                    formBuilder.add("constructLeader", constructLeader);
                    Log.i("TAG", constructLeader + "constructLeader");
                }
                String supervisorText = jianliTv.getText().toString();
                if (!supervisorText.equals("请选择")) {
                    formBuilder.add("supervisor", supervisor);
                    Log.i("TAG", supervisor + "supervisor");
                }
                // The contacts are sent as a JSON array string of objects with name, telphone and
                // typeOfWork. A contact whose put throws is skipped.
                if (connectManBeanList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < connectManBeanList.size(); i++) {
                        ConnectManBean connectManBean = connectManBeanList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", connectManBean.getName());
                            jsonObject.put("telphone", connectManBean.getPhone());
                            jsonObject.put("typeOfWork", connectManBean.getSysId());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    formBuilder.add("projectContacts", "" + jsonArray.toString());
                }
                // The reply is delivered to handler with what 2.
                new MyHttpRequest().projectDetailChangeNoImg(url, formBuilder, null, null, getSupportFragmentManager(), this, handler, 2);
            } else {
                // This branch is used when at least one new photo exists. It sends the same fields
                // as a map, together with the original and thumbnail file lists for both kinds.
                Map<String, String> formParams = new HashMap<>();
                formParams.put("createUserId", userId);
                formParams.put("buildingName", louPanStr);
                formParams.put("projectType", projectTypeId);
                formParams.put("customerShopId", customerShopId);
                Log.i("TAG", customerShopId + "customerShopId    " + "projectType" + projectTypeId);
                formParams.put("addressDetail", addressStr);
                formParams.put("customerName", nameEdit.getText().toString().trim());
                formParams.put("customerMobile", phoneEdit.getText().toString().trim());
                formParams.put("contractNumber", heTongEdit.getText().toString().trim());

                if (!saleManTv.getText().toString().equals("请选择")) {
                    formParams.put("saleMan", saleMan);
                    Log.i("TAG", saleMan + "saleMan");
                }
                String designStr = shejiTv.getText().toString();
                if (!designStr.equals("请选择")) {
                    formParams.put("designMan", designMan);
                    Log.i("TAG", designMan + "designMan");
                }
                String constructLeaderText = shigongduizhangTv.getText().toString();
                if (!constructLeaderText.equals("请选择")) {
                    formParams.put("constructLeader", constructLeader);
                    Log.i("TAG", constructLeader + "constructLeader");
                }
                String supervisorText = jianliTv.getText().toString();
                if (!supervisorText.equals("请选择")) {
                    formParams.put("supervisor", supervisor);
                    Log.i("TAG", supervisor + "supervisor");
                }
                if (connectManBeanList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < connectManBeanList.size(); i++) {
                        ConnectManBean connectManBean = connectManBeanList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", connectManBean.getName());
                            jsonObject.put("telphone", connectManBean.getPhone());
                            jsonObject.put("typeOfWork", connectManBean.getSysId());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    formParams.put("projectContacts", "" + jsonArray.toString());
                }

                // Writes every bitmap held in heTongSuoLueList to a timestamped "_ht" JPEG and
                // collects the files in heTonsuoFile.
                List<File> heTonsuoFile = new ArrayList<>();//添加的合同的缩略图，经过压缩处理
                //1.生成合同的缩略图
                if (heTongSuoLueList.size() > 0) {
                    for (int i = 0; i < heTongSuoLueList.size(); i++) {
                        Bitmap bitmap = heTongSuoLueList.get(i);
                        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
                        try {
                            File file = saveFile(bitmap, path, System.currentTimeMillis() + "_ht" + i + ".jpg");
                            heTonsuoFile.add(file);
                            Log.i("TAG", file.getAbsolutePath() + "<<<<<<<<<<");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //不带文件的填写图片的路径
                formParams.put("contractShortImageUrls", resultValue.contractShortImageUrls);
                formParams.put("contractImageUrls", resultValue.contractImageUrls);
                formParams.put("constructionShortImageUrls", resultValue.constructionShortImageUrls);
                formParams.put("constructionImageUrls", resultValue.constructionImageUrls);

                //填写删除的服务器图片id
                List<String> ids = new ArrayList<>();
                if (finalShiGongIds.size() > 0 || finalHeTongIds.size() > 0) {
                    ids.addAll(finalHeTongIds);
                    ids.addAll(finalShiGongIds);
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < ids.size(); i++) {
                        String id = ids.get(i);
                        if (ids.size() == 0) {
                            stringBuffer.append(id);//是要删除的字段id
                        } else {
                            if (i != (ids.size() - 1)) {
                                stringBuffer.append(id + ",");
                            } else {
                                stringBuffer.append(id);
                            }
                        }
                    }
                    Log.i("stringBuffer", stringBuffer.toString());
                    formParams.put("changeImageIds", stringBuffer.toString());
                }
                // Does the same for shigongSuolueList, writing "_sg" files and logging each size
                // in KB.
                List<File> shigongsuoFile = new ArrayList<>();//添加的施工图片的缩略图，经过压缩处理
                //2.生成施工的缩略图
                if (shigongSuolueList.size() > 0) {
                    for (int i = 0; i < shigongSuolueList.size(); i++) {
                        Bitmap bitmap = shigongSuolueList.get(i);
                        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
                        try {
                            File file = saveFile(bitmap, path, System.currentTimeMillis() + "_sg" + i + ".jpg");
                            shigongsuoFile.add(file);
                            Log.i("TAG", file.getAbsolutePath() + ">>>>>>>>" + file.length() / 1024L * 1.0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //*****************判断施工和合同*******************
                if (bigHeTongFileList.size() != suoLueHetongFileList.size() || suoLueShigongFileList.size() != bigShigongFileList.size()) {
                    return;
                } else {
                    // Sends the originals and thumbnails for contracts and construction together
                    // with the form map. The reply arrives in handler as what 2.
                    new MyHttpRequest().uploadImages(url, formParams, bigHeTongFileList, suoLueHetongFileList, suoLueShigongFileList, bigShigongFileList, getSupportFragmentManager(), this, handler, 2);
                }
            }
        }
    }


    /*----------uploadImage----------*/
    private List<File> shigongFileList = new ArrayList<>();
    private List<File> hetongFileList = new ArrayList<>();
    private List<File> listShigongFile = new ArrayList<>();//压缩后的施工图片
    private List<File> listHetongFile = new ArrayList<>();//压缩后的合同图片
    /**
     * Starts as "1", but initView replaces it with the project's saved type, and picking from the
     * dialog replaces it again.
     */
    private String projectTypeId = "1";
    /**
     * Set in onCreate from the bean's projectInfoId. It is used to build the save URL.
     */
    private String projectId;

    /*------------全局的Handler-----------*/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies from MyHttpRequest arrive here on the main thread, keyed by the code passed
            // with each request: 2 for the save, 9 for the project-type list.
            switch (msg.what) {
                case 2://保存信息返回字符串
                    String resultStr = (String) msg.obj;
                    Logger.t("111").d("返回的数据>>>" + resultStr);
                    try {
                        // A reply that is not valid JSON or has no resultCode only prints the
                        // exception, leaving the screen as it was.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String resultCode = jsonObject.getString("resultCode");
                        // "00" counts as success, "02" means the project name is already taken,
                        // and any other code shows a generic failure.
                        if (resultCode.equals("00")) {
                            Intent intent = new Intent(EditProjectActivity.this, EditActivitySuccessActivity.class);
                            startActivity(intent);
                            OverridePendingTransitionUtils.entryAnim(EditProjectActivity.this);//右出右入动画
                            // finish only schedules the close, so the lines after it still run:
                            // the events are posted with the building and customer names that were
                            // just saved.
                            finish();
                            String louPan = louPanEdit.getText().toString().trim();
                            String name = nameEdit.getText().toString().trim();
                            // FirstEvent carries the new building and customer names, and
                            // RefreshEvent asks other EventBus subscribers to reload.
                            EventBus.getDefault().post(new FirstEvent(louPan, name));
                            EventBus.getDefault().post(new RefreshEvent("刷新"));
                        } else if (resultCode.equals("02")) {
                            Toast.makeText(EditProjectActivity.this, "保存失败，工程名重复!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditProjectActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://通知施工列表更新
                    // Refreshes the construction grid from whatever its list holds now.
                    shiGongGrideViewAdapter.notifyDataSetChanged();
                    break;
                case 9:
                    // The listAva reply from httpListAva is handled here.
                    handleAvaResult((String) msg.obj);
                    break;
                case 400:
                    Toast.makeText(EditProjectActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false tells Handler the callback did not consume the message, so it also
            // passes the message to its own handleMessage.
            return false;
        }
    });

    /*--------------联系人-----------*/
    private ConnectManAdapter connectManAdapter;
    /**
     * Holds the contacts in display order. The adapter, the edit and delete results and both
     * branches of commit all use this same list.
     */
    private List<ConnectManBean> connectManBeanList = new ArrayList<>();

    /**
     * Requests the project types for the logged-in customer, using the customerId saved at login.
     * The reply comes back as what 9.
     */
    private void httpListAva() {
        Map<String, String> myLoginDataGet = MySharedPreferences.myLoginDataGet(this);
        String customerId = myLoginDataGet.get("customerId");
        String url = HttpUrl.port + HttpUrl.listAva + "?customerId=" + customerId;
        Logger.t("999").d("url>>>" + url);
        new MyHttpRequest().myHttpGet(url, null, false, this, handler, 9);
    }

    /**
     * Parses the reply with Gson. On resultCode "00" it replaces the dialog's list in place; any
     * other code shows a failure message.
     */
    private void handleAvaResult(String str) {
        Logger.t("999").d("打印listAva返回的数据>>>" + str);
        /*-------------解析数据的步骤---------------*/
        //1.获取Gson对象
        Gson gson = new Gson();
        //2.创建TypeToken的子类的对象，重写方法，空实现向父类传递数据
        Type type = new TypeToken<AvaData>() {
        }.getType();
        // Gson maps the JSON onto AvaData by field name. resultValue becomes the list of project
        // types.
        AvaData avaData = gson.fromJson(str, type);
        if (avaData.resultCode.equals("00")) {
            List<AvaData.ProjectChooseBean> projectChooseBeans = avaData.resultValue;
            // The list is cleared and refilled rather than replaced, because projectChooseAdapter
            // keeps a reference to this exact list object.
            allProjectChooseBeanlist.clear();
            allProjectChooseBeanlist.addAll(projectChooseBeans);
            projectChooseAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "工程类型请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断还有木有权限
     */
    private void isPermission(String name, View rlView) {
        // Shows rlView when the permission names returned by MyUtil.getInclude contain name, and
        // hides it with GONE otherwise, so it takes no space.
        List<String> allpermission = MyUtil.getInclude(this);
        boolean include = allpermission.contains(name);
        if (include) {
            rlView.setVisibility(View.VISIBLE);
        } else {
            rlView.setVisibility(View.GONE);
        }
    }
}
