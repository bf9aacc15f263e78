/*
 * Backend replacement: gateway methods of the app's services: the config method (its api_url
 * points back at this server), push token, user tag, upload credentials (COS/OSS answer an uploadUrl on this
 * server, where /upload/<key> stores the file), the upload notify, reminders, reward-video ads, the verify
 * call, the IM block list, the tab container config, the hot-plug action, device info upload, id-card
 * validation and the Weex devtool check.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static backend.Gateway.Call;
import static backend.Gateway.Fail;
import static backend.Gateway.Handler;
import static backend.Gateway.done;
import static backend.Gateway.obj;
import static backend.Gateway.ok;
import static backend.Gateway.refuse;
import static backend.Store.str;

final class ServiceApi {

    private ServiceApi() {
    }

    static void register(Map<String, Handler> h) {
        h.put("beifanli.app.config.get", ServiceApi::config);
        h.put("minebex.app.config.get", ServiceApi::config);
        h.put("beifanli.push.token.update", ServiceApi::pushToken);
        h.put("minebex.push.token.update", ServiceApi::pushToken);
        h.put("minebex.user.tag.get", ServiceApi::userTag);
        h.put("minebex.outer.cos.param.get", c -> storageParam(c, "cos"));
        h.put("minebex.outer.oss.param.get", c -> storageParam(c, "oss"));
        h.put("minebex.outer.upyun.param.get", c -> upyunParam(c, "image"));
        h.put("minebex.outer.upyun.media.param.get", c -> upyunParam(c, "video"));
        h.put("minebex.media.upload.notify", ServiceApi::uploadNotify);
        h.put("minebex.user.favor.remind.add", c -> remind(c, true));
        h.put("minebex.martshow.user.favor.remind.add", c -> remind(c, true));
        h.put("minebex.user.favor.remind.delete", c -> remind(c, false));
        h.put("rebate.fish.video.get", ServiceApi::videoAd);
        h.put("rebate.fish.video.done", ServiceApi::videoAdDone);
        h.put("rebate.layout.record", c -> {
            c.need("layoutScene");
            return done("已记录");
        });
        h.put("minebex.request.verify", ServiceApi::verify);
        h.put("minebex.im.user.correlate.info.get", ServiceApi::shieldUsers);
        h.put("beifanli.tab.config.get", ServiceApi::tabConfig);
        h.put("beifanli.hotplug.action", c -> ok(obj("method", c.method, "params", c.params.size())));
        h.put("beidian.outer.info.upload", ServiceApi::deviceInfo);
        h.put("minebex.outer.info.upload", ServiceApi::deviceInfo);
        h.put("finance.beidai.idcard.validate", ServiceApi::idCardValidate);
        h.put("minebex.finance.beidai.ocr.remind.recall", c -> {
            int type = c.needInt("type");
            return done(type == 1 ? "夜间提醒已设置" : "提醒已设置");
        });
        h.put("minebex.module.finance_beidai.coupon.list", ServiceApi::loanCoupons);
        h.put("test", c -> obj("ws", c.store.base.replace("http", "ws") + "/debugger",
                "url", c.store.base + "/h5/help/index.html"));
    }

    /**
     * The user's loan coupons of the asked status (1 usable): a coupon is valid for the asked amount when that
     * reaches its limit.
     */
    private static JsonElement loanCoupons(Call c) {
        JsonObject user = c.needUser();
        int status = c.needInt("coupon_status");
        int amount = c.needInt("amount");
        JsonArray list = new JsonArray();
        if (user.has("loanCoupons")) {
            for (JsonElement e : user.getAsJsonArray("loanCoupons")) {
                JsonObject coupon = e.getAsJsonObject().deepCopy();
                if (coupon.get("coupon_status").getAsInt() == status) {
                    double limit = coupon.remove("limit").getAsDouble();
                    coupon.addProperty("coupon_limit", "满" + (int) limit + "元可用");
                    coupon.addProperty("coupon_valid", amount >= limit);
                    list.add(coupon);
                }
            }
        }
        return ok(obj("coupon_list", list, "nav_list", new JsonArray()));
    }

    /**
     * The config method: {<module>: config}, the module being the system config key the app asks for, with
     * the Minebex-Etag header; a request carrying the current etag (beibeietag) gets 304.
     */
    private static JsonElement config(Call c) {
        String module = c.str("module", "beifanli_system_config");
        JsonObject config = c.store.config();
        JsonObject stable = config.deepCopy();
        stable.remove("time");
        String etag = Integer.toHexString(stable.toString().hashCode());
        c.headers.put("Minebex-Etag", etag);
        if (etag.equals(c.str("beibeietag"))) {
            c.status = 304;
        }
        return obj(module, config);
    }

    private static JsonElement pushToken(Call c) {
        String token = c.need("token");
        String src = c.need("push_src");
        JsonObject u = c.user();
        if (u != null) {
            u.addProperty("pushToken", src + ":" + token);
            u.addProperty("pushEnabled", !"0".equals(c.str("enable")));
        }
        return done("推送已绑定");
    }

    /** MineBexUserTag: 0 logged out, 1 new, 2 invited, 3 active (has collections). */
    private static JsonElement userTag(Call c) {
        JsonObject u = c.user();
        int tag = u == null ? 0 : u.getAsJsonArray("collections").size() > 0 ? 3 : str(u, "inviter") != null ? 2 : 1;
        return obj("success", true, "user_tag", tag);
    }

    /**
     * The key a file is stored under. `upsign` (directory, size, extension) comes DES-encrypted with a hidden
     * key, like every encrypted parameter here: it is not decoded, and not required (under Robolectric the
     * app's native encryption gives nothing).
     */
    private static String saveKey(Call c, String ext) {
        JsonObject u = c.user();
        return "img/" + (u == null ? "guest" : str(u, "uid")) + "/" + c.store.nextSeq() + "." + ext;
    }

    /** TxyunParam / AliyunParam: where to PUT the file (uploadUrl + "/" + save_key) and its final URL. */
    private static JsonElement storageParam(Call c, String provider) {
        Store s = c.store;
        String key = saveKey(c, "jpg");
        return obj("success", true, "uploadUrl", s.base + "/upload", "save_key", key, "bucket", provider + "-local",
                "access_key_id", "local-" + provider, "access_key_secret", "local-secret",
                "security_token", Long.toHexString(System.nanoTime()), "file", s.base + "/upload/" + key, "uri", "/" + key,
                "expiration", System.currentTimeMillis() / 1000 + 1800);
    }

    /** UpyunParam: bucket, policy, sign and the file's URLs (the form upload goes to the UpYun host the code fixes). */
    private static JsonElement upyunParam(Call c, String kind) {
        Store s = c.store;
        String key = saveKey(c, "video".equals(kind) ? "mp4" : "jpg");
        long exp = System.currentTimeMillis() / 1000 + 1800;
        String policy = java.util.Base64.getEncoder().encodeToString(
                obj("bucket", kind + "-local", "save-key", "/" + key, "expiration", exp).toString().getBytes());
        return obj("success", true, "bucket", kind + "-local", "policy", policy,
                "sign", Integer.toHexString(policy.hashCode()), "file", s.base + "/upload/" + key, "uri", "/" + key,
                "expiration", exp, "upload_block", c.str("upload_block"));
    }

    /** NotifyModel: a media id for an uploaded path. */
    private static JsonElement uploadNotify(Call c) {
        String path = c.need("path");
        c.need("tasks");
        return obj("success", true, "mid", Math.abs(path.hashCode() % 1000000) + 1, "source", c.str("source"));
    }

    /** RemindResponseModel: reminders per user and item id. */
    private static JsonElement remind(Call c, boolean add) {
        JsonObject u = c.needUser();
        String iid = c.need("iid");
        JsonArray list = u.getAsJsonArray("reminds");
        JsonPrimitive id = new JsonPrimitive(iid);
        if (add) {
            if (list.contains(id)) {
                return refuse(1001, "已设置过提醒");
            }
            list.add(id);
            return obj("success", true, "message", "设置提醒成功", "data", obj("iid", iid, "count", list.size()));
        }
        if (!list.remove(id)) {
            return refuse(1002, "未设置提醒");
        }
        return obj("success", true, "message", "已取消提醒", "data", obj("iid", iid, "count", list.size()));
    }

    /** AdsModel: a reward video for a scene. */
    private static JsonElement videoAd(Call c) {
        String scene = c.need("sceneId");
        Store s = c.store;
        return obj("success", true, "data", obj("bizId", "biz_" + scene + "_" + c.store.nextSeq(), "sceneId", scene,
                "videoUrl", s.base + "/video/" + scene + ".mp4", "promptUrl", s.base + "/h5/help/rebate.html",
                "packageName", "com.valsaro.beifanli", "extra", "{\"duration\":15}",
                "widgetInfo", obj("widgetTitle", "看视频领奖励", "widgetDesc", "看完 15 秒视频得 0.10 元",
                        "widgetBtnContent", "去看看", "widgetIconUrl", s.img("video_widget", "FF4119"))));
    }

    private static JsonElement videoAdDone(Call c) {
        String biz = c.need("bizId");
        c.need("sceneId");
        if (!biz.startsWith("biz_")) {
            return refuse(404, "视频任务不存在");
        }
        return done("奖励已发放");
    }

    private static JsonElement verify(Call c) {
        String value = c.need("value");
        if (value.length() < 4) {
            return refuse(1001, "验证失败");
        }
        return done("验证通过");
    }

    /** IMShieldUserList: the users the logged-in user blocked, paged. */
    private static JsonElement shieldUsers(Call c) {
        JsonObject u = c.needUser();
        int[] pg = c.paging("page", "page_size", 20);
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        if (u.has("blocked")) {
            for (JsonElement e : u.getAsJsonArray("blocked")) {
                all.add(obj("uid", e.getAsString()));
            }
        }
        return obj("success", true, "shield_users", Store.toArray(Store.page(all, pg[0], pg[1])));
    }

    /**
     * TabResult: the tab container's tabs for a category (cid); a sub-category the seed marks weex is a Weex page,
     * the others are web pages listing their products.
     */
    private static JsonElement tabConfig(Call c) {
        Store s = c.store;
        JsonObject cat = s.category(c.str("cid", "1"));
        if (cat == null) {
            return refuse(404, "分类不存在");
        }
        JsonArray tabs = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("subcategories")) {
            JsonObject sub = e.getAsJsonObject();
            if (str(sub, "category").equals(str(cat, "id")) || "1".equals(str(cat, "id"))) {
                boolean weex = sub.has("weex") && sub.get("weex").getAsBoolean();
                tabs.add(obj("title", str(sub, "title"), "url", weex ? s.base + "/weex/tab/" + str(sub, "cid") + ".js"
                                : s.base + "/h5/category.html?cid=" + str(sub, "cid"), "weex", weex,
                        "hideStatusBar", false, "darkStatusBar", true, "selectedColor", "#FF4119",
                        "normalColor", "#979797", "normalIconUrl", s.img("tab_" + str(sub, "cid"), "979797"),
                        "selectedIconUrl", s.img("tab_" + str(sub, "cid") + "_on", "FF4119")));
            }
        }
        return obj("success", true, "message", "", "data", obj("tabBg", s.img("tab_bg", "FFFFFF"), "configs", tabs,
                "utmSource", c.str("utm_source")));
    }

    private static JsonElement deviceInfo(Call c) {
        String box = c.need("dev_box");
        return obj("success", true, "message", "", "data", obj("received", box.length()));
    }

    private static JsonElement idCardValidate(Call c) {
        c.needUser();
        String face = c.need("face_url");
        if (!face.startsWith("http")) {
            throw new Fail("40002", "face_url 无效");
        }
        return obj("success", true, "message", "认证通过", "data", obj("type", c.str("type"), "face_url", face));
    }
}
