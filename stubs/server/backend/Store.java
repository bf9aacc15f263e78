/*
 * Backend replacement: the data behind the local server. It loads the seed data
 * (stubs/server/data/seed.json: categories, products, ads, users, notices, privacy policy, app release) and keeps
 * the state the calls change: verification codes sent, sessions made by login, per-user collections, footmarks,
 * reminders, invite codes filled, personalised-recommendation grant, share switch, profile edits, real-name entries. It also
 * renders products into the field names of the app's models and answers the non-gateway endpoints.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Gateway.arr;
import static backend.Gateway.obj;

final class Store {

    final String base;
    /**
     * The host of the web links (buy links, search, download, account pages): one that UrlHandlerChain opens in
     * the web view while MinebexConfig.debugEnabled is set; NetClient's proxy (pointApp) brings its requests here.
     */
    final String web = "http://m.dealsite.example";
    JsonObject seed;
    /** Products in seed order, by id too. */
    final List<JsonObject> products = new ArrayList<>();
    final Map<String, JsonObject> productById = new HashMap<>();
    /** Users by uid; each carries its own state (see reset). */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** Verification codes sent, by phone number, in the order sent. */
    final LinkedHashMap<String, String> codes = new LinkedHashMap<>();
    final List<String> exposures = new ArrayList<>();
    private final Random random = new Random(12);
    private int nextUid;
    private int nextSeq;

    Store(String base) {
        this.base = base;
        reset();
    }

    synchronized void reset() {
        seed = JsonParser.parseString(read("seed.json")).getAsJsonObject();
        products.clear();
        productById.clear();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.add(p);
            productById.put(p.get("id").getAsString(), p);
        }
        users.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            initUserState(u);
            users.put(u.get("uid").getAsString(), u);
        }
        sessions.clear();
        codes.clear();
        exposures.clear();
        nextUid = 2001;
        nextSeq = 0;
        random.setSeed(12);
    }

    private static void initUserState(JsonObject u) {
        u.add("collections", new JsonArray());
        u.add("footmarks", new JsonArray());
        u.add("reminds", new JsonArray());
        u.add("realNames", new JsonArray());
        u.add("authAgreed", new JsonArray());
        u.add("popupsConfirmed", new JsonArray());
        u.add("noticesConfirmed", new JsonArray());
        u.addProperty("privacyGrant", true);
        u.addProperty("shareSwitch", true);
        u.addProperty("taobaoAuth", false);
        u.addProperty("profile", "");
        u.addProperty("newerTaskDone", false);
        u.addProperty("videoFinished", false);
        u.addProperty("welfareTriggered", false);
    }

    // ---- seed file ----

    static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend seed data missing: " + name, e);
        }
    }

    /** stubs/server/data, found from the working directory or from where this class was compiled to. */
    private static File dataDir() {
        String prop = System.getProperty("backend.data");
        if (prop != null) {
            return new File(prop);
        }
        File here = new File("stubs/server/data");
        if (here.isDirectory()) {
            return here;
        }
        try {
            File f = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; f != null; f = f.getParentFile()) {
                File d = new File(f, "stubs/server/data");
                if (d.isDirectory()) {
                    return d;
                }
            }
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        return here;
    }

    // ---- users and sessions ----

    JsonObject userBySession(String session) {
        if (session == null) {
            return null;
        }
        String uid = sessions.get(session);
        return uid == null ? null : users.get(uid);
    }

    String sentCode(String tel) {
        synchronized (this) {
            return codes.get(tel);
        }
    }

    String sendCode(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.remove(tel);
        codes.put(tel, code);
        return code;
    }

    /** Uses up the code sent to the phone: false when none was sent to it or the code is another. */
    boolean takeCode(String tel, String code) {
        return code.equals(codes.get(tel)) && codes.remove(tel) != null;
    }

    /** A number for upload keys and video tasks, counted from 1 after each reset. */
    int nextSeq() {
        return ++nextSeq;
    }

    JsonObject userByTel(String tel) {
        for (JsonObject u : users.values()) {
            if (tel.equals(str(u, "tel"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByInviteCode(String code) {
        for (JsonObject u : users.values()) {
            if (code.equalsIgnoreCase(str(u, "inviteCode"))) {
                return u;
            }
        }
        return null;
    }

    /** A new user for a phone number or third-party token that has none yet. */
    JsonObject newUser(String tel, String nick) {
        String uid = String.valueOf(nextUid++);
        JsonObject u = obj("uid", uid, "tel", tel, "nick", nick, "inviteCode", "BFL" + uid, "wxNo", "",
                "avatar", "user_" + uid, "level", 1, "balance", 0, "teacherWx", "bfl_teacher_a");
        initUserState(u);
        u.addProperty("isNew", true);
        users.put(uid, u);
        return u;
    }

    String login(JsonObject user) {
        String session = "s" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + user.get("uid").getAsString();
        sessions.put(session, user.get("uid").getAsString());
        return session;
    }

    void logout(String session) {
        sessions.remove(session);
    }

    // ---- products ----

    JsonObject product(String id) {
        return id == null ? null : productById.get(id.trim());
    }

    String img(String name, String color) {
        return base + "/img/" + name + "-" + color + ".png";
    }

    String productImg(JsonObject p, int n) {
        return img("p" + str(p, "id") + (n == 0 ? "" : "_" + n), str(p, "color"));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static int platformCode(JsonObject p) {
        switch (str(p, "platform")) {
            case "taobao":
                return 1;
            case "jd":
                return 2;
            default:
                return 3;
        }
    }

    static String platformName(JsonObject p) {
        switch (str(p, "platform")) {
            case "taobao":
                return "淘宝";
            case "jd":
                return "京东";
            default:
                return "拼多多";
        }
    }

    static int finalPrice(JsonObject p) {
        return num(p, "price") - num(p, "coupon");
    }

    /** The product screen's route with the extras it reads (itemId, platformSource, sourcePlatform). */
    String detailTarget(JsonObject p) {
        return "bfl/product/detail?itemId=" + str(p, "id") + "&platformSource=" + str(p, "platform")
                + "&sourcePlatform=" + platformCode(p);
    }

    String clickUrl(JsonObject p) {
        return web + "/item/" + str(p, "platform") + "/" + str(p, "id") + ".html";
    }

    /** The sub-category screen's route for a category or sub-category id, with its title. */
    String categoryTarget(String cid) {
        JsonObject top = category(cid);
        return "bfl/home/second_category?cid=" + cid + "&title=" + enc(top != null ? str(top, "title") : subTitle(cid));
    }

    /** The search page in the web view: the form without keywords, else the products matching them. */
    String searchTarget(String keyWords, String platform) {
        String page = web + "/h5/search.html" + (keyWords == null ? "" : "?keyWords=" + enc(keyWords)
                + (platform == null ? "" : "&platform=" + platform));
        return "bb/base/webview?url=" + enc(page);
    }

    /** The newcomer's welfare video (a clip this server serves), going home at its end. */
    String welfareVideo() {
        return target("bfl/task/video_player?videoUrl={base}/video/newer.mp4&jumpUrl=bfl/mart/home");
    }

    /**
     * A seed target with {base} (this server, encoded as a query value: the router would read a ':' in a bare
     * route as the end of its scheme) filled in.
     */
    String target(String t) {
        return t.replace("{base}", enc(base));
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ProductBean (camelCase names). */
    JsonObject productBean(JsonObject p) {
        JsonArray small = arr(productImg(p, 0), productImg(p, 1), productImg(p, 2));
        return obj("itemId", str(p, "id"), "itemPicUrl", productImg(p, 0), "itemTitle", str(p, "title"),
                "shopName", str(p, "shop"), "sourcePlatformImg", img("platform_" + str(p, "platform"), "FF5722"),
                "target", detailTarget(p), "itemDiscountPrice", finalPrice(p), "itemPrice", num(p, "price"),
                "itemSale", num(p, "sales"), "itemSaleDesc", "已售" + num(p, "sales") + "件",
                "shareProfit", num(p, "commission"), "maxProfit", num(p, "commission"),
                "itemShareProfit", num(p, "commission"), "itemSelfBuyProfit", num(p, "commission") * 8 / 10,
                "pricePrefix", "券后", "coupon", obj("couponMoney", num(p, "coupon"), "startTime", "2024-06-01",
                        "endTime", "2024-12-31", "desc", "满" + num(p, "price") / 100 + "元可用",
                        "couponTitle", num(p, "coupon") / 100 + "元券"),
                "sourcePlatform", platformCode(p), "platformSource", str(p, "platform"),
                "sourcePlatformDesc", platformName(p), "clickUrl", clickUrl(p),
                "couponClickUrl", clickUrl(p) + "?coupon=1", "smallImages", small,
                "itemTrackData", trackData(p), "homePosition", products.indexOf(p));
    }

    /** The seed product's own tracking config (item_track_data, Base64 JSON) where it has one, else a plain id. */
    String trackData(JsonObject p) {
        return p.has("item_track_data") ? str(p, "item_track_data") : "item_" + str(p, "id");
    }

    /** ProductDataokeBean (snake_case names). */
    JsonObject productDataoke(JsonObject p) {
        return obj("item_id", str(p, "id"), "item_pic_url", productImg(p, 0), "item_title", str(p, "title"),
                "shop_name", str(p, "shop"), "target", detailTarget(p), "item_discount_price", finalPrice(p),
                "item_price", num(p, "price"), "item_sale", num(p, "sales"),
                "item_sale_desc", "已售" + num(p, "sales") + "件", "share_profit", num(p, "commission"),
                "max_profit", num(p, "commission"), "item_share_profit", num(p, "commission"),
                "source_platform", platformCode(p), "platform_source", str(p, "platform"),
                "source_platform_desc", platformName(p), "click_url", clickUrl(p),
                "small_images", arr(productImg(p, 0), productImg(p, 1)), "item_track_data", trackData(p));
    }

    /** HomeDataokeProductBean: a feed row of type 2 (product). */
    JsonObject feedItem(JsonObject p) {
        String id = str(p, "id");
        return obj("item_id", id, "goods_id", Long.parseLong(id), "dtk_id", Integer.parseInt(id) % 1000,
                "picture_list", arr(productImg(p, 0), productImg(p, 1)), "video_list", arr(),
                "brand_name", str(p, "brand"), "title_short", str(p, "short"), "commission", num(p, "commission"),
                "price_actual", finalPrice(p), "author_avatar", img("author_" + str(p, "brand").hashCode(), "90A4AE"),
                "author_name", str(p, "shop"), "coupon_amount", num(p, "coupon"), "target", detailTarget(p),
                "tags_discount", num(p, "coupon") / 100 + "元券", "tags_category", subTitle(str(p, "sub")),
                "is_ad", false, "price", num(p, "price"),
                "top_mark", obj("width", 40, "height", 16, "url", img("mark_top", "FF4119")),
                "bottom_mark", obj("width", 40, "height", 16, "url", img("mark_bottom", "FFB300")),
                "sale_desc", "已售" + num(p, "sales") + "件", "type", 2);
    }

    String subTitle(String cid) {
        for (JsonElement e : seed.getAsJsonArray("subcategories")) {
            if (cid.equals(str(e.getAsJsonObject(), "cid"))) {
                return str(e.getAsJsonObject(), "title");
            }
        }
        return null;
    }

    JsonObject category(String id) {
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id) || c.get("nameEn").getAsString().equals(id)
                    || c.get("materialId").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Products of a category (top-level id, sub-category cid, or the "jingxuan"/"cainixihuan" lists), in
     * the given sort: total_sale, price or total_commission, with "_asc" or "_des"; no sort type keeps the
     * list's own order (newest first for a category).
     */
    List<JsonObject> productsOf(String category, JsonObject user, String sortType, String sort) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject top = category == null ? null : category(category);
        String key = top == null ? category : str(top, "id");
        for (JsonObject p : products) {
            if (key == null || "1".equals(key) || "2".equals(key) || key.equals(str(p, "category"))
                    || key.equals(str(p, "sub"))) {
                out.add(p);
            }
        }
        if ("1".equals(key)) {
            out.sort(Comparator.comparingInt((JsonObject p) -> num(p, "sales")).reversed());
        } else if ("2".equals(key)) {
            // guess-you-like: the categories of the user's collections and footmarks first, then by commission
            List<String> liked = new ArrayList<>();
            if (user != null) {
                for (String list : new String[]{"collections", "footmarks"}) {
                    for (JsonElement e : user.getAsJsonArray(list)) {
                        JsonObject p = product(e.getAsString());
                        if (p != null) {
                            liked.add(str(p, "category"));
                        }
                    }
                }
            }
            out.sort(Comparator.comparingInt((JsonObject p) -> liked.contains(str(p, "category")) ? 0 : 1)
                    .thenComparing(Comparator.comparingInt((JsonObject p) -> num(p, "commission")).reversed()));
        } else {
            out.sort(Comparator.comparingInt((JsonObject p) -> num(p, "created")).reversed());
        }
        if (sortType != null) {
            Comparator<JsonObject> c;
            switch (sortType) {
                case "total_sale":
                    c = Comparator.comparingInt(p -> num(p, "sales"));
                    break;
                case "price":
                    c = Comparator.comparingInt(Store::finalPrice);
                    break;
                case "total_commission":
                    c = Comparator.comparingInt(p -> num(p, "commission"));
                    break;
                default:
                    throw new Gateway.Fail("40002", "不支持的排序 " + sortType);
            }
            out.sort("_asc".equals(sort) ? c : c.reversed());
        }
        return out;
    }

    /**
     * Products named inside the text (their id, title or short title appear in it, as in a copied share text),
     * else those whose title, short title, brand or shop contain every word of it.
     */
    List<JsonObject> search(String keywords) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products) {
            if (keywords.contains(str(p, "title")) || keywords.contains(str(p, "short"))
                    || keywords.matches(".*\\b" + str(p, "id") + "\\b.*")) {
                out.add(p);
            }
        }
        if (!out.isEmpty()) {
            return out;
        }
        String[] words = keywords.trim().toLowerCase().split("\\s+");
        for (JsonObject p : products) {
            String text = (str(p, "title") + " " + str(p, "short") + " " + str(p, "brand") + " " + str(p, "shop")
                    + " " + str(p, "id")).toLowerCase();
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                out.add(p);
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    // ---- ads ----

    /** An Ads object from a seed ad, with an image of its own. */
    JsonObject ad(JsonObject seedAd, String slot) {
        JsonObject a = seedAd.deepCopy();
        a.addProperty("target", target(str(seedAd, "target")));
        int rid = num(seedAd, "rid");
        a.addProperty("img", img("ad_" + slot + "_" + rid, String.format("%06X", (rid * 2654435761L) & 0xFFFFFF)));
        a.addProperty("e_name", slot + "_" + rid);
        if (!a.has("width")) {
            a.addProperty("width", 750);
            a.addProperty("height", 300);
        }
        a.addProperty("begin", 0);
        a.addProperty("end", 4102444800L);
        return a;
    }

    JsonArray ads(String slot) {
        JsonArray out = new JsonArray();
        JsonElement list = seed.getAsJsonObject("ads").get(slot);
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                out.add(ad(e.getAsJsonObject(), slot));
            }
        }
        return out;
    }

    JsonObject singleAd(String slot) {
        return ad(seed.getAsJsonObject("ads").getAsJsonObject(slot), slot);
    }

    /**
     * The REST ads endpoint (/ads/app.html?ad_id=1_2_3&app=...): for each requested ad id the seed knows, its
     * ads under each of its slot keys (the AdsType name and the ads_mapping key); unknown ids are left out.
     * A logged-out request (no id=) gets no login-only ads.
     */
    String adsRest(Map<String, String> q) {
        String ids = q.get("ad_id");
        if (ids == null || ids.isEmpty()) {
            return obj("success", false, "message", "缺少 ad_id").toString();
        }
        JsonObject rest = seed.getAsJsonObject("ads").getAsJsonObject("rest");
        JsonObject out = new JsonObject();
        for (String id : ids.split("_")) {
            JsonObject slot = rest.getAsJsonObject(id);
            if (slot == null) {
                continue;
            }
            JsonArray ads = new JsonArray();
            for (JsonElement e : slot.getAsJsonArray("ads")) {
                JsonObject a = ad(e.getAsJsonObject(), "rest");
                if (num(a, "login") == 0 || q.get("id") != null) {
                    ads.add(a);
                }
            }
            for (JsonElement key : slot.getAsJsonArray("keys")) {
                out.add(key.getAsString(), ads);
            }
        }
        return out.toString();
    }

    // ---- config, update, hybrid, policy ----

    JsonObject config() {
        return obj("api_url", base + "/gateway/route.html", "is_use_https_v2", false, "is_use_https", false,
                "enable_msgpack", false, "not_modify_switchon", 0, "is_open_msgchannel", 0,
                "hybrid_cache_enable", 1, "hybrid_cache_repeat_interval", 600,
                "hybrid_api_url_v2", base + "/hybrid/cache_json_v2_ios.html",
                "error_report_url", base + "/trace/e1", "img_upload_config", obj("default", "oss"),
                "hybrid_host_white_list", arr("127.0.0.1", "dealsite.example", "shop.example", "mall.example",
                        "babyshop.example"),
                "push_switch_setting", obj("op", 1, "vv", 1, "hw", 1, "xm", 1),
                "customer_service", base + "/policy/customer_service.html",
                "time", System.currentTimeMillis() / 1000, "update_type", 0,
                "login_benefit_info", obj("benefitIcon", img("login_benefit", "FF4119"), "benefitDesc", "登录领新人红包，首单最高返 20 元",
                        "hidden", false),
                "config_pull_types", arr(obj("type", "polling", "interval", 600)));
    }

    /**
     * The update check: a newer release when the app's version_code is below the seed's, else update -1;
     * a body that is no JSON object gets update -1 with a message.
     */
    String updateCheck(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        } catch (RuntimeException e) {
            return obj("update", -1, "message", "bad request").toString();
        }
        JsonObject app = seed.getAsJsonObject("app");
        int current = req.has("version_code") ? req.get("version_code").getAsInt() : 0;
        int latest = num(app, "latestVersionCode");
        if (current <= 0 || current >= latest || !req.has("package_name")) {
            return obj("update", -1).toString();
        }
        byte[] apk = releaseFile();
        return obj("update", 1, "force", 0, "version", str(app, "latestVersion"), "version_code", latest,
                "update_title", "发现新版本 " + str(app, "latestVersion"), "update_sub_title", "更新内容",
                "cancel_desc", "以后再说", "confirm_desc", "立即更新", "update_log", str(app, "updateLog"),
                "path", base + "/update/app.apk", "md5", md5(apk), "md5_4k", md5(java.util.Arrays.copyOf(apk, 4096)),
                "size", apk.length, "min_version_code", 0, "star", 0, "is_gray", 0, "autodownload", num(app, "autodownload"),
                "delta", false).toString();
    }

    /** The release the update check offers: placeholder bytes (8 KB) standing for the APK; this is no build. */
    byte[] releaseFile() {
        JsonObject app = seed.getAsJsonObject("app");
        byte[] head = ("placeholder for " + str(app, "apkName") + " " + str(app, "latestVersion") + "\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[8192];
        for (int i = 0; i < out.length; i++) {
            out[i] = head[i % head.length];
        }
        return out;
    }

    /** The reward video file: a few placeholder bytes. */
    static byte[] videoFile() {
        return "placeholder video".getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hybridManifest() {
        return obj("version", "1", "packages", arr(obj("request_url", base + "/h5/help/index.html",
                "download_url", base + "/hybrid/pkg/help-1.zip", "version", "1",
                "files", obj(base + "/h5/help/index.html", "index.html",
                        base + "/h5/help/rebate.html", "rebate.html")))).toString();
    }

    /** The H5 pages this server answers under /h5/ (the offline package holds the help pages). */
    Map<String, String> hybridFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        StringBuilder rank = new StringBuilder("<!doctype html><meta charset=utf-8><title>热销榜单</title><h1>热销榜单</h1><ol>");
        for (JsonObject p : productsOf("1", null, "total_sale", "_des")) {
            rank.append(productItem(p)).append(" 已售 ").append(num(p, "sales")).append("</li>");
        }
        files.put("rank.html", rank.append("</ol>").toString());
        StringBuilder material = new StringBuilder("<!doctype html><meta charset=utf-8><title>素材圈</title><h1>素材圈</h1>");
        for (JsonObject p : productsOf("2", null, null, null).subList(0, 6)) {
            material.append("<section><img width=120 src=\"").append(productImg(p, 1)).append("\"><p>")
                    .append(str(p, "short")).append("：券后 ").append(finalPrice(p) / 100).append(" 元，分享赚 ")
                    .append(num(p, "commission") / 100).append(" 元</p></section>");
        }
        files.put("material.html", material.toString());
        files.put("index.html", "<!doctype html><meta charset=utf-8><title>帮助中心</title><h1>帮助中心</h1>"
                + "<a href=rebate.html>如何拿返利</a>");
        files.put("rebate.html", "<!doctype html><meta charset=utf-8><title>如何拿返利</title>"
                + "<p>领券下单，确认收货后返利到账。</p>");
        return files;
    }

    /** A sub-category's web tab (/h5/category.html?cid=): that sub-category's products; another cid is null. */
    String categoryPage(String cid) {
        String title = cid == null ? null : subTitle(cid);
        if (title == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<!doctype html><meta charset=utf-8><title>" + title + "</title><h1>"
                + title + "</h1><ol>");
        for (JsonObject p : productsOf(cid, null, null, null)) {
            page.append(productItem(p)).append(" 券后 ").append(ProductApi.money(finalPrice(p))).append(" 元</li>");
        }
        return page.append("</ol>").toString();
    }

    /** A list entry that opens the product screen. */
    private String productItem(JsonObject p) {
        return "<li><a href=\"beifanli://" + detailTarget(p) + "\"><img width=60 src=\"" + productImg(p, 0) + "\">"
                + str(p, "title") + "</a>";
    }

    /**
     * The search page (/h5/search.html): the search form without keywords, else the products matching them (of
     * the platform, when one is named) or a no-result text.
     */
    String searchPage(String keyWords, String platform) {
        StringBuilder page = new StringBuilder("<!doctype html><meta charset=utf-8><title>搜索</title>");
        if (keyWords == null || keyWords.trim().isEmpty()) {
            return page.append("<form action=search.html><input name=keyWords placeholder=\"搜索商品名或粘贴标题\">")
                    .append("<button>搜索</button></form>").toString();
        }
        page.append("<h1>").append(keyWords.replace("&", "&amp;").replace("<", "&lt;")).append("</h1><ol>");
        int found = 0;
        for (JsonObject p : search(keyWords)) {
            if (platform == null || platform.equals(str(p, "platform"))) {
                page.append(productItem(p)).append(" 券后 ").append(ProductApi.money(finalPrice(p))).append(" 元</li>");
                found++;
            }
        }
        return page.append(found == 0 ? "</ol><p>没有找到相关商品</p>" : "</ol>").toString();
    }

    /** A buy link's page (/item/<platform>/<id>.html): the product and its price after the coupon. */
    String itemPage(String path) {
        JsonObject p = product(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
        return p == null ? null : "<!doctype html><meta charset=utf-8><title>" + str(p, "title") + "</title><h1>"
                + str(p, "title") + "</h1><p>" + platformName(p) + " 券后 " + ProductApi.money(finalPrice(p)) + " 元</p>";
    }

    /**
     * A Weex page bundle (/weex/<page>.js). This is no Weex build: a small script in the bundle format that
     * builds the page's root with its title, which the Weex stand-in renders as its root div.
     */
    String weexBundle(String path) {
        String page = path.substring("/weex/".length(), path.length() - 3);
        return "// { \"framework\": \"Vue\" }\n/* backend replacement: page " + page + " */\n"
                + "new Vue({ el: '#root', render: function (h) { return h('div', [h('text', '" + page + "')]) } });\n";
    }

    /** Offline-package files: the two help pages. */
    Map<String, String> packageFiles() {
        Map<String, String> files = new LinkedHashMap<>(hybridFiles());
        files.remove("rank.html");
        files.remove("material.html");
        return files;
    }

    /** The other pages the answers link to under /policy/: feedback, account cancelling, the app's download, payment. */
    private static final Map<String, String> POLICY_PAGES = Map.of("feedback", "意见反馈", "account_cancel", "注销账号",
            "download", "下载 App", "pay", "支付");

    /**
     * /policy/<name>.html: the privacy policy (the seed's version), the user agreement (the copy the app carries
     * in its assets), the customer-service page and the POLICY_PAGES, each under its title; another name is null (a 404).
     */
    String policyDocument(String path) {
        JsonObject pv = seed.getAsJsonObject("privacy");
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        if (name.equals("user_agreement")) {
            return read("../../../src/main/assets/user_agreement.html");
        } else if (name.equals("customer_service")) {
            return "<!doctype html><meta charset=utf-8><title>客服中心</title><h1>客服中心</h1>"
                    + "<p>在线客服 9:00-21:00</p><a href=\"" + base + "/h5/help/index.html\">帮助中心</a>";
        } else if (POLICY_PAGES.containsKey(name)) {
            return "<!doctype html><meta charset=utf-8><title>" + POLICY_PAGES.get(name) + "</title><h1>" + POLICY_PAGES.get(name)
                    + "</h1>";
        } else if (!name.equals("privacy_policy")) {
            return null;
        }
        return "<!doctype html><meta charset=utf-8><title>" + name + "</title><h1>" + str(pv, "title") + " v"
                + num(pv, "version") + "</h1><p>" + str(pv, "summary") + "</p>";
    }
}
