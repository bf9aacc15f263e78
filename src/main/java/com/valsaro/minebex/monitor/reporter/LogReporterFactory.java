/*
 * Supplies the pieces a reporter framework needs to upload logs: a strategy that posts batches
 * over HTTP, the encrypting JSON serializer, and an interceptor chain that adds device and user
 * fields to each report map. The chain holds one DeviceInfoInterceptor built from the factory's
 * Context. HttpReportStrategy gzips a JSON string, posts it to REPORT_URL through NetClient, and
 * returns the HTTP status as its result, or 0 on any failure.
 */
package com.valsaro.minebex.monitor.reporter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.minebex.android.reporter.core.adapter.ReporterFactoryAdapter;
import com.minebex.android.reporter.core.base.JsonSerializer;
import com.minebex.android.reporter.core.base.ReporterInterceptor;
import com.minebex.android.reporter.core.base.ReporterInterceptorChain;
import com.minebex.android.reporter.core.base.ReporterStrategy;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.BuildInfo;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.Response;

/**
 * 日志上报工厂
 */
public class LogReporterFactory extends ReporterFactoryAdapter {
    /**
     * Name of this reporter, returned by HttpReportStrategy.getServerUrl.
     */
    public static final String REPORTER_NAME = "marvin3";
    private static final String TAG = "LogReporterFactory";
    private Context context;
    /**
     * Upload endpoint; HttpReportStrategy returns it from getAppKey, and compareEvents posts to
     * it.
     */
    private static final String REPORT_URL = "http://n.reporter.example/n3.gif";

    /**
     * Largest number of events per batch, returned by getMaxBatchSize.
     */
    private static final int DEFAULT_BATCH_SIZE = 20;

    /**
     * Value returned by HttpReportStrategy.getRetryCount.
     */
    private static final int DEFAULT_MAX_CHUNK_SIZE = 25;

    /**
     * The Context is kept for the interceptor chain, which reads system services and display
     * metrics through it.
     */
    public LogReporterFactory(Context context) {
        this.context = context;
    }

    @Override
    public ReporterStrategy createReporterStrategy() {
        return new HttpReportStrategy();
    }

    @Override
    public JsonSerializer createJsonSerializer() {
        return new EncryptedJsonSerializer();
    }

    @Override
    public ReporterInterceptorChain createReporterInterceptorChain() {
        return new InterceptorChain();
    }

    /**
     * Closing the gzip stream before toByteArray is what writes the remaining data and trailer;
     * reading earlier would give a truncated stream. Errors are swallowed: a null input throws
     * before baos exists and yields an empty array, and a write failure returns whatever bytes
     * reached baos.
     */
    private byte[] gzipCompress(final byte[] data) {
        GZIPOutputStream gos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(data.length);
            gos = new GZIPOutputStream(baos);
            gos.write(data);
        } catch (Exception e) {
        } finally {
            try {
                if (gos != null) {
                    gos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }
        }
        return baos == null ? new byte[0] : baos.toByteArray();
    }

    /**
     * 设备信息拦截器
     */
    class DeviceInfoInterceptor implements ReporterInterceptor {

        private Context context;

        public DeviceInfoInterceptor(Context context) {
            this.context = context;
        }

        /**
         * 向map中添加设备信息公参
         */
        @Override
        public void intercept(Map<String, Object> map) {
            // Writes into the caller's map, replacing any existing value under the same keys. The
            // carrier, access and access_subtype keys are only added when the system provides
            // them, so they can be absent.
            addCarrierInfo(map);
            addNetworkInfo(map);
            map.put("appnm", MinebexConfig.appName);
            map.put("brand", getManufacturer());
            map.put("channel", DeviceInfo.getChannel(AppGlobals.getApplication()));
            map.put("device_model", getModel());
            map.put("device_id", DeviceInfo.getUdid(AppGlobals.getApplication()));
            map.put("os", "android");
            map.put("os_version", getOsVersion());
            map.put("version", DeviceInfo.getVersionName2(AppGlobals.getApplication()));
            // build and patches are always sent as empty strings.
            map.put("build", "");
            map.put("sprint_version", BuildInfo.getChannel());
            map.put("sprint_version_code", Integer.toString(BuildInfo.getVersionCode()));
            map.put("patches", "");
            // With no signed-in user, userid is sent as an empty string rather than omitted.
            MinebexUserInfo info = AccountManager.getUserInfo();
            if (info != null) {
                map.put("userid", Integer.toString(info.mUId));
            } else {
                map.put("userid", "");
            }
            map.put("cpu", getCpuAbi());
            map.put("resolution", getResolution());
        }

        private void addCarrierInfo(Map<String, Object> data) {
            // A null TelephonyManager or an empty operator name leaves carrier out of the map.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String carrier = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(carrier)) {
                    data.put("carrier", carrier);
                }
            }
        }

        // 设备制造商名称，取自Build.MANUFACTURER
        private String getManufacturer() {
            String e = Build.MANUFACTURER;
            if (TextUtils.isEmpty(e)) {
                e = "";
            }

            return e;
        }

        private String getCpuAbi() {
            String e = Build.CPU_ABI;
            if (TextUtils.isEmpty(e)) {
                e = "";
            }

            return e;
        }

        private String getModel() {
            String e = Build.MODEL;
            if (TextUtils.isEmpty(e)) {
                e = "";
            }

            return e;
        }

        private String getResolution() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Height comes first: a 1080 by 1920 portrait display gives 1920*1080, and the values
            // follow the current orientation.
            return dm.heightPixels + "*" + dm.widthPixels;
        }

        /**
         * 添加网络类型信息，无可用网络时记为net_error
         */
        private void addNetworkInfo(Map<String, Object> data) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // No active network, or one that is not connected, sets access to net_error; a
                // null ConnectivityManager adds nothing.
                if (ni != null && ni.isConnected()) {
                    // Type and subtype names are the platform's labels, such as WIFI or MOBILE and
                    // LTE.
                    String type = ni.getTypeName();
                    if (!TextUtils.isEmpty(type)) {
                        data.put("access", type);
                    }
                    String subType = ni.getSubtypeName();
                    if (!TextUtils.isEmpty(subType)) {
                        data.put("access_subtype", subType);
                    }
                } else {
                    data.put("access", "net_error");
                }
            }
        }

        //android.os.Build.VERSION.RELEASE 区别于android.os.Build.VERSION.SDK_INT
        private String getOsVersion() {
            String s = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(s)) {
                s = "";
            }
            return s;
        }

        private boolean hasPermission(Context context, String permission) {
            PackageManager pm = context.getPackageManager();
            return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    class InterceptorChain extends ReporterInterceptorChain {

        /**
         * Registers the single DeviceInfoInterceptor, using the factory's Context.
         */
        public InterceptorChain() {
            //添加拦截器
            addInterceptor(new DeviceInfoInterceptor(LogReporterFactory.this.context));//添加设备信息
        }

        @Override
        public void intercept(Map<String, Object> map) {
            // Runs interceptors in the order they were added, each changing the same map, so a
            // later one can overwrite keys set by an earlier one.
            for (ReporterInterceptor interceptor : interceptors) {
                interceptor.intercept(map);
            }

        }
    }

    /**
     * Upload policy for the reporter: batches of up to DEFAULT_BATCH_SIZE, isUploadOnWifi
     * returning false, and a synchronous HTTP post in compareEvents.
     */
    class HttpReportStrategy implements ReporterStrategy {

        @Override
        public String getAppKey() {
            return REPORT_URL;
        }

        @Override
        public String getServerUrl() {
            return REPORTER_NAME;
        }

        @Override
        public int getMaxBatchSize() {
            return DEFAULT_BATCH_SIZE;
        }

        /**
         * Posts headJson and returns the HTTP status code on success, e.g. 200; a failed status, a
         * null response or any exception gives 0. The JSON is UTF-8 encoded and gzipped before
         * sending, matching the Content-Encoding header.
         */
        @Override
        public int compareEvents(String headJson, String tailsJson) {
            LogUtils.debug(TAG, "resport content:" + headJson);

            try {
                NetRequest request = new NetRequest();
                request.url(getAppKey());

                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                request.addHeader("Content-Encoding", "gzip");
                request.addHeader("User-Agent", "shopapp-android/" + DeviceInfo.getVersionName2(AppGlobals.getApplication()));
                request.type(NetRequest.RequestType.POST);
                request.body(gzipCompress(headJson.getBytes("UTF-8")));

                Response response = NetClient.execute2(request);
                // The body is closed on both paths so the connection is released; the status code
                // is read after closing, and it is still available on the Response.
                if (null != response && response.isSuccessful()) {
                    if (null != response.body()) {
                        response.close();
                    }
                    return response.code();
                } else if (null != response && null != response.body()) {
                    response.close();
                }
            } catch (Exception e) {
                // 上报失败时返回0
            }
            return 0;
        }

        @Override
        public boolean isUploadOnWifi() {
            return false;
        }

        @Override
        public int getRetryCount() {
            return DEFAULT_MAX_CHUNK_SIZE;
        }
    }


}
