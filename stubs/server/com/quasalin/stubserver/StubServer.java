// Stand-in for the app's REST back end: a small HTTP server on 127.0.0.1 serving the API (logic in Api) from memory.
package com.quasalin.stubserver;

import com.google.gson.Gson;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Version /appVersion/getVersion answers; isUpdate "0" = optional; isAppMarket "0" = browser link, else in-app download. */
    public volatile String version, isUpdate = "0", isAppMarket = "1";
    final Api api = new Api(this);
    private final ServerSocket socket;

    private StubServer(int port, String version) throws IOException {
        this.version = version;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket c = socket.accept();
                    Thread w = new Thread(() -> serve(c));
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on the port (0 = a free one), answering the app's own version. */
    public static StubServer start(int port) throws IOException {
        return start(port, appVersion());
    }

    public static StubServer start(int port, String version) throws IOException {
        return new StubServer(port, version);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The last SMS code sent to the mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (api) {
            return api.sms.get(mobile);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Usage: StubServer PORT [VERSION]; serves until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : appVersion());
        System.out.println("Stand-in back end on http://127.0.0.1:" + s.port() + "/ (version " + s.version + ")");
        new CountDownLatch(1).await();
    }

    /** The versionName of src/main/AndroidManifest.xml (what the app reports), else "1.0". */
    static String appVersion() {
        try {
            String m = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher v = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(m);
            if (v.find()) return v.group(1);
        } catch (IOException ignored) {
        }
        return "1.0";
    }

    /** One parsed request: query, form and multipart text fields in params, multipart files by field name. */
    static class Req {
        String method, path, auth;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<byte[]>> files = new HashMap<>();

        String get(String k) {
            String v = params.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        List<byte[]> files(String k) {
            List<byte[]> l = files.get(k);
            return l == null ? new ArrayList<byte[]>() : l;
        }
    }

    /** A reply that is a file rather than JSON. */
    static class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String first = line(in);
            if (first == null || first.isEmpty()) return;
            String[] rl = first.split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                int i = l.indexOf(':');
                if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
            }
            Req r = new Req();
            r.method = rl[0];
            r.auth = h.get("authorization");
            String target = rl[1];
            int q = target.indexOf('?');
            r.path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "/");
            if (q >= 0) form(target.substring(q + 1), r.params);
            byte[] body = body(in, h);
            String ct = h.containsKey("content-type") ? h.get("content-type") : "";
            if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.params);
            Object out = api.handle(r);
            int status = out == null ? 404 : 200;
            byte[] data;
            String type;
            if (out instanceof Blob) {
                data = ((Blob) out).data;
                type = ((Blob) out).type;
            } else {
                data = new Gson().toJson(out == null ? Api.fail("404", "没有这个接口") : out).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            }
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(data);
            o.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') if (ch != '\r') b.write(ch);
        return ch == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) copy(in, b, n);
            line(in);
        } else if (h.containsKey("content-length")) {
            copy(in, b, Integer.parseInt(h.get("content-length")));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        byte[] buf = new byte[8192];
        for (int k; n > 0 && (k = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= k) b.write(buf, 0, k);
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(k, v); // a raw '%' the app did not encode
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int p = indexOf(b, d, 0); p >= 0; ) {
            int start = p + d.length + 2, next = indexOf(b, d, start), he = indexOf(b, sep, start);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, he + 4, next - 2);
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                if (FILE.matcher(head).find()) {
                    if (!r.files.containsKey(n.group(1))) r.files.put(n.group(1), new ArrayList<byte[]>());
                    r.files.get(n.group(1)).add(content);
                } else {
                    r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            p = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
