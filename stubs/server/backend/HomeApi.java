/*
 * Backend replacement: gateway methods of the start path and the home screen: bottom tab config,
 * home categories and data (both home generations), the category feed, sub-category lists, guess-you-like,
 * splash ad, popups, badge, roll notices, no-interest options, exposure, user guide, newer-welfare tasks,
 * jump URL and mall detail. Answers follow the field names of the app's response models.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Gateway.Call;
import static backend.Gateway.Fail;
import static backend.Gateway.Handler;
import static backend.Gateway.arr;
import static backend.Gateway.done;
import static backend.Gateway.obj;
import static backend.Gateway.ok;
import static backend.Gateway.refuse;
import static backend.Store.num;
import static backend.Store.page;
import static backend.Store.str;
import static backend.Store.toArray;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Map<String, Handler> h) {
        h.put("rebate.home.base.tab.get", HomeApi::baseTabs);
        h.put("rebate.home.category.get", c -> ok(dataokeCategories(c)));
        h.put("rebate.home.get", HomeApi::dataokeHome);
        h.put("rebate.category.product.list", HomeApi::feed);
        h.put("beifanli.home.get", HomeApi::home);
        h.put("beifanli.home.category.get", HomeApi::homeCategories);
        h.put("beifanli.home.categoryDetailGet", c -> subCategory(c, true));
        h.put("beifanli.home.secondaryCategoryDetailGet", c -> subCategory(c, false));
        h.put("beifanli.home.guessLike", HomeApi::guessLike);
        h.put("rebate.app.splash.get", c -> ok(obj("adInfoItem", c.store.singleAd("splash"))));
        h.put("rebate.user.popup.get", HomeApi::popup);
        h.put("rebate.user.popup.confirm", HomeApi::popupConfirm);
        h.put("rebate.user.badge.get", HomeApi::badge);
        h.put("rebate.home.roll.notice.get", HomeApi::notices);
        h.put("rebate.home.roll.notice.confirm", HomeApi::noticeConfirm);
        h.put("rebate.home.evaluate.config", HomeApi::noInterest);
        h.put("rebate.home.exposure", HomeApi::exposure);
        h.put("beifanli.home.user.guide", HomeApi::guide);
        h.put("rebate.newer.welfare.tab.info.show", HomeApi::newerTaskState);
        h.put("rebate.newer.task.finish", HomeApi::newerTaskFinish);
        h.put("rebate.newer.welfare.activity.trigger", c -> flag(c, "welfareTriggered", "新人福利已开启"));
        h.put("rebate.newer.welfare.video.play.finish", c -> flag(c, "videoFinished", "视频任务已完成"));
        h.put("rebate.jump.url.get", HomeApi::jumpUrl);
        h.put("beifanli.mall.detail", HomeApi::mallDetail);
        h.put("minebex.module.pintuan.recom.list.get", HomeApi::recommend);
    }

    /** The recommend list MinebexConfig.recommendListApi names: best sellers, paged. */
    private static JsonElement recommend(Call c) {
        Store s = c.store;
        int[] pg = c.paging("page", "page_size", 20);
        List<JsonObject> all = s.productsOf("1", c.user(), null, null);
        JsonArray items = new JsonArray();
        for (JsonObject p : page(all, pg[0], pg[1])) {
            items.add(s.productBean(p));
        }
        return ok(obj("itemList", items, "page", pg[0], "hasMore", pg[0] * pg[1] < all.size()));
    }

    /**
     * HomeTabConfigResponse: the bottom tabs (native home, H5 rank and material pages, the Weex mine page, all on
     * this server); the mine tab's title carries the nick when logged in.
     */
    private static JsonElement baseTabs(Call c) {
        Store s = c.store;
        JsonObject user = c.user();
        JsonArray tabs = arr(
                tab(s, "首页", "home", "bfl/mart/home", false),
                tab(s, "榜单", "3999", s.base + "/h5/rank.html?app_statusBarHidden=1", false),
                tab(s, "素材圈", "quality", s.base + "/h5/material.html", false),
                tab(s, user == null ? "我的" : str(user, "nick"), "mine", s.base + "/weex/mine/home.js", true));
        return ok(obj("background_color", "#FFFFFF", "background_img", "", "configs", tabs));
    }

    private static JsonObject tab(Store s, String title, String id, String target, boolean black) {
        return obj("title", title, "title_color", "#979797", "title_selected_color", "#FF4119",
                "img", s.img("tab_" + id, "979797"), "selected_img", s.img("tab_" + id + "_on", "FF4119"),
                "hide_status_bar", true, "is_status_bar_black", black, "identifier", id, "target", target);
    }

    /** HomeDataokeTabBean.DataBean: categories (snake_case top bar). */
    static JsonObject dataokeCategories(Call c) {
        Store s = c.store;
        JsonArray cats = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("categories")) {
            cats.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject icon = obj("url", s.img("search_icon", "FF4119"), "height", 20, "width", 20, "title", "搜索",
                "target", s.searchTarget(null, null), "type", "search");
        return obj("category_icon", s.img("category_icon", "FF4119"), "default_theme_color", "#FF4119",
                "top_bar_info", obj("img", s.img("top_bar", "FF4119"), "target", s.searchTarget(null, null), "width", 750,
                        "height", 88, "search_place_holder", "搜索商品名或粘贴标题", "platform_source", "taobao",
                        "left_icon", obj("url", s.img("left_icon", "FF8A65"), "height", 24, "width", 24,
                                "title", "分类", "target", s.categoryTarget("1"), "type", "category"),
                        "search_icon", icon,
                        "right_icon", obj("url", s.img("msg_icon", "FF8A65"), "height", 24, "width", 24,
                                "title", "消息", "target", "bfl/message/center", "type", "message"),
                        "search_target", s.searchTarget(null, null),
                        "bottom_tip", obj("title", "领券购物再返现", "target", "bfl/help/rebate",
                                "action_title", "去看看")),
                "categorys", cats,
                "homeMessageEntre", obj("normalImgUrl", s.img("msg_normal", "FFFFFF"),
                        "tintImgUrl", s.img("msg_tint", "333333"), "target", "bfl/message/center"),
                "categoryTarget", s.categoryTarget("1"));
    }

    /** HomeDataokeModelBean: the home page (ads, seckill, first products, categories). */
    private static JsonElement dataokeHome(Call c) {
        Store s = c.store;
        int[] pg = c.paging("page", "pageSize", 10);
        List<JsonObject> all = s.productsOf("1", c.user(), null, null);
        JsonArray homeProducts = new JsonArray();
        JsonArray itemList = new JsonArray();
        for (JsonObject p : page(all, pg[0], pg[1])) {
            homeProducts.add(s.feedItem(p));
            itemList.add(s.productBean(p));
        }
        JsonArray superHot = new JsonArray();
        for (JsonObject p : page(all, 1, 3)) {
            superHot.add(obj("id", str(p, "id"), "icon", s.productImg(p, 0), "item_desc", str(p, "short"),
                    "viewer", num(p, "sales") / 10 + "人在看", "product", s.productDataoke(p),
                    "super_hot_target", s.detailTarget(p)));
        }
        JsonObject adInfo = obj("banner_ad", s.ads("banner"), "icon_ad", s.ads("icon"), "float_ad", s.ads("float"),
                "water_fall_ad", s.ads("water_fall"), "activity_banner_ad", s.ads("banner"),
                "hot_feed_ad", new JsonArray(), "alert_ad", new JsonArray(), "award_ad", s.ads("award"),
                "vice_activity_banner_ad", new JsonArray(),
                "activity_loop_hotspot_ads", obj("top_loop", s.ads("banner"), "bottom_hotspot", s.singleAd("detail")));
        return ok(obj("page", pg[0], "pageSize", pg[1], "hasMore", pg[0] * pg[1] < all.size(),
                "total", all.size(), "pageTrackData", "home_" + pg[0], "home_products", homeProducts,
                "itemList", itemList, "ad_info", adInfo,
                "top_bar_info", obj("searchPlaceholder", "搜索商品名或粘贴标题", "img", s.img("top_bar", "FF4119"),
                        "target", s.searchTarget(null, null), "width", 750, "height", 88, "platformSource", "taobao"),
                "roll_style", obj("base_color", "#FFFFFF", "roll_color", "#FF4119"),
                "hotSaleTitle", "今日爆款", "itemShowType", 0, "hotItemTitle", "超值热卖",
                "super_hot_title_img", obj("left_img", s.img("hot_left", "FF4119"), "right_img",
                        s.img("hot_right", "FF4119"), "info", "爆款直降", "buyer", "", "more", "更多",
                        "arrow_img", s.img("arrow", "999999"), "more_url", s.categoryTarget("1"),
                        "text_color", "#333333", "left_img_width", 80, "img_height", 20, "title", "超级爆款"),
                "super_hot_list", superHot, "seckillInfo", seckill(s, all),
                "rebate_home_category", dataokeCategories(c)));
    }

    /** HomeSeckillBean: three time slots, each with two products at a lower price. */
    private static JsonObject seckill(Store s, List<JsonObject> all) {
        long now = System.currentTimeMillis() / 1000;
        long slot = now - now % 3600;
        JsonArray slots = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonArray items = new JsonArray();
            for (JsonObject p : page(all, i + 2, 2)) {
                items.add(obj("itemId", str(p, "id"), "image", s.productImg(p, 0), "title", str(p, "short"),
                        "target", s.detailTarget(p), "originPrice", num(p, "price"),
                        "price", Store.finalPrice(p) * 8 / 10, "promotionText", "限时秒杀", "priceColor", "#FF4119"));
            }
            slots.add(obj("statusDesc", i == 0 ? "抢购中" : "即将开始", "timeDesc", String.format("%02d:00",
                    (slot / 3600 + 8 + i) % 24), "timeSlot", slot + 3600L * i, "productList", items));
        }
        return obj("gmtEnd", slot + 3600, "currentTimeSlot", slot, "timeSlotList", slots,
                "icon", s.img("seckill", "FF4119"), "title", "限时秒杀");
    }

    /** HomeDataokeFeedStramBean: a category's feed from the offset `index`, ten at a time. */
    private static JsonElement feed(Call c) {
        Store s = c.store;
        String category = c.need("category");
        if (s.category(category) == null) {
            return refuse(404, "分类不存在");
        }
        int index = c.integer("index", 0);
        if (index < 0) {
            throw new Fail("40002", "index 不能小于 0");
        }
        List<JsonObject> all = s.productsOf(category, c.user(), null, null);
        JsonArray items = new JsonArray();
        for (JsonObject p : all.subList(Math.min(index, all.size()), Math.min(all.size(), index + 10))) {
            items.add(s.feedItem(p));
        }
        JsonObject r = ok(obj("item_list", items, "pageTrackData", "feed_" + category + "_" + index,
                "hasMore", index + 10 < all.size()));
        r.add("item_list", items);
        return r;
    }

    /** HomeModelBean: the older home page, paged ProductBeans. */
    private static JsonElement home(Call c) {
        Store s = c.store;
        int[] pg = c.paging("page", "pageSize", 20);
        List<JsonObject> all = s.productsOf("1", c.user(), null, null);
        JsonArray items = new JsonArray();
        for (JsonObject p : page(all, pg[0], pg[1])) {
            items.add(s.productBean(p));
        }
        return ok(obj("page", pg[0], "pageSize", pg[1], "hasMore", pg[0] * pg[1] < all.size(), "total", all.size(),
                "pageTrackData", "home_" + pg[0], "itemList", items,
                "adInfo", obj("bannerAd", s.ads("banner"), "iconAd", s.ads("icon"), "floatAd", s.ads("float"),
                        "hotFeedAd", new JsonArray(), "awardAd", new JsonArray(), "alertAd", new JsonArray(),
                        "activityBannerAd", s.ads("banner"), "viceActivityBannerAd", new JsonArray()),
                "topBarInfo", obj("searchPlaceholder", "搜索商品名或粘贴标题", "img", s.img("top_bar", "FF4119"),
                        "target", s.searchTarget(null, null), "width", 750, "height", 88, "platformSource", "taobao"),
                "rollStyle", obj("baseColor", "#FFFFFF", "rollColor", "#FF4119"),
                "hotSaleTitle", "今日爆款", "itemShowType", 0, "hotItemTitle", "超值热卖",
                "hotTitleImg", obj("leftImg", s.img("hot_left", "FF4119"), "rightImg", s.img("hot_right", "FF4119"),
                        "textColor", "#333333", "leftImgWidth", 80, "imgHeight", 20)));
    }

    /** HomeTabBean: the older home's categories (cid), paged. */
    private static JsonElement homeCategories(Call c) {
        Store s = c.store;
        int[] pg = c.paging("page", "pageSize", 20);
        List<JsonObject> cats = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            cats.add(obj("materialId", str(cat, "materialId"), "cid", str(cat, "id"), "title", str(cat, "title"),
                    "nameEn", str(cat, "nameEn")));
        }
        return ok(obj("categoryIcon", s.img("category_icon", "FF4119"), "defaultThemeColor", "#FF4119",
                "topBarInfo", obj("img", s.img("top_bar", "FF4119"), "target", s.searchTarget(null, null), "width", 750,
                        "height", 88, "searchPlaceholder", "搜索商品名或粘贴标题", "platformSource", "taobao",
                        "searchIcon", obj("url", s.img("search_icon", "FF4119"), "height", 20, "width", 20),
                        "bottomTip", obj("title", "领券购物再返现", "target", "bfl/help/rebate", "actionTitle", "去看看")),
                "categorys", toArray(page(cats, pg[0], pg[1])),
                "homeMessageEntre", obj("normalImgUrl", s.img("msg_normal", "FFFFFF"),
                        "tintImgUrl", s.img("msg_tint", "333333"), "target", "bfl/message/center"),
                "categoryTarget", s.categoryTarget("1")));
    }

    /** HomeSubCategoryBean / HomeSubCategoryProductBean: a category's products, sorted and paged. */
    private static JsonElement subCategory(Call c, boolean withSubList) {
        Store s = c.store;
        String cid = c.str("cid");
        String key = cid != null ? cid : c.str("materialId") != null ? c.str("materialId") : c.need("nameEn");
        JsonObject top = s.category(key);
        if (top == null && s.subTitle(key) == null) {
            return refuse(404, "分类不存在");
        }
        int[] pg = c.paging("page", "pageSize", 20);
        List<JsonObject> all = s.productsOf(key, c.user(), c.str("sortType"), c.str("sort"));
        JsonArray items = new JsonArray();
        for (JsonObject p : page(all, pg[0], pg[1])) {
            items.add(s.productBean(p));
        }
        JsonObject data = obj("totalResult", all.size(), "pageTrackData", "cat_" + key + "_" + pg[0], "itemList", items);
        if (withSubList) {
            JsonArray subs = new JsonArray();
            String topId = top == null ? null : str(top, "id");
            for (JsonElement e : s.seed.getAsJsonArray("subcategories")) {
                JsonObject sub = e.getAsJsonObject();
                if (str(sub, "category").equals(topId)) {
                    subs.add(obj("title", str(sub, "title"), "cid", str(sub, "cid"),
                            "img", s.img("sub_" + str(sub, "cid"), "FFB74D"),
                            "target", s.categoryTarget(str(sub, "cid"))));
                }
            }
            data.addProperty("showSort", true);
            data.add("categoryList", subs);
        }
        return ok(data);
    }

    /** HomeGuessULikeBean: guess-you-like, ordered by the user's collections and footmarks. */
    private static JsonElement guessLike(Call c) {
        Store s = c.store;
        int[] pg = c.paging("page", "pageSize", 20);
        List<JsonObject> all = s.productsOf("2", c.user(), c.str("sortType"), c.str("sort"));
        JsonArray items = new JsonArray();
        for (JsonObject p : page(all, pg[0], pg[1])) {
            items.add(s.productBean(p));
        }
        return ok(obj("itemList", items, "pageTrackData", "guess_" + pg[0], "hasMore", pg[0] * pg[1] < all.size()));
    }

    /**
     * RebateUserPopupModel: type newPersonGuide gives the newcomer guide until the user confirms it; other
     * types give the router's image popup once. Logged-out users always get the guide.
     */
    private static JsonElement popup(Call c) {
        Store s = c.store;
        String type = c.str("type", "image");
        String router = c.str("router", "bfl/mart/home");
        JsonObject user = c.user();
        if (user != null && user.getAsJsonArray("popupsConfirmed").contains(new com.google.gson.JsonPrimitive(type + "@" + router))) {
            return obj("success", true);
        }
        if ("newPersonGuide".equals(type)) {
            JsonArray guides = arr(
                    obj("imgUrl", s.img("guide_1", "FF8A65"), "width", 600, "height", 400, "remindText", "领券下单"),
                    obj("imgUrl", s.img("guide_2", "FFB74D"), "width", 600, "height", 400, "remindText", "确认收货拿返利"));
            return obj("success", true, "data", obj("type", type, "newerPersonGuideInfo", obj("guideInfos", guides,
                    "zeroRedEnvelope", obj("imgUrl", s.img("zero_red", "EF5350"), "width", 600, "height", 300,
                            "target", s.welfareVideo()))));
        }
        JsonObject image = s.singleAd("detail");
        image.addProperty("target", s.welfareVideo());
        return obj("success", true, "data", obj("type", "image", "imageInfo", image));
    }

    /** Confirms a popup (type@router): a logged-in user does not get it again; data tells a first confirm. */
    private static JsonElement popupConfirm(Call c) {
        JsonObject user = c.user();
        String key = c.str("type", "image") + "@" + c.str("router", "bfl/mart/home");
        JsonArray confirmed = user == null ? new JsonArray() : user.getAsJsonArray("popupsConfirmed");
        boolean first = !confirmed.contains(new com.google.gson.JsonPrimitive(key));
        if (first) {
            confirmed.add(key);
        }
        return obj("success", true, "data", first);
    }

    /** MessageCenterCountModel: unread = notices the user has not confirmed (0 when logged out). */
    private static JsonElement badge(Call c) {
        JsonObject user = c.user();
        int unread = 0;
        if (user != null) {
            for (JsonElement n : c.store.seed.getAsJsonArray("notices")) {
                if (!user.getAsJsonArray("noticesConfirmed").contains(n.getAsJsonObject().get("key"))) {
                    unread++;
                }
            }
        }
        return obj("success", true, "message", "", "data", obj("unreadMessage", unread));
    }

    /** Roll notices (HomeRollNoticeGetBean: data.notices[{key,title}], buttonText, timeInterval, target). */
    private static JsonElement notices(Call c) {
        JsonObject user = c.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : c.store.seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (user == null || !user.getAsJsonArray("noticesConfirmed").contains(n.get("key"))) {
                list.add(obj("key", str(n, "key"), "title", str(n, "text")));
            }
        }
        return obj("success", true, "code", 0, "message", "", "data", obj("notices", list, "buttonText", "知道了",
                "timeInterval", 30, "target", "bfl/message/center"));
    }

    /** Confirms roll notices by key; a logged-in user no longer gets them (nothing is kept for a logged-out one). */
    private static JsonElement noticeConfirm(Call c) {
        JsonObject user = c.user();
        String keys = c.need("keys");
        JsonArray confirmed = user == null ? new JsonArray() : user.getAsJsonArray("noticesConfirmed");
        int known = 0;
        for (String k : keys.split(",")) {
            for (JsonElement n : c.store.seed.getAsJsonArray("notices")) {
                if (k.equals(str(n.getAsJsonObject(), "key"))) {
                    known++;
                    if (!confirmed.contains(n.getAsJsonObject().get("key"))) {
                        confirmed.add(k);
                    }
                }
            }
        }
        return obj("code", 0, "success", known > 0, "data", known > 0);
    }

    /** NoInterestModel: the options of the no-interest menu on a feed card. */
    private static JsonElement noInterest(Call c) {
        Store s = c.store;
        JsonArray options = arr(
                obj("subtitle", "不感兴趣", "img", s.img("opt_nointerest", "90A4AE"), "event", "nointerest", "eventValue", "1"),
                obj("subtitle", "看过了", "img", s.img("opt_seen", "90A4AE"), "event", "seen", "eventValue", "2"),
                obj("subtitle", "价格不合适", "img", s.img("opt_price", "90A4AE"), "event", "price", "eventValue", "3"));
        return obj("success", true, "message", "", "code", 0, "data", obj("title", "选择原因，为你优化推荐", "options", options));
    }

    /** ExplosureBean: records the exposed product ids. */
    private static JsonElement exposure(Call c) {
        String ids = c.need("productId");
        for (String id : ids.split(",")) {
            c.store.exposures.add(c.str("event", "expose") + ":" + id.trim());
        }
        return obj("success", true);
    }

    /** HighLightModel: data is true while the user has not yet seen the named guide. */
    private static JsonElement guide(Call c) {
        String name = c.need("guideName");
        JsonObject user = c.user();
        boolean show = true;
        if (user != null) {
            String key = "guide@" + name;
            JsonArray seen = user.getAsJsonArray("popupsConfirmed");
            show = !seen.contains(new com.google.gson.JsonPrimitive(key));
            if (show) {
                seen.add(key);
            }
        }
        return obj("success", true, "message", "", "code", 0, "data", show);
    }

    private static JsonElement newerTaskState(Call c) {
        Store s = c.store;
        JsonObject user = c.user();
        boolean done = user != null && user.get("newerTaskDone").getAsBoolean();
        return ok(obj("taskTitle", done ? "新人任务已完成" : "完成首单领 5 元红包", "buttonText", done ? "查看奖励" : "去完成",
                "buttonTarget", s.welfareVideo(), "taskIcon", s.img("task_icon", "FF4119"),
                "taskStatus", user == null ? 0 : done ? 2 : 1, "taskEndTime", (int) (System.currentTimeMillis() / 1000 + 86400),
                "changeStatusTime", 0));
    }

    private static JsonElement newerTaskFinish(Call c) {
        JsonObject user = c.needUser();
        if (user.get("newerTaskDone").getAsBoolean()) {
            return refuse(1001, "奖励已领取");
        }
        user.addProperty("newerTaskDone", true);
        user.addProperty("balance", num(user, "balance") + 500);
        return ok(obj("title", "恭喜获得新人奖励", "desc", "5 元红包已存入余额", "buttonText", "去看看",
                "buttonTarget", "bfl/mine/balance", "awardText", "+5.00"));
    }

    private static JsonElement flag(Call c, String key, String message) {
        JsonObject user = c.needUser();
        if (user.get(key).getAsBoolean()) {
            return refuse(1001, "已完成");
        }
        user.addProperty(key, true);
        return done(message);
    }

    /** RebateJumpUrlGetModel: where the app opens on a hot start (the newcomer page until the first task). */
    private static JsonElement jumpUrl(Call c) {
        JsonObject user = c.user();
        String url = user == null || !user.get("newerTaskDone").getAsBoolean() ? c.store.welfareVideo() : "bfl/mart/home";
        return obj("success", true, "message", "", "data", obj("jumpUrl", url));
    }

    /**
     * Mall detail (MallTollResponse: data {list, firstStep..thirdStep, flowTitle, first/secondFlowTitle/Desc,
     * settlement, maxRebate}) of a mall: a platform (taobao, jd, pdd) or a category id; its list holds its products.
     */
    private static JsonElement mallDetail(Call c) {
        Store s = c.store;
        String id = c.need("id");
        JsonObject cat = s.category(id);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : s.productsOf(cat == null ? null : str(cat, "id"), null, "total_commission", "_des")) {
            if (cat != null || id.equals(str(p, "platform"))) {
                items.add(p);
            }
        }
        if (items.isEmpty()) {
            return refuse(404, "商城不存在");
        }
        JsonArray list = new JsonArray();
        int max = 0;
        for (JsonObject p : items) {
            int rate = num(p, "commission") * 100 / Math.max(1, Store.finalPrice(p));
            max = Math.max(max, rate);
            list.add(obj("title", str(p, "short"), "desc", "返 " + rate + "%", "img", s.productImg(p, 0),
                    "target", s.detailTarget(p), "itemId", str(p, "id")));
        }
        String name = cat != null ? str(cat, "title") : Store.platformName(items.get(0));
        return ok(obj("id", id, "title", name, "list", list, "firstStep", "领券", "secondStep", "下单",
                "thirdStep", "拿返利", "flowTitle", name + "返利流程", "firstFlowTitle", "从本 App 进入" + name,
                "firstFlowDesc", "通过本 App 跳转下单才能追踪返利", "secondFlowTitle", "确认收货",
                "secondFlowDesc", "确认收货后返利进入待结算", "settlement", "次月 25 日结算到余额",
                "maxRebate", "最高返 " + max + "%"));
    }
}
