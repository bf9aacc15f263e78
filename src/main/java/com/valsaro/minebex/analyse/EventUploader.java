/*
 * Collects the ids gathered by NzIdCollector as one JSON string and posts it as form data in the
 * background, together with a platform field. uploadEvents hands the string to an AsyncTask and
 * then clears the collector. The task builds the request and executes it through NetClient.
 */
package com.valsaro.minebex.analyse;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.minebex.common.analyse.NzIdCollector;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class EventUploader {
    /**
     * Read each time a request is built, so changing it affects only later uploads.
     */
    static String eventUrl = "http://events.example/api/nezha/logEvent";
    private static EventUploader instance;

    /**
     * Created lazily with double-checked locking; the first caller builds the instance.
     */
    public static EventUploader getInstance() {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Uploads only when LogUtils.enabled is set. An empty JSON returns before the clear, so the
     * collector keeps its ids. In every other case, including disabled logging or a thrown
     * exception, the collector is cleared after the task is started.
     */
    public void uploadEvents() {
        try {
            if (LogUtils.enabled) {
                String idsJson = NzIdCollector.getInstance().buildIdsJson();
                if (TextUtils.isEmpty(idsJson)) {
                    return;
                }
                new EventUploadTask().execute(new String[]{idsJson});
            }
        } catch (Exception e) {

        }
        NzIdCollector.getInstance().clear();
    }


    static class EventUploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestUpload((String[]) params);
        }

        /**
         * Posts "events" and "platform" as a form body with a version-bearing User-Agent. Any
         * exception gives null, so the task's result is either the response or null.
         */
        protected Response requestUpload(String... args) {
            try {
                Map params = new HashMap();
                params.put("events", args[0]);
                params.put("platform", "android");
                NetRequest r = new NetRequest();
                r.url(eventUrl);
                r.addHeader("Content-Type", "application/x-www-form-urlencoded");
                r.addHeader("User-Agent", "shopapp-android/" + DeviceInfo.getVersionName2(AppGlobals.getApplication()));
                r.type(NetRequest.RequestType.POST);
                r.body(params);
                return NetClient.execute2(r);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
