/*
 * Supplies the dispatcher with its settings, serializer, transport and shared report fields. Batch
 * size, delay, retry intervals and the source blacklist come from HBConfigManager. Device
 * identifiers are MD5-hashed and cached in static fields once non-empty, and the nested
 * interceptor fills each batch's common block from the account and the analyse_data preferences.
 * Uploads are gzipped, POSTed through NetClient and, outside LogUtils.enabled, count only when the
 * server echoes the expected ack. Monitor URLs go out as plain GETs through a separate
 * OkHttpClient.
 */
package com.valsaro.minebex.rtlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.rtlog.strategy.JsonSerializer;
import com.valsaro.minebex.rtlog.strategy.RtLogInterceptor;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultRtLogFactory implements RtLogFactory {

    private final static String umengCountKey = "UmengRtLogCount";
    /**
     * Both are read when the class loads, so AppGlobals.getApplication() must already return the
     * application before first use; androidId is also sent unhashed as did and android_id1.
     */
    private static final String userAgentVersion = DeviceInfo.getVersionName2(AppGlobals.getApplication());
    private static final String androidId = DeviceInfo.getUdid(AppGlobals.getApplication());
    private static final String testUrl = "http://rtlog.example/app_test.gif";
    private static final String ackUrl = "http://rtlog.example/rt1.gif?ack=%d";

    /**
     * Used only by sendMonitorUrl; report uploads go through NetClient.
     */
    private final OkHttpClient client = new OkHttpClient();

    private final static String prefsName = "analyse_data";
    private final static String sourceKey = "source";
    private final static String sourceOrigKey = "source_orig";
    /**
     * Static caches shared by all instances; each getter fills its field on first non-empty read
     * and otherwise leaves it null, so the lookup repeats on the next call.
     */
    private static SharedPreferences prefs;
    private static String[] sourceFilters;
    private static String mac;
    private static String imei;
    private static String androidIdHash;
    private static String rawMac;

    /**
     * Fills the preference and blacklist caches up front; both getters stay lazy, so an empty
     * blacklist here is fetched again on later filter checks.
     */
    public DefaultRtLogFactory() {
        getPrefs();
        getSourceFilters();
    }

    @Override
    public void clear(){
        // do nothing
    }

    /**
     * 记录上报状态，默认忽略
     * @param status 上报状态
     */
    @Override
    public void recordStatus(String status) {
    }

    /**
     * A zero from the config makes the dispatcher fall back to 5.
     */
    @Override
    public int getBatchSize() {
        return HBConfigManager.getInstance().getRtlogMaxCount();
    }

    /**
     * Milliseconds before each dispatch; zero makes the dispatcher use 50.
     */
    @Override
    public long getDelay() {
        return HBConfigManager.getInstance().getRtlogMinInterval();
    }

    /**
     * Parses "2000,5000,10000" into {2000, 5000, 10000}, one retry per entry. Any blank,
     * non-numeric, zero or negative entry rejects the whole list with an empty array, which the
     * dispatcher replaces with RtLogUtil.RETRY_DELAYS.
     */
    @Override
    public long[] getRetryIntervals() {
        String intervalString = HBConfigManager.getInstance().getRtlogRetryInterval();
        if (TextUtils.isEmpty(intervalString)) {
            return new long[0];
        }
        String[] split;
        try {
            split = intervalString.split(",");
            if (split.length == 0) {
                return new long[0];
            }
            long[] intervals = new long[split.length];
            for (int i = 0; i < split.length; i++) {
                long val = parseLongOrZero(split[i]);
                if (val <= 0) {
                    return new long[0];
                } else {
                    intervals[i] = val;
                }
            }
            return intervals;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new long[0];
    }

    /**
     * Feeds the dispatcher's monitor URL substitution; the four hashed values can be null when the
     * device value is unavailable, while android_id1 is the raw Android ID.
     */
    @Override
    public Map<String, String> getCommonParams() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("imei", getImei());
        paramMap.put("mac", getMac());
        paramMap.put("mac1", getRawMac());
        paramMap.put("android_id", getAndroidIdHash());
        paramMap.put("android_id1", androidId);
        return paramMap;
    }

    @Override
    public JsonSerializer getSerializer() {
        return new GsonSerializer();
    }

    /**
     * Sends the gzipped body through NetClient.execute2 and waits for its Response; the dispatcher
     * calls this from AsyncTask background work. Null responses, other status codes, bad JSON and
     * any exception all return false, which the dispatcher handles as a failed attempt.
     */
    @Override
    public boolean reportWithAck(String body, int randomId) {
        try {
            NetRequest request = new NetRequest();
            if (LogUtils.enabled) {
                request.url(testUrl);
            } else {
                request.url(String.format(ackUrl, randomId));
            }
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader("Content-Encoding", "gzip");
            request.addHeader("User-Agent", "shopapp-android/" + userAgentVersion);
            request.type(NetRequest.RequestType.POST);
            request.body(gzip(body.getBytes("UTF-8")));
            Response response = NetClient.execute2(request);
            if (response != null) {
                if (response.code() == 200) {
                    if (LogUtils.enabled) {
                        if (response.body() != null) {
                            response.close();
                        }
                        return true;
                    } else if (response.body() != null) {
                        try {
                            AckResult ackResult = (AckResult) GsonUtils.fromJsonType(response.body().string(),
                                    new TypeToken<AckResult>() {
                                    }.getType());
                            if (ackResult != null) {
                                // For randomId 4711 the body must be {"ack":4712}; a null parse
                                // result falls through to false.
                                return ackResult.ack == randomId + 1; // 判断ack
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (response.body() != null) {
                                response.close();
                            }
                        }
                    }
                } else {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An exception before the buffer exists, such as on a null input, yields an empty array.
     */
    private byte[] gzip(byte[] originData) {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzipIO = null;
        try {
            baos = new ByteArrayOutputStream(originData.length);
            gzipIO = new GZIPOutputStream(baos);
            gzipIO.write(originData);
            // This close writes the gzip trailer before toByteArray reads the buffer; without it
            // the body would be cut short. The second close in finally has no further effect.
            gzipIO.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzipIO != null) {
                    gzipIO.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException ignore) {
            }
        }
        return baos == null ? new byte[0] : baos.toByteArray();
    }


    /**
     * 发送秒针监测url
     * @param url 目标url
     */
    @Override
    public boolean sendMonitorUrl(String url) {
        // Only status 200 counts as sent; the code is still readable after close, which frees the
        // connection.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            response.close();
            if (response.code() == 200) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new list on each call.
     */
    @Override
    public List<RtLogInterceptor> getInterceptors() {
        List<RtLogInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new CommonInfoInterceptor());
        return interceptors;
    }

    /**
     * Builds the key from the key string's platform-default bytes (DESKeySpec uses the first eight
     * and rejects shorter keys), encrypts with the provider's default DES mode and padding, then
     * Base64-encodes with DEFAULT flags, which add line breaks. Any failure returns an empty
     * string.
     */
    public static String encryptDes(String content, String key) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            byte[] bb = cipher.doFinal(content.getBytes());
            return new String(Base64.encode(bb, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppGlobals.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * While the config value is empty the cache stays null and the config is read again next call.
     */
    private static String[] getSourceFilters() {
        if (sourceFilters == null) {
            String all = HBConfigManager.getInstance().getRtlogBlacklist();
            try {
                if (!TextUtils.isEmpty(all)) {
                    sourceFilters = all.split(",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sourceFilters;
    }

    private static String getImei() {
        if (imei == null) {
            String origin = DeviceInfo.getImei(AppGlobals.getApplication());
            if (!TextUtils.isEmpty(origin)) {
                imei = SecurityUtils.md5WithNative(origin, false);
            }
        }
        return imei;
    }

    /**
     * Colons are stripped before hashing, so "ab:cd" and "abcd" give the same hash; getRawMac
     * hashes the same value with colons kept.
     */
    private static String getMac() {
        if (mac == null) {
            String origin = DeviceInfo.getSubscriberId(AppGlobals.getApplication());
            if (!TextUtils.isEmpty(origin)) {
                mac = SecurityUtils.md5WithNative(origin.replaceAll(":", ""), false);
            }
        }
        return mac;
    }

    private static String getRawMac() {
        if (rawMac == null) {
            String origin = DeviceInfo.getSubscriberId(AppGlobals.getApplication());
            if (!TextUtils.isEmpty(origin)) {
                rawMac = SecurityUtils.md5WithNative(origin, false);
            }
        }
        return rawMac;
    }

    private static String getAndroidIdHash() {
        if (androidIdHash == null) {
            String origin = androidId;
            if (!TextUtils.isEmpty(origin)) {
                androidIdHash = SecurityUtils.md5WithNative(origin, false);
            }
        }
        return androidIdHash;
    }

    /**
     * Returns 0 for null or unparseable text, which getRetryIntervals treats as invalid.
     */
    private static long parseLongOrZero(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Substring match: with filters "ab,cd", a source of "xabz" matches. An empty entry, as in the
     * middle of "ab,,cd", matches any non-empty source; an empty source never matches.
     */
    private static boolean matchesSourceFilter(String source) {
        if (TextUtils.isEmpty(source)) return false;
        String[] filters = getSourceFilters();
        if (filters == null || filters.length == 0) {
            return false;
        }
        for (String filter : filters) {
            if (source.contains(filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to "0" when AccountManager has no user.
     */
    private static String getUid() {
        MinebexUserInfo userInfo = AccountManager.getUserInfo();
        return userInfo != null ? userInfo.mUId + "" : "0";
    }

    /**
     * escapeJson returns the JSON DES-encrypted with the Consts.jniStringB key and Base64-encoded;
     * that text is what the dispatcher posts and later stores as history.
     */
    private static class GsonSerializer implements JsonSerializer {
        private Gson gson = new Gson();

        @Override
        public String toJson(Object obj) {
            return gson.toJson(obj);
        }


        @Override
        public <T> T fromJson(String json, Class<T> cls) {
            return gson.fromJson(json, cls);
        }

        @Override
        public String escapeJson(String json) {
            return encryptDes(json, Consts.jniStringB);
        }
    }

    /**
     * Runs once per batch when the dispatcher builds its common map. The blacklist is checked
     * against the stored source value, but ld carries the separate source_orig value; an empty
     * source never matches, so ld is then sent, possibly empty.
     */
    private static class CommonInfoInterceptor implements RtLogInterceptor {
        @Override
        public void intercept(Map<String, Object> map) {
            map.put("os", "android");
            map.put("ver", userAgentVersion);
            map.put("uid", getUid());
            map.put("did", androidId);
            String source = getPrefs().getString(sourceKey, "");
            if (!matchesSourceFilter(source)) {
                // 只有在source未在过滤列表内时，才将原始source传递给后端
                map.put("ld", getPrefs().getString(DefaultRtLogFactory.sourceOrigKey, ""));
            }
        }
    }
}
