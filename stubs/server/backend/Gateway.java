/*
 * Backend replacement: the API gateway of the local server. It merges the query and the form body
 * of a /gateway/route call, picks the handler by `method` (or the X-API-Method header), and answers with the
 * JSON the app's response models read. `sign`, `_abr_`, `timestamp` and `client_info` are made from hidden
 * values: they are neither checked nor decoded. A missing or malformed parameter gets the gateway's error
 * answer ({err_code, err_msg}, which BaseApiRequest hands to onError); a refused business call gets
 * {success:false, message, code}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

final class Gateway {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One gateway method. */
    interface Handler {
        JsonElement handle(Call call);
    }

    /** A status and a JSON body. */
    static final class Answer {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with the gateway's error envelope. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The parameters of one call, the state behind it and the session's user. */
    static final class Call {
        final String method;
        final Map<String, String> params;
        final Store store;
        /** Set by a handler to answer with another status (e.g. 304) or extra headers. */
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();

        Call(String method, Map<String, String> params, Store store) {
            this.method = method;
            this.params = params;
            this.store = store;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String str(String key, String def) {
            String v = str(key);
            return v == null ? def : v;
        }

        String need(String key) {
            String v = str(key);
            if (v == null) {
                throw new Fail("40001", "缺少参数 " + key);
            }
            return v;
        }

        int integer(String key, int def) {
            String v = str(key);
            if (v == null) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("40002", "参数 " + key + " 不是数字: " + v);
            }
        }

        int needInt(String key) {
            need(key);
            return integer(key, 0);
        }

        /** Page number (1-based) and size from the given keys; a page below 1 or a size below 1 is refused. */
        int[] paging(String pageKey, String sizeKey, int defSize) {
            int page = integer(pageKey, 1);
            int size = integer(sizeKey, defSize);
            if (page < 1 || size < 1 || size > 200) {
                throw new Fail("40002", "分页参数错误");
            }
            return new int[]{page, size};
        }

        /** The user of the session, or null when not logged in. */
        JsonObject user() {
            return store.userBySession(str("session"));
        }

        /** The user of the session; not logged in gets the gateway's login error. */
        JsonObject needUser() {
            JsonObject u = user();
            if (u == null) {
                throw new Fail("40101", "请先登录");
            }
            return u;
        }
    }

    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Map<String, String>> log = new ArrayList<>();

    Gateway(Store store) {
        this.store = store;
        HomeApi.register(handlers);
        ProductApi.register(handlers);
        UserApi.register(handlers);
        ServiceApi.register(handlers);
    }

    Answer handle(String verb, String query, byte[] body, String contentType, String methodHeader) {
        Map<String, String> params = parse(query);
        if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        String method = params.get("method");
        if (method == null || method.isEmpty()) {
            method = methodHeader;
        }
        if (method == null || method.isEmpty()) {
            return error("40000", "缺少 method");
        }
        synchronized (log) {
            params.put("method", method);
            log.add(params);
        }
        Handler h = handlers.get(method);
        if (h == null) {
            return error("40400", "未知的接口 " + method);
        }
        try {
            synchronized (store) {
                Call call = new Call(method, params, store);
                JsonElement result = h.handle(call);
                Answer a = new Answer(call.status, call.status == 304 ? "" : GSON.toJson(result));
                a.headers.putAll(call.headers);
                return a;
            }
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    List<Map<String, String>> calls(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (log) {
            for (Map<String, String> p : log) {
                if (method.equals(p.get("method"))) {
                    out.add(new LinkedHashMap<>(p));
                }
            }
        }
        return out;
    }

    void clearCalls() {
        synchronized (log) {
            log.clear();
        }
    }

    private static Answer error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err_code", code);
        o.addProperty("err_msg", message);
        o.addProperty("success", false);
        o.addProperty("message", message);
        return new Answer(200, GSON.toJson(o));
    }

    // ---- helpers for the handlers ----

    /** A JSON object from key/value pairs; values go through Gson (null values are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
            }
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object v : items) {
            a.add(v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return a;
    }

    /** {success:true, message:"", code:0, data} */
    static JsonObject ok(Object data) {
        return obj("success", true, "message", "", "code", 0, "data", data);
    }

    /** {success:true, message} with no data. */
    static JsonObject done(String message) {
        return obj("success", true, "message", message, "code", 0);
    }

    /** {success:false, message, code}: a business refusal the screens show. */
    static JsonObject refuse(int code, String message) {
        return obj("success", false, "message", message, "code", code);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
