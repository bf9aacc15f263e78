/*
 * Backend replacement: gateway methods about products: detail (with footmarks and the collect
 * state), share text, collect/uncollect, similar products, seckill orders, rebate buy/share links (a taobao
 * item asks for the taobao authorization first, code 220316), clipboard search, the Baichuan open
 * parameters and the taobao authorization itself.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import static backend.Gateway.Call;
import static backend.Gateway.Fail;
import static backend.Gateway.Handler;
import static backend.Gateway.arr;
import static backend.Gateway.done;
import static backend.Gateway.obj;
import static backend.Gateway.refuse;
import static backend.Store.finalPrice;
import static backend.Store.num;
import static backend.Store.page;
import static backend.Store.str;

final class ProductApi {

    /** The code the app answers with the taobao authorization dialog. */
    static final int NEED_TAOBAO_AUTH = 220316;
    /** The code of a product that is gone: the detail page shows productStatus and similar items. */
    static final int PRODUCT_GONE = 220326;

    private ProductApi() {
    }

    static void register(Map<String, Handler> h) {
        h.put("beifanli.item.detail.get", ProductApi::detail);
        h.put("beifanli.share.detail", ProductApi::share);
        h.put("beifanli.item.collection.update", ProductApi::collect);
        h.put("beifanli.sim.search", ProductApi::similar);
        h.put("rebate.seckill.try.order", ProductApi::seckill);
        h.put("beifanli.tbk.target.click", c -> link(c, false));
        h.put("beifanli.tbk.item.share", c -> link(c, true));
        h.put("beifanli.home.parseClipboard", ProductApi::clipboard);
        h.put("beifanli.tbk.baichuan.client.info", ProductApi::baichuan);
        h.put("beifanli.tbk.auth.with.token", ProductApi::taobaoAuth);
        h.put("beifanli.tbk.auth.cancel", ProductApi::taobaoAuthCancel);
    }

    private static JsonObject needProduct(Call c) {
        return c.store.product(c.need("itemId"));
    }

    /** ProductDetailTem; an unknown item gets code 220326 with its status, as for a product taken down. */
    private static JsonElement detail(Call c) {
        Store s = c.store;
        JsonObject p = needProduct(c);
        if (p == null) {
            JsonObject r = refuse(PRODUCT_GONE, "商品已下架");
            r.add("data", obj("productStatus", obj("desc", "商品已下架", "img", s.img("sold_out", "BDBDBD"))));
            return r;
        }
        JsonObject user = c.user();
        String id = str(p, "id");
        boolean collected = false;
        if (user != null) {
            collected = user.getAsJsonArray("collections").contains(new JsonPrimitive(id));
            if (!"false".equals(c.str("updateFootMark")) && !"0".equals(c.str("updateFootMark"))) {
                JsonArray marks = user.getAsJsonArray("footmarks");
                marks.remove(new JsonPrimitive(id));
                marks.add(id);
            }
        }
        String type = c.str("type");
        JsonArray details = arr(s.productImg(p, 3), s.productImg(p, 4), s.productImg(p, 5));
        JsonObject data = obj("type", type == null ? "normal" : type, "productInfo", s.productBean(p),
                "itemDetailAd", s.singleAd("detail"),
                "cashBonus", obj("title", "返利说明", "content", "确认收货后返 " + money(num(p, "commission")) + " 元",
                        "target", "bfl/help/rebate"),
                "fastSettle", obj("desc", "确认收货即返", "img", obj("url", s.img("fast_settle", "4CAF50"),
                        "width", 40, "height", 16), "target", "bfl/help/rebate"),
                "extInfo", obj("recomText", str(p, "short") + "，" + str(p, "shop") + "热销款",
                        "detailImgList", details, "shopScoreList", arr(
                                obj("level", "高", "score", "4.9", "color", "#FF4119", "title", "宝贝描述"),
                                obj("level", "高", "score", "4.8", "color", "#FF4119", "title", "卖家服务"),
                                obj("level", "平", "score", "4.7", "color", "#FFB300", "title", "物流服务"))),
                "advantageInfo", obj("title", "返利优势", "target", "bfl/help/rebate", "array", arr(
                        obj("desc", "领券立减", "img", s.img("adv_coupon", "FF8A65")),
                        obj("desc", "购物返现", "img", s.img("adv_cash", "FF8A65")))),
                "collectionInfo", obj("showBtn", true, "itemCollected", collected),
                "profitInfo", obj("backgroundColor", "#FFF3E0", "profitText", "预估返 " + money(num(p, "commission")) + " 元",
                        "activityDesc", "下单后 15 天内到账", "jumpTarget", "bfl/help/rebate", "jumpText", "规则",
                        "jumpTextColor", "#FF4119", "icon", obj("url", s.img("profit_icon", "FF4119"), "width", 16, "height", 16)),
                "profitPopover", obj("bubbleText", "分享赚 " + money(num(p, "commission")) + " 元",
                        "profitText", "自购省 " + money(num(p, "commission") * 8 / 10) + " 元"),
                "marqueeBuyerList", buyers(s, p));
        if ("seckill".equals(type)) {
            data.add("realSeckillActivity", obj("activityImg", s.img("seckill_banner", "FF4119"),
                    "itemPrice", num(p, "price"), "itemDiscountPrice", finalPrice(p) * 8 / 10,
                    "itemSaleDesc", "已抢" + num(p, "sales") / 10 + "件", "priceHint", "秒杀价", "seckillTitle", "限时秒杀",
                    "seckillInfo", obj("seckillStatus", 1, "seckillHint", "立即抢购", "seckillBackgroundColor", "#FF4119")));
        }
        return obj("success", true, "message", "", "code", 0, "data", data);
    }

    private static JsonArray buyers(Store s, JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonObject u : s.users.values()) {
            out.add(obj("nick", str(u, "nick"), "avatar", s.img(str(u, "avatar"), "90A4AE"),
                    "desc", "刚刚买了" + str(p, "short")));
        }
        return out;
    }

    static String money(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** PdtShareModel: share texts of an item with the sharer's invite code, and the poster's Weex template and data. */
    private static JsonElement share(Call c) {
        Store s = c.store;
        JsonObject user = c.needUser();
        JsonObject p = needProduct(c);
        if (p == null) {
            return refuse(PRODUCT_GONE, "商品已下架");
        }
        String code = str(user, "inviteCode");
        String price = money(finalPrice(p));
        String tkl = "taobao".equals(str(p, "platform")) ? "￥" + code + str(p, "id") + "￥" : null;
        return obj("success", true, "message", "", "data", obj("title", str(p, "title"),
                "subtitle", "券后 " + price + " 元", "shareTimelineText", str(p, "title") + " 券后仅 " + price + " 元",
                "shareWeixinText", "【" + str(p, "short") + "】券后 " + price + " 元，戳我领券",
                "commentContent", tkl == null ? s.clickUrl(p) : "复制" + tkl + "打开淘宝",
                "benefitIcon", s.img("benefit", "FF4119"), "benefitDesc", "好友下单你赚 " + money(num(p, "commission")) + " 元",
                "inviteCode", code, "topTipsText", "分享后好友购买，你可获得返利", "itemDetailContent", str(p, "title"),
                "profitContent", "预估赚 " + money(num(p, "commission")) + " 元",
                "shareProfitDesc", "分享赚", "itemImages", arr(s.productImg(p, 0), s.productImg(p, 1), s.productImg(p, 2)),
                "appDownloadUrl", s.web + "/policy/download.html?code=" + code, "shareScenario", "image",
                "qrCodeTarget", s.clickUrl(p) + "?code=" + code,
                "weexData", obj("itemTitle", str(p, "title"), "itemPrice", money(num(p, "price")), "itemDiscountPrice", price,
                        "couponMoney", money(num(p, "coupon")), "inviteCode", code, "qrCodeTarget", s.clickUrl(p) + "?code=" + code),
                "weexSource", obj("url", s.base + "/weex/share/poster.js")));
    }

    /** Collect (opType 1) or uncollect (opType 0) an item for the user. */
    private static JsonElement collect(Call c) {
        JsonObject user = c.needUser();
        JsonObject p = needProduct(c);
        int op = c.needInt("opType");
        if (op != 0 && op != 1) {
            throw new Fail("40002", "opType 只能是 0 或 1");
        }
        if (p == null) {
            return refuse(PRODUCT_GONE, "商品已下架");
        }
        JsonArray list = user.getAsJsonArray("collections");
        JsonPrimitive id = new JsonPrimitive(str(p, "id"));
        if (op == 1) {
            if (list.contains(id)) {
                return refuse(1001, "已经收藏过了");
            }
            list.add(id);
            return obj("success", true, "message", "收藏成功", "code", 0, "data", obj("collectCount", list.size()));
        }
        if (!list.remove(id)) {
            return refuse(1002, "未收藏该商品");
        }
        return obj("success", true, "message", "已取消收藏", "code", 0, "data", obj("collectCount", list.size()));
    }

    /** SimilarProductResponse: same sub-category first, then same category, nearest price first. */
    private static JsonElement similar(Call c) {
        Store s = c.store;
        JsonObject p = needProduct(c);
        if (p == null) {
            return refuse(PRODUCT_GONE, "商品已下架");
        }
        List<JsonObject> same = s.productsOf(str(p, "category"), null, null, null);
        same.remove(p);
        int price = finalPrice(p);
        same.sort((a, b) -> {
            int sa = str(a, "sub").equals(str(p, "sub")) ? 0 : 1;
            int sb = str(b, "sub").equals(str(p, "sub")) ? 0 : 1;
            return sa != sb ? sa - sb : Math.abs(finalPrice(a) - price) - Math.abs(finalPrice(b) - price);
        });
        JsonArray sim = new JsonArray();
        for (JsonObject o : same) {
            sim.add(s.productBean(o));
        }
        JsonArray hot = new JsonArray();
        for (JsonObject o : page(s.productsOf("1", null, null, null), 1, 6)) {
            if (o != p) {
                hot.add(s.productBean(o));
            }
        }
        return obj("code", 0, "success", true, "data", obj("similarProductListSize", sim.size(),
                "similarProductList", sim, "hotProductList", hot,
                "moreSimilarTarget", s.categoryTarget(str(p, "sub")), "hasMoreSimilar", sim.size() > 4,
                "useGray", false, "pageTrackData", "sim_" + str(p, "id")));
    }

    /** SeckillDetailModel: one seckill order per user and item. */
    private static JsonElement seckill(Call c) {
        JsonObject user = c.needUser();
        JsonObject p = needProduct(c);
        String type = c.str("seckillType", "normal");
        if (p == null) {
            return refuse(PRODUCT_GONE, "商品已下架");
        }
        String key = "seckill@" + str(p, "id") + "@" + type;
        JsonArray done = user.getAsJsonArray("popupsConfirmed");
        if (done.contains(new JsonPrimitive(key))) {
            return obj("success", true, "code", 0, "message", "", "data", obj("seckillSuccess", false,
                    "seckillStatus", 2, "seckillToast", "每人限抢一次", "seckillHint", "已抢过",
                    "seckillBackgroundColor", "#BDBDBD", "soldOutTarget", c.store.categoryTarget("1")));
        }
        done.add(key);
        return obj("success", true, "code", 0, "message", "", "data", obj("seckillSuccess", true, "seckillStatus", 1,
                "seckillToast", "抢购成功，请尽快下单", "seckillHint", "去下单", "seckillBackgroundColor", "#FF4119",
                "seckillClientUrl", c.store.clickUrl(p) + "?seckill=1"));
    }

    /** ProductRidUrlResponse: the buy (or share) link with the user's invite code; taobao needs authorization. */
    private static JsonElement link(Call c, boolean share) {
        Store s = c.store;
        JsonObject user = c.needUser();
        JsonObject p = needProduct(c);
        if (p == null) {
            return refuse(PRODUCT_GONE, "商品已下架");
        }
        boolean taobao = "taobao".equals(str(p, "platform"));
        if (taobao && !user.get("taobaoAuth").getAsBoolean()) {
            return refuse(NEED_TAOBAO_AUTH, "请先完成淘宝授权");
        }
        String code = str(user, "inviteCode");
        String url = s.clickUrl(p) + "?code=" + code + (share ? "&share=1" : "");
        JsonObject data = obj("clickUrl", url, "appDownloadUrl", s.web + "/policy/download.html?code=" + code,
                "inviteCode", code, "remaindCount", "99", "target", share ? null : url,
                "schemaUrl", str(p, "platform") + "://item?id=" + str(p, "id"));
        if (taobao) {
            data.addProperty("taobaoCode", "￥" + code + str(p, "id") + "￥");
            data.addProperty("onlyTaobaoCode", "￥" + code + str(p, "id") + "￥");
        }
        return obj("data", data, "code", 0, "message", "", "success", true);
    }

    /** ClipboardSearchResultBean: the product the copied text names (its id or title words), else a search. */
    private static JsonElement clipboard(Call c) {
        Store s = c.store;
        String words = c.need("keyWords");
        List<JsonObject> found = s.search(words);
        JsonObject data = obj("keyWords", words, "purchaseText", "领券购买", "detailText", "查看详情",
                "leftButtonDesc", "搜全网", "leftButtonUrl", s.searchTarget(words, null),
                "searchTarget", s.searchTarget(words, null), "inNewerTask", false,
                "platformSearchList", arr(obj("target", s.searchTarget(words, "taobao"),
                        "icon", s.img("platform_taobao", "FF5722")),
                        obj("target", s.searchTarget(words, "jd"), "icon", s.img("platform_jd", "E53935"))));
        if (found.size() == 1) {
            data.add("product", s.productBean(found.get(0)));
            data.addProperty("itemId", str(found.get(0), "id"));
        }
        return obj("message", found.isEmpty() ? "未找到相关商品" : "", "code", 0, "success", true, "data", data);
    }

    /** AliBcSDKResponse: the parameters for opening a taobao item through Baichuan. */
    private static JsonElement baichuan(Call c) {
        JsonObject user = c.needUser();
        JsonObject p = needProduct(c);
        if (p == null || !"taobao".equals(str(p, "platform"))) {
            return refuse(PRODUCT_GONE, "不是淘宝商品");
        }
        String uid = str(user, "uid");
        return obj("success", true, "message", "", "code", 0, "data", obj(
                "showParams", obj("linkKey", "taobao", "openByAliApp", true, "failMode", 1,
                        "degradeUrl", c.store.clickUrl(p)),
                "taokeParams", obj("pid", "mm_0_0_" + uid, "unionId", "", "subPid", "", "materialSourceUrl", "",
                        "relationId", uid, "extParams", obj("noExit", "1")),
                "bizParams", obj("itemId", str(p, "id"), "shopId", String.valueOf(Math.abs(str(p, "shop").hashCode())),
                        "bizExtMap", obj("pageType", "detail", "dlRate", "", "isvUserId", uid, "maxDlRate", "",
                                "vegasCode", "", "flRate", "", "couponActivityId", "", "userRate", "",
                                "id", c.str("liveId", ""))),
                "trackParams", obj("noExit", "1"), "host", c.store.base));
    }

    private static JsonElement taobaoAuth(Call c) {
        JsonObject user = c.needUser();
        c.need("token");
        user.addProperty("taobaoAuth", true);
        return done("淘宝授权成功");
    }

    private static JsonElement taobaoAuthCancel(Call c) {
        JsonObject user = c.needUser();
        if (!user.get("taobaoAuth").getAsBoolean()) {
            return refuse(1002, "尚未授权");
        }
        user.addProperty("taobaoAuth", false);
        return done("已取消淘宝授权");
    }
}
