/*
 * Collects the fields of a new project and submits them to the server. The user fills in the
 * building, address, owner name, phone and contract number, picks a shop, staff for four roles, a
 * project type and contacts, and may attach construction and contract photos. Picked photos go
 * through Luban compression, whose callbacks fill a file list and a thumbnail list per kind, kept
 * index-aligned because a deletion removes the same position from both. Child screens report back
 * through onActivityResult by request code. commit validates and sends a plain form or a multipart
 * upload, and the shared handler receives the replies.
 */
package com.quasalin.project.activity.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.activity.communication.CustomerShopListActivity;
import com.quasalin.project.activity.mine.AvaData;
import com.quasalin.project.adapter.AddNewProjectAdapter;
import com.quasalin.project.adapter.ConnectManAdapter;
import com.quasalin.project.adapter.HetongGrideViewAdapter;
import com.quasalin.project.adapter.ShiGongGrideViewAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.ConnectManBean;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @describe:新建项目
 */
public class AddNewProjectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Grid of construction thumbnails; its adapter raises the pick and delete callbacks registered
     * in initOnclick.
     */
    private MyGridView shiGongGrideView;
    /**
     * Construction thumbnails, index-aligned with shigongFileList; its size caps the next pick and
     * helps commit choose between the plain and multipart request.
     */
    private List<Bitmap> shigongSuolueList;
    // 适配器
    private ShiGongGrideViewAdapter shiGongGrideViewAdapter;
    //施工同时拍照返回的信息
    private List<File> shigongFileList = new ArrayList<>();
    // 返回图片list
    private ArrayList<String> imagePaths = null;

    /**
     * Contract-photo grid, with the same role as shiGongGrideView.
     */
    private MyGridView heTongGrideView;
    /**
     * Contract thumbnails, index-aligned with hetongFileList, and re-encoded as JPEG files at
     * upload.
     */
    private List<Bitmap> heTongSuoLueList;
    /**
     * Raises the contract pick and delete callbacks wired in initOnclick.
     */
    private HetongGrideViewAdapter hetongGrideViewAdapter;
    /**
     * Compressed contract files, sent as the originals in the multipart upload.
     */
    private List<File> hetongFileList = new ArrayList<>();

    /**
     * Each of the four staff labels shows either the chosen name or the placeholder 请选择. commit
     * reads this text, not the id field, to decide whether to send that role's id.
     */
    private TextView backTV, finishTv, saleManTv, shejiTv, jianliTv, shigongduizhangTv;
    /**
     * Only louPanEdit and addressEdit are required. phoneEdit is validated only when it is
     * non-empty.
     */
    private EditText nameEdit, phoneEdit, heTongEdit, addressEdit, louPanEdit;

    private LinearLayout chooseShopList;
    /**
     * The four staff rows open the staff chooser only once customerShopId is set.
     */
    private RelativeLayout saleChooseRl, chooseShejiRl, chooseShigongRl, chooseJianliRl;

    /**
     * Login data read from preferences. It supplies customerId at start-up and userid at commit.
     */
    Map<String, String> map;
    /**
     * customerShopId is set only by the shop result (request 1); while it is empty, the staff
     * choosers and commit refuse to proceed. The four staff fields hold user ids returned by the
     * chooser and are nulled whenever a new shop is chosen.
     */
    private String customerId, customerShopId, shopName, saleMan, designMan, constructLeader, supervisor;
    /**
     * Filled from the login map only at commit time.
     */
    private String userId;


    /* ListView显示连系人*/
    private ListView listView;
    /**
     * Opens the contact editor empty, under request code 6.
     */
    private TextView addNewConnectManTv;
    /**
     * Created only when the first contact comes back, so it stays null until then.
     */
    private ConnectManAdapter connectManAdapter;
    /**
     * Count the finished compressions in the current picker batch. They are reset to 0 when the
     * picker opens and compared with the batch size to know when the batch is done.
     */
    private int nowNub, nowNub2;

    //-----------------------------------
    private List<File> listShigongFile = new ArrayList<>();//施工
    /**
     * Per-batch buffers that hold only the files compressed in the current picker batch. When the
     * batch completes, they are turned into thumbnails and cleared, so a later batch never
     * re-thumbnails earlier files.
     */
    private List<File> listHetongFile = new ArrayList<>(); //合同
    //-----------------------------
    private ScrollView scrollView;

    //隐藏联系人
    private RelativeLayout rlLianxiRen;
    /*/项目类型*/
    private RelativeLayout chooseTypeRl;
    /**
     * Shows the name of the type picked in the dialog; the matching id goes to projectTypeId.
     */
    private TextView projectType;
    //点击选择的项目类型的id
    private String projectTypeId = "1";

    /**
     * Dialog list adapter, built in initDialog over allProjectChooseBeanlist.
     */
    AddNewProjectAdapter projectChooseAdapter;
    /**
     * Built once in initDialog and shown each time the type row is tapped.
     */
    private AlertDialog alertDialog;
    /**
     * Project types from the listAva reply. handleAvaResult refills this same list object and then
     * notifies projectChooseAdapter.
     */
    List<AvaData.ProjectChooseBean> allProjectChooseBeanlist = new ArrayList<>();

    /**
     * Index of the contact row last tapped. Result codes 7 (edit) and 8 (delete) from the contact
     * editor act on this index.
     */
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewproject);
        // initView must run before initOnclick, because the listeners attach to views and adapters
        // created there.
        initView();
        initOnclick();
        // The dialog and its adapter must exist before the httpListAva reply reaches
        // handleAvaResult, which notifies projectChooseAdapter.
        initDialog();
        initHtttpData();
        // 获取项目类型
        httpListAva();
        //隐藏联系人
        isPermission("添加联系人", rlLianxiRen);
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // A list dialog of project types. Tapping a row stores that type's id as a string, closes
        // the dialog and shows the type name.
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
                // Appending "" turns the id into a String. It replaces the default "1", which
                // commit sends when no type is picked.
                projectTypeId = allProjectChooseBeanlist.get(position).projectTypeId + "";
                //关闭AlertDialog
                alertDialog.dismiss();
                projectType.setText(allProjectChooseBeanlist.get(position).projectTypeName);
            }
        });
    }

    @Override
    public void initView() {
        // Its visibility is decided later by isPermission in onCreate.
        rlLianxiRen = (RelativeLayout)findViewById(R.id.rlLianxiRen);

        // customerId is read here because httpListAva builds its URL from it right after initView.
        map = MySharedPreferences.myLoginDataGet(this);
        customerId = map.get("customerId");
        scrollView = (ScrollView) findViewById(R.id.activity_addnewproject_scrollview);
        //施工
        shigongSuolueList = new ArrayList<>();
        shiGongGrideView = (MyGridView) findViewById(R.id.activity_addnewproject_tuzhi_photo_grideview);
        // The adapter is built over shigongSuolueList; the code mutates that list and then calls
        // notifyDataSetChanged.
        shiGongGrideViewAdapter = new ShiGongGrideViewAdapter(shigongSuolueList, this);
        shiGongGrideView.setAdapter(shiGongGrideViewAdapter);
        //合同
        heTongGrideView = (MyGridView) findViewById(R.id.activity_addnewproject_hetong_photo_grideview);
        heTongSuoLueList = new ArrayList<>();
        hetongGrideViewAdapter = new HetongGrideViewAdapter(heTongSuoLueList, this);
        heTongGrideView.setAdapter(hetongGrideViewAdapter);

        //返回
        backTV = (TextView) findViewById(R.id.activity_addnewproject_cancle);
        // 完成
        finishTv = (TextView) findViewById(R.id.activity_addnewproject_finish);
        // 楼盘
        louPanEdit = (EditText) findViewById(R.id.activity_addnewproject_loupan_edit);
        // 地址
        addressEdit = (EditText) findViewById(R.id.activity_addnewproject_address_edit);
        // 业主
        nameEdit = (EditText) findViewById(R.id.activity_addnewproject_name_edit);
        // 业主电话
        phoneEdit = (EditText) findViewById(R.id.activity_addnewproject_phone_edit);
        //合同编号
        heTongEdit = (EditText) findViewById(R.id.activity_addnewproject_number_edit);
        /*项目类型*/
        chooseTypeRl = (RelativeLayout)findViewById(R.id.activity_addnewproject_chooseType);
        projectType = (TextView)findViewById(R.id.activity_addnewproject_type);
        // 选择的门店
        shopEdit = (TextView) findViewById(R.id.activity_addnewproject_shop_edit);
        // 选择门店
        chooseShopList = (LinearLayout) findViewById(R.id.activity_addnewproject_choose_shop);
        // 销售RelativeLayout
        saleChooseRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_market);
        //销售经理名字
        saleManTv = (TextView) findViewById(R.id.activity_addnewproject_saleTv);
        //选择设计师
        chooseShejiRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_sheji);
        //  设计师名字
        shejiTv = (TextView) findViewById(R.id.activity_addnewproject_shejiTv);
        //施工队长RelativeLayout
        chooseShigongRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_projectlead);
        //施工队长名字
        shigongduizhangTv = (TextView) findViewById(R.id.activity_addnewproject_shigongduizhang_tv);
        //监理
        chooseJianliRl = (RelativeLayout) findViewById(R.id.activity_addnewproject_boss);
        //监理名字
        jianliTv = (TextView) findViewById(R.id.activity_addnewproject_jianli_tv);
        // 添加联系人
        addNewConnectManTv = (TextView) findViewById(R.id.activity_addnewproject_add);

        /**联系人*/
        listView = (ListView) findViewById(R.id.activity_addnewproject_listView);
    }


    /**
     * Compresses picked construction photos into getPath(). Each success appends its file to
     * shigongFileList at once. A photo that fails to compress counts as done but adds no file.
     * Thumbnails are built only when the count equals the number of picked paths, and then for
     * the whole batch in one pass. Files and thumbnails are therefore appended in the same order.
     */
    private void compressWithLs1(final List<String> photos) {
        // All compressed output goes to the shared directory from getPath(), and Luban passes
        // files below the ignoreBy threshold of 100 through without compressing them.
        Luban.with(this)
                .load(photos)
                .ignoreBy(100)
                //保存的地址
                .setTargetDir(getPath())
                //压缩回调
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Successes and failures both advance the count, because onError calls
                        // this with null. Example: with 3 picked photos of which one fails, the
                        // count reaches 3, while only 2 files and 2 thumbnails are added.
                        nowNub++;
                        if (file != null) {
                            shigongFileList.add(file);
                            listShigongFile.add(file);
                        }
                        //---------------
                        if (nowNub == photos.size()) {
                            for (int i = 0; i < listShigongFile.size(); i++) {
                                Bitmap bitmap = null;
                                //压缩过后
                                bitmap = ImageUtils.decodeSampledBitmapFromFile(listShigongFile.get(i).getAbsolutePath(), 100, 100);
                                // Logs the bitmap's pixel memory, computed as row bytes times
                                // height.
                                Log.i("TAG", bitmap.getRowBytes() * bitmap.getHeight() + "<<<<<");
                                shigongSuolueList.add(bitmap);
                            }
                            // Clearing the buffer makes the next batch thumbnail only its own
                            // files.
                            listShigongFile.clear();
                            shiGongGrideViewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Routes a failure through onSuccess with no file so the batch can still
                        // finish.
                        onSuccess(null);
                    }
                }).launch();
    }


    /**
     * Same flow as compressWithLs1 for contract photos, using nowNub2, hetongFileList and
     * listHetongFile.
     */
    private void compressWithLs2(final List<String> photos) {
        // Same as compressWithLs1, but counts with nowNub2 and fills the contract lists.
        Luban.with(this)
                .load(photos)
                .ignoreBy(100)
                //保存的地址
                .setTargetDir(getPath())
                //压缩回调
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Counts failures too, because onError passes null here.
                        nowNub2++;
                        if (file != null) {
                            hetongFileList.add(file);
                            listHetongFile.add(file);
                        }
                        //---------------
                        if (nowNub2 == photos.size()) {
                            for (int i = 0; i < listHetongFile.size(); i++) {
                                Bitmap bitmap = null;
                                //压缩过后
                                bitmap = ImageUtils.decodeSampledBitmapFromFile(listHetongFile.get(i).getAbsolutePath(), 100, 100);
                                heTongSuoLueList.add(bitmap);
                            }
                            // Cleared so the next contract batch starts empty.
                            listHetongFile.clear();
                            hetongGrideViewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed contract photo still counts toward nowNub2 but adds no file.
                        onSuccess(null);
                    }
                }).launch();
    }


    // 压缩地址
    private String getPath() {
        // The path is the external storage root plus /Luban/image/; commit rebuilds this same path
        // for the thumbnail JPEGs.
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";

        File file = new File(path);
        // mkdirs returns false both when the directory exists and when it cannot be made. The
        // result is ignored, so the path is returned either way.
        if (file.mkdirs()) {
        }
        return path;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to path/fileName. It creates only the last
     * directory level, with mkdir. Any IOException from opening or writing propagates, and commit
     * then skips that thumbnail.
     */
    public static File saveFile(Bitmap bm, String path, String fileName) throws IOException {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }


    @Override
    public void initOnclick() {
        // 返回
        backTV.setOnClickListener(this);
        // 完成
        finishTv.setOnClickListener(this);
        // 选择门店
        chooseShopList.setOnClickListener(this);
        // 销售
        saleChooseRl.setOnClickListener(this);
        // 设计
        chooseShejiRl.setOnClickListener(this);
        // 施工
        chooseShigongRl.setOnClickListener(this);
        // 监理
        chooseJianliRl.setOnClickListener(this);
        // 添加联系人
        addNewConnectManTv.setOnClickListener(this);

        // 项目类型
        chooseTypeRl.setOnClickListener(this);

        //声明点击事件
        listView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the tapped index for the edit or delete reply. The editor is
                // pre-filled with the contact's four fields and opened under request code 6, the
                // same code used for adding.
                AddNewProjectActivity.this.position = position;
                Intent intent = new Intent(AddNewProjectActivity.this, AddNewConnectActivity.class);
                intent.putExtra("name", connectManBeanList.get(position).getName());
                intent.putExtra("phone", connectManBeanList.get(position).getPhone());
                intent.putExtra("sysStr", connectManBeanList.get(position).getSysStr());
                intent.putExtra("sysRoleId", connectManBeanList.get(position).getSysId());
                startActivityForResult(intent, 6);
                OverridePendingTransitionUtils.entryAnim(AddNewProjectActivity.this);
            }
        }));
        //施工选取照片接口回调 点击选择的时候调用
        shiGongGrideViewAdapter.setOnIcallImgChoose(new ShiGongGrideViewAdapter.IcallImgChoose() {
            // Resets the batch counter before opening the picker. The cap is 9 minus the
            // thumbnails already shown; with 4 shown, at most 5 more can be picked. Request code
            // 11 sends the result to compressWithLs1.
            @Override
            public void chooseImg() {
                //施工
                nowNub = 0;
                // 启动框架
                PhotoPickerIntent intent = new PhotoPickerIntent(AddNewProjectActivity.this);
                // 设置开启多选模式
                intent.setSelectModel(SelectModel.MULTI);
                // 是否显示拍照照片
                intent.setShowCarema(true); // 是否显示拍照
                // 最多选择照片数量
                intent.setMaxTotal(9 - shigongSuolueList.size());
                // 已选中的照片地址，可以为null
                intent.setSelectedPaths(imagePaths);
                // 跳转到选择照片界面
                startActivityForResult(intent, 11);
            }
        });

        //施图片删除代对应的条目的数据
        shiGongGrideViewAdapter.myDeleteImage(new ShiGongGrideViewAdapter.DeleteImageInter() {
            // Removes the same index from thumbnails and files. This is correct only while
            // compressWithLs1 keeps both lists appended in the same order.
            @Override
            public void mydelete(View view, int position) {
                shigongSuolueList.remove(position);
                shigongFileList.remove(position);
                shiGongGrideViewAdapter.notifyDataSetChanged();
            }
        });

        //合同--------------------------------
        hetongGrideViewAdapter.setOnIcallImgChoose(new HetongGrideViewAdapter.IcallImgChoose() {
            // Contract counterpart of the construction picker: it resets nowNub2, caps at 9 minus
            // the contract thumbnails, and uses request code 12.
            @Override
            public void chooseImg() {
                nowNub2 = 0;
                // 启动框架
                PhotoPickerIntent intent = new PhotoPickerIntent(AddNewProjectActivity.this);
                // 设置开启多选模式
                intent.setSelectModel(SelectModel.MULTI);
                // 是否显示拍照照片
                intent.setShowCarema(true); // 是否显示拍照
                // 最多选择照片数量
                intent.setMaxTotal(9 - heTongSuoLueList.size());
                // 已选中的照片地址，可以为null
                intent.setSelectedPaths(imagePaths);
                // 跳转到选择照片界面
                startActivityForResult(intent, 12);
            }
        });
        //合同图片删除代对应的条目的数据
        hetongGrideViewAdapter.myDeleteImage(new HetongGrideViewAdapter.DeleteImageInter() {
            @Override
            public void mydelete(View view, int position) {
                // The same index is removed from both contract lists so they stay aligned.
                heTongSuoLueList.remove(position);
                hetongFileList.remove(position);
                hetongGrideViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo codes 11 and 12 are handled only on RESULT_OK. The other branches match on data
        // being present and, for codes 2 to 6, on a result code chosen by the child screen.
        super.onActivityResult(requestCode, resultCode, data);
        // 选择照片返回
        if (resultCode == RESULT_OK) {
            /**做压缩处理*/
            switch (requestCode) {
                //施工图片
                case 11:
                    // The picker returns the chosen paths under "select_result".
                    ArrayList<String> imagePath = data.getStringArrayListExtra("select_result");
                    //多图片压缩
                    compressWithLs1(imagePath);
                    break;
                //合同图片
                case 12:
                    ArrayList<String> imagePath2 = data.getStringArrayListExtra("select_result");
                    //多图片压缩
                    compressWithLs2(imagePath2);
                    break;
            }
        }
        //1-门店返回数据---------------------------------
        if (data != null && requestCode == 1) {
            // The shop result is accepted whenever data is present, whatever the result code. With
            // an empty shop name, the label goes back to the placeholder and earlier staff picks
            // are kept.
            customerShopId = data.getStringExtra("customerShopId").toString();
            shopName = data.getStringExtra("shopName").toString();
            Log.i("TAG", customerShopId + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(shopName)) {
                shopEdit.setText("请选择");
            } else {
                // A new shop invalidates staff chosen for the old one. The ids are nulled and the
                // labels reset to the placeholder, which also stops commit from sending them.
                shopEdit.setText(shopName);
                //之前选择的人清空-----
                saleMan = null;
                designMan = null;
                constructLeader = null;
                supervisor = null;
                saleManTv.setText("请选择");
                shejiTv.setText("请选择");
                shigongduizhangTv.setText("请选择");
                jianliTv.setText("请选择");
            }
        } else if (data != null && requestCode == 2 && resultCode == 2) { //2-选择销售经理返回数据---------------------------------
            // The chooser returns the user id under sysUserIdStr and the display name under
            // realNameStr. An empty name leaves the placeholder, so commit omits the id even if
            // one came back.
            saleMan = data.getStringExtra("sysUserIdStr");
            String name = data.getStringExtra("realNameStr");
            Log.i("TAG", saleMan + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(name)) {
                saleManTv.setText("请选择");
            } else {
                saleManTv.setText(name);
            }
        } else if (data != null && requestCode == 3 && resultCode == 3) {//3-选择设计师返回数据---------------------------------
            // Same handling for the designer, with request and result code 3.
            designMan = data.getStringExtra("sysUserIdStr");
            String name = data.getStringExtra("realNameStr");
            Log.i("TAG", designMan + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(name)) {
                shejiTv.setText("请选择");
            } else {
                shejiTv.setText(name);
            }

        } else if (data != null && requestCode == 4 && resultCode == 4) {//4-选择施工队长返回数据---------------------------------
            // Same handling for the construction leader, with codes 4.
            constructLeader = data.getStringExtra("sysUserIdStr");
            String name = data.getStringExtra("realNameStr");
            Log.i("TAG", constructLeader + ",<<<<<<<<<<<");

            if (TextUtils.isEmpty(name)) {
                shigongduizhangTv.setText("请选择");
            } else {
                shigongduizhangTv.setText(name);
            }
        } else if (data != null && requestCode == 5 && resultCode == 5) {//5-选择监理返回数据----------------------------------------
            // Same handling for the supervisor, with codes 5.
            supervisor = data.getStringExtra("sysUserIdStr");
            String name = data.getStringExtra("realNameStr");
            Log.i("TAG", supervisor + ",<<<<<<<<<<<");
            if (TextUtils.isEmpty(name)) {
                jianliTv.setText("请选择");
            } else {
                jianliTv.setText(name);
            }
        } else if (data != null && requestCode == 6 && resultCode == 6) {////6-返回1个-----------------------------
            // Result 6 from the contact editor means a new contact. It is appended to
            // connectManBeanList with its role id and role text.
            String name = data.getStringExtra("name");
            String phoneNub = data.getStringExtra("phone");
            String sysRoleId = data.getStringExtra("sysRoleId");
            String sysStr = data.getStringExtra("sysStr");

            Log.i("TAG", name + "  " + phoneNub + "  " + sysRoleId + "  " + sysStr);

            ConnectManBean connectManBean = new ConnectManBean();
            connectManBean.setName(name);
            connectManBean.setPhone(phoneNub);
            connectManBean.setSysId(sysRoleId);
            connectManBean.setSysStr(sysStr);
            connectManBeanList.add(connectManBean);

            // The first contact creates the adapter. measureHeight then sizes the ListView, which
            // sits inside the ScrollView, to fit every row.
            if (connectManAdapter == null) {
                connectManAdapter = new ConnectManAdapter(connectManBeanList, this);
                listView.setAdapter(connectManAdapter);
                //重新计算一下listView的高度
                measureHeight();
                Handler handler = new Handler();
                // Posting defers the scroll until the current callback returns, so it runs after
                // the new height has been requested and can reach the new bottom.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //一调用这个viewgroup的fullScroll(View.FOCUS_DOWN)
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                // measureHeight builds rows straight from the adapter, so the appended contact is
                // already counted before the notify.
                measureHeight();
                connectManAdapter.notifyDataSetChanged();
                //重新刷ScrollView的位置
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //一调用这个viewgroup的fullScroll(View.FOCUS_DOWN)
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

        } else if (data != null && requestCode == 6 && resultCode == 7) {  //--------------执行修改数据
            String name = data.getStringExtra("name");
            String phoneNub = data.getStringExtra("phone");
            String sysRoleId = data.getStringExtra("sysRoleId");
            String sysStr = data.getStringExtra("sysStr");

            // Result 7 edits in place the contact at the index saved when its row was tapped.
            ConnectManBean connectManBean = connectManBeanList.get(position);
            connectManBean.setSysStr(sysStr);
            connectManBean.setSysId(sysRoleId);
            connectManBean.setPhone(phoneNub);
            connectManBean.setName(name);
            connectManAdapter.notifyDataSetChanged();
            //重新计算一下listView的高度
            measureHeight();
            //重新刷ScrollView的位置
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //一调用这个viewgroup的fullScroll(View.FOCUS_DOWN)
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            Log.i("TAG", name + "  " + phoneNub + "  " + sysRoleId + "  " + sysStr);
        } else if (data != null && requestCode == 6 && resultCode == 8) { //--------------执行删除数据
            // Result 8 removes the contact at the saved index, then re-sizes the list and scrolls
            // as the other branches do.
            connectManBeanList.remove(position);
            connectManAdapter.notifyDataSetChanged();
            //重新计算一下listView的高度
            measureHeight();
            //重新刷ScrollView的位置
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //一调用这个viewgroup的fullScroll(View.FOCUS_DOWN)
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    //测量高度的------------
    private void measureHeight() {
        // Sums the measured height of every row, with each row built fresh through getView and
        // measured with unspecified size, then adds dividers between rows. Example: 3 rows of 120
        // px with a 2 px divider give 360 + 2×2 = 364. Math.max keeps an empty list at 0 rather
        // than a negative divider total.
        int scrollHeight = 0;
        //获取ListView的元素个数
        for (int i = 0; i < connectManAdapter.getCount(); i++) {
            // 从AdatperView 中获取每个View :item样式的
            View listItem = connectManAdapter.getView(i, null, listView);
            //测量子视图的大小
            listItem.measure(0, 0);
            //获取到每个ListView元素的高度,叠加
            scrollHeight += listItem.getMeasuredHeight();
        }
        //ListView布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //-----------------------------------
        params.height = scrollHeight + (listView.getDividerHeight() * Math.max(0, connectManAdapter.getCount() - 1));
        //为ListView重新设置布局参数
        listView.setLayoutParams(params);
    }

    @Override
    public void initHtttpData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.activity_addnewproject_cancle:
                finish();
                OverridePendingTransitionUtils.outAnim(AddNewProjectActivity.this);
                break;
            // 完成
            case R.id.activity_addnewproject_finish:
                commit();
                break;
            // 门店选择
            case R.id.activity_addnewproject_choose_shop:
                // Request code 1 returns customerShopId and shopName from the shop list.
                Intent intent = new Intent();
                intent.setClass(this, CustomerShopListActivity.class);
                startActivityForResult(intent, 1);
                break;
            // 销售经理
            case R.id.activity_addnewproject_market:
                // The "type" extra tells ChooseManActivity which role to list for the chosen shop.
                // Request codes 2 to 5 pair with the result codes checked in onActivityResult.
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    intent.putExtra("type", "销售");
                    intent.putExtra("customerShopId", customerShopId);
                    intent.putExtra("shopname", shopName);
                    intent.setClass(this, ChooseManActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            // 设计师
            case R.id.activity_addnewproject_sheji:
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    intent.putExtra("type", "设计");
                    intent.putExtra("shopname", shopName);
                    intent.putExtra("customerShopId", customerShopId);
                    intent.setClass(this, ChooseManActivity.class);
                    startActivityForResult(intent, 3);
                }
                break;
            // 施工队长
            case R.id.activity_addnewproject_projectlead:
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    intent.putExtra("type", "施工队长");
                    intent.putExtra("shopname", shopName);
                    intent.putExtra("customerShopId", customerShopId);
                    intent.setClass(this, ChooseManActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            // 监理
            case R.id.activity_addnewproject_boss:
                if (TextUtils.isEmpty(customerShopId)) {
                    Toast.makeText(this, "请您先选择门店", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    intent.putExtra("type", "监理");
                    intent.putExtra("customerShopId", customerShopId);
                    intent.putExtra("shopname", shopName);
                    intent.setClass(this, ChooseManActivity.class);
                    startActivityForResult(intent, 5);
                }
                break;
            case R.id.activity_addnewproject_add:
                // No extras are passed, so the editor starts blank and its result 6 appends a
                // contact.
                Intent intentlian = new Intent(this, AddNewConnectActivity.class);
                startActivityForResult(intentlian, 6);
                OverridePendingTransitionUtils.entryAnim(AddNewProjectActivity.this);
                break;
            case R.id.activity_addnewproject_chooseType:
                // The dialog may be empty if the project-type reply has not yet arrived or failed.
                Logger.t("111").d(">>>activity_addnewproject_chooseType");
                alertDialog.show();
                break;
        }
    }

    /**
     * Contacts in display order, serialized as a JSON array at commit.
     */
    private List<ConnectManBean> connectManBeanList = new ArrayList<>();
    /**
     * Shows the chosen shop name, or the placeholder.
     */
    private TextView shopEdit;


    //提交提交提交
    private void commit() {
        // Checks the building, address and shop in that order and stops at the first one missing,
        // with a toast. The phone is optional but must pass MyRegExp.isMobileNO when given.
        String louPanStr = louPanEdit.getText().toString().trim(); //楼盘
        String addressStr = addressEdit.getText().toString().trim(); //地址

        if (TextUtils.isEmpty(louPanStr)) {
            Toast.makeText(this, "请输入楼盘", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(addressStr)) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(customerShopId)) {
            Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
        } else {
            //手机号不为空则进行判断是否是正则验证
            if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                String phoneNub = phoneEdit.getText().toString().trim();
                boolean b = MyRegExp.isMobileNO(phoneNub);
                if (!b) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Both request paths post to the same endpoint.
            String url = HttpUrl.port + "/project/add";
            // userId is read under the key "userid", while customerId was read in initView under
            // "customerId".
            userId = map.get("userid");
            // With no compressed contract files and no construction thumbnails, the form is sent
            // URL-encoded. Otherwise the same fields go into a map for the multipart upload.
            if (hetongFileList.size() == 0 && shigongSuolueList.size() == 0) {//-----------------
                FormEncodingBuilder formBuilder = new FormEncodingBuilder();

                formBuilder.add("createUserId", userId); // 用户Id
                formBuilder.add("buildingName", louPanStr); //楼盘
                formBuilder.add("projectTypeId", projectTypeId);/**项目类型*/
                formBuilder.add("coustomerId", customerId); //客户Id
                formBuilder.add("customerShopId", customerShopId); //门店Id
                Log.i("TAG", customerShopId + "customerShopId    projectType" + projectTypeId);
                formBuilder.add("addressDetail", addressStr);
                formBuilder.add("customerName", nameEdit.getText().toString().trim());
                formBuilder.add("customerMobile", phoneEdit.getText().toString().trim());
                formBuilder.add("contractNumber", heTongEdit.getText().toString().trim());

                // 销售
                String saleManStr = saleManTv.getText().toString();
                // A role id is sent only when its label shows a name rather than the placeholder.
                if (!saleManStr.equals("请选择")) {
                    formBuilder.add("saleMan", saleMan);
                    Log.i("TAG", saleMan + "saleMan");
                }
                // 设计
                String designStr = shejiTv.getText().toString();
                if (!designStr.equals("请选择")) {
                    formBuilder.add("designMan", designMan);
                    Log.i("TAG", designMan + "designMan");
                }
                // 施工队长
                String constructLeaderStr = shigongduizhangTv.getText().toString();
                if (!constructLeaderStr.equals("请选择")) {
                    formBuilder.add("constructLeader", constructLeader);
                    Log.i("TAG", constructLeader + "constructLeader");
                }
                // 监理
                String supervisorStr = jianliTv.getText().toString();
                if (!supervisorStr.equals("请选择")) {
                    formBuilder.add("supervisor", supervisor);
                    Log.i("TAG", supervisor + "supervisor");
                }
                //-----------
                if (connectManBeanList.size() > 0) {
                    //JSON数组
                    JSONArray jsonArray = new JSONArray();
                    // Each contact becomes an object of name, telphone and typeOfWork (the role
                    // id). If building one entry throws, that entry is skipped and the rest are
                    // still sent.
                    for (int i = 0; i < connectManBeanList.size(); i++) {
                        ConnectManBean connectManBean = connectManBeanList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", connectManBean.getName());
                            jsonObject.put("telphone", connectManBean.getPhone());
                            jsonObject.put("typeOfWork", connectManBean.getSysId());
                            //将每个数组放到JSONArray中
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //将具体名字_手机号_工种
                    formBuilder.add("projectContacts", "" + jsonArray.toString());
                }
                MyHttpRequest myHttpRequest = new MyHttpRequest();
                // The reply arrives on handler with what 2.
                myHttpRequest.projectDetailChangeNoImg(url, formBuilder, null, null, getSupportFragmentManager(), this, handler, 2);
            } else {
                // This local map holds the same fields as the plain form for the upload path; it
                // shadows the login map field.
                Map<String, String> map = new HashMap<>();
                map.put("createUserId", userId); // 用户Id
                map.put("buildingName", louPanStr); //楼盘
                map.put("projectTypeId", projectTypeId);/**项目类型*/
                map.put("coustomerId", customerId); //客户Id
                map.put("customerShopId", customerShopId);//门店Id
                Log.i("TAG", customerShopId + "customerShopId    projectType" + projectTypeId);
                map.put("addressDetail", addressStr);
                map.put("customerName", nameEdit.getText().toString().trim());
                map.put("customerMobile", phoneEdit.getText().toString().trim());
                map.put("contractNumber", heTongEdit.getText().toString().trim());
                // 销售
                String saleManStr = saleManTv.getText().toString();
                if (!saleManStr.equals("请选择")) {
                    map.put("saleMan", saleMan);
                    Log.i("TAG", saleMan + "saleMan");
                }
                // 设计
                String designStr = shejiTv.getText().toString();
                if (!designStr.equals("请选择")) {
                    map.put("designMan", designMan);
                    Log.i("TAG", designMan + "designMan");
                }
                // 施工队长
                String constructLeaderStr = shigongduizhangTv.getText().toString();
                if (!constructLeaderStr.equals("请选择")) {
                    map.put("constructLeader", constructLeader);
                    Log.i("TAG", constructLeader + "constructLeader");
                }
                // 监理
                String supervisorStr = jianliTv.getText().toString();
                if (!supervisorStr.equals("请选择")) {
                    map.put("supervisor", supervisor);
                    Log.i("TAG", supervisor + "supervisor");
                }
                //-----------
                if (connectManBeanList.size() > 0) {
                    //JSON数组
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < connectManBeanList.size(); i++) {
                        ConnectManBean connectManBean = connectManBeanList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", connectManBean.getName());
                            jsonObject.put("telphone", connectManBean.getPhone());
                            jsonObject.put("typeOfWork", connectManBean.getSysId());
                            //将每个数组放到JSONArray中
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //将具体名字_手机号_工种
                    map.put("projectContacts", "" + jsonArray.toString());
                }
                // Each thumbnail is re-encoded as its own JPEG, so the upload carries both the
                // compressed originals and the thumbnails. Files are named by the current
                // millisecond, the kind and the index in the shared Luban directory, so none
                // written in the same millisecond overwrite each other.
                List<File> heTonsuoFile = new ArrayList<>();
                if (heTongSuoLueList.size() > 0) {
                    for (int i = 0; i < heTongSuoLueList.size(); i++) {
                        Bitmap bitmap = heTongSuoLueList.get(i); // 获取到bitmap
                        String path = Environment.getExternalStorageDirectory() + "/Luban/image/"; //获取文件路径
                        try {
                            // A thumbnail whose write throws is skipped, which leaves this list
                            // shorter than hetongFileList.
                            File file = saveFile(bitmap, path, System.currentTimeMillis() + "_ht" + i + ".jpg");
                            heTonsuoFile.add(file);
                            Log.i("TAG", file.getAbsolutePath() + "<<<<<<<<<<");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                List<File> shigongsuoFile = new ArrayList<>();
                if (shigongSuolueList.size() > 0) {
                    for (int i = 0; i < shigongSuolueList.size(); i++) {
                        Bitmap bitmap = shigongSuolueList.get(i); // 获取到bitmap
                        String path = Environment.getExternalStorageDirectory() + "/Luban/image/"; //获取文件路径
                        try {
                            File file = saveFile(bitmap, path, System.currentTimeMillis() + "_sg" + i + ".jpg");
                            shigongsuoFile.add(file);
                            Log.i("TAG", file.getAbsolutePath() + ">>>>>>>>" + file.length() / 1024 * 1.0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Uploads only when every thumbnail was written, so each thumbnail list matches
                // its originals by count. Otherwise commit ends without a request or a toast.
                if (hetongFileList.size() == heTonsuoFile.size() && shigongsuoFile.size() == shigongFileList.size()) {
                    MyHttpRequest myHttpRequest = new MyHttpRequest();
                    // The arguments go in this order: contract originals, contract thumbnails,
                    // construction thumbnails, construction originals. The reply comes back with
                    // what 2.
                    myHttpRequest.uploadImages(url, map, hetongFileList, heTonsuoFile, shigongsuoFile, shigongFileList, getSupportFragmentManager(), this, handler, 2);
                }
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so every reply is handled there.
     * Messages are dispatched by what: 2 is the submit reply, 400 a request failure, and 3 the
     * project-type list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2://提交结果
                    String jsonString = (String) msg.obj;
                    Logger.t("111").d("返回的数据>>>" + jsonString);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // "00" sets result 1 for the caller and closes the screen. "01" and "02"
                        // give specific failure toasts, and any other code a generic one. A reply
                        // that is not valid JSON is only logged.
                        String resultCode = jsonObject.getString("resultCode");
                        if (resultCode.equals("00")) {
                            setResult(1);
                            Toast.makeText(AddNewProjectActivity.this, "祝您开业大吉", Toast.LENGTH_SHORT).show();
                            finish();
                            OverridePendingTransitionUtils.outAnim(AddNewProjectActivity.this);
                        } else if (resultCode.equals("01")) {
                            Toast.makeText(AddNewProjectActivity.this, "保存失败，不支持特殊表情符号!", Toast.LENGTH_SHORT).show();
                        } else if (resultCode.equals("02")) {
                            Toast.makeText(AddNewProjectActivity.this, "保存失败，地址重复!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddNewProjectActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //错误地方的传值
                case 400:
                    // Reported as the same generic failure as an unknown result code.
                    Toast.makeText(AddNewProjectActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    break;
                //===========================================
                case 3: //网络请求获取项目类型的结果
                    handleAvaResult((String) msg.obj);
                    break;
            }
            return false;
        }
    });


    /**=========网络请求获取项目类型=========*/
    private void httpListAva() {
        // The project types are fetched for the logged-in customer. The reply comes back on
        // handler with what 3.
        String url = HttpUrl.port + HttpUrl.listAva + "?customerId=" + customerId;
        Logger.t("999").d("url>>>" + url);
        MyHttpRequest myHttpRequest = new MyHttpRequest();
        myHttpRequest.myHttpGet(url, null, false, this, handler, 3);
    }

    //打印listAva
    private void handleAvaResult(String str) {
        Logger.t("999").d("打印listAva返回的数据>>>" + str);
        Gson gson = new Gson();
        Type type = new TypeToken<AvaData>() {
        }.getType();
        // Gson maps the reply onto AvaData. On "00", resultValue replaces the contents of
        // allProjectChooseBeanlist in place so the dialog adapter sees the new rows. Any other
        // code shows a toast and keeps the list as it was.
        AvaData avaData = gson.fromJson(str, type);
        if (avaData.resultCode.equals("00")) {
            List<AvaData.ProjectChooseBean> projectChooseBeanli = avaData.resultValue;
            allProjectChooseBeanlist.clear();
            allProjectChooseBeanlist.addAll(projectChooseBeanli);
            projectChooseAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "工程类型请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    //===无权限的时候把规定的布局隐藏掉
    private void isPermission(String permission, View view) {
        // Shows the view only when the permission names from MyUtil.getInclude contain the given
        // name; otherwise the view takes no space (GONE). onCreate applies this to the contacts
        // row.
        List<String> strings = MyUtil.getInclude(this);
        Logger.t("111").d("stringList>>>" + strings);
        if (strings.contains(permission)) {
            //包含添加联系人布局  进行显示
            view.setVisibility(View.VISIBLE);
        } else {
            //隐藏布局
            view.setVisibility(View.GONE);
        }
    }
}
