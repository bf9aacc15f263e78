/*
 * Polls the server for the dynamic config and saves it. getInstance builds the singleton lazily
 * through a holder class, and the constructor prepares a TaskScheduler entry; start must be called
 * to schedule it. Each run starts a ConfigFetchTask that sends the stored etag and executes a
 * ConfigStringRequest synchronously on the AsyncTask thread. On a full response it hands the
 * system config section to HBConfigManager and stores the new etag, and loaded records whether the
 * last attempt produced or confirmed a config.
 */
package com.valsaro.minebex.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.minebex.utils.TaskScheduler;

import okhttp3.Response;

public class ConfigManager {
    public final static String TAG = "ConfigManagerTask";
    public final static String CONFIG_URL = "http://sapi.example/resource/config_v2/android.html";
    public final static int DEFAULT_INTERVAL_SECONDS = 600; // 10min
    public final static int RETRY_INTERVAL_SECONDS = 60;
    public final static String CONFIG_CACHE_NAME = "app_config_dynamic";
    private BaseApiRequest request;
    private volatile boolean loaded = false;
    private TaskScheduler.TaskEntry refreshTask = null;

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    static class SingletonHolder {
        private static ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start() {
        TaskScheduler.getInstance().schedule(refreshTask);
    }

    private ConfigManager() {
        // The polling interval comes from the config pull entry named polling when HBConfigManager
        // has one, and is otherwise 600 seconds. It is converted to milliseconds, so 600 gives
        // 600000, and retries use 60 seconds.
        int interval = DEFAULT_INTERVAL_SECONDS;
        if (HBConfigManager.getInstance().getConfigPullInfo("polling") != null) {
            interval = HBConfigManager.getInstance().getConfigPullInfo("polling").interval;
        }
        refreshTask = new TaskScheduler.TaskEntry(TAG, new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from starting the fetch are logged and not rethrown into the
                    // scheduler.
                    requestConfig();
                } catch (Exception e) {
                    LogUtils.errorWithStack("ConfigUtils.configManager task err", e);
                }
            }
        }, interval * 1000, RETRY_INTERVAL_SECONDS * 1000L, true, false);
    }

    private void requestConfig() {
        new ConfigFetchTask().execute(new Object());

    }

    private class ConfigFetchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The request field is shared by all fetch tasks, so an earlier request that is still
            // running is finished before it is replaced.
            if (request != null && !request.isFinished) {
                request.finish();
            }
            request = new ConfigStringRequest();
            String etag = PrefsUtils.getSecureString(AppGlobals.getApplication(), "com.valsaro.minebex.config.HBConfigManager.config", "Minebex-Etag");
            // The stored etag is sent as a URL parameter; a 304 answer below means the saved
            // config still holds.
            if (!TextUtils.isEmpty(etag)) {
                ((ConfigStringRequest) request).addUrlParam("beibeietag", etag);
            }

            Response response = NetClient.execute2(request);
            if (response != null) {
                try {
                    // On 304 the saved config is current, so loaded is set without parsing, and
                    // the image loader is initialized before the early return.
                    if (response.code() == 304) {
                        loaded = true;
                        if (response.body() != null) {
                            response.close();
                        }
                        CommonUtils.initImageLoader();
                        return null;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        // The body is parsed with fastjson and only the value under the system
                        // config key is saved; string() consumes and closes the body.
                        JSONObject base = JSON.parseObject(response.body().string());
                        HBConfigManager.saveConfig(base.getString(MinebexConfig.systemConfigKey));
                        String newEtag = response.header("Minebex-Etag", "");
                        if (!TextUtils.isEmpty(newEtag)) {
                            PrefsUtils.putSecureString(AppGlobals.getApplication(), "com.valsaro.minebex.config.HBConfigManager.config", "Minebex-Etag", newEtag);
                        }

                        // download config successfully
                        loaded = true;
                    } else if (response.body() != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    // Any failure while reading, parsing or saving marks the config as not loaded,
                    // and the body is closed if present.
                    e.printStackTrace();
                    MineBexLogger.getLogger("ConfigInfo").log("ConfigManagerTask ConfigStringRequest " + e.getMessage());
                    loaded = false;
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }

            // Reached after success, after failure and after a null response, so the image loader
            // is initialized on every run.
            CommonUtils.initImageLoader();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
