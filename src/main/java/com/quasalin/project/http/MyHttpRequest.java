/*
 * Sends the app's HTTP requests with OkHttp and hands each result to a caller-supplied Handler as
 * a Message, so the caller reads it on that Handler's thread. All methods except httpPut first
 * check connectivity and show an optional loading dialog. They then build a GET, url-encoded POST,
 * multipart POST or PUT request; the NoAuth variants omit the Authorization header, and the others
 * build it from the saved login token and username. The async methods enqueue the call, and in the
 * OkHttp callback they dismiss the dialog and send either the caller's what code with the body or
 * ERRORDATA with an empty string; the four GET/POST methods can also save the body to a file
 * first. httpPut instead runs the call synchronously on the caller's thread. The only state kept
 * between calls is the client field, which the two multipart methods share.
 */
package com.quasalin.project.http;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MD5;
import com.quasalin.project.utils.MySharedPreferences;
import com.quasalin.project.utils.MyUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Wraps OkHttp calls for the app. Every async method reports back through the caller's Handler.
 * Success sends message.what = the caller's code with the body string in obj; network failure
 * or a non-2xx status sends ERRORDATA with "" in obj.
 */
public class MyHttpRequest {
    /**
     * The what code for a failed request. Callers switch on message.what, so a caller passing 400
     * as its own what cannot tell success from failure by the code alone.
     */
    public static final int ERRORDATA = 400;
    /**
     * Authenticated async GET. isNeedSava must be non-null, because it is unboxed inside the
     * callback. A null handler still runs the request and the optional save, but nothing is
     * delivered.
     */
    public void myHttpGet(final String url, final FragmentManager manager, final Boolean isNeedSava, final Context context, final Handler handler, final int what){
        // With no connection the method shows a toast and returns at once: no request is made, no
        // dialog is shown and the handler receives no message at all.
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The manager is only tested for null and never otherwise used; a non-null manager turns
        // the dialog on. The dialog is built from context, and every later dismiss is guarded by
        // the same null test, so dialog is never dereferenced when it is null.
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        // The header needs the stored login. A null token or username is written by string
        // concatenation as the text null, e.g. "null&&null".
        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        OkHttpClient client = new OkHttpClient();
        // For token "abc" and username "li" the header value is "abc&&li".
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token + "&&" + useName)
                .build();
        // enqueue returns at once and OkHttp runs the callbacks on its own worker thread, which is
        // why results go back through handler.sendMessage rather than being returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Reached on a network error and also from onResponse below for a non-2xx status,
                // so its logged text is either the I/O message or "HTTP <code>".
                Log.e("666", "数据请求失败>>>" + e.getMessage());
                if (manager != null) {
                    dialog.dismiss();
                }
                // A null handler is allowed: the dialog is still dismissed, but no message is
                // sent.
                if (handler != null) {
                    // obtainMessage reuses a pooled Message already targeted at this handler, so
                    // sendMessage queues it on the handler's Looper thread.
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // A 2xx response sends the body. Other statuses are handled as a failure.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it. It can be consumed
                    // only once, so jsonStr is reused for the save, the log and the message.
                    String jsonStr = response.body().string();
                    // When set, the body is written to storage before the dialog is dismissed and
                    // the handler is told, so a caller that reacts to the message can expect the
                    // saved copy to be in place.
                    if (isNeedSava) {
                        // The saved copy is keyed by MD5.MD5Encode of the full url, query string
                        // included, so requests differing only in a parameter are stored under
                        // different names.
                        String path = MD5.MD5Encode(url);
                        FileUtils fileUtils = new FileUtils();
                        fileUtils.savaData(jsonStr, context, path);
                        Log.i("TAG", "保存成功");
                    }
                    Log.e("666", "数据请求成功>>>" + jsonStr);
                    // The dialog is closed only after the save and just before the message is
                    // sent, so a slow write keeps the dialog visible.
                    if (manager != null) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = jsonStr;
                        handler.sendMessage(message);
                    }
                } else {
                    // An unread body must still be closed so that OkHttp can release the
                    // connection.
                    response.body().close();
                    // Routes non-2xx replies through the same failure path. A 404, for example,
                    // logs "数据请求失败>>>HTTP 404" and sends ERRORDATA with "" as obj.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Same flow as myHttpGet, but it never reads the login data and sends no Authorization header.
     * It therefore works before any login has been saved.
     */
    public void myHttpGetNoAuth(final String url, final FragmentManager manager, final Boolean isNeedSava, final Context context, final Handler handler, final int what){
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        // A new client is built for each call; no connection pool is shared with the other
        // methods.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("666", "数据请求失败>>>" + e.getMessage());
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // Like myHttpGet, only a 2xx body reaches the handler or the optional cache file;
                // any other status is turned into ERRORDATA below.
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    if (isNeedSava) {
                        String path = MD5.MD5Encode(url);
                        FileUtils fileUtils = new FileUtils();
                        fileUtils.savaData(jsonStr, context, path);
                        Log.i("TAG", "保存成功");
                    }
                    Log.e("666", "数据请求成功>>>" + jsonStr);
                    if (manager != null) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = jsonStr;
                        handler.sendMessage(message);
                    }
                } else {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Authenticated POST of a url-encoded form. It follows myHttpGet's flow for network checks,
     * the dialog, caching under the hashed url and status handling. Because the cache name comes
     * from the url alone, two POSTs to one url with different form fields save under the same
     * name.
     */
    public void myHttpPost(final String url, final FormEncodingBuilder formEncodingBuilder, final FragmentManager manager, final Boolean isNeedSava, final Context context, final Handler handler, final int what) {
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        OkHttpClient client = new OkHttpClient();
        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        // The caller's builder is built here, so fields must be added before this call;
        // formEncodingBuilder must not be null.
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token + "&&" + useName)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("666", "数据请求失败>>>" + e.getMessage());
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    if (isNeedSava) {
                        String path = MD5.MD5Encode(url);
                        FileUtils fileUtils = new FileUtils();
                        fileUtils.savaData(jsonStr, context, path);
                        Log.i("TAG", "保存成功");
                    }
                    Log.e("666", "数据请求成功>>>" + jsonStr);
                    if (manager != null) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = jsonStr;
                        handler.sendMessage(message);
                    }
                } else {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Same as myHttpPost without the Authorization header and without reading the saved login.
     */
    public void myHttpPostNoAuth(final String url, final FormEncodingBuilder formEncodingBuilder, final FragmentManager manager, final Boolean isNeedSava, final Context context, final Handler handler, final int what) {
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        OkHttpClient client = new OkHttpClient();
        // The form is sent as-is; no login data is read for this request.
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("666", "数据请求失败>>>" + e.getMessage());
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    if (isNeedSava) {
                        String path = MD5.MD5Encode(url);
                        FileUtils fileUtils = new FileUtils();
                        fileUtils.savaData(jsonStr, context, path);
                        Log.i("TAG", "保存成功");
                    }
                    Log.e("666", "数据请求成功>>>" + jsonStr);
                    if (manager != null) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = jsonStr;
                        handler.sendMessage(message);
                    }
                } else {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Client kept by the instance. uploadImages and projectDetailChangeRequest use this one, while
     * the other methods build their own client per call.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every file part is sent with content type image/jpg.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * Authenticated multipart upload of four lists of image files plus plain form fields. All four
     * lists and the map must be non-null, since each is iterated or sized without a check. Unlike
     * the GET/POST methods, it sends the body to the handler whatever the HTTP status, and it
     * never caches.
     */
    public void uploadImages(String url, Map<String, String> map, List<File> imagePath, List<File> httongSuolueList, List<File> shigonsuoLueList, List<File> shigongList, final FragmentManager manager, final Context context, final Handler handler, final int what) {
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        // Nothing is sent when both the contract list and the construction list are empty. The
        // dialog is closed and the handler gets no message then.
        if(imagePath.size() == 0 && shigongList.size() == 0) {
            if (manager != null) {
                dialog.dismiss();
            }
            return;
        }
        // FORM sets the body's content type to multipart/form-data, so each part below becomes a
        // named form field.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // The parts go in a fixed order: contractImagefiles, contractImageShortfiles,
        // constructionShortfiles, constructionfiles, then the map fields. Repeated names are
        // allowed, so two contract files give two contractImagefiles parts.
        for (File file : imagePath) {
            // 添加 合同文件
            builder.addFormDataPart("contractImagefiles", file.getName(),
                    RequestBody.create(MEDIA_TYPE_JPG, file));
        }
        // The thumbnail lists play no part in the empty check above, so thumbnails alone never
        // trigger a send.
        for (File img : httongSuolueList) {
            // 添加 合同文件
            builder.addFormDataPart("contractImageShortfiles", img.getName(),
                    RequestBody.create(MEDIA_TYPE_JPG, img));
        }
        for (File img : shigonsuoLueList) {
            // 添加 施工队文件
            builder.addFormDataPart("constructionShortfiles", img.getName(),
                    RequestBody.create(MEDIA_TYPE_JPG, img));
        }
        for (File img : shigongList) {
            // 添加 施工队文件
            builder.addFormDataPart("constructionfiles", img.getName(),
                    RequestBody.create(MEDIA_TYPE_JPG, img));
        }
        // String.valueOf turns a null key or value into the text null instead of failing.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token + "&&" + useName)
                .post(requestBody)
                .build();
        // This uses the instance client, so uploads from one MyHttpRequest share its connection
        // pool.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The log text is fixed here, and the IOException message is not logged.
                Log.e("666", "图片上传失败");
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // No isSuccessful check is made: an error page from the server is delivered with
                // the caller's what code, so the caller must tell success from failure by
                // inspecting the body.
                String res = response.body().string();
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    message.obj = res;
                    handler.sendMessage(message);
                }
            }
        });
    }
    /**
     * POST of a url-encoded form with the login Authorization header. The result is never cached.
     * Only a 2xx response sends the body to the handler; other statuses send ERRORDATA.
     */
    public void projectDetailChangeNoImg(String url, FormEncodingBuilder formEncodingBuilder, List<File> photoYuantu, List<File> photoSuoLue,final FragmentManager manager, final Context context, final Handler handler, final int what){
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }

        // This local client hides the instance field of the same name, so the request runs on a
        // fresh client.
        OkHttpClient client = new OkHttpClient();
        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token + "&&" + useName)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("666", "数据请求失败>>>" + e.getMessage());
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // Unlike the multipart methods, a non-2xx reply here goes through the else branch
                // and reaches the handler as ERRORDATA.
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    Log.e("666", "数据请求成功>>>" + jsonStr);
                    if (manager != null) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = what;
                        message.obj = jsonStr;
                        handler.sendMessage(message);
                    }
                } else {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Authenticated multipart update of a project. Its fields depend on whether original images
     * are given. It uses the shared instance client, and like uploadImages it delivers any HTTP
     * response body under the caller's what code.
     */
    public void projectDetailChangeRequest(String url, Map<String, String> map, List<File> photoYuantu, List<File> photoSuoLue, final FragmentManager manager, final Context context, final Handler handler, final int what) {
        if (!MyUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            return;
        }
        final ZLoadingDialog dialog = manager != null ? new ZLoadingDialog(context) : null;
        if (manager != null) {
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                    .setLoadingColor(Color.BLACK)
                    .setHintText("加载中...")
                    .setHintTextSize(16)
                    .setCanceledOnTouchOutside(false)
                    .setHintTextColor(Color.GRAY)
                    .show();
        }
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // The thumbnails and the map's fields are added only when there is at least one original
        // image. photoSuoLue and map are read only in that case, so either may be null when
        // photoYuantu is null or empty.
        if (photoYuantu != null && photoYuantu.size() != 0) {
            for (File img : photoYuantu) {
                // 添加 原图文件
                builder.addFormDataPart("imgFiles", img.getName(),
                        RequestBody.create(MEDIA_TYPE_JPG, img));
            }
            // Each thumbnail goes out as its own smallImgFiles part, after all the imgFiles parts.
            // The code does not check that the two lists have equal length.
            for (File img : photoSuoLue) {
                // 添加 缩略图文件
                builder.addFormDataPart("smallImgFiles", img.getName(),
                        RequestBody.create(MEDIA_TYPE_JPG, img));
            }
            // The map fields go after all file parts. String.valueOf writes a null value as the
            // text null.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        // The body holds whatever parts were added above; when no original images were given, none
        // were added.
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).addHeader("Authorization", token + "&&" + useName).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Same fixed log text as in uploadImages; the exception detail is not logged.
                Log.e("666", "图片上传失败");
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = ERRORDATA;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // As in uploadImages, any HTTP response is delivered with the caller's what code,
                // whatever its status.
                String res = response.body().string();
                if (manager != null) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    message.obj = res;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Authenticated PUT of a url-encoded form, run synchronously with no connectivity check and no
     * dialog. The handler must be non-null, since every path calls obtainMessage on it. The result
     * still travels as a Message, so the handler's thread receives it even though this method
     * blocks on the caller's thread.
     */
    public void httpPut(String url, FormEncodingBuilder formEncodingBuilder, final Handler handler, final int what, Context context) {
        // The header is built exactly as in the other authenticated methods, as "token&&username".
        Map<String, String> userInfoMap = MySharedPreferences.myLoginDataGet(context);
        String token = userInfoMap.get("token");
        String useName = userInfoMap.get("username");
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token + "&&" + useName)
                .put(body)
                .build();
        try {
            OkHttpClient client = new OkHttpClient();
            // execute blocks until the full response arrives or an IOException is thrown. Android
            // forbids network I/O on the main thread, so this method must be called from a
            // background thread.
            Response response = client.newCall(request).execute();
            // Only a 2xx status delivers the body; any other status sends ERRORDATA with "" and no
            // detail about the code.
            if(response.isSuccessful()) {
                String jsonStr = response.body().string();
                Logger.t("111").d("成功" + jsonStr);
                Message mesage = handler.obtainMessage();
                mesage.what = what;
                mesage.obj = jsonStr;
                handler.sendMessage(mesage);
            } else {
                Message message = handler.obtainMessage();
                message.what = ERRORDATA;
                message.obj = "";
                handler.sendMessage(message);
            }
        } catch (IOException e) {
            // Any I/O failure, including a failure while reading the body, is logged and turned
            // into ERRORDATA, so the handler always receives exactly one message.
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = ERRORDATA;
            message.obj = "";
            handler.sendMessage(message);
        }
    }

}
