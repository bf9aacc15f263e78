/*
 * Loads advertising lists from a remote endpoint, keeps them in memory per ad slot with an expiry
 * time, and hands them to callers after per-slot filtering, falling back to a file cache or
 * bundled JSON when memory has nothing. Readers call getAds or getAdsBySubKey, which read the
 * shared cachedAds through reflection on a field named after the AdsType and start a background
 * AdsFetchTask whenever that slot's expiry has passed. The task calls requestAds off the main
 * thread, then storeAds and notifyAdsLoaded on the main thread, so listeners are told to re-read.
 * Index-page loading batches many slot ids into one request and holds back single fetches of those
 * slots while it runs.
 */
package com.valsaro.minebex.ad;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.minebex.common.analyse.Analyser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.cache.CacheManager;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.net.StringRequest;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 广告加载和过滤
 */
public class MineBexAdsManager {
    /**
     * Prefix of the file-cache key for one slot; the key is the prefix plus the enum name, e.g.
     * Loop gives "ads_manager_ads_type_Loop".
     */
    private static final String adsTypeKeyPrefix = "ads_manager_ads_type_";
    /**
     * Ads API that AppAdsHelperCreator and AdsCacheManager ask; setAdsApiUrl points it elsewhere,
     * such as a server on this machine.
     */
    private static String adsApiUrl = "https://dsapi.shop.example/ads/app.html";
    private static final int NO_ID = -1;

    /**
     * Bundled fallback list that loadDefaultAds returns for ShortCutIcon and MartShowShortCutV57
     * without looking at the file cache.
     */
    private static final String martShowShortCutJson = " [{\"img\":\"http://b2.cdn.example/upload/hmp/1704/12/06045593230311_180x144.png\",\"target\":\"http://m.shop.example/n/buy/index.html\",\"title\":\"\u4e70\u5565\",\"desc\":\"\u4e70\u5565\"},{\"img\":\"http://h0.cdn.example/images/201724/d46cb8105ccae963_180x144.png\",\"target\":\"https://m.shop.example/n/idle/home.html\",\"title\":\"\u95f2\u7f6e\",\"desc\":\"\u95f2\u7f6e\"},{\"img\":\"http://b2.cdn.example/upload/hmp/1704/12/06228830600311_180x144.png\",\"target\":\"https://m.shop.example/mpt/group/shot.html\",\"title\":\"1\u5143\u8d2d\",\"desc\":\"1\u5143\u8d2d\"},{\"img\":\"http://b2.cdn.example/upload/hmp/1704/12/06394418130311_180x144.png\",\"target\":\"http://m.shop.example/mpt/group/daily_lottery.html\",\"title\":\"\u6bcf\u65e5\u62bd\u5956\",\"desc\":\"\u6bcf\u65e5\u62bd\u5956\"},{\"img\":\"http://b2.cdn.example/upload/hmp/1704/12/06448734430311_180x144.png\",\"target\":\"http://m.shop.example/app/member/index.html\",\"title\":\"\u7b7e\u5230\u9886\u94b1\",\"desc\":\"\u7b7e\u5230\u9886\u94b1\" } ] ";
    /**
     * Bundled fallback for Loop, used by loadDefaultAds only when the file cache has no non-empty
     * Loop list.
     */
    private static final String loopDefaultJson = "[{\"img\":\"http://b0.cdn.example/img/show/app_default_banner.png\",\"target\":\"http://m.shop.example/app/about.html\",\"desc\":\"\u6b63\u54c1\u4fdd\u8bc1\",\"title\":\"\u6b63\u54c1\u4fdd\u8bc1\",\"ver\":\"2.2.0\"}]";
    /**
     * Bundled fallback for TuanShortCutPromotion, used only when the file cache yields nothing for
     * that slot.
     */
    private static final String tuanPromotionJson = "[{\"img\":\"http://b0.cdn.example/img/op/1610/12/43033576000425_310x430.jpg\",\"target\":\"tuan_list\",\"desc\":\"0\",\"title\":\"\u9650\u91cf\u8d2d\",\"ver\":\"2.2.0\"},{\"img\":\"http:\\/\\/b2.cdn.example\\/\\/upload\\/hmp\\/1505\\/12\\/95195974889971_318x127.png\",\"target\":\"top_brand\",\"title\":\"\u5927\u724c\u9a7e\u5230\",\"desc\":\"\u5927\u724c\u9a7e\u5230\"},{\"img\":\"http:\\/\\/b2.cdn.example\\/\\/upload\\/hmp\\/1505\\/12\\/94779092399153_157x187.jpg\",\"target\":\"http:\\/\\/m.shop.example\\/app\\/znk-region.html\",\"title\":\"\u7eb8\u5c3f\u88e4\",\"desc\":\"\u7eb8\u5c3f\u88e4\"},{\"img\":\"http:\\/\\/b2.cdn.example\\/\\/upload\\/hmp\\/1505\\/12\\/94679886509153_157x187.jpg\",\"target\":\"http:\\/\\/m.shop.example\\/party\\/2015\\/4\\/milkPowder.html \",\"title\":\"\u6d77\u5916\u5976\u7c89\",\"desc\":\"\u6d77\u5916\u5976\u7c89\"}]";
    /**
     * Bundled fallback for mPromotionProShortCuts, used only when the file cache yields nothing
     * for that slot.
     */
    private static final String promotionProShortCutJson = "[{\"rid\":95432,\"sid\":11993,\"begin\":1478448000,\"end\":1478535610,\"show_left_time\":1,\"img\":\"http://b0.cdn.example/quick/img/upload_e1d392baa90e770abaf9db73956350cb.png?webp=0\",\"title\":\"\u9650\u91cf\u79d2\u6740\",\"priority\":0,\"login\":0,\"ver\":\"1.0.0\",\"target\":\"tuan_list\",\"desc\":\"101215544\",\"time_slots\":[\"21,9\",\"9,15\",\"15,21\"],\"buying_info\":\"5199\u4eba\u5728\u62a2\"},{\"rid\":95433,\"sid\":41139,\"begin\":1478494800,\"end\":1478507410,\"img\":\"http://b0.cdn.example/quick/img/upload_489fb436236e7f8a0e5697d8419d7ece.png?webp=0\",\"title\":\"\u5168\u7403\u8d2d\",\"priority\":0,\"login\":0,\"ver\":\"1.0.0\",\"target\":\"http://m.shop.example/oversea/oversea-category.html?cate=oversea_detox&beibeiapp_info={\\\"target\\\":\\\"bb/oversea/home\\\"}\",\"desc\":\"\u5168\u7403\u8d2d\",\"buying_info\":\"779\u4eba\u5728\u62a2\"},{\"rid\":95434,\"sid\":45975,\"begin\":1478502000,\"end\":1478514010,\"img\":\"http://b0.cdn.example/quick/img/upload_ed80459748b94824c36d0980443ca5c0.png?webp=0\",\"title\":\"\u7ea2\u4eba\u8857\",\"priority\":10,\"login\":0,\"ver\":\"1.0.0\",\"target\":\"http://www.shop.example?beibeiapp_info={\\\"target\\\":\\\"bb/c2c/wego\\\"}\",\"desc\":\"101231101_101219101_101248015_101228509_15092974\",\"buying_info\":\"319\u4eba\u5728\u62a2\"},{\"rid\":95435,\"sid\":44536,\"begin\":1478492400,\"end\":1478505010,\"img\":\"http://b0.cdn.example/quick/img/upload_b05c69278c3e712ccf6e667d6667d96d.png?webp=0\",\"title\":\"\u5976\u7c89\u7eb8\u5c3f\u88e4\",\"priority\":0,\"login\":0,\"ver\":\"1.0.0\",\"target\":\"http://m.shop.example/oversea/oversea-category.html?cate=oversea_detox&beibeiapp_info={\\\"target\\\":\\\"bb/oversea/milkdiaper\\\"}\",\"desc\":\"\u5976\u7c89\u7eb8\u5c3f\u88e4\",\"buying_info\":\"1202\u4eba\u5728\u62a2\"},{\"rid\":95436,\"sid\":40730,\"begin\":1478502000,\"end\":1478524810,\"img\":\"http://b0.cdn.example/quick/img/upload_e99055a66f2db5669c36135fc5eaa5f0.png?webp=0\",\"title\":\"\u5e95\u4ef7\u6e05\u4ed3\",\"priority\":0,\"login\":0,\"ver\":\"1.0.0\",\"target\":\"bb\\/tuan\\/bargain_home\",\"desc\":\"101266052\",\"buying_info\":\"306\u4eba\u5728\u62a2\"}]";
    /**
     * Bundled fallback for mPromotionLoopShortCuts, used only when the file cache yields nothing
     * for that slot.
     */
    private static final String promotionLoopShortCutJson = "[{\"img\":\"http://b0.cdn.example/img/op/1610/12/43057019670425_220x230.png\",\"target\":\"http://m.shop.example/app/oversea/milk.html?beibeiapp_info={\\\"target\\\":\\\"bb/oversea/milkdiaper\\\",\\\"category\\\":\\\"milk_powder\\\",\\\"title\\\":\\\"\u5976\u7c89\\\"}\",\"title\":\"\u5976\u7c89\u7eb8\u5c3f\u88e4\",\"desc\":\"\u5976\u7c89\u7eb8\u5c3f\u88e4\"},{\"img\":\"http://b0.cdn.example/img/op/1610/12/43061382620425_220x230.jpg\",\"target\":\"http://m.shop.example/app/optimization/home.html\",\"title\":\"\u5de5\u5382\u76f4\u4f9b\",\"desc\":\"\u5de5\u5382\u76f4\u4f9b\"},{\"img\":\"http://b0.cdn.example/img/op/1610/12/43065809640425_220x230.jpg\",\"target\":\"http://m.shop.example/app/global_top.html\",\"title\":\"\u5168\u7403\u8bc6\u8d27\",\"desc\":\"\u5168\u7403\u8bc6\u8d27\"},{\"img\":\"http://b0.cdn.example/img/op/1610/12/43070140290425_220x230.png\",\"target\":\"http://www.shop.example?beibeiapp_info={\\\"target\\\":\\\"martshow_subpage\\\",\\\"desc\\\":\\\"46\\\"}\",\"title\":\"\u5b55\u5988\u4e13\u533a\",\"desc\":\"\u5b55\u5988\u4e13\u533a\"}]";

    /**
     * Slots that storeAds skips when an All response is stored, so they get no expiry entry from
     * it and a later read of them starts its own fetch.
     */
    public static final AdsType[] overseaAdsTypes= new AdsType[]{
            AdsType.C2CCategoryBanners,
            AdsType.C2CCategoryShortcuts,
        /*--------下面是海外购的类型-----------*/
            AdsType.OverseaActivityBanners,
            AdsType.OverseaCatAds,
            AdsType.OverseaActivityShortcuts,
            AdsType.HomeHotspotAds,
            AdsType.OverSeaDailyProducts,
            AdsType.OverseaCategoryShortcuts,
            AdsType.OverseaCategoryNewShortcuts,


    };
    /**
     * Ad slots; the value from getId is what requestAds sends as ad_id, and each name must match a
     * field of MineBexAds because storage and lookup reflect on that name.
     */
    public enum AdsType{
        All,
        Loop,
        Splash,
        ShortCutIcon,
        ShortCutPromotion,
        MartShowHeader,
        MartShowPrimary,
        MartShowSimple,
        MartShowCated,
        Cart,
        TuanToday,
        TuanTomorrow,
        PaySuccess,
        LastMartShow,
        TuanShortCutPromotion,
        TradeShow,

        OrderShipping,
        OrderUnrate,
        AfterSalesShow,
        ShortCutActivity,

        TopBarAds,

        BottomTabAds,

        PopoupAds,
        MartshowTomorrowAds,

        Oversea(24),
        OverseaTomorrow(25),

        DiscoverBestAds,
        Rating,
        MartShowPoster,
        WithdrawBanners,

        OverseaPosterBanners(30),

        UserInviteBanner,

        BalanceBanners,

        AccountBanners,

        AccountUserInviteBanners,

        AccountMiddleBanners,

        HomeHtmlAds,

        OverseaBelowPromotion,

        C2CAds,
        C2CShortCuts,
        C2CAccountBanners,
        C2CDownloadBanners,

        C2CBottomPopupAds,

        MartShowInsertSquares,

        MartshowHeaderBanners,

        OverSeaAds(45),

        OverSeaPromotionBanners(46),

        C2CDiscoveryShortcuts,
        C2CProductCatShortcuts,
        C2CMineAds,
        C2CMineShortcuts,

        MartShowCategoryAds,
        MartShowCatInsertBanners,

        MartShowHeaderTwoSquares,
        MartShowHeaderThreeSquares,

        MartgroupHeaderBanners,
        C2CFeaturedMarketBanners,
        C2CFeedDetailBanners,


        mPromotionProShortCuts,
        mPromotionLoopShortCuts,

        OverseaTopBanners,

        OverseaPromotionShortcuts,

        OverseaPromotionTwoBanners(62),

        mNewMartArrivalBanner(63),
        mNewMartArrivalActivity(64),
        mNewMartArrivalPromotionCat(65),
        mNewMartArrivalCatShow(66),

        C2CDiscoveryAdsBanners(67),
        C2CDiscoveryPromotionBanners(68),
        C2CDiscoveryHeadlinesBanners(69),

        UserCommonFunction(70),

        TuanInsertSquares(71),

        OverseaShangouTopBanners(72),
        OverseaThemeTopBanners(73),

        UserCommonFunctionTwoShortcuts(74),

        C2CCategoryBanners(75),
        C2CCategoryShortcuts(76),

        C2CHomepageNewFeaturedMarketShortCuts(77),
        C2CHomepageActivityShortCuts(78),
        C2CHomepageSlideShortCuts(79),
        C2CHotTabShortCuts(80),

        TuanInsertOneSquares,
        TuanInsertTwoSquares,

        UserCommonFunctionThreeShortcuts(83),

        HongrenTopThreeShortcuts(84),

        HongrenFourModuleShortcuts(85),

        TuanLastBuyBanners(86),
        TuanLargeBanners(87),
        TuanBigBrandBanners(88),

        OverseaCatBanners(90),

        TopPromotionBanners(91),
        RNTopBanners(92),

        RNOverseaBanners(93),

        OverseaActivityBanners(94),

        OverseaActivityShortcuts(95),

        OverseaCatAds(96),

        MartGoodsGroupMilkpowderBabywearBanners(112),

        MartShowCatAds(98),
        MartShowCatIconShortcuts(99),
        MartShowCatFourShortcuts(100),
        MartShowCatThreePromotionShortcuts(101),
        MartShowCatFourPromotionShortcuts(102),
        MartShowCatFivePromotionShortcuts(103),
        MartShowCatSevenThreePromotionShortcuts(104),
        MartShowCatTwoSquares(105),
        MartShowCatHeaderTwoSquares(106),
        MartShowCatFourSquares(107),
        MartShowCatHotactOneSquares(108),
        MartShowCatHotactTwoSquares(109),
        MartShowCatHotactThreeSquares(110),
        martshowCatHotactBanners(111),


        C2CCategoryIcons(113),

        RedemptionWeeklyWordShortcuts(114),
        RedemptionWeeklyImgShortcuts(115),
        RedemptionNewWordShortcuts(116),
        RedemptionPersonWordShortcuts(117),
        RedemptionItemWordShortcuts(118),
        RedemptionPersonImgShortcuts(119),
        RedemptionPersonpageHeaders(120),

        C2CHomeTwoShortCut(121),
        C2CHomeCategoryServalShortcuts(122),

        MartShowCatSevenFourPromotionShortcuts(123),

        OverseaEssenceThreePromotionShortcuts(125),
        MartShowWomanDressNas(126),

        AppCtcHomeFloatAdsTwoSquares(129),
        CtcRankingStrategyAdsThreeSquares(130),

        HomeHotspotAds(666),


        CtcShakeTopAds(164),
        CtcShakeMainAds(165),
        CtcShakeBottomAds(166),
        CtcShakeActivityAds(167),


        OverseaHotCateTopBanners(169),
        OverseaHotCateDailyPromotions(171),
        OverseaHotCateBulletins(173),
        OverseaHotCateCoopBrands(175),
        OverseaHotCateCoupons(177),

        MinePagePopupAds(180),

        MessageCenterHeaderBanners(181),

        NewSettingsBanners(182),

        MartGoodsTuanThreeBanners(183),
        OverseaCategoryShortcuts(187),


        OverSeaDailyProducts(188),


        OverseaCategoryNewShortcuts(192),

        MartgoodsGroupMilkBanners(202),

        tuanLimitHotAds(207),
        tuanLimitNightHotAds(372),
        martGroupHotAds(208),

        MartShowGoodsMix(211),
        HomeHeadLinesBanners(215),

        martgoodsBargainBannerMiddle(223),
        martgoodsBargainHotAds(224),

        MartShowNewMemberShop(226),
        MyTopBanners(234),


        MartShowCatItemAds(235),

        MartShowCatHotcatTwoSquaresButtom(279),

        MartshowMiddleBanners(342),

        PaySuccessAds(345),
        MartshowFoodCategoryWord(352),
        MartShowFirstPageHotSpotAds(351),
        MartshowDailyInfoAds(354),
        RegisterAds(398),

        ShippingAds(403),
        MartShowNewFoodTwoSquares(409),
        BigPromotionAdShortcuts(422),
        MartShowFiveShortcut(423),

        MartShowShortCutV57(439),

        MSTopCapsule(541),

        MSHomeLoop(570),
        MSHomeHotAreaBelowFloor(575),
        MSHomeFloor(576),

        FightSuccessPopAds(580),
        PaySuccessPopAds(581),


        MS587(587),

        /**
         * An id of -1 makes getId fall back to the ordinal; requestAds replaces this slot's id
         * with the joined index-page ids anyway.
         */
        MartShowIndexPageAds(-1),

        OldNewPopAds(592),
        AppRecommendations(604),

        DiscoveryBuyHomePopAds(610),

        MartShowCapsuleProductAds(621),
        MsIconAds(625),
        MsSecKillAds(705),
        MsHomeLoopAds(653),

        MsSuspensionIconAds(647),
        MaterialLoopAds(695),

        MsHomeGenuineSecurity(728);


        /**
         * -1 marks a constant declared without an id; getId then uses the declaration position, so
         * inserting a constant before an unnumbered one shifts the ids it sends.
         */
        private int mId = -1;
        AdsType()
        {

        }

        AdsType(int id)
        {
            mId = id;
        }

        /**
         * Returns the explicit id when one was given, else the ordinal: Loop has none and sits at
         * position 1, so it sends 1, while Oversea(24) sends 24.
         */
        public int getId()
        {
            if (mId != -1) {
                return mId;
            }else {
                return this.ordinal();
            }
        }

    }

    /**
     * Also the key store for the per-image download flags that filterTopBarAds reads and
     * onImageDownloaded writes.
     */
    private Application application = AppGlobals.getApplication();
    private static MineBexAdsManager instance;
    /**
     * Slots delivered by one MartShowIndexPageAds request; while that request runs,
     * fetchInBackground drops single fetches of these, and getAdsBySubKey records an ad_show event
     * for each ad it returns for them.
     */
    AdsType[] indexPageTypes = new AdsType[] {//首页的类型
            AdsType.Loop,
            AdsType.ShortCutIcon,
            AdsType.MartShowHeader,
            AdsType.MartShowPrimary,
            AdsType.MartShowSimple,
            AdsType.ShortCutActivity,
            AdsType.PopoupAds,
            AdsType.MartShowPoster,
            AdsType.HomeHtmlAds,
            AdsType.C2CBottomPopupAds,
            AdsType.MartShowInsertSquares,
            AdsType.MartShowHeaderTwoSquares,
            AdsType.MartShowHeaderThreeSquares,
            AdsType.mPromotionProShortCuts,
            AdsType.mPromotionLoopShortCuts,
            AdsType.TopPromotionBanners,
            AdsType.RNTopBanners,
            AdsType.HomeHotspotAds,
            AdsType.HomeHeadLinesBanners,
            AdsType.MartShowNewMemberShop,
            AdsType.MartshowMiddleBanners,
            AdsType.MartShowShortCutV57,
            AdsType.MSTopCapsule,
            AdsType.MSHomeLoop,
            AdsType.MSHomeFloor,
            AdsType.PaySuccessPopAds,
            AdsType.FightSuccessPopAds,
            AdsType.MS587,
            AdsType.MSHomeHotAreaBelowFloor,
            AdsType.OldNewPopAds,
            AdsType.MsIconAds,
            AdsType.MsSecKillAds,
            AdsType.MsHomeLoopAds,
            AdsType.MartShowCapsuleProductAds,
            AdsType.MsSuspensionIconAds,
            AdsType.MsHomeGenuineSecurity
    };

    /**
     * True from loadIndexPageAds until applyState sees the MartShowIndexPageAds result on the main
     * thread.
     */
    private boolean indexPageLoading = false;
    /**
     * In-memory store shared by all slots; All responses replace it wholesale, other responses
     * copy single fields into it.
     */
    private MineBexAds cachedAds = new MineBexAds();
    /**
     * Per-slot expiry as epoch seconds; a slot with no entry counts as expired.
     */
    private HashMap<AdsType, Long> expireTimes = new HashMap<MineBexAdsManager.AdsType, Long>();

    /**
     * Parser for server responses whose Ads adapter also records every raw top-level key of each
     * ad object.
     */
    private Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().registerTypeAdapter(Ads.class, new JsonDeserializer() {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return parseAds(json, typeOfT, context);
        }

        // After the normal field mapping, copies each top-level key into mAdsKeyAndValue: a
        // primitive is kept as its string form (number 5 becomes "5") and an object or array as
        // its JSON text.
        public Ads parseAds(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Ads ads = null;
            if (json != null) {
                ads = GsonUtils.fromJsonElementSafe(json, typeOfT);
                if (ads != null) {
                    ads.mAdsKeyAndValue = new HashMap<String, String>();
                    Set<Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();
                    for (Entry<String, JsonElement> entry : entries) {
                        ads.mAdsKeyAndValue.put(entry.getKey(), entry.getValue() instanceof JsonPrimitive ? entry.getValue().getAsString() : entry.getValue().toString());
                    }
                }
            }
            return ads;
        }
    }).create();

    private MineBexAdsManager()
    {

    }

    /**
     * Creates the instance lazily on first call; every later call returns the same object, so all
     * callers share cachedAds, expireTimes and the loading flag.
     */
    public static MineBexAdsManager getInstance()
    {
        if(instance == null)
        {
            instance = new MineBexAdsManager();
        }
        return instance;
    }

    /**
     * for MartShowIndexPageAds  ids
     */
    public void loadIndexPageAds() {
        // MartShowIndexPageAds is not itself in indexPageTypes, so this fetch always starts; the
        // flag is set afterwards so later single fetches of index slots are dropped.
        fetchInBackground(AdsType.MartShowIndexPageAds);
        indexPageLoading = true;
    }

    /**
     * Fetches every slot in one request; storeAds then replaces the whole in-memory store.
     */
    public void loadAllAds() {
        fetchInBackground(AdsType.All);
    }

    /**
     * Shares the instance monitor with storeAds so the expiry map is not read while a store
     * rewrites it.
     */
    private synchronized boolean isCacheValid(AdsType type) {
        // Compares in seconds: with an expiry of 1300 the slot is valid at 1299 and expired at
        // 1300.
        return expireTimes.get(type) != null && expireTimes.get(type) > System.currentTimeMillis() / 1000;
    }

    private void fetchInBackground(AdsType type) {
        //如果是首页加载，则不加载其他的类型，避免不必要的加载
        if (!isIndexPageType(type) || !indexPageLoading) {
            // The task does network work in doInBackground and stores results in onPostExecute on
            // the main thread.
            new AdsFetchTask().executeOnExecutor(ThreadPools.getPrimaryExecutor(), type);
        }
    }
    private boolean isIndexPageType(AdsType type) {
        for (AdsType t : indexPageTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file-cache copy of a full response and extracts one slot by reflection; any parse,
     * lookup or cast failure is printed and gives null.
     */
    private List<Ads> loadLocalAds(final AdsType type, final String typeKey) {//load local ads
        final String localData = CacheManager.readFromFile(AppGlobals.getApplication(),
                adsTypeKeyPrefix + type);
        if (!TextUtils.isEmpty(localData)) {
            try {
                final MineBexAds ads = GsonUtils.fromJsonSafe(localData, MineBexAds.class);
                final Field typeField = MineBexAds.class.getField(type.toString());
                // Only these four slots are sub-keyed here, a smaller set than isSubKeyedType, so
                // other sub-keyed slots read a map as if it were a list and end in the catch.
                if (AdsType.MartShowCated == type || AdsType.MartshowHeaderBanners == type
                        || AdsType.MartShowCategoryAds == type || AdsType.MartShowCatInsertBanners == type) {
                    final HashMap<String, List<Ads>> catAds = (HashMap<String, List<Ads>>) typeField.get(ads);
                    if (catAds != null) {
                        return catAds.get(typeKey);
                    }
                } else {
                    return (List<Ads>) typeField.get(ads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fallback used when memory gives nothing; slots not handled below return null.
     */
    private List<Ads> loadDefaultAds(final AdsType type, final String typeKey) {//加载默认的默认
        try {
            if (AdsType.ShortCutIcon == type) {
                return GsonUtils.fromJsonType(martShowShortCutJson, new TypeToken<List<Ads>>() {
                }.getType());
            }
            else if (AdsType.mPromotionProShortCuts == type) {
                // For the four slots below, a non-empty file-cache list wins over the bundled
                // JSON.
                List<Ads> ads = loadLocalAds(type, typeKey);
                if (ads != null && !ads.isEmpty())
                    return ads;
                return GsonUtils.fromJsonType(promotionProShortCutJson, new TypeToken<List<Ads>>(){}.getType());
            } else if (AdsType.TuanShortCutPromotion == type) {
                List<Ads> ads = loadLocalAds(type, typeKey);
                if (ads != null && !ads.isEmpty())
                    return ads;
                return GsonUtils.fromJsonType(tuanPromotionJson, new TypeToken<List<Ads>>(){}.getType());
            } else if (AdsType.Loop == type) {
                List<Ads> ads = loadLocalAds(type, typeKey);
                if (ads != null && !ads.isEmpty())
                    return ads;
                return GsonUtils.fromJsonType(loopDefaultJson, new TypeToken<List<Ads>>(){}.getType());
            } else if(AdsType.mPromotionLoopShortCuts == type){
                List<Ads> ads = loadLocalAds(type, typeKey);
                if (ads != null && !ads.isEmpty())
                    return ads;
                return GsonUtils.fromJsonType(promotionLoopShortCutJson, new TypeToken<List<Ads>>(){}.getType());
            }else if(AdsType.MartShowShortCutV57 == type){
                return GsonUtils.fromJsonType(martShowShortCutJson, new TypeToken<List<Ads>>(){}.getType());

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a slot from cachedAds through a public field named after the type; a missing field
     * throws and yields null.
     */
    private List<Ads> loadCachedAds(final AdsType type, final String typeKey) {
        try {
            final Field typeField = MineBexAds.class.getField(type.toString());
            if (isSubKeyedType(type)) {
                // Sub-keyed slots hold a map from typeKey to list; getAds passes a null typeKey,
                // which for these slots usually finds nothing.
                final HashMap<String, List<Ads>> catAds = (HashMap<String, List<Ads>>) typeField.get(cachedAds);
                if (catAds != null) {
                    List<Ads> ads = catAds.get(typeKey);
                    return filterAvailable(ads, type);
                } else {
                    // Installs an empty map so later lookups see a non-null map, then passes null
                    // on so filterAvailable can start a fetch.
                    typeField.set(cachedAds, new HashMap<String, List<Ads>>());
                    return filterAvailable(null, type);
                }
            } else {
                final List<Ads> ads = (List<Ads>) typeField.get(cachedAds);
                return filterAvailable(ads, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  判断类型的复杂性子类型
     * */
    private boolean isSubKeyedType(AdsType type) {
        // Slots whose MineBexAds field is a map from a category key to an ad list rather than a
        // plain list.
        return (AdsType.MartShowCated == type || AdsType.MartshowHeaderBanners == type
                || AdsType.MartShowCategoryAds == type || AdsType.MartShowCatInsertBanners == type
                || AdsType.C2CCategoryBanners == type || AdsType.C2CCategoryShortcuts == type
                || AdsType.OverseaThemeTopBanners == type
                || AdsType.OverseaCatBanners == type

                // 海外购
                || AdsType.OverseaActivityBanners == type
                || AdsType.OverseaActivityShortcuts == type
                || AdsType.OverseaCatAds == type
                || AdsType.MartShowCatAds == type
                || AdsType.MartShowCatIconShortcuts == type
                || AdsType.MartShowCatFourShortcuts == type
                || AdsType.MartShowCatThreePromotionShortcuts == type
                || AdsType.MartShowCatFourPromotionShortcuts == type
                || AdsType.MartShowCatFivePromotionShortcuts == type
                || AdsType.MartShowCatSevenThreePromotionShortcuts == type
                || AdsType.MartShowCatTwoSquares == type
                || AdsType.MartShowCatHeaderTwoSquares == type
                || AdsType.MartShowCatFourSquares == type
                || AdsType.MartShowCatHotactOneSquares == type
                || AdsType.MartShowCatHotactTwoSquares == type
                || AdsType.MartShowCatHotactThreeSquares == type
                || AdsType.martshowCatHotactBanners == type
                || AdsType.MartShowCatSevenFourPromotionShortcuts == type
                || AdsType.OverseaHotCateTopBanners == type
                || AdsType.OverseaHotCateDailyPromotions == type
                || AdsType.OverseaHotCateBulletins == type
                || AdsType.OverseaHotCateCoopBrands == type
                || AdsType.OverseaHotCateCoupons == type
                || AdsType.OverSeaDailyProducts == type
                || AdsType.OverseaCategoryShortcuts == type
                || AdsType.OverseaCategoryNewShortcuts == type
                || AdsType.MartShowGoodsMix == type
                || AdsType.MartShowCatItemAds == type
                || AdsType.MartShowCatHotcatTwoSquaresButtom == type
                || AdsType.MartshowDailyInfoAds == type
                || AdsType.MartShowNewFoodTwoSquares == type
                || AdsType.MartShowFirstPageHotSpotAds == type);
    }

    /**
     * Returns nothing if the stored splash timestamp falls on today; otherwise keeps each ad whose
     * per-image show count, stored under its img URL, is below mMaxShowTime, e.g. a maximum of 3
     * keeps counts 0 to 2, and prefetches the kept images.
     */
    private List<Ads> filterSplashAds(List<Ads> splashAds) {
        List<Ads> needShowAds = new ArrayList<Ads>(splashAds.size());
        // Missing value reads as 0, which is not today, so a first run takes the filtering branch.
        long todayShowTimes = PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "splash_ads_time",
                0);// 当前闪屏广告累积的展示时间戳
        boolean isToday = TimeUtils.isSameDay(todayShowTimes,
                System.currentTimeMillis() / 1000);
        if (!isToday) {
            for (Ads ads : splashAds) {
                int showCount = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), ads.img, 0);
                if (showCount < ads.mMaxShowTime) {// 该广告累积的展示次数小于设定值
                    needShowAds.add(ads);
                }
            }
            preloadImages(needShowAds);
        } else {
            needShowAds.clear();
        }
        return needShowAds;
    }



    /**
     * Keeps only ads whose image file is already on disk and flagged as downloaded; any other ad
     * has its flag cleared and a download started, and that download's completion event prompts a
     * later re-read.
     */
    private List<Ads> filterTopBarAds(List<Ads> topBarAds) {
        List<Ads> newAds = new ArrayList<Ads>(topBarAds.size());
        for (Ads ads : topBarAds) {
            if (isImageCached(ads.img)
                    && PreferenceUtils.getBoolean(application, ads.img)) {
                newAds.add(ads);
            } else {
                PreferenceUtils.putBoolean(application, ads.img, false);
                downloadImageAsync(ads.img);
            }
        }
        return newAds;
    }

    /**
     * Decides on the first ad only and returns the whole list or an empty one; filterAvailable
     * calls it only with a non-empty list, so get(0) has an element.
     */
    private List<Ads> filterC2CBottomPopAds(List<Ads> ads) {
        boolean isToday = TimeUtils.isSameDay(PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "c2c_bottom_pop_time", 0), System.currentTimeMillis() / 1000);

        String showedImg = PreferenceUtils.getString(AppGlobals.getApplication(), "c2c_bottom_pop_ads_showed");
        int showCount = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), ads.get(0).img, 0);
        // Hidden when it was shown today, when this same image was already shown, or when its show
        // count has reached mMaxShowTime.
        if (isToday || (TextUtils.equals(showedImg, ads.get(0).img) || showCount >= ads.get(0).mMaxShowTime)) {
            return new ArrayList<Ads>();
        }

        return ads;
    }

    public void downloadImageAsync(String img)
    {
        // Runs on the shared AsyncTask pool rather than the primary executor used for ad requests.
        new ImageDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, img);
    }

    /**
     * 判断图片是否已经缓存
     * @param img
     * @return
     */
    public boolean isImageCached(final String img)
    {
        // Looks for the file name derived from the URL in the ads temp directory, the same name
        // downloadImage writes.
        return FileUtils.exists(Consts.defaultAdsTmpDirPath, FileUtils.getFileName(img));
    }

    /**
     * Starts a background fetch whenever the slot is expired but still returns whatever it holds
     * now, so callers get stale data until the store and notification arrive.
     */
    private List<Ads> filterAvailable(List<Ads> ads, AdsType type) {
        // Null or empty means nothing to show; null makes getAdsBySubKey try the defaults.
        if (ads == null || ads.isEmpty()) {
            if (!isCacheValid(type)) {
                fetchInBackground(type);
            }
            return null;
        } else if (!isCacheValid(type)) {//如果缓存无效则执行后台请求
            fetchInBackground(type);
        }
        //过滤不需要过滤的类型
        if (AdsType.ShortCutIcon == type || AdsType.MartShowShortCutV57 == type
                || AdsType.mPromotionProShortCuts == type
                || AdsType.TuanShortCutPromotion  == type
                || AdsType.PopoupAds == type
                || AdsType.OverseaPromotionShortcuts == type) {
            return ads;
        }

        switch (type) {
            case Splash:
                ads = filterSplashAds(ads);
                break;
            case TopBarAds:
                ads = filterTopBarAds(ads);
                break;
            case C2CBottomPopupAds:
                ads = filterC2CBottomPopAds(ads);
                break;
            default:
                break;
        }

        // Final pass drops every ad whose own isAvailable check fails, after any slot-specific
        // filter.
        List<Ads> availableAds = new ArrayList<Ads>(ads.size());
        for (Ads ad : ads) {
            if (ad.isAvailable()) {
                availableAds.add(ad);
            }
        }
        return availableAds;
    }

    /**
     * Runs on a background thread; on success it fills state with success and expiry and returns
     * the parsed response, on any exception it deletes the slot's file cache entry and returns
     * null.
     */
    private MineBexAds requestAds(AdsType type, AdsState state) {
        String adsUrl = getAdsApiUrl();
        String adsType = String.valueOf(type.getId());

        int historyLogin = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "history_login",
                0);

        try {
            int userTag;
            // Logged-out users send one of two fixed tags: Integer.MAX_VALUE - 1 if history_login
            // is 0, else Integer.MAX_VALUE.
            if (AccountManager.isLoggedIn()) {
                userTag = UserTagManager.getInstance().getUserTag();
            } else {
                userTag = historyLogin == 0 ? Integer.MAX_VALUE - 1 : Integer.MAX_VALUE;
            }

            // 如果加载首页，则读取需要增加请求的广告列表
            if (type == AdsType.MartShowIndexPageAds) {
                // Joins the ids of all index-page slots and any int arrays returned by the
                // ads_fetch action into one ad_id, e.g. ids 1 and 3 give "1_3_", and the last
                // underscore is cut to "1_3".
                StringBuffer adsTypeBuilder = new StringBuffer();
                for (AdsType t : indexPageTypes) {
                    adsTypeBuilder.append(t.getId()).append("_");
                }

                List<Object> extAdsTypes = MineBexActionManager.collectResults("beibeiaction://minebex/ads_fetch");
                if (extAdsTypes != null && extAdsTypes.size() > 0) {
                    for (Object object : extAdsTypes) {
                        // Only int[] results are used; other result objects are ignored.
                        if (object instanceof int[]) {
                            int[] typeArray = (int[]) object;
                            for (int i : typeArray) {
                                adsTypeBuilder.append(i).append("_");
                            }
                        }
                    }
                }

                // The builder is empty only if nothing was appended, and then ad_id is sent empty.
                adsType = adsTypeBuilder.length() > 0
                        ? adsTypeBuilder.substring(0, adsTypeBuilder.toString().length() - 1) : "";
            }
            String fullUrl = buildAdsUrl(adsUrl, adsType, userTag);

            // 预览模式下附加预览时间并切换到正式接口域名
            if(PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0) > 0){
                // buildAdsUrl always adds a query string, so the preview value is appended with an
                // ampersand.
                fullUrl = fullUrl + (fullUrl.contains("?") ? ("&preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0))
                        : ("?preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0)));
                if(fullUrl.startsWith("http://sapi.shop.example")){
                    fullUrl = fullUrl.replace("http://sapi.shop.example", "http://dsapi.shop.example");
                }
            }

            String result = new StringRequest(fullUrl).execute();
            if (type == AdsType.MartShowIndexPageAds) {
                // The raw index-page response also goes to AdsCoreManager before it is parsed
                // here.
                com.valsaro.minebex.ad.AdsCoreManager.getInstance().loadAdsFromString(result);
            }

            // Expiry is now in epoch seconds plus the configured lifetime, e.g. 1000 plus 300
            // gives 1300, matching the seconds used by isCacheValid.
            state.expiredTime = System.currentTimeMillis() / 1000 + HBConfigManager.getInstance().getAdsMemoryCacheExpireTime();
            state.success = true;
            // Set before parsing, but a parse failure still ends in the catch, so the caller gets
            // null and stores nothing.
            return gson.fromJson(result, MineBexAds.class);
        } catch (Exception e) {
            e.printStackTrace();
            CacheManager.remove(AppGlobals.getApplication(),
                    adsTypeKeyPrefix + type);
        }
        return null;
    }

    static String getAdsApiUrl() {
        return adsApiUrl;
    }

    public static void setAdsApiUrl(String url) {
        adsApiUrl = url;
    }

    /**
     * Package-visible helper; a logged-in user's encrypted uid opens the query, so ad_id is then
     * joined with an ampersand, otherwise it opens the query itself.
     */
    static String buildAdsUrl(String baseUrl, String adsType, int userTag) {
        // 存在用户id, 加密后加入url
        if(AccountManager.isLoggedIn() && AccountManager.getUserInfo() != null) {
            baseUrl +=  "?id=" + SecurityUtils.encrypt(String.valueOf(AccountManager.getUserInfo().mUId));
        }

        baseUrl += (baseUrl.contains("?") ? "&ad_id=" + adsType : "?ad_id=" + adsType)
                // 增加广告渠道信息
                + "&app=" + getAppParam()
                + "&user_tag=" + userTag
                + "&client_info=" + DeviceInfo.getClientInfo() ;

        return baseUrl;
    }

    /**
     * Minebex builds send the app name with an "s" prefix; others send it bare.
     */
    private static String getAppParam() {
        if (MinebexConfig.isMinebexApp()) {
            return "s" + MinebexConfig.appName;
        }
        return MinebexConfig.appName;
    }

    /**
     * Merges a response into cachedAds under the instance lock; a true result makes applyState
     * notify listeners, false means the response had nothing for the slot.
     */
    private synchronized boolean storeAds(AdsType type, MineBexAds newAds, long expiredTime) {
        if (newAds == null) {
            return false;
        }
        // A full response replaces the store and rebuilds the expiry map from scratch, giving the
        // same expiry to every non-null slot except All, the index batch and oversea slots.
        if (AdsType.All == type) {//所有广告的加载
            cachedAds = newAds;
            expireTimes.clear();
            for (AdsType t : AdsType.values()) {
                if (t == AdsType.All || t == AdsType.MartShowIndexPageAds
                        || isOverseaType(t)) {
                    continue;
                }
                try {
                    final Field typeFiled = MineBexAds.class.getDeclaredField(t.name());
                    Object typeAds =  typeFiled.get(cachedAds);
                    if (typeAds != null) {
                        expireTimes.put(t, expiredTime);
                    }
                } catch (Exception e) {//找不到对应的type字段，跳过
                }
            }
            // Splash images are prefetched and top-bar images downloaded as soon as the full set
            // arrives.
            preloadImages(newAds.Splash);
            cacheTopBarImages(newAds.TopBarAds);
            return true;
            //首页类型的加载
        } else if (AdsType.MartShowIndexPageAds == type) {
            // Copies only the index-page slots present in the response; other slots in cachedAds
            // and their expiries stay as they were.
            for (AdsType t : indexPageTypes) {
                if (t == AdsType.All || t == AdsType.MartShowIndexPageAds) {
                    continue;
                }
                try {
                    final Field typeField = MineBexAds.class.getDeclaredField(t.name());
                    Object typeAds =  typeField.get(newAds);
                    if (typeAds != null) {
                        expireTimes.put(t, expiredTime);
                        typeField.set(cachedAds, typeAds);
                        if (AdsType.Splash == type) {
                            preloadImages(newAds.Splash);
                        } else if (AdsType.TopBarAds == type) {
                            cacheTopBarImages(newAds.TopBarAds);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return true;
        } else {//其它的加载
            try {
                // Single-slot response: a null field leaves the cache alone and suppresses the
                // notification.
                final Field typeField = MineBexAds.class.getDeclaredField(type.toString());
                Object typeAds =  typeField.get(newAds);
                if (typeAds == null) {// no ad of the type
                    return false;
                }
                expireTimes.put(type, expiredTime);
                typeField.set(cachedAds, typeAds);
                if (AdsType.Splash == type) {
                    preloadImages(newAds.Splash);
                } else if (AdsType.TopBarAds == type) {
                    cacheTopBarImages(newAds.TopBarAds);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when reflection throws in the single-slot branch, so that case still
        // reports true.
        return true;
    }

    /**
     * Linear search of overseaAdsTypes used by storeAds.
     */
    private boolean isOverseaType(AdsType t) {
        for(AdsType type: overseaAdsTypes) {
            if(type.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /***
     * 通知广告获取状况
     * @param type
     * @param isSuccess
     */
    private void notifyAdsLoaded(AdsType type, boolean isSuccess) {
        // A batch or full load creates one event for every concrete slot, including slots the
        // response did not contain, so each listener re-reads its own slot.
        if (type == AdsType.All || type == AdsType.MartShowIndexPageAds) {//type for all judgement
            for (AdsType t : AdsType.values()) {
                if (AdsType.All == t || t == AdsType.MartShowIndexPageAds) {
                    continue;
                }
                LogUtils.debug("MartShowIndexPageAds notifyAll", "start" + type);
                notifyAdsLoaded(t, isSuccess);
            }
        } else {
            // Listeners receive an AdsLoadFinishedEvent with the slot and the success flag through
            // EventBus.getDefault().post.
            AdsLoadFinishedEvent event = new AdsLoadFinishedEvent();
            event.success = isSuccess;
            event.type = type;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Entry point for slots without a sub-key; MartShowCated is refused with an exception and
     * needs getAdsBySubKey.
     */
    public List<Ads> getAds(AdsType type)
    {
        LogUtils.debug("MartShowIndexPageAds", "start" + type);
        if (AdsType.MartShowCated == type) {
            throw new RuntimeException("please call loadAds(AdsType, String) for mart show cated ads");
        }
        return getAdsBySubKey(type, null);
    }

    /**
     * Tries the in-memory cache, which may also start a refresh, then the file cache or bundled
     * defaults, and for index-page slots records an ad_show event per returned ad.
     */
    public List<Ads> getAdsBySubKey(AdsType type, String typeKey) {
        List<Ads> ads = loadCachedAds(type, typeKey);
        if (ads == null || ads.isEmpty()) {
            List<Ads> defaultAds = loadDefaultAds(type, typeKey);
            if (defaultAds != null) {
                ads = defaultAds;
            }
        }

        if (isIndexPageType(type) && ads != null) {
            for (Ads ad : ads) {
                try {
                    // The flag is only ever set to true here, so after the first such ad per
                    // manager instance the continue skips the event for it; the ad itself stays in
                    // the returned list.
                    if (ad.e_name.equals("sbeibei_647s")) {
                        if (sbeibeiShown) {
                            continue;//防止首页出现重复的647s广告
                        }else {
                            sbeibeiShown = true;
                        }
                    }
                    Map<String, Object> pv = new HashMap<>();
                    pv.put("router", "bb/martshow/home");
                    pv.put("tab", "上新");
                    pv.put("rid", ad.rid);
                    pv.put("title", ad.title);
                    pv.put("url", ad.url);
                    pv.put("target", ad.target);
                    pv.put("e_name", ad.e_name);
                    Analyser.peekInstance().onEventWithParams("ad_show", pv);
                } catch (Exception e) {
                    // A failure for one ad, such as a null e_name, is logged and the loop goes on
                    // with the next ad.
                    LogUtils.errorWithStack("martshow_home_ads_analyzer err", e);
                }
            }
        }
        return ads;
    }

    /**
     * Prefetches each non-empty image through ImageLoader and, on success, stores a flag under
     * "splah_ads:" plus the image URL.
     */
    private void preloadImages(List<Ads> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (final Ads ad : ads) {
            if (!TextUtils.isEmpty(ad.img)) {
                ImageLoader.with(AppGlobals.getApplication()).load(ad.img)
                        .listener(new ImageLoaderListener() {

                            @Override
                            public void onLoadStarted(View view) {

                            }

                            @Override
                            public void onLoadSuccessed(View view, String imageUri, Object bitmap) {
                                PreferenceUtils.putBoolean(AppGlobals.getApplication(), "splah_ads:" + ad.img, true);
                                LogUtils.debug("splashAds", "闪屏广告图片缓存成功"+ad.img);
                            }

                            @Override
                            public void onLoadFailed(View view, String imageUri, String failReason) {

                            }
                        }).prefetch();
            }
        }
    }

    /**
     * 预取顶部banner的图片
     * @param topBarAds
     */
    private void cacheTopBarImages(List<Ads> topBarAds) {
        // Starts a download only for images not already in the ads temp directory.
        if (topBarAds == null || topBarAds.isEmpty()) {
            return;
        }

        for (Ads ads : topBarAds) {
            if (!TextUtils.isEmpty(ads.img) && !isImageCached(ads.img)) {
                this.downloadImageAsync(ads.img);
            }
        }
    }


    /**
     * Downloads one image to the ads temp directory off the main thread and on the main thread
     * marks it as downloaded and sends a TopBarAds event.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onImageDownloaded(s);
        }

        /**
         * Replaces any existing file of the same name; returns the URL on success and null on any
         * exception, which onImageDownloaded ignores.
         */
        protected String downloadImage(String... params)
        {
            try {
                URL url = new URL(params[0]);
                InputStream is = url.openStream();
                String name = FileUtils.getFileName(params[0]);
                File file = new File(Consts.defaultAdsTmpDirPath, name);
                if(file.exists())
                {
                    file.delete();
                }
                FileUtils.writeFile(is, Consts.defaultAdsTmpDirPath, name);
            } catch (Exception e)
            {
                return null;
            }

            return params[0];
        }

        protected void onImageDownloaded(String img)
        {
            super.onPostExecute(img);
            if (!TextUtils.isEmpty(img)) {
                // This flag, keyed by the image URL, is what filterTopBarAds requires before it
                // shows a top-bar ad.
                PreferenceUtils.putBoolean(application, img, true);
                AdsLoadFinishedEvent event = new AdsLoadFinishedEvent();
                event.success = true;
                event.type = AdsType.TopBarAds;
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Set by getAdsBySubKey once the first ad with the matching e_name has been counted.
     */
    private boolean sbeibeiShown;


    /**
     * 获取渠道号, 该广告位对本环境是否显示
     * @return
     */
    public static String getCurrentChannel() {
        // Returns the device channel only if the configured list contains it; an empty or missing
        // list accepts any channel, and a channel not listed yields an empty string.
        String channelName = DeviceInfo.getChannel();

        List<String> ipv4List = HBConfigManager.getInstance().getAdBds();
        boolean isC2C = false;
        if (ipv4List != null && !ipv4List.isEmpty()) {
            isC2C = ipv4List.contains(channelName);
        } else {
            isC2C = true;
        }
        return isC2C ? channelName : "";
    }


    /**
     * Carries one request's slot, parsed response, success flag and expiry from doInBackground to
     * onPostExecute.
     */
    private class AdsState {
        private AdsType[] types;
        private AdsType type;
        private boolean success;
        private MineBexAds ads;
        private long expiredTime;
    }

    /**
     * One network request per task: only the first passed type is fetched, and its result is
     * applied on the main thread.
     */
    private class AdsFetchTask extends AsyncTask<AdsType, Void, AdsState> {
        @Override
        protected AdsState doInBackground(AdsType... params) {
            return fetchAds(params);
        }

        @Override
        protected void onPostExecute(AdsState adsState) {
            applyState(adsState);
        }

        protected AdsState fetchAds(AdsType... types)
        {
            AdsState adsState = new AdsState();
            adsState.type = types[0];
            adsState.ads = requestAds(adsState.type, adsState);

            return adsState;
        }

        protected void applyState(AdsState adsState)
        {
            // A failed request leaves ads null, so nothing is stored or notified, but the
            // index-page flag below is still cleared.
            if (adsState.ads != null) {
                if (storeAds(adsState.type, adsState.ads, adsState.expiredTime)) {
                    notifyAdsLoaded(adsState.type, true);
                }
            }

            // Clearing the flag lets later single fetches of index-page slots run again.
            if (adsState.type == AdsType.MartShowIndexPageAds) {
                indexPageLoading = false;
                LogUtils.debug("MartShowIndexPageAds", "end");
            }
        }


    }

}
