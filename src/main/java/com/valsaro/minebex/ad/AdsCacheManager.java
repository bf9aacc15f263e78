/*
 * Fetches ad lists for several AdsType values in one request and keeps them in a map keyed by
 * type. loadAds starts an AsyncTask on the primary executor. Its doInBackground builds the type
 * ids and user tag into the URL and parses the response into MineBexAds. onPostExecute then runs on
 * the main thread, pulls out each requested type's list, stores it in the shared map and posts an
 * AdsLoadedEvent. getAdsCache returns that live map, so clearCache empties what callers already
 * hold.
 */
package com.valsaro.minebex.ad;

import android.os.AsyncTask;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.ad.MineBexAdsManager.AdsType;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.net.StringRequest;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取并缓存Ads的Manager类, type使用AdsType
 */
public class AdsCacheManager {
    private static AdsCacheManager instance;

    private AdsCacheManager() {
    }

    public static AdsCacheManager getInstance() {
        if (instance == null) {
            instance = new AdsCacheManager();
        }
        return instance;
    }

    /**
     * Shared by reference with every AdsLoadTask, and each task writes into it after its load.
     */
    private Map<AdsType, List<Ads>> adsCache = new HashMap<AdsType, List<Ads>>();

    /**
     * Posted once for each type that produced a non-null list, so subscribers get one event per
     * type.
     */
    public static class AdsLoadedEvent {
        public List<Ads> ads;
        public AdsType type;

        public AdsLoadedEvent(List<Ads> adsList, AdsType type) {
            this.ads = adsList;
            this.type = type;
        }
    }

    public void loadAds(AdsType... types) {
        // Null or empty input starts no task.
        if (types == null || types.length <= 0) {
            return;
        }
        new AdsLoadTask(adsCache).executeOnExecutor(ThreadPools.getPrimaryExecutor(), types);
    }

    public Map<AdsType, List<Ads>> getAdsCache() {
        return adsCache;
    }

    public void clearCache() {
        if (adsCache != null) {
            adsCache.clear();
        }
    }

    private static class AdsLoadTask extends AsyncTask<AdsType, Void, MineBexAds> {
        private AdsType[] types;
        private Map<AdsType, List<Ads>> adsCache;

        public AdsLoadTask(Map<AdsType, List<Ads>> adsCache) {
            this.adsCache = adsCache;
        }

        // 拼接type数组
        private String buildTypeIds(AdsType... types){
            // Skips null entries: for example, {A with id 1, null, B with id 4} gives "_1_4" and
            // then "1_4". If every entry is null, the result is the empty string.
            StringBuffer typeArray = new StringBuffer();
            for (int i = 0 ; i < types.length;i++) {
                if (types[i]!=null){
                    int id = types[i].getId();
                    typeArray.append("_");
                    typeArray.append(id);
                }
            }
            if (typeArray.length() > 0) {
                typeArray.deleteCharAt(0);
            }

            return typeArray.toString();
        }

        protected MineBexAds fetchAds(AdsType... types) {
            // Kept so that dispatchAds, which only receives the parsed result, knows which types
            // were asked for.
            this.types = types;
            String typeIds = buildTypeIds(types);
            int oldUserTag = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "history_login", 0);
            // Same user tag rule as the core helper: UserTagManager's tag when logged in,
            // otherwise one of two fixed values chosen by the history_login preference.
            int userTag = AccountManager.isLoggedIn() ? UserTagManager.getInstance().getUserTag() : (oldUserTag == 0 ? 2147483646 : 2147483647);
            String adsUrl = MineBexAdsManager.buildAdsUrl(MineBexAdsManager.getAdsApiUrl(), typeIds, userTag);

            // Preview handling matches the one in AppAdsHelperCreator.joinIds.
            if (PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L) > 0) {
                adsUrl = adsUrl + (adsUrl.contains("?") ? "&preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L) : "?preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L));
                if (adsUrl.startsWith("https://sapi.shop.example")) {
                    adsUrl = adsUrl.replace("https://sapi.shop.example", "https://dsapi.shop.example");
                }
            }

            StringRequest request = new StringRequest(adsUrl);
            String response = request.execute();
            return GsonUtils.fromJsonSafe(response, MineBexAds.class);
        }

        protected void dispatchAds(MineBexAds result) {
            if (result == null) {
                return;
            }

            for (AdsType type : types) {
                // These two types are skipped and never cached here.
                if (type == AdsType.All || type == AdsType.MartShowIndexPageAds) {
                    continue;
                }
                try {
                    // 按类型名反射读取对应的广告列表
                    Field adsField = MineBexAds.class.getDeclaredField(type.name());
                    List<Ads> ads = (List<Ads>) adsField.get(result);
                    if (ads != null) {
                        this.adsCache.put(type, ads);
                        EventBus.getDefault().post(new AdsLoadedEvent(ads, type));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected MineBexAds doInBackground(AdsType... params) {
            return fetchAds(params);
        }

        @Override
        protected void onPostExecute(MineBexAds result) {
            dispatchAds(result);
        }
    }
}
