/*
 * Configures the Analyser analytics pipeline and uploads event payloads. Construction sets the
 * event cache size, and the overrides supply the interceptors, serializer, strategies, logger,
 * directory and URL settings. getIntValue gzips a payload, posts it to the URL a subclass builds
 * in createReportUrl and turns the outcome into a status code; parseLevel uploads under an empty
 * location. LifecycleStrategy reacts to login, logout, sys_start and sys_stop events using the
 * public static startupTimer and reportEnabled. GsonJsonSerializer converts maps to and from JSON,
 * and its format method DES-encrypts a string and encodes the result in Base64.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.util.Base64;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.analyse.AnalyseFactory;
import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.interceptor.EventInterceptor;
import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.minebex.common.analyse.strategy.AnalyseLog;
import com.minebex.common.analyse.strategy.JsonSerializer;
import com.minebex.common.analyse.strategy.Strategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.nezha.NezhaStrategy;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.model.SysStopEvent;
import com.valsaro.minebex.monitor.page.PageLifecycleMonitor;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.FileStorageUtils;
import com.valsaro.minebex.utils.LogUtils;

import de.greenrobot.event.EventBus;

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

import okhttp3.Response;

public abstract class AnalyseFactoryAdapter implements AnalyseFactory {
    public static final String TAG = "AnalyseFactoryAdapter";
    public final static String BIG_DATA_LOCATION = "big_data_2";
    /**
     * Events whose location equals this value are dropped by LocDiscardInterceptor.
     */
    public final static String LOC_DISCARD = "loc_discard";

    protected static final float MILLIS_PER_SECOND = 1000.0F;
    protected static final int MAX_EVENT_BATCH = 20;
    /**
     * LifecycleStrategy.matches reads this flag together with DeviceInfo.isDebuggable.
     */
    public static boolean reportEnabled = true;
    protected static final int SUCCESS_CODE = 200;
    public static int reportCount;
    public static StartupTimer startupTimer = new StartupTimer();

    public AnalyseFactoryAdapter() {
        // Each construction sets Analyser's static maxCacheSize to MAX_EVENT_BATCH (20).
        Analyser.maxCacheSize = MAX_EVENT_BATCH;
    }

    @Override
    public int parseLevel(String body) {
        return getIntValue(body, "");
    }

    /**
     * Returns the HTTP code on success. It returns Integer.MAX_VALUE when the compressed body is
     * 61440 bytes or more, in which case nothing is sent. On a failed or missing response it
     * returns SUCCESS_CODE (200) when loc is non-empty and 0 when loc is empty, and it returns 0
     * on any exception. Example: a 500 response gives 200 for loc "a" and 0 for loc "".
     */
    @Override
    public int getIntValue(String data, String loc) {
        try {
            NetRequest request = new NetRequest();
            request.url(createReportUrl(loc));
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader("Content-Encoding", "gzip");
            request.addHeader("User-Agent", "minebex-android/" + DeviceInfo.getVersionName2(AppGlobals.getApplication()));
            request.type(NetRequest.RequestType.POST);
            byte[] bodyContent = gzip(data.getBytes("UTF-8"));
            // The size limit is applied to the compressed bytes, not the original payload.
            if (bodyContent.length >= 61440) {
                return Integer.MAX_VALUE;
            }
            // Integer division logs the size in whole KiB.
            LogUtils.debug(TAG, "bodyContent size:" + bodyContent.length / 1024);
            request.body(bodyContent);
            Response response = NetClient.execute2(request);
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    // Closing releases the body; code() is still readable afterwards because it
                    // comes from the Response, not the body.
                    response.close();
                }
                return response.code();
            } else {
                if (response != null && response.body() != null)
                    response.close();
                if (!TextUtils.isEmpty(loc)) return SUCCESS_CODE;
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Compresses into memory. Closing the GZIPOutputStream in finally writes the gzip trailer,
     * which is why toByteArray is read only after the close. A write failure is swallowed and
     * returns what was written so far, and a null input fails before out is created and yields an
     * empty array.
     */
    protected byte[] gzip(final byte[] originData) {
        byte[] requestBody;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzipOs = null;
        try {
            //gzip压缩
            out = new ByteArrayOutputStream(originData.length);
            gzipOs = new GZIPOutputStream(out);
            gzipOs.write(originData);
        } catch (Exception e) {
        } finally {
            try {
                if (gzipOs != null) {
                    gzipOs.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }
        requestBody = out == null ? new byte[0] : out.toByteArray();
        return requestBody;
    }


    /**
     * Builds a new list on each call, holding one DeviceInfoInterceptor for the application.
     */
    @Override
    public List<AnalyseInterceptor> getInterceptors() {
        List<AnalyseInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new DeviceInfoInterceptor(AppGlobals.getApplication()));
        return interceptors;
    }

    @Override
    public JsonSerializer getSerializer() {
        return new GsonJsonSerializer();
    }

    @Override
    public List<Strategy> getStrategies() {
        List<Strategy> strategies = new ArrayList<>();
        strategies.add(new WebEventStrategy());
        strategies.add(new NezhaStrategy());
        strategies.add(new LifecycleStrategy());
        return strategies;
    }

    @Override
    public List<EventInterceptor> getEventInterceptors() {
        List<EventInterceptor> eventInterceptors = new ArrayList<>();
        eventInterceptors.add(new LocDiscardInterceptor());
        return eventInterceptors;
    }

    /**
     * The app key given to the analyser is the absolute path of the bbmarsxlog/log directory under
     * the app's file storage.
     */
    @Override
    public String getAppKey() {
        return getLogDirectory();
    }

    public static String getLogDirectory() {
        return FileStorageUtils.getFileDir(AppGlobals.getApplication(), "bbmarsxlog/log").getAbsolutePath();
    }

    @Override
    public String getChannel() {
        return HBConfigManager.getInstance().getErrorReportUrl();
    }

    @Override
    public AnalyseLog getLogger() {
        return new LogcatAnalyseLog();
    }

    /**
     * Subclasses map a location (empty for parseLevel) to the upload URL used by getIntValue.
     */
    protected abstract String createReportUrl(String loc);

    static class LocDiscardInterceptor implements EventInterceptor {

        /**
         * Returns false, dropping the event, only when its location equals LOC_DISCARD; a null
         * location is accepted.
         */
        @Override
        public boolean accept(Event event) {
            return !TextUtils.equals(event.getLocation(), AnalyseFactoryAdapter.LOC_DISCARD);
        }
    }


    static class LifecycleStrategy implements Strategy {

        /**
         * login and logout are logged and always matched. sys_start clears the startup timer's
         * reported flag and the tracker's last stop time. sys_stop posts a SysStopEvent on the
         * default EventBus, then flushes the page session tracker and clears sampled pages,
         * printing and ignoring errors from those two steps. Every other type, and sys_start and
         * sys_stop too, matches only when the build is debuggable and reportEnabled is true.
         */
        @Override
        public boolean matches(final Event event) {
            String type = event.getEventType();
            if (TextUtils.equals(type, "login")) {
                CommonUtils.logAnalyse("login " + event.getKv());
                return true;
            } else if (TextUtils.equals(type, "logout")) {
                CommonUtils.logAnalyse("logout");
                return true;
            } else if (TextUtils.equals(type, "sys_start")) {
                startupTimer.reset();
                PageSessionTracker.getInstance().resetLastStopTime();
            } else if (TextUtils.equals(type, "sys_stop")) {

                EventBus.getDefault().post(new SysStopEvent());

                try {
                    PageSessionTracker.getInstance().flush();

                    PageLifecycleMonitor.clearSampledPages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return DeviceInfo.isDebuggable() && reportEnabled;
        }
    }

    /**
     * Sends one sys_start_tc event carrying endTime minus startTime, both set by other code. reset
     * clears only reported, while sent stays true after the first send, so the event goes out at
     * most once per timer instance; disabled suppresses it entirely.
     */
    public static class StartupTimer {
        public boolean reported;
        public boolean sent;
        public long endTime = 0;
        public long startTime = 0;
        public boolean disabled = false;

        public StartupTimer() {
            sent = false;
            disabled = false;
            reset();
        }

        public void reset() {
            reported = false;
        }

        public void reportStartupTime() {
            if (sent || disabled || reported) {
                return;
            }
            reported = true;
            sent = true;
            Map<String, Object> map = new HashMap<>();
            // Example: startTime 1000 and endTime 2500 send tc "1500".
            map.put("tc", Long.toString(endTime - startTime));
            Analyser.getInstance().onEventWithParams("sys_start_tc", map);
        }
    }

    static class GsonJsonSerializer implements JsonSerializer {
        private Gson gson;

        public GsonJsonSerializer() {
            gson = new Gson();
        }

        @Override
        public String toJson(Object object) {
            return gson.toJson(object);
        }

        /**
         * With Gson's default mapping for Object values, JSON numbers come back as Double.
         */
        @Override
        public Map<String, Object> parseJson(String json) {
            return (Map<String, Object>) gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        }

        /**
         * Encrypts with DES, keyed by the bytes of Consts.nativeValueB.
         */
        @Override
        public String format(String str) {
            return encryptDes(str, Consts.nativeValueB);
        }

        /**
         * Uses the provider's default DES transformation. The key is built from the
         * platform-default encoding of encryptKey, and DESKeySpec reads its first 8 bytes.
         * Base64.DEFAULT adds line breaks to the output. Any failure, such as a key shorter than 8
         * bytes, prints the stack trace and returns an empty string.
         */
        public String encryptDes(String encryptString,

                                 String encryptKey) {
            try {
                SecureRandom sr = new SecureRandom();
                byte rawKeyData[] = encryptKey.getBytes();
                DESKeySpec dks = new DESKeySpec(rawKeyData);
                SecretKeyFactory keyFactory;
                keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key, sr);
                byte data[] = encryptString.getBytes();
                byte encryptedData[] = cipher.doFinal(data);
                return new String(Base64.encode(encryptedData, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
