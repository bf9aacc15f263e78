/*
 * Backend replacement: the app's servers cannot be had, so this small HTTP server on the JDK's
 * com.sun.net.httpserver stands in for them, in-process on 127.0.0.1 with a free port. It serves the API
 * gateway (/gateway/route(.html), /gateway/mroute.html, /yeb_gw/route, switching on `method`; see Gateway), the
 * config method (api_url pointing back here), the update check, the analytics and log sinks, the ads REST
 * endpoint, the H5 offline-package manifest and one zip, upload targets that store the file, and a placeholder
 * PNG for every image URL its data names; the https hosts the code fixes reach it through HttpsTunnel, the proxy the
 * app is pointed at. Tests and the start command call start(), then pointApp(context).
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LocalBackend {

    /** What one of the log/analytics endpoints received: its path, query and (un-gzipped) body. */
    public static final class Received {
        public final String path;
        public final String query;
        public final String body;

        Received(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static LocalBackend instance;

    private final HttpServer server;
    private final HttpsTunnel tunnel;
    private final String baseUrl;
    final Store store;
    private final Gateway gateway;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    private LocalBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(baseUrl);
        gateway = new Gateway(store);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        tunnel = new HttpsTunnel(this::serve, server.getAddress().getPort());
    }

    /** Starts the server once per class loader and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new LocalBackend();
            } catch (IOException e) {
                throw new IllegalStateException("local backend could not start", e);
            }
        }
        return instance.baseUrl;
    }

    public static LocalBackend get() {
        start();
        return instance;
    }

    /** Absolute URL of a path on this server. */
    public static String url(String path) {
        return start() + path;
    }

    /** Drops all state (sessions, collections, edits, received logs, uploads) and reloads the seed data. */
    public static void reset() {
        LocalBackend b = get();
        b.store.reset();
        b.gateway.clearCalls();
        b.received.clear();
        b.uploads.clear();
    }

    /** The config the `beifanli.app.config.get` method answers with (its api_url points back here). */
    public static String configJson() {
        return get().store.config().toString();
    }

    /**
     * Points the app at this server through its own settings: the remote config (its api_url and the
     * other hosts it can change) saved as the config method's answer would be, also in the config cache,
     * the `dev_ip` preference, the ads, update and video-ads host settings, and an HTTP proxy on NetClient
     * for the hosts the code names (plain http, and https through CONNECT; see HttpsTunnel).
     * Calls into the app go by reflection so that this file builds whatever part of the app is in.
     */
    public static void pointApp(android.content.Context context) {
        String base = start();
        connect(context, true);
        String config = configJson();
        context.getSharedPreferences("com.valsaro.minebex.config.HBConfigManager.config", 0).edit()
                .putString("minebex_pref_config_dynamic", config).commit();
        context.getSharedPreferences("PreferenceUtils", 0).edit()
                .putString("dev_ip", base.substring("http://".length())).commit();
        call("com.valsaro.minebex.config.HBConfigManager", "saveConfig", new Class<?>[]{String.class}, config);
        // what ProcessTasks does with the config's is_use_https_v2 (false): plain http stays http
        call("com.valsaro.android.httpsgate.HttpsGate", "forceTurnHttps",
                new Class<?>[]{android.content.Context.class, boolean.class}, context, false);
        Class<?>[] str = {String.class};
        call("com.valsaro.minebex.ad.MineBexAdsManager", "setAdsApiUrl", str, base + "/ads/app.html");
        call("com.valsaro.android.update.HBUpdateConfig", "setUpdateUrl", str, base + "/api/check_app_update");
        call("com.valsaro.minebex.videoads.VideoConstants", "setGatewayUrl", str, base + "/gateway/route");
        if (call("com.valsaro.minebex.netlibrary.NetClient", "reset", new Class<?>[0]) != null) {
            call("com.valsaro.minebex.netlibrary.NetClient", "setProxy", new Class<?>[]{Proxy.class},
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", get().tunnel.port())));
        }
    }

    /** The device's networks as a phone names them (the host's have no type name): Wi-Fi or mobile data active. */
    public static void connect(Context context, boolean onWifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean wifi = type == ConnectivityManager.TYPE_WIFI;
            boolean up = wifi == onWifi;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    type, 0, true, up ? State.CONNECTED : State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
            if (up) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
    }

    private static Object call(String cls, String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName(cls).getMethod(name, types);
            Object r = m.invoke(null, args);
            return r == null ? Boolean.TRUE : r;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    // ---- state a test can read back ----

    /** Everything the analytics and log endpoints received, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Received entries whose path contains the given text. */
    public List<Received> received(String pathPart) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.contains(pathPart)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Uploaded files by their key (the path under /upload/). */
    public Map<String, byte[]> uploads() {
        synchronized (uploads) {
            return new LinkedHashMap<>(uploads);
        }
    }

    /** The gateway calls received for a method (each its merged parameters), oldest first. */
    public List<Map<String, String>> calls(String method) {
        return gateway.calls(method);
    }

    /** The last verification code the login code method sent to a phone number, or null. */
    public String sentCode(String tel) {
        return store.sentCode(tel);
    }

    /**
     * A session for a phone number, made as the login method makes it after a code was sent (a new user for
     * an unknown number): for tests that start logged in.
     */
    public String login(String tel) {
        synchronized (store) {
            JsonObject user = store.userByTel(tel);
            if (user == null) {
                user = store.newUser(tel, "用户" + tel.substring(Math.max(0, tel.length() - 4)));
            }
            return store.login(user);
        }
    }

    /** The server-side state of the user holding a session (null when the session is unknown). */
    public JsonObject user(String session) {
        return store.userBySession(session);
    }

    // ---- routing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path == null) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).endsWith(".api.upyun.com")) {
                path = "/upload" + path;   // UpYun's form API (hosts fixed in the code) takes uploads at /<bucket>/
            }
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readBody(ex);
            if (path.startsWith("/gateway/") || path.startsWith("/yeb_gw/")) {
                Gateway.Answer a = gateway.handle(ex.getRequestMethod(), query, body,
                        ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("X-API-Method"));
                a.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                send(ex, a.status, "application/json;charset=utf-8", a.body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Images.png(path));
            } else if (path.startsWith("/upload/")) {
                serveUpload(ex, path.substring("/upload/".length()), body);
            } else if (path.equals("/ads/app.html")) {
                sendJson(ex, store.adsRest(Gateway.parse(query)));
            } else if (path.equals("/api/check_app_update")) {
                sendJson(ex, store.updateCheck(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/update/app.apk")) {
                sendRange(ex, "application/vnd.android.package-archive", store.releaseFile());
            } else if (path.startsWith("/video/")) {
                sendRange(ex, "video/mp4", Store.videoFile());
            } else if (path.startsWith("/weex/") && path.endsWith(".js")) {
                send(ex, 200, "application/javascript;charset=utf-8", store.weexBundle(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/h5/") || path.startsWith("/item/")) {
                Map<String, String> q = Gateway.parse(query);
                String name = path.substring(path.lastIndexOf('/') + 1);
                String page = path.startsWith("/item/") ? store.itemPage(path) : name.equals("search.html")
                        ? store.searchPage(q.get("keyWords"), q.get("platform")) : name.equals("category.html")
                        ? store.categoryPage(q.get("cid")) : store.hybridFiles().get(name);
                if (page == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/hybrid/cache_json")) {
                sendJson(ex, store.hybridManifest());
            } else if (path.startsWith("/hybrid/pkg/")) {
                send(ex, 200, "application/zip", hybridZip());
            } else if (path.startsWith("/policy/")) {
                String page = store.policyDocument(path);
                send(ex, page == null ? 404 : 200, "text/html;charset=utf-8", page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
            } else if (isLogSink(path)) {
                received.add(new Received(path, query, new String(body, StandardCharsets.UTF_8)));
                String ack = Gateway.parse(query).get("ack");
                sendJson(ex, ack == null ? "{\"success\":true}"
                        : "{\"ack\":" + (Long.parseLong(ack) + 1) + "}");
            } else {
                send(ex, 404, "text/plain", "not served here".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean isLogSink(String path) {
        return path.equals("/webhook/metric") || path.endsWith(".gif") || path.equals("/api/nezha/logEvent")
                || path.startsWith("/trace/");
    }

    /**
     * PUT (COS/OSS style) to /upload/<key> stores the body under the key; a multipart POST (UpYun form style,
     * /upload/<bucket>/) stores its `file` part under the save-key of its `policy` (base64 JSON) or under
     * <bucket>/<file name>. GET /upload/<key> returns a stored file.
     */
    private void serveUpload(HttpExchange ex, String key, byte[] body) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] file = uploads.get(key);
            if (file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/octet-stream", file);
            }
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = Multipart.parse(type, body);
            byte[] file = parts.get("file");
            String saveKey = null;
            if (parts.containsKey("policy")) {
                try {
                    String policy = new String(java.util.Base64.getDecoder().decode(
                            new String(parts.get("policy"), StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
                    saveKey = Gateway.GSON.fromJson(policy, JsonObject.class).get("save-key").getAsString();
                } catch (RuntimeException ignored) {
                }
            }
            if (saveKey == null && parts.containsKey("file.name")) {
                saveKey = key + new String(parts.get("file.name"), StandardCharsets.UTF_8);
            }
            if (file == null || saveKey == null) {
                sendJson(ex, 400, "{\"code\":400,\"message\":\"file or policy missing\"}");
                return;
            }
            key = saveKey.startsWith("/") ? saveKey.substring(1) : saveKey;
            body = file;
        }
        if (key.isEmpty() || key.endsWith("/") || body.length == 0) {
            sendJson(ex, 400, "{\"code\":400,\"message\":\"empty upload\"}");
            return;
        }
        uploads.put(key, body);
        sendJson(ex, "{\"code\":200,\"message\":\"ok\",\"url\":\"/" + key + "\",\"file_size\":" + body.length
                + ",\"task_ids\":[\"" + Integer.toHexString(key.hashCode()) + "\"]}");
    }

    private byte[] hybridZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : store.packageFiles().entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] raw = out.toByteArray();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
            try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                out.reset();
                for (int n; (n = gz.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        }
        return raw;
    }

    /** The bytes, or from the start of a `Range: bytes=<n>-` request with 206. */
    private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        sendJson(ex, 200, json);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
