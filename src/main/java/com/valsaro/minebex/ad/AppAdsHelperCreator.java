/*
 * Supplies the ad library with app-side helpers built as anonymous classes: encryption through
 * SecurityUtils, the network fetch and JSON parsing of ads, the list of ad configs, and the
 * executor. Results come back through handleEvent as AdsEvent posts on EventBus, which
 * AdsLifecycleListener instances receive. Each getter builds a new helper object every time it is
 * called.
 */
package com.valsaro.minebex.ad;

import android.app.Application;
import android.text.TextUtils;

import com.valsaro.android.ads.AdsHelperCreater;
import com.valsaro.android.ads.AdsResult;
import com.valsaro.android.ads.helper.AdsCheckHelper;
import com.valsaro.android.ads.helper.AdsConfigHelper;
import com.valsaro.android.ads.helper.AdsCoreHelper;
import com.valsaro.android.ads.helper.AdsExecutorServiceHelper;
import com.valsaro.android.ads.helper.SecurityHelper;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.net.StringRequest;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 广告相关 Helper 的创建类
 */
public class AppAdsHelperCreator extends AdsHelperCreater {

    private static final String ADS_MAPPING_URL = "beibeiaction://minebex/ads_mapping";

    public AppAdsHelperCreator(Application application) {
        super(application);
    }

    @Override
    public SecurityHelper getSecurityHelper() {
        return new SecurityHelper() {
            @Override
            public String encrypt(String input) {
                return SecurityUtils.encrypt(input);
            }

            @Override
            public String decrypt(String input) {
                return SecurityUtils.decrypt(input);
            }
        };
    }

    @Override
    public AdsCoreHelper getCoreHelper() {
        return new AdsCoreHelper() {
            @Override
            public void handleEvent(AdsResult result) {
                AdsEvent event = new AdsEvent(result);
                EventBus.getDefault().post(event);
            }

            @Override
            public Object getAd(String listString) {
                try {
                    // Parses the JSON twice: once into Ads, and once as a raw JSONObject so that
                    // every top-level field, including fields Ads does not declare, lands in
                    // mAdsKeyAndValue.
                    Ads ads = GsonUtils.fromJsonSafe(listString, Ads.class);
                    Map<String, String> adsKeyValues = new HashMap<String, String>();

                    // 从key中读取数据
                    JSONObject adsObject = new JSONObject(listString);
                    Iterator<String> iterator = adsObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = adsObject.optString(key);
                        // optString turns each value into text, and keys whose text is empty are
                        // left out of the map.
                        if (!TextUtils.isEmpty(value)) {
                            adsKeyValues.put(key, value);
                        }
                    }
                    ads.mAdsKeyAndValue = adsKeyValues;
                    return ads;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String joinIds(int[] ids) {
                int oldUserTag = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "history_login", 0);
                // Logged-in users get the tag from UserTagManager; otherwise the tag is one of two
                // fixed values, chosen by whether the stored history_login value is zero.
                int userTag = AccountManager.isLoggedIn() ? UserTagManager.getInstance().getUserTag() : (oldUserTag == 0 ? 2147483646 : 2147483647);
                try {
                    StringBuilder idsArray = new StringBuilder();
                    // Joins the ids with underscores: for example, {3, 7} gives "_3_7", and
                    // removing the leading underscore leaves "3_7". An empty array makes
                    // deleteCharAt throw, and the catch turns that into a null result.
                    for (int i : ids) {
                        idsArray.append("_");
                        idsArray.append(i);
                    }
                    idsArray.deleteCharAt(0);

                    String url = MineBexAdsManager.buildAdsUrl(MineBexAdsManager.getAdsApiUrl(), idsArray.toString(), userTag);
                    // When a positive ads_preview_time is stored, it is appended as a preview
                    // parameter, using & or ? depending on whether the URL already has a query. A
                    // URL that starts with the sapi prefix then has that prefix swapped for the
                    // dsapi one.
                    if (PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L) > 0) {
                        url = url + (url.contains("?") ? "&preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L) : "?preview=" + PreferenceUtils.getLongOrDefault(AppGlobals.getApplication(), "ads_preview_time", 0L));
                        if (url.startsWith("https://sapi.shop.example")) {
                            url = url.replace("https://sapi.shop.example", "https://dsapi.shop.example");
                        }
                    }

                    // 发送请求，获取广告结果
                    StringRequest request = new StringRequest(url);
                    return request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    @Override
    public AdsConfigHelper getConfigHelper() {
        return new AdsConfigHelper() {
            @Override
            public List<Object> getAdsConfigs() {
                // Gathers the results from every handler registered under the ads_mapping action
                // URL.
                return MineBexActionManager.collectResults(ADS_MAPPING_URL);
            }
        };
    }

    @Override
    public AdsCheckHelper getCheckHelper() {
        return new AdsCheckHelper() {
            @Override
            public void checkTimeout(long duration) {
            }
        };
    }

    @Override
    public AdsExecutorServiceHelper getExecutorServiceHelper() {
        return new AdsExecutorServiceHelper() {
            @Override
            public ExecutorService getExecutor() {
                // Ad work runs on the same primary pool that AdsCacheManager uses for its load
                // tasks.
                return ThreadPools.getPrimaryExecutor();
            }
        };
    }
}
