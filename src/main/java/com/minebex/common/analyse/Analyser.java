/*
 * Central analytics entry point: a process-wide singleton that turns app calls such as page
 * resumes, clicks, shares and crashes into named events with parameter maps and posts them to a
 * task runner, where the tracker records them. init must run before any other instance method,
 * because the tracker and runner are only created there. Most convenience methods just build a map
 * and funnel into onEventWithParamsAndSource.
 */
package com.minebex.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.minebex.android.hbrouter.util.JsonUtil;
import com.minebex.common.analyse.bean.IpInfo;
import com.minebex.common.analyse.bean.IpResult;
import com.valsaro.minebex.rtlog.RtLog;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计分析入口
 */
public class Analyser implements Analyse {

    public static final String ITEM_TRACK_DATA_KEY = "item_track_data";

    public static int maxCacheSize = 100;

    public static boolean enabled = true;

    private static final String EVENT_CLICK = "event_click";
    private static final String AD_CLICK = "ad_click";

    private static Analyser instance;
    private AnalyseThread taskRunner;
    private AnalyseTracker eventDispatcher;
    private IpInfo ipInfo;

    private static IAppState appState;

    /**
     * Loaded from preferences in init and set by enableReporter; false until then.
     */
    private boolean reporterSwitch = false;

    public static synchronized Analyser getInstance() {
        if (instance == null) {
            instance = new Analyser();
        }
        return instance;
    }

    public void init(Context context, AnalyseFactory factory) {

        reporterSwitch = PreferenceUtils.getBoolean(context, "ANALYZER_REPORTER_SWITCH");

        eventDispatcher = new AnalyseTracker(context, factory);
        taskRunner = AnalyseThread.getInstance();
    }

    /**
     * Unlike getInstance this never creates the analyser and returns null until getInstance has
     * been called; crash reporting relies on that.
     */
    public static Analyse peekInstance() {
        return instance;
    }

    public void setListener(AnalyzerListener listener) {
        // Reaches into the tracker that init creates, so calling this before init throws a
        // NullPointerException.
        eventDispatcher.listener = listener;
    }

    public AnalyzerListener getListener() {
        return eventDispatcher.listener;
    }

    @Override
    public void onActivityResume(final Activity activity) {
        // Deferred through the task runner, so the page start is recorded after this method
        // returns.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.onPageStart(activity);
            }
        });
    }

    @Override
    public void onActivityPause(final Activity activity) {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.onPageStop(activity);
            }
        });
    }

    private void reportItemTrackData(String eventName, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        // Only event_click and ad_click carry item tracking data; a value under item_track_data
        // that is not a String is ignored.
        if (!AD_CLICK.equals(eventName) && !EVENT_CLICK.equals(eventName)) {
            return;
        }
        Object value = params.get(ITEM_TRACK_DATA_KEY);
        if (value instanceof String) {
            RtLog.getInstance().report(eventName, value.toString());
        }
    }

    @Override
    public void onEventWithParams(final String eventName, final Map<String, Object> params) {
        onEventWithParamsAndSource(eventName, params, null);
    }

    @Override
    public void onEventWithParamsAndSource(final String eventName, final Map<String, Object> params, final String source) {
        // Null or empty event names are dropped before anything is reported or queued.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        reportItemTrackData(eventName, params);
        // params is captured by reference, not copied here, so a caller that changes the map
        // afterwards can change what gets recorded.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.trackEvent(eventName, params, source);
            }
        });
    }

    @Override
    public void onEvent(String eventName) {
        onEventWithParams(eventName, (Map<String, Object>) null);
    }

    @Override
    public void onEventEnd(String eventName) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", eventName);
        onEventWithParams("page_start", params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Writes page into the caller's own map; with a null map, page_start is sent without
        // parameters.
        if (params != null) {
            params.put("page", eventName);
        }

        onEventWithParams("page_start", params);
    }

    @Override
    public void onPageStart(String eventName) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", eventName);
        onEventWithParams("page_end", params);
    }

    @Override
    public void onEventWithLabel(String eventName, String label) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", eventName);
        params.put("tab", label);
        // Example: onEventWithLabel("home", "new") sends page_tab_start with page=home and
        // tab=new.
        onEventWithParams("page_tab_start", params);
    }

    @Override
    public void trackEventWithParams(String eventName, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("e_name", eventName);
        if (params != null) {
            // e_name is put first, so an e_name key inside params overrides the event name
            // argument.
            map.putAll(params);
        }

        onEventWithParams(EVENT_CLICK, map);
    }

    @Override
    public void onPageEnd(String eventName) {
        // Sends event_click whose only parameter is e_name, set to the given name.
        trackEventWithParams(eventName, null);
    }

    @Override
    public void onCustomEvent(String eventName, String eventTitle, String eventContent, String eventUrl, int success) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", eventName);
        params.put("title", eventTitle);
        params.put("content", eventContent);
        params.put("url", eventUrl);
        // A negative success value, such as -1, leaves status out of the share event entirely.
        if (success >= 0) {
            params.put("status", success);
        }

        onEventWithParams("share", params);
    }

    @Override
    public void setCurrentPage(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        eventDispatcher.logMessage(pageName);
    }

    @Override
    public String getSessionId(boolean sync) {
        // Both branches run on the caller's thread. Only the sync form returns the collected
        // device info; the other logs it and returns null.
        if (sync) {
            return eventDispatcher.collectDeviceInfo();
        } else {
            eventDispatcher.logMessage(eventDispatcher.collectDeviceInfo());
            return null;
        }
    }

    @Override
    public String getDeviceId(boolean sync) {
        // With sync the log files' content is returned; otherwise an upload is started and null is
        // returned.
        if (sync) {
            return eventDispatcher.readLogFiles();
        } else {
            eventDispatcher.uploadLogFiles();
            return null;
        }
    }

    /**
     * Blocking network call that reads only the first response line as JSON, stores the parsed
     * info in IpInfoHolder and returns it re-serialized; any failure yields null. On Android it
     * must not run on the main thread.
     */
    public static String fetchIpInfo() {
        String content = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=myip");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect step is bounded; no timeout is set for reading the body.
            connection.setConnectTimeout(3000);// 设置超时间为3秒
            connection.setRequestMethod("GET");// 设置请求方式
            InputStream tempIn = connection.getInputStream();// 返回输入流
            reader = new BufferedReader(new InputStreamReader(tempIn));
            String tempStr = reader.readLine();
            IpResult result = JsonUtil.fromJson(tempStr, IpResult.class);
            if (result != null && result.mInfo != null) {
                IpInfoHolder.getInstance().setIpInfo(result.mInfo);
                content = JsonUtil.toJson(result.mInfo);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return content;
    }

    public void flush() {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.flushEvents();
            }
        });
    }

    /**
     * 设置应用在后台还是前台
     */
    public static void setAppStateProvider(IAppState provider) {
        appState = provider;
    }

    /**
     * 获取应用位于前台还是后台
     *
     * @return 未设置时返回 0
     */
    public static int getAppStateValue() {
        // Returns 0 when no provider has been set, which callers cannot tell apart from a provider
        // that reports 0.
        if (appState != null) {
            return appState.getState();
        } else {
            return 0;
        }
    }

    public boolean isReporterEnabled() {
        return reporterSwitch;
    }

    public void enableReporter(Context context) {
        // A null context still turns reporting on for this run but does not persist it, so the
        // next init reads the stored value again.
        if (context != null) {
            PreferenceUtils.putBoolean(context, "ANALYZER_REPORTER_SWITCH", true);
        }
        reporterSwitch = true;
    }
}
