/*
 * Collects a date, optional text and up to nine photos, then posts them as one step operation for
 * a project and closes with result code 7 when the server answers "00". Photos chosen in the
 * picker come back through onActivityResult and are compressed by Luban into external storage.
 * Each compressed file goes into photoFileList and a sampled bitmap of it into photoSuolueList.
 * The grid adapter shares photoSuolueList, and deleting removes the same index from both lists so
 * they stay paired. commit sends a multipart request when thumbnails exist and a form-encoded one
 * otherwise, and handler treats what 2 as the server reply and what 400 as a failed request.
 */
package com.quasalin.project.activity.project;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.quasalin.project.R;
import com.quasalin.project.adapter.ZhenggaiPhotoAdapter;
import com.quasalin.project.base.BaseActivity;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.quasalin.project.utils.ImageUtils;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.OverridePendingTransitionUtils;
import com.quasalin.project.view.listview.MyGridView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ZhenggaiActivity extends BaseActivity implements View.OnClickListener{

    private TextView backTv;
    private TextView finishTv;
    private EditText editText;

    private TextView time;
    private RelativeLayout timeChoose;
    private TimePickerView pvTime;

    private ZhenggaiPhotoAdapter photoAdapter;
    private MyGridView photoGrideView;

    /**
     * Thumbnails shown by the grid; the adapter gets this same list in initView, and its size
     * limits how many more photos the picker allows.
     */
    private List<Bitmap> photoSuolueList = new ArrayList<>();
    /**
     * Compressed files kept parallel by index to photoSuolueList and uploaded as the full images
     * in commit.
     */
    private List<File> photoFileList = new ArrayList<>();
    /**
     * Counts Luban callbacks, successes and failures, for the batch started by the latest pick.
     * It is reset in chooseImg so the count is compared against that batch only.
     */
    private int nowNub;
    /**
     * Handed to the picker as its preselected paths.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * stepId and projectId come from the launching intent and userId from stored login data;
     * commit sends all three.
     */
    private String stepId;
    private String userId;
    private String projectId;


    /**
     * Built during construction on the main thread, so callbacks run there and can show toasts and
     * finish. For what 2 it parses the reply and only a resultCode of "00" closes the screen; any
     * other code leaves it open with no message. Returning false also lets the Handler's own
     * handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what){
                case 2:
                    try {
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.getString("resultCode");
                        if (resultCode.equals("00")){
                            Toast.makeText(ZhenggaiActivity.this,"处理完成",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // Result code 7 with an empty intent is what tells the caller the step
                            // was handled.
                            ZhenggaiActivity.this.setResult(7,intent);
                            finish();
                            OverridePendingTransitionUtils.outAnim(ZhenggaiActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the raw reply is logged whether or not parsing
                    // succeeded.
                    Log.i("TAG",result);
                    break;
                case 400:
                    Toast.makeText(ZhenggaiActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhenggai);
        initView();
        Intent intent = getIntent();
        // Click listeners are wired only inside this branch, so without an intent the buttons do
        // nothing.
        if (intent!=null){
            stepId = intent.getStringExtra("stepId");
            projectId = intent.getStringExtra("projectId");
            Log.i("TAG",stepId+"stepId");
            Map<String, String> userData = MySharedPreferences.myLoginDataGet(this);
            userId = userData.get("userid");
            initOnclick();
            initHtttpData();
        }

    }


    @Override
    public void initView() {
        backTv = (TextView) findViewById(R.id.acivity_pzenggai_back);
        finishTv = (TextView) findViewById(R.id.acivity_zhenggai_finish);
        editText = (EditText) findViewById(R.id.acivity_zhenggai_edit);
        time = (TextView) findViewById(R.id.acivity_zhenggai_Time_tv);
        timeChoose = (RelativeLayout) findViewById(R.id.acivity_zhenggai_chhooseTime);

        photoGrideView = (MyGridView) findViewById(R.id.acivity_zhenggai_photo_grideview);
        // Activity and adapter share photoSuolueList, so changing the list and calling
        // notifyDataSetChanged is how the grid refreshes.
        photoAdapter = new ZhenggaiPhotoAdapter(photoSuolueList,this);
        photoGrideView.setAdapter(photoAdapter);

        // The date field starts at today in the same yyyy.MM.dd pattern the picker writes and
        // commit sends as rectifyDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date();
        time.setText(sdf.format(date));

    }

    @Override
    public void initOnclick() {
        backTv.setOnClickListener(this);
        finishTv.setOnClickListener(this);
        timeChoose.setOnClickListener(this);
        photoAdapter.setOnIcallImgChoose(new ZhenggaiPhotoAdapter.IcallImgChoose() {
            @Override
            public void chooseImg() {
                nowNub=0;
                // Request code 1 is the value onActivityResult matches to start compression.
                PhotoPickerIntent intent = new PhotoPickerIntent(ZhenggaiActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                // Example: with 3 thumbnails already shown, at most 6 more can be picked, keeping
                // the total at nine.
                intent.setMaxTotal(9-photoSuolueList.size()); // 最多选择照片数量
                intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, 1);
            }
        });
        photoAdapter.myDeleteImage(new ZhenggaiPhotoAdapter.DeleteImageInter() {
            @Override
            public void mydelete(View view, int position) {
                // Removing the same position from both lists keeps thumbnail i paired with file i
                // for the upload.
                photoSuolueList.remove(position);
                photoFileList.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initHtttpData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.acivity_pzenggai_back:
                finish();
                OverridePendingTransitionUtils.outAnim(this);
                break;
            case R.id.acivity_zhenggai_chhooseTime:
                    initTimePicker();
                break;
            case R.id.acivity_zhenggai_finish:
                commit();
                break;
        }
    }

    //选择时间
    private void initTimePicker() {
        // These flags enable year, month and day and hide hour, minute and second.
        boolean[] yearMonthDay = new boolean[]{true, true, true, false, false, false};
        // The picker is built once; later clicks show the same instance without resetting its
        // date.
        if (pvTime == null){
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    //选中时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    time.setText(sdf.format(date));
                }
            })
                    .setType(yearMonthDay)
                    .setLabel("年", "月", "日", null, null, null)
                    .build();
            pvTime.setDate(Calendar.getInstance());
            pvTime.show();
        }else{
            pvTime.show();
        }
    }

    //commit
    private void commit() {

        // The project id goes in the URL path; everything else travels as request fields.
        String url = HttpUrl.port+"/project/opreateStep/"+projectId;
        // The branch depends on thumbnails: a multipart request when at least one photo is shown,
        // otherwise a plain form body.
        if (photoSuolueList.size()>0){
            Map<String,String> maps = new HashMap<String, String>();
            maps.put("stepId",stepId);
            maps.put("createUserId",""+userId);
            maps.put("opreateTitle","整改");
            maps.put("rectifyDate",time.getText().toString());
            // opreateContent is left out entirely when the text box is empty.
            if (!TextUtils.isEmpty(editText.getText().toString()))
            maps.put("opreateContent",editText.getText().toString());
            List<File> suolueFileList = new ArrayList<>();
            if (photoSuolueList.size()>0){
                for (int i = 0; i < photoSuolueList.size(); i++) {
                    Bitmap bitmap = photoSuolueList.get(i);
                    // Each thumbnail is re-encoded through saveFile into the same directory Luban
                    // writes to; a thumbnail whose write throws is logged and left out of
                    // suolueFileList.
                    String path = Environment.getExternalStorageDirectory()+ "/Luban/image/";
                    try {
                        // 加上序号，避免同一毫秒内的文件名重复
                        File file = saveFile(bitmap, path,System.currentTimeMillis()+"_"+i+".jpg");
                        suolueFileList.add(file);
                        Log.i("TAG",file.getAbsolutePath()+"<<<<<<<<<<");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            MyHttpRequest httpRequest = new MyHttpRequest();
            // photoFileList holds the Luban-compressed originals, and suolueFileList holds the
            // thumbnails re-encoded as JPEG.
            httpRequest.projectDetailChangeRequest(url,maps,photoFileList,suolueFileList, getSupportFragmentManager(), ZhenggaiActivity.this, handler,2);
        }else {
            // Carries the same fields as the multipart map, as a form body because no files are
            // attached.
            final FormEncodingBuilder info = new FormEncodingBuilder();
            info.add("stepId",stepId);
            info.add("createUserId",""+userId);
            info.add("opreateTitle","整改");
            info.add("rectifyDate",time.getText().toString());
            if (!TextUtils.isEmpty(editText.getText().toString()))
                info.add("opreateContent",editText.getText().toString());
            MyHttpRequest httpRequest = new MyHttpRequest();
            httpRequest.projectDetailChangeNoImg(url, info,null,null,getSupportFragmentManager(),ZhenggaiActivity.this,handler,2);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; for request 1 the picker returns the chosen file paths
        // under select_result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> imagePath = data.getStringArrayListExtra("select_result");
                    compressWithLs(imagePath);
                    break;
            }
        }

    }

    /**
     * Files of the current batch still waiting for thumbnails; emptied when the batch completes.
     */
    private List<File> listphotoFile = new ArrayList<>();
    private void compressWithLs(final List<String> photos) {
        // Luban compresses each picked path into getPath(), leaving files under 100 KB
        // uncompressed, and reports each photo through onSuccess or onError; the batch count in
        // nowNub relies on one callback per photo.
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
                        // Files join photoFileList at once, but thumbnails are added only when the
                        // whole batch is done. A photo that fails comes here as null from onError:
                        // it counts towards photos.size() but adds no file.
                        if (file != null) {
                            photoFileList.add(file);
                            listphotoFile.add(file);
                        }
                        // Example: picking 3 photos where one fails, nowNub reaches 3 after two
                        // files and one null, so two thumbnails are decoded and appended in the
                        // order their files arrived.
                        if (nowNub==photos.size()){
                            for (int i = 0; i < listphotoFile.size(); i++) {
                                // Sampled down toward 100x100 to keep grid memory small; the log
                                // prints the bitmap's byte size as row bytes times height.
                                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(listphotoFile.get(i).getAbsolutePath(),100,100);
                                Log.i("TAG",bitmap.getRowBytes()*bitmap.getHeight()+"<<<<<");
                                photoSuolueList.add(bitmap);
                            }
                            // Cleared so the next batch starts with no leftover files.
                            listphotoFile.clear();
                            photoAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ZhenggaiActivity.this, "您选择的图片有损坏，请重新选择！", Toast.LENGTH_SHORT).show();
                        // Failures go through onSuccess(null) so the count still reaches
                        // photos.size() and the grid refreshes with the photos that did compress.
                        onSuccess(null);
                    }
                }).launch();
    }

    /**
     * Creates the Luban output directory under external storage when absent; a false result from
     * mkdirs, as when it already exists, is ignored and the same path is returned either way.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory()+ "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Writes bm as a quality-100 JPEG to path/fileName, creating only the last directory level
     * with mkdir, and closes the stream in finally even if compress or flush throws; IOException
     * reaches the caller.
     */
    public static File saveFile(Bitmap bm, String path,String fileName) throws IOException {
        File dirFile = new File(path);
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path,fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return myCaptureFile;
    }

}
