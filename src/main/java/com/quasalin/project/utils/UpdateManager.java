/*
 * Handles the in-app update check. checkUpdate sends an asynchronous version request, and its
 * reply reaches mGetVersionHandler, which stores the server fields and compares versions with
 * isUpdate. When the server version is newer, the handler shows one of four dialogs. The
 * app-market flag chooses between opening the update URL in a browser and downloading inside the
 * app. The force flag chooses whether the dialog offers a way to skip. In-app downloads run on a
 * worker thread that writes the APK to external app storage and sends progress to
 * mUpdateProgressHandler. That handler moves the progress bar and, once the download finishes,
 * starts the installer.
 */
package com.quasalin.project.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasalin.project.MainActivity;
import com.quasalin.project.R;
import com.quasalin.project.bean.VersionData;
import com.quasalin.project.http.HttpUrl;
import com.quasalin.project.http.MyHttpRequest;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    /**
     * Message codes sent from the download thread to mUpdateProgressHandler.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * These fields are filled by mGetVersionHandler from the server reply, then read by isUpdate,
     * the dialogs, downloadAPK and installAPK. They stay null until a successful reply arrives.
     */
    private String mVersion_code; //版本号
    private String mVersion_name; //版本名
    private String mVersion_desc; //版本描述
    private String mVersion_path; //下载地址
    private String mVersion_isForce; //是否强制更新
    private Context mContext;
    /**
     * Set by the Cancel button on the UI thread and checked by the download thread before each
     * read; volatile makes the change visible across those threads.
     */
    private volatile boolean mIsCancel = false;
    //处理服务器返回的版本信息
    private Handler mGetVersionHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What code 1 matches the code passed to myHttpGetNoAuth in checkUpdate; the reply
                // arrives here with the JSON body in msg.obj.
                case 1:
                    String jsons = (String) msg.obj;
                    Logger.t("111").d("jsons>>>"+jsons);
                    Gson gson = new Gson();
                    Type type = new TypeToken<VersionData>(){}.getType();
                    final VersionData versionData = gson.fromJson(jsons,type);
                    if (versionData.resultCode.equals("00")){
                        try {
                            mVersion_code = "0";
                            mVersion_name = versionData.resultValue.version;
                            mVersion_desc = versionData.resultValue.content;
                            mVersion_path = versionData.resultValue.updateUrl;
                            mVersion_isForce = versionData.resultValue.isUpdate;
                            final String isAppMarketStr = versionData.resultValue.isAppMarket;
                            //判断版本
                            if (isUpdate()){
                                if (isAppMarketStr.equals("0")){   //0：跳转下载地址更新
                                    if (mVersion_isForce.equals("0")){
                                        methodSelectUpdate(mVersion_desc,mVersion_path);
                                    }else {
                                        methodSelectUpdateForce(mVersion_desc,mVersion_path);
                                    }
                                }else {  //其他：应用内下载更新
                                    if (mVersion_isForce.equals("0")){
                                        showNoticeDialog(); //更新，不强制，
                                    }else {
                                        //强制升级
                                        showNoticeDialogIsForce();
                                    }
                                }

                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            }
                    }else {
                        String resultMsgStr = versionData.resultMsg;
                        // Among failed replies, only this exact message gets a response: a toast
                        // and a jump to MainActivity. Every other failure is ignored without a
                        // message.
                        if (resultMsgStr.equals("token验证失败，禁止调用API")){
                            Toast.makeText(mContext,""+resultMsgStr,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };
    //使用到的控件
    private ProgressBar mProgressBar;
    private Dialog mDownloadDialog;
    //当前的进度值
    private int mProgress;
    //外部存储的文件路径
    private String mSavePath;

    /**
     * 构造方法
     */
    public UpdateManager(Context context){
        mContext = context;
    }


    /**
     * 检查是否有更新
     */
    public void checkUpdate() {
        //向服务器发送请求，获取版本信息
        //包含版本名，版本描述，下载路径
        String url = HttpUrl.port+HttpUrl.getVersion;
        Logger.t("666").d("url>>>"+url);
        MyHttpRequest myHttpRequest = new MyHttpRequest();
        // The request runs asynchronously, so checkUpdate returns at once and all later work
        // happens in mGetVersionHandler.
        myHttpRequest.myHttpGetNoAuth(url,null,false, mContext,mGetVersionHandler,1);

    }

    /**
     * 版本名按点分段逐段按整数比较（缺少的段按0算），服务器版本高于本地版本时需要更新
     * @return
     */
    protected boolean isUpdate() {

        // The version names are split on literal dots. Each position is compared as an integer,
        // and a missing segment counts as 0. Example: server "1.10.0" against local "1.9" gives 1
        // = 1, then 10 > 9, so the result is true. "1.2" against "1.2.0" is equal in every
        // position, so the result is false.
        String[] serverVersion = mVersion_name.split("\\.");
        String[] localVersion = MyUtil.getVersionName(mContext).split("\\.");
        Logger.t("111").d("serverVersion>>>"+mVersion_name+"localVersion"+MyUtil.getVersionName(mContext));
        for (int i = 0; i < Math.max(serverVersion.length, localVersion.length); i++) {
            int server = i < serverVersion.length ? Integer.valueOf(serverVersion[i]) : 0;
            int local = i < localVersion.length ? Integer.valueOf(localVersion[i]) : 0;
            if (server != local) {
                return server > local;
            }
        }
        return false;
    }

    /**
     * 显示更新对话框
     */
    protected void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        // The dialog cannot be cancelled by Back or an outside touch, so the user must press one
        // of the two buttons.
        builder.setCancelable(false);
        String message="软件有更新，要下载安装吗？\n"+mVersion_desc;
        builder.setMessage(message);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //弹出下载对话框
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * This is the same dialog as showNoticeDialog without the negative button, so Update is the
     * only way to close it.
     */
    protected void showNoticeDialogIsForce() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        String message="软件有更新，要下载安装吗？\n"+mVersion_desc;
        builder.setMessage(message);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //弹出下载对话框
                showDownloadDialog();
            }
        });
        builder.create().show();
    }
    /**
     * 显示下载进度对话框
     */
    protected void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载中");

        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        mProgressBar = (ProgressBar)v.findViewById(R.id.id_progress);
        builder.setView(v);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mIsCancel = true;
            }
        });

        // The progress bar is assigned above before downloadAPK starts the worker thread, so it
        // already exists when the first DOWNLOADING message arrives.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        //下载APK
        downloadAPK();
    }

    /**
     * 下载APK
     */
    private void downloadAPK() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //先判断SD卡是否存在
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // When external storage is not mounted, nothing is downloaded and no
                        // message is sent, so the progress dialog stays open until the user
                        // cancels it.
                        String sdPath = mContext.getExternalFilesDir(null) +"/";
                        mSavePath = sdPath + "jikedownload";
                        Log.e("111","mSavePath"+mSavePath);
                        File dir = new File(mSavePath);
                        if(!dir.exists()) {
                            dir.mkdir();
                        }
                        //下载APK包
                        URL url = new URL(HttpUrl.port + mVersion_path);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();

                        InputStream is = conn.getInputStream();
                        int length = conn.getContentLength();

                        // The APK file is named after the version name. installAPK rebuilds
                        // exactly this path, so the two must stay in step.
                        File apkFile = new File(mSavePath, mVersion_name);
                        Log.e("111","mVersion_path333"+mSavePath+">>>mVersion_name"+mVersion_name);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        Log.e("111","fos"+fos);
                        int count = 0;
                        byte buf[] = new byte[1024];

                        try {
                            while(true) {
                                //点击取消就停止下载。
                                if(mIsCancel == true) {
                                    break;
                                }
                                int numread = is.read(buf);
                                count += numread;
                                // Progress is the percentage of bytes read so far. Example: 512000
                                // bytes read of 1024000 gives (0.5 × 100) = 50.
                                mProgress = (int)(((float)count / length) * 100);
                                //更新进度
                                Log.e("111","进度条");
                                mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);
                                // read returns -1 at the end of the stream, which is the signal to
                                // send DOWNLOAD_FINISH and stop.
                                if(numread < 0) {
                                    //下载完了
                                    mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                    break;
                                }
                                fos.write(buf, 0, numread);
                            }
                        } finally {
                            // These close calls run even when a read or write throws.
                            fos.close();
                            is.close();
                            conn.disconnect();
                        }
                    }

                } catch (Exception e) {
                    // Network and file errors are only printed, so the progress dialog stays open
                    // and nothing is installed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the thread that built UpdateManager. DOWNLOADING copies mProgress into the bar, and
     * DOWNLOAD_FINISH closes the progress dialog before starting the install.
     */
    private Handler mUpdateProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case DOWNLOADING:
                    //显示进度条进度
                    Log.e("111","DOWNLOADING"+1);
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWNLOAD_FINISH:
                    //隐藏当前对话框
                    mDownloadDialog.dismiss();
                    //安装新的APK文件
                    installAPK();
                    break;
            }
        }
    };

    /**
     *安装新的APK文件
     */
    protected void installAPK() {

        File apkFile = new File(mSavePath, mVersion_name);
        // If the file is missing, for example after a failed download, this returns without any
        // message.
        if(!apkFile.exists()) {
            return;
        }

        //打开意图，调用安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + apkFile.toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    //强制更新对话框，只能打开下载地址
    private void methodSelectUpdateForce(String content, final String updataUrl) {
        Logger.t("111").d("updataUrl>>>"+updataUrl);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_version_updateforce, null);
        final MyDialog dialog = new MyDialog(mContext, dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView view = (TextView) dialogView.findViewById(R.id.tvContent);
        TextView tvServiceCall = (TextView) dialogView.findViewById(R.id.tvServiceCall);
        tvServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updataUrl));
                mContext.startActivity(intent);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
    //可选更新对话框，可取消或打开下载地址
    private void methodSelectUpdate(String content, final String updataUrl) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_version_update, null);
        final MyDialog dialog = new MyDialog(mContext, dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView view = (TextView) dialogView.findViewById(R.id.tvContent);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView tvServiceCall = (TextView) dialogView.findViewById(R.id.tvServiceCall);
        tvServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updataUrl));
                mContext.startActivity(intent);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
