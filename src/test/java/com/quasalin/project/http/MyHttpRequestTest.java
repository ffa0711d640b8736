/*
 * Tests MyHttpRequest against an in-process com.sun HttpServer on a free loopback port. The server
 * records each request's method, path, Authorization header, body and Content-Type in seen. It
 * replies with a JSON body that echoes the path, with status 500 for paths starting /fail and 200
 * otherwise. Results come back through a main-looper Handler that copies every Message into got,
 * and await pumps the main looper until one arrives. setUp also stores a token and user name in
 * MySharedPreferences, which the authorised calls turn into the Authorization header.
 */
package com.quasalin.project.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.quasalin.project.utils.FileUtils;
import com.quasalin.project.utils.MD5;
import com.quasalin.project.utils.MySharedPreferences;
import com.squareup.okhttp.FormEncodingBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request layer as the screens use it, against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpRequestTest {

    private HttpServer server;
    private String base;
    /**
     * Written from the server's threads, so access is synchronized on the list itself.
     */
    private final List<String[]> seen = new ArrayList<>(); // method, path, Authorization, body, Content-Type
    /**
     * Filled only by the handler on the main looper, which await drives from the test thread.
     */
    private final List<Message> got = new ArrayList<>();
    private Context context;
    private Handler handler;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads the whole request body before replying, so the body can be recorded and
                // checked.
                for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
                String path = ex.getRequestURI().toString();
                synchronized (seen) {
                    seen.add(new String[]{ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"),
                            bos.toString("UTF-8"), ex.getRequestHeaders().getFirst("Content-Type")});
                }
                // Echoing the path lets a test tell which request a message answers.
                byte[] reply = ("{\"resultCode\":\"00\",\"path\":\"" + path + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the original message is recycled after
                // dispatch.
                got.add(Message.obtain(msg));
                return true;
            }
        });
        Map<String, String> login = new HashMap<>();
        login.put("token", "tk42");
        login.put("username", "zhangsan");
        login.put("isLogin", "已登录");
        // From these values the authorised calls are expected to send the Authorization header
        // "tk42&&zhangsan": the token, "&&", then the user name.
        MySharedPreferences.myLoginDataSet(context, login);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Message await() throws InterruptedException {
        // Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
        // posted results reach the handler. Exactly one message must then have arrived.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.remove(0);
    }

    @Test
    public void getAndPostCarryLoginHeaderAndCacheUnderMd5OfUrl() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String getUrl = base + "/user/list?customerId=7";
        new MyHttpRequest().myHttpGet(getUrl, screen.getSupportFragmentManager(), true, screen, handler, 3);
        // With a fragment manager and true, a progress dialog is showing while the request is in
        // flight. It is closed before the result is delivered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Message m = await();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, m.what);
        assertEquals("{\"resultCode\":\"00\",\"path\":\"/user/list?customerId=7\"}", m.obj);
        // A successful GET body is cached in a file named by the MD5 of the full URL.
        assertEquals(m.obj, new FileUtils().readData(MD5.MD5Encode(getUrl), context));

        String postUrl = base + "/projectType/add";
        new MyHttpRequest().myHttpPost(postUrl, new FormEncodingBuilder().add("name", "装修").add("customerId", "7"),
                null, false, context, handler, 4);
        m = await();
        assertEquals(4, m.what);
        // Nothing is cached for the POST, so no file exists under its URL's MD5.
        assertNull(new FileUtils().readData(MD5.MD5Encode(postUrl), context));

        assertEquals("GET", seen.get(0)[0]);
        assertEquals("tk42&&zhangsan", seen.get(0)[2]);
        assertEquals("POST", seen.get(1)[0]);
        assertEquals("/projectType/add", seen.get(1)[1]);
        assertEquals("tk42&&zhangsan", seen.get(1)[2]);
        // The form body is UTF-8 percent-encoded, in the order the fields were added.
        assertEquals("name=%E8%A3%85%E4%BF%AE&customerId=7", seen.get(1)[3]);
        assertEquals("application/x-www-form-urlencoded", seen.get(1)[4]);
    }

    @Test
    public void get2AndPost2SendNoAuthorization() throws Exception {
        new MyHttpRequest().myHttpGetNoAuth(base + "/appVersion/getVersion?type=android", null, false, context, handler, 1);
        assertEquals(1, await().what);
        new MyHttpRequest().myHttpPostNoAuth(base + "/login", new FormEncodingBuilder().add("username", "zhangsan"),
                null, false, context, handler, 2);
        assertEquals(2, await().what);
        assertEquals("GET", seen.get(0)[0]);
        // Neither NoAuth variant sends an Authorization header.
        assertNull(seen.get(0)[2]);
        assertEquals("POST", seen.get(1)[0]);
        assertEquals("username=zhangsan", seen.get(1)[3]);
        assertNull(seen.get(1)[2]);
    }

    @Test
    public void refusedConnectionArrivesAs400() throws Exception {
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        new MyHttpRequest().myHttpGet("http://127.0.0.1:" + closedPort + "/user/list", null, true, context, handler, 3);
        Message m = await();
        assertEquals(MyHttpRequest.ERRORDATA, m.what);
        // A refused connection is reported as ERRORDATA with an empty string as obj. httpPut
        // reports it the same way.
        assertEquals("", m.obj);
        new MyHttpRequest().httpPut("http://127.0.0.1:" + closedPort + "/user/1", new FormEncodingBuilder().add("delFlag", "1"),
                handler, 3, context);
        assertEquals(MyHttpRequest.ERRORDATA, await().what);
    }

    @Test
    public void errorStatusAndUploadWithNoFilesCloseTheDialog() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = screen.getSupportFragmentManager();
        new MyHttpRequest().myHttpGet(base + "/fail/user/list", fm, true, screen, handler, 3);
        assertEquals(MyHttpRequest.ERRORDATA, await().what);
        // A 500 status is reported as ERRORDATA, and the dialog still closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        new MyHttpRequest().myHttpPost(base + "/fail/projectType/add", new FormEncodingBuilder().add("name", "装修"), fm, false, screen, handler, 4);
        assertEquals(MyHttpRequest.ERRORDATA, await().what);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<File> none = new ArrayList<>();
        new MyHttpRequest().uploadImages(base + "/project/add", new HashMap<String, String>(), none, none, none, none, fm, screen, handler, 2);
        // With all four file lists empty, uploadImages leaves no dialog showing. No result message
        // is awaited.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoCallsOnOneInstanceEachCloseTheirOwnDialog() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServerSocket silent = new ServerSocket(0);
        String url = "http://127.0.0.1:" + silent.getLocalPort() + "/user/list";
        MyHttpRequest http = new MyHttpRequest();
        http.myHttpGet(url, screen.getSupportFragmentManager(), false, screen, handler, 3);
        Dialog first = ShadowDialog.getLatestDialog();
        http.myHttpGet(url, screen.getSupportFragmentManager(), false, screen, handler, 3);
        silent.close();
        for (int i = 0; i < 500 && got.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.size());
        // Both the first dialog and the second one must be closed after both results arrive, even
        // though the two calls share one MyHttpRequest instance.
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
