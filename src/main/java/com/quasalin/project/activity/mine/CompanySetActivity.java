/*
 * Edits the company profile. On open it fetches the customer record and fills the name, address
 * and phone fields and a picture grid with server thumbnails. Photos chosen in a picker are
 * compressed with Luban and paired with thumbnails saved locally. Removed server pictures are
 * remembered by id. On save the fields are checked and sent as a multipart upload when new photos
 * exist, or as a plain form otherwise. Replies reach one Handler keyed by message code: 3 for the
 * query, 2 for the save and 400 for failure.
 */
package com.quasalin.project.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.R;
import com.quasalin.project.adapter.CompanySetGrideViewAdapter2;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.bean.CustomerBean;
import com.quasalin.project.bean.CustomerQueryBean;
import com.quasalin.project.db.MySQLiteDatabase;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.ImageUtils;
import com.quasalin.project.utils.MySharedPreferences;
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

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description: 公司设置
 */

public class CompanySetActivity extends BaseActivity {
    private TextView finish;
    private MyGridView photoGrideView;//图片
    private EditText etCompanyName;//公司名称
    private EditText etCompanyAddress;//地址
    private EditText etCompanyPhone;//电话
    //====相册
    private List<File> listphotoFile = new ArrayList<>();
    private ArrayList<String> imagePaths = null;
    /**
     * Counts compression callbacks, successes and errors alike, for the current picker batch. It
     * is reset before each picker launch, so the batch is complete when it equals the number of
     * chosen photos.
     */
    private int compressedCount;
    CompanySetGrideViewAdapter2 companySetGrideViewAdapter2;
    /**
     * Index-aligned with smallImageUrlsList: entry i is the server id of the picture whose
     * thumbnail URL is at i.
     */
    private List<String> customerPicIdList = new ArrayList<>();//删除时传递的id
    private List<String> smallImageUrlsList = new ArrayList<>();//初始小图的URL
    /**
     * Backing list of the grid adapter. Query results are appended as URLs and picked photos as
     * local thumbnail paths. Positions in the delete callback index into this list.
     */
    private List<String> smallImageUrlsListAll = new ArrayList<>();//所有展示的缩略图
    /**
     * Kept index-aligned with smallFileList so each compressed photo is uploaded beside its own
     * thumbnail.
     */
    List<File> bigFileList = new ArrayList<>();     //压缩的大图
    List<File> smallFileList = new ArrayList<>();   //压缩的小图
    /**
     * Ids of server pictures the user removed, joined with commas into changeImageIds on save.
     */
    List<String> upLoadid = new ArrayList<>();//上传的id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_set);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initOnclick must follow initView, because it registers listeners on the finish view and
        // on the adapter that initView creates. httpQuery then loads the current record
        // asynchronously.
        initOnclick();
        initHtttpData();
        httpQuery();
    }

    @Override
    public void initView() {
        finish = findViewById(R.id.acivity_zhenggai_finish);
        photoGrideView = (MyGridView) findViewById(R.id.acivity_zhenggai_photo_grideview);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etCompanyAddress = (EditText) findViewById(R.id.etCompanyAddress);
        etCompanyPhone = (EditText) findViewById(R.id.etCompanyPhone);

        //图片
        companySetGrideViewAdapter2 = new CompanySetGrideViewAdapter2(smallImageUrlsListAll, this);
        // Every later change to smallImageUrlsListAll in this class is followed by
        // notifyDataSetChanged on this adapter.
        photoGrideView.setAdapter(companySetGrideViewAdapter2);
    }


    @Override
    public void initOnclick() {
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id comes from the login preferences. The checks run in order and stop
                // at the first empty value, so a tap shows at most one toast before the commit.
                String userId = MySharedPreferences.myLoginDataGet(CompanySetActivity.this).get("userid");  //用户ID
                String companyName = etCompanyName.getText().toString().trim();//公司名称
                String addressDetail = etCompanyAddress.getText().toString().trim();//公司地址
                String mobile = etCompanyPhone.getText().toString().trim();//公司电话
                if (TextUtils.isEmpty(userId)) {
                    Toast.makeText(CompanySetActivity.this, "userId为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(companyName)) {
                    Toast.makeText(CompanySetActivity.this, "请填写正确的公司名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(addressDetail)) {
                    Toast.makeText(CompanySetActivity.this, "请填写正确的地址", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(CompanySetActivity.this, "请填写正确的电话", Toast.LENGTH_SHORT).show();
                } else {
                    httpCommit(userId, companyName, addressDetail, mobile);
                }
            }
        });
        //选择照片点击回调
        companySetGrideViewAdapter2.setOnIcallImgChoose(new CompanySetGrideViewAdapter2.IcallImgChoose() {
            @Override
            public void chooseImg() {
                // Reset before each launch so the completion check in compressWithLs counts only
                // this batch.
                compressedCount = 0;
                PhotoPickerIntent intent = new PhotoPickerIntent(CompanySetActivity.this);
                intent.setSelectModel(SelectModel.MULTI);   //设置多选模式
                intent.setShowCarema(true);                 //是否显示拍照
                // The picker limit keeps the grid at 9 pictures: with 3 already shown, the user
                // may pick up to 6 more.
                intent.setMaxTotal(9 - smallImageUrlsListAll.size());      //最多选择照片数量
                intent.setSelectedPaths(imagePaths);        //已经选中的照片
                // onActivityResult matches request code 0x01 to start compression.
                startActivityForResult(intent, 0x01);
            }
        });
        //删除图片的回调
        companySetGrideViewAdapter2.myDeleteImage(new CompanySetGrideViewAdapter2.DeleteImageInter() {
            @Override
            public void mydelete(View view, int position) {
                // Positions below the number of server thumbnails are server pictures: their id
                // moves to upLoadid and both aligned lists drop the entry. Other positions are new
                // photos, offset by that count. With 2 server pictures, position 3 removes index 1
                // of bigFileList and smallFileList.
                if (position <= smallImageUrlsList.size() - 1) {           //网络图片
                    upLoadid.add(customerPicIdList.get(position));
                    customerPicIdList.remove(position);
                    smallImageUrlsList.remove(position);
                } else {                        //压缩图片
                    bigFileList.remove(position - smallImageUrlsList.size());
                    smallFileList.remove(position - smallImageUrlsList.size());
                }
                // The grid list is trimmed last, at the same position, so it stays in step with
                // the lists changed above.
                smallImageUrlsListAll.remove(position);
                companySetGrideViewAdapter2.notifyDataSetChanged();
                for (int i = 0; i < upLoadid.size(); i++) {
                    Logger.t("111").d("打印的上传id" + upLoadid.get(i));
                }
            }
        });
    }

    @Override
    public void initHtttpData() {

    }
    /**
     * The Handler is built with a Callback. Returning false lets the Handler's own handleMessage
     * run after it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 400:
                    Toast.makeText(CompanySetActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2: {       //修改
                    String jsonStr = (String) msg.obj;
                    Logger.t("111").d("jsonStr>>>" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<CustomerBean>() {}.getType();
                    CustomerBean customerBean = gson.fromJson(jsonStr, type);
                    Logger.t("111").d("customerBean>>>" + customerBean);
                    // Only code 00 closes the screen. Code 02 shows the server's message, and any
                    // other code shows nothing.
                    if (customerBean.resultCode.equals("00")) {//00	成功
                        Toast.makeText(CompanySetActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();//关闭当前页面
                        // The string event tells EventBus subscribers that the company settings
                        // changed.
                        EventBus.getDefault().post("公司设置");
                        //更新数据库

                        String companyName = etCompanyName.getText().toString().trim();//公司名称,更新本地数据库
                        String userid = MySharedPreferences.myLoginDataGet(CompanySetActivity.this).get("userid");
                        MySQLiteDatabase mySQLiteDatabase = new MySQLiteDatabase();
                        mySQLiteDatabase.updateData(companyName, userid);

                    } else if (customerBean.resultCode.equals("02")) {
                        Toast.makeText(CompanySetActivity.this, customerBean.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 3: {       //查询
                    String jsonStr = (String) msg.obj;
                    Logger.t("222").d(">>>>>>" + jsonStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<CustomerQueryBean>() {}.getType();
                    CustomerQueryBean customerQueryBean = gson.fromJson(jsonStr, type);

                    if (customerQueryBean.resultCode.equals("00")) {        //00	成功
                        //展示图片列表
                        if (customerQueryBean.resultValue != null) {                                //成功返回
                            //设置信息
                            etCompanyName.setText(customerQueryBean.resultValue.companyName);
                            etCompanyAddress.setText(customerQueryBean.resultValue.addressDetail);
                            etCompanyPhone.setText(customerQueryBean.resultValue.mobile);
                            List<CustomerQueryBean.ResultValue.PicPist> picPistList = customerQueryBean.resultValue.picPist;        //查看记录
                            // Ids and URLs are appended at the same index, so the delete callback
                            // can map a grid position back to its server id.
                            for (int i = 0; i < picPistList.size(); i++) {
                                customerPicIdList.add(picPistList.get(i).customerPicId);//删除时传递的id
                                smallImageUrlsList.add(picPistList.get(i).smallImageUrls);//初始小图的URL
                            }
                            // Server thumbnails are appended after any entries already in the grid
                            // list.
                            smallImageUrlsListAll.addAll(smallImageUrlsList);
                            companySetGrideViewAdapter2.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            return false;
        }
    });

    //修改
    private void httpCommit(String userId, String companyName, String addressDetail, String mobile) {
        StringBuffer sb = new StringBuffer();
        String customerId = MySharedPreferences.myLoginDataGet(this).get("customerId");
        String url = HttpUrl.port + HttpUrl.customerSet + customerId;
        Logger.t("111").d("url" + url + ">>>companyName" + companyName);
        // A non-empty smallFileList means new photos were added, so the request goes as multipart
        // with the big and small files. Otherwise a form-encoded body carries only the text
        // fields.
        if (smallFileList.size() > 0) {//有图片
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);//用户ID
            map.put("companyName", companyName);//公司名称
            map.put("addressDetail", addressDetail);//地址
            map.put("mobile", mobile);//电话
            if (upLoadid.size() > 0) {
                for (int i = 0; i < upLoadid.size(); i++) {
                    sb.append("" + upLoadid.get(i)).append(",");
                }
                String str = sb.toString();//转换成String
                // The substring drops the trailing comma: ids 7 and 9 build "7,9," of length 4,
                // and substring(0, 3) gives "7,9".
                String upLoadidString = str.substring(0, sb.length() - 1);
                Logger.t("111").d("upLoadidString" + upLoadidString);
                map.put("changeImageIds", upLoadidString);//删除时上传的ID,多个用逗号隔开
            }
            // Both branches deliver the reply to handler with code 2.
            new MyHttpRequest().projectDetailChangeRequest(url, map, bigFileList, smallFileList, getSupportFragmentManager(), this, handler, 2);
        } else {//没有图片
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("userId", userId);
            formEncodingBuilder.add("companyName", companyName);
            formEncodingBuilder.add("mobile", mobile);
            formEncodingBuilder.add("addressDetail", addressDetail);
            if (upLoadid.size() > 0) {
                for (int i = 0; i < upLoadid.size(); i++) {
                    sb.append("" + upLoadid.get(i)).append(",");
                }
                String str = sb.toString();//转换成String
                String upLoadidString = str.substring(0, sb.length() - 1);
                Logger.t("111").d("upLoadidString>>" + upLoadidString);
                formEncodingBuilder.add("changeImageIds", upLoadidString);
            }
            new MyHttpRequest().projectDetailChangeNoImg(url, formEncodingBuilder, null, null, getSupportFragmentManager(), this, handler, 2);
        }
    }

    /**
     * 选择照片返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. The select_result extra holds the chosen file paths.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 0x01:                                                      //调用相册
                ArrayList<String> imagePath = data.getStringArrayListExtra("select_result");
                //重新加入图片
                compressWithLs(imagePath);
                break;
        }

    }

    /**
     * 压缩图片
     *
     * @param photos
     */
    private void compressWithLs(final List<String> photos) {
        // Luban writes the compressed copies into the Luban/image folder on external storage and
        // reports each file to onSuccess or onError. ignoreBy(100) sets the size threshold in
        // kilobytes below which files are not compressed.
        Luban.with(this).load(photos).ignoreBy(100).setTargetDir(getPath()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                compressedCount++;
                if (file != null) {
                    bigFileList.add(file);
                    listphotoFile.add(file);
                }
                // Thumbnails are built only after the whole batch is compressed, so the big and
                // small lists stay in the same order. A photo that fails comes here as null from
                // onError: it counts towards the batch but adds no file.
                if (compressedCount == photos.size()) {
                    for (int i = 0; i < listphotoFile.size(); i++) {
                        // Each compressed file is decoded through ImageUtils with the sizes 100
                        // and 100, then saved as its thumbnail.
                        Bitmap mBitmap = ImageUtils.decodeSampledBitmapFromFile(listphotoFile.get(i).getAbsolutePath(), 100, 100);
                        String mFolderPath = Environment.getExternalStorageDirectory() + "/Luban/image/";          //图片保存的文件夹完整路径
                        try {
                            // The file name joins the current time with the loop index, so
                            // thumbnails made in the same millisecond still get different names.
                            final File thumbnailFile = saveFile(mBitmap, mFolderPath, System.currentTimeMillis() + "_" + i + ".jpg");
                            smallFileList.add(thumbnailFile);
                            smallImageUrlsListAll.add(thumbnailFile.getAbsolutePath());
                        } catch (IOException e) {
                            // Without a thumbnail the big file is dropped too, so both lists keep
                            // the same order.
                            bigFileList.remove(listphotoFile.get(i));
                            e.printStackTrace();
                        }
                    }
                    // Cleared so the next batch builds thumbnails only for its own files.
                    listphotoFile.clear();
                    companySetGrideViewAdapter2.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                onSuccess(null);
            }
        }).launch();
    }

    /**
     * 图片路径
     *
     * @return
     */
    private String getPath() {
        // Builds the Luban/image path under external storage and creates any missing folders
        // before returning it.
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {

        }
        return path;
    }

    /**
     * Writes bm as a JPEG at quality 100 to path/fileName, creating the last folder level if it is
     * absent, and returns the file. The stream is closed in finally even when compress or flush
     * throws, and an IOException propagates to the caller.
     */
    public static File saveFile(Bitmap bm, String path, String fileName) throws IOException {
        File dirFile = new File(path);  //目录转化成文件夹
        if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path, fileName);  //将要保存图片的路径
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return myCaptureFile;
    }

    //查询
    private void httpQuery() {
        // Loads the customer record by the customerId stored at login. The reply arrives in
        // handler as code 3.
        String customerId = MySharedPreferences.myLoginDataGet(this).get("customerId");
        String url = HttpUrl.port + HttpUrl.customer + customerId;
        Logger.t("111").d("url" + url);
        new MyHttpRequest().myHttpGet(url, getSupportFragmentManager(), false, this, handler, 3);
    }

}
