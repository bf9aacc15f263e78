/*
 * Tracks the activity lifecycle to work out a session source, records events in a local store, and
 * uploads them in batches on a background executor. onPageStart and onPageStop keep a count of
 * started activities. The first start emits sys_start, and the last stop emits sys_stop or
 * sys_out. trackEvent stores each event and triggers an upload when a strategy marks it critical
 * or the cache grows past Analyser.maxCacheSize. reportEvents sends only a run of events that
 * share one location, and uses the uploading flag plus retryTask so that one ReportTask runs at a
 * time. The source and source_detail preferences link page tracking to every upload's parameters.
 */
package com.minebex.common.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.interceptor.EventInterceptor;
import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.minebex.common.analyse.strategy.AnalyseLog;
import com.minebex.common.analyse.strategy.JsonSerializer;
import com.minebex.common.analyse.strategy.StopPageListener;
import com.minebex.common.analyse.strategy.Strategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录页面来源与事件，缓存到本地并分批上报
 */
class AnalyseTracker {

    /**
     * Each interceptor receives the same map in list order, both for upload parameters and for
     * device info.
     */
    private List<AnalyseInterceptor> interceptors = new ArrayList<AnalyseInterceptor>();
    /**
     * Checked in order by trackEvent; the first strategy that matches marks the event as critical,
     * which forces an immediate upload.
     */
    private List<Strategy> strategies = new ArrayList<>();
    /**
     * Any single interceptor that rejects an event drops it before it is stored.
     */
    private List<EventInterceptor> eventInterceptors = new ArrayList<>();
    private EventStore eventStore;
    private Context appContext;
    private SharedPreferences prefs;
    private JsonSerializer serializer;
    private AnalyseFactory factory;
    private AnalyseLog analyseLog;
    /**
     * Set while a started activity implements Callback and cleared on every stop; LogUploadTask
     * reports to it only if it is still set.
     */
    private Callback uploadCallback;
    //事件上报完成后，如果需要，会重新调度上报事件
    private Runnable retryTask;
    /**
     * 上报事件这个动作是否正在执行
     */
    private boolean uploading;

    /**
     * Returned by resolveResponse for status Integer.MAX_VALUE; onPostExecute compares against it
     * to decide whether to drop or split the batch.
     */
    private static final String limitMatchToken = "nignx_limit_match";
    protected AnalyzerListener listener;

    /**
     * 当前已启动的页面数量
     */
    private int activityCount;

    /**
     * Null lists from the factory are skipped, which leaves the matching list empty.
     */
    public AnalyseTracker(Context context, AnalyseFactory factory) {
        appContext = context.getApplicationContext();
        this.factory = factory;
        serializer = factory.getSerializer();
        if (null != factory.getInterceptors()) {
            interceptors.addAll(factory.getInterceptors());
        }
        if (null != factory.getStrategies()) {
            strategies.addAll(factory.getStrategies());
        }
        if (null != factory.getEventInterceptors()) {
            eventInterceptors.addAll(factory.getEventInterceptors());
        }
        // Appended after the factory's strategies, so trackEvent's loop checks it last.
        strategies.add(new CrashStopStrategy());
        eventStore = new EventStore(context);
        prefs = PrefsHelper.getPrefs(context);
        analyseLog = factory.getLogger();
    }

    /**
     * Must be paired with onPageStop for every activity, because activityCount decides when a
     * session begins and ends.
     */
    public void onPageStart(Activity activity) {
        Intent intent = activity.getIntent();
        boolean isInnerAction = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // The full data URI is saved on any start that carries one, even when it has no
                // detail parameter.
                PrefsHelper.apply(prefs.edit().putString("source_orig", uri.toString()));
                String referUri = uri.getQueryParameter("detail");
                if (referUri != null) {
                    isInnerAction = true;
                    String referer = uri.getQueryParameter("source");
                    // detail is already known to be non-null here, so referUri always ends up as
                    // its value.
                    referUri = uri.getQueryParameter("detail") != null ? uri.getQueryParameter("detail") : uri.toString();
                    String oldReferer = prefs.getString("source", "");
                    //来源发生变化时，先以旧来源上报已缓存的事件
                    if (!TextUtils.isEmpty(oldReferer) && !oldReferer.equals(referer)) {
                        String oldReferUri = prefs.getString("source_detail", "");
                        Map<String, Object> params = buildSourceParams(oldReferer, oldReferUri);
                        // If an upload is running, reportEvents defers this call into retryTask;
                        // the deferred call keeps this JSON, so the old source is still used.
                        reportEvents(serializer.toJson(params));
                    }
                    //设置当前来源为应用内操作
                    PrefsHelper.apply(prefs.edit().putString("source", referer).putString("source_detail", referUri));
                    // sys_start is sent only for the first activity of a session, for example when
                    // a detail link opens the app from cold.
                    if (activityCount == 0) {
                        trackEvent("sys_start", null, null);
                    }
                }
            }
        }
        // With no started activity and no in-app detail link, the start counts as a fresh launch.
        // A data URI without detail lands here and clears the source_orig saved above.
        if (activityCount == 0 && !isInnerAction) {
            // The launched-from-history flag means the app was resumed from the recent-apps list;
            // otherwise launcher is recorded.
            String referer = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 ? "recent" : "launcher";
            //设置当前来源为客户端启动
            PrefsHelper.apply(prefs.edit().putString("source", referer)
                    .putString("source_detail", "")
                    .putString("source_orig", ""));
            trackEvent("sys_start", null, null);
        }
        // Only the most recently started Callback activity is kept.
        if (activity instanceof Callback) {
            uploadCallback = (Callback) activity;
        }
        // Incremented after the checks above, so those checks see the count from before this
        // activity.
        activityCount++;
    }

    /**
     * When the count drops to zero the app is treated as backgrounded, and exactly one of sys_out
     * or sys_stop is tracked.
     */
    public void onPageStop(Activity activity) {
        activityCount--;
        // Cleared on any stop, even if another Callback activity is still started.
        uploadCallback = null;
        if (activityCount == 0) {
            //当应用从前台切换到后台，视为以点位置作为该会话结束位置
            if (activity instanceof StopPageListener) {
                // A non-empty stopEventType is sent as the type field of sys_out; an empty one
                // falls through to sys_stop.
                String eventType = ((StopPageListener) activity).stopEventType();
                if (!TextUtils.isEmpty(eventType)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", eventType);
                    trackEvent("sys_out", map, null);
                    return;
                }
            }
            trackEvent("sys_stop", null, null);
        }
    }

    /**
     * Builds an Event with the current time, kv as JSON and location. kv becomes an empty string
     * when it is null or empty, and location becomes empty when it is null. The event is then
     * filtered, stored and possibly uploaded.
     */
    public void trackEvent(String eventType, Map<String, Object> kv, String location) {
        Event event = new Event();
        event.setEventType(eventType);
        event.setTm(System.currentTimeMillis());
        if (kv != null && !kv.isEmpty()) {
            String kvStr = serializer.toJson(kv);
            event.setKv(kvStr);
        } else {
            event.setKv("");
        }
        if (location == null) {
            event.setLocation("");
        } else {
            event.setLocation(location);
        }
        if (listener != null) {
            // The listener sees every event, including ones that an interceptor drops afterwards.
            listener.onEventReport(eventType + ":" + event.getKv());
        }
        boolean isCriticalEvent = false;
        // isCriticalEvent ends as true at the first matching strategy; otherwise it holds the last
        // strategy's false, and an empty list leaves it false.
        for (Strategy strategy : strategies) {
            isCriticalEvent = strategy.matches(event);
            if (isCriticalEvent) {
                break;
            }
        }
        boolean shouldStoreEvent = true;
        // Same pattern as above; an empty interceptor list keeps the event.
        for (EventInterceptor interceptor : eventInterceptors) {
            shouldStoreEvent = interceptor.accept(event);
            if (!shouldStoreEvent) {
                break;
            }
        }
        //事件被拦截器过滤，丢弃不上报
        if (!shouldStoreEvent) {
            return;
        }
        // insertEvent returns -1 when storing fails; the event is still logged and can still
        // trigger an upload.
        long seq = eventStore.insertEvent(event);
        boolean debuggable = isDebuggable();
        if (debuggable) {
            // Runs only in debuggable builds and receives the raw kv map, which may be null.
            NzIdCollector.getInstance().collectId(kv);
        }
        if (debuggable) {
            Log.d("analyse", "seq:" + seq + " " + eventType + " " + event.getKv());
        }
        //如果当前事件是关键事件，或者当前已缓存未能上报的事件较多，立即上报
        if (isCriticalEvent || eventStore.countEvents() > Analyser.maxCacheSize) {
            uploadStoredEvents();
        }
    }

    /**
     * 让当前缓存的事件尽快上报
     */
    protected void flushEvents() {
        // Goes through the same reporter-enabled check as automatic uploads, so it does nothing
        // while reporting is disabled.
        uploadStoredEvents();
    }

    void logMessage(String msg) {
        if (analyseLog != null) {
            analyseLog.log(msg);
        }
    }

    /**
     * Needs a connected network and a non-empty directory at the path factory.getAppKey(), and
     * shows a toast otherwise; a path that is not a directory returns silently.
     */
    void uploadLogFiles() {
        if (!isNetworkAvailable()) {
            Toast.makeText(appContext, "当前网络状况不佳", Toast.LENGTH_LONG).show();
            return;
        }
        final File file = new File(factory.getAppKey());
        if (!file.isDirectory()) {
            return;
        }
        String[] files = file.list();
        if (files == null || files.length == 0) {
            Toast.makeText(appContext, "日志目录没有缓存", Toast.LENGTH_LONG).show();
            return;
        }
        // Runs on the shared thread pool; LogUploadTask.onPreExecute then notifies uploadCallback.
        new LogUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Joins every line of every file in that directory, each followed by a newline. Returns null
     * when the directory is missing or cannot be listed, or when no line is read. Files that fail
     * to read are skipped.
     */
    String readLogFiles() {
        File file = new File(factory.getAppKey());
        if (!file.isDirectory()) {
            return null;
        }
        File[] files = file.listFiles();
        String result = null;
        if (files == null) {
            return null;
        }
        for (File innerFile : files) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(innerFile));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    // result starts as null and becomes a string at the first line read, which is
                    // why a directory of empty files yields null.
                    result = (result == null ? "" : result) + tempString + "\n";
                }
                reader.close();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * 上报缓存的事件，若正在上报则延后到上一次上报结束后执行
     */
    private synchronized void reportEvents(final String params) {
        //如果当前正在上报事件，本次上报动作会被延时到上一次结束后
        if (uploading) {
            // Only the latest deferred request is kept; an earlier retryTask is replaced along
            // with its params.
            retryTask = new Runnable() {
                @Override
                public void run() {
                    reportEvents(params);
                }
            };
            return;
        }
        // Loads every stored event; nothing is removed here, only after ReportTask reports
        // success.
        List<Event> events = eventStore.loadEvents();
        if (events.isEmpty()) {
            return;
        }
        boolean willSchduleReload = false;
        // Caps the batch at maxCacheSize and schedules a follow-up for the rest.
        if (events.size() > Analyser.maxCacheSize) {
            events = events.subList(0, Analyser.maxCacheSize);
            willSchduleReload = true;
        }
        // The batch is cut at the first event whose location differs from the first one. For
        // example, locations A, A, B, A give pos 2, so two events are sent and a reload is
        // scheduled.
        String location = events.get(0).getLocation();
        int pos = -1;
        //一次只上传同一个页面的数据
        for (int i = 1, size = events.size(); i < size; i++) {
            if (!TextUtils.equals(events.get(i).getLocation(), location)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            willSchduleReload = true;
            events = events.subList(0, pos);
        }
        if (!events.isEmpty()) {
            // uploading is set on the calling thread right after the task starts, so any call that
            // arrives before the task finishes is deferred.
            new ReportTask(params, events, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            uploading = true;
        }
        if (willSchduleReload) {
            // The follow-up does not run now; ReportTask.onPostExecute posts it to AnalyseThread
            // after the batch is handled.
            retryTask = new Runnable() {
                @Override
                public void run() {
                    reportEvents(params);
                }
            };
        }
    }

    /**
     * Lets every interceptor fill a fresh map, then sets source, and source_detail when it is
     * non-null, so these keys replace anything the interceptors put there.
     */
    private Map<String, Object> buildSourceParams(String referer, String referUri) {
        Map<String, Object> params = new HashMap<>();
        for (AnalyseInterceptor interceptor : interceptors) {
            interceptor.intercept(params);
        }
        params.put("source", referer);
        if (referUri != null) {
            params.put("source_detail", referUri);
        }
        return params;
    }

    /**
     * 收集设备数据
     *
     * @return
     */
    String collectDeviceInfo() {
        // Uses the same interceptor pass as uploads, minus phone_number, and adds publicIpAddr
        // when Analyser.fetchIpInfo returns a value.
        Map<String, Object> clientInfo = new HashMap<>();
        for (AnalyseInterceptor interceptor : interceptors) {
            interceptor.intercept(clientInfo);
        }
        clientInfo.remove("phone_number");
        String publicIp = Analyser.fetchIpInfo();
        if (publicIp != null) {
            clientInfo.put("publicIpAddr", publicIp);
        }
        return serializer.toJson(clientInfo);
    }

    /**
     * True if any network from getAllNetworkInfo is CONNECTED; a missing service, a null array or
     * any exception gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }



    /**
     * Uses the currently saved source and source_detail, defaulting to empty strings, and does
     * nothing while the reporter is disabled.
     */
    private void uploadStoredEvents() {
        if (!Analyser.getInstance().isReporterEnabled()) {
            return;
        }
        String referer = prefs.getString("source", "");
        String referUri = prefs.getString("source_detail", "");
        Map<String, Object> params = buildSourceParams(referer, referUri);
        reportEvents(serializer.toJson(params));
    }

    /**
     * Uploads one batch. The JSON string is parsed back into a map and the events are added under
     * events. The returned string then tells onPostExecute whether to delete them.
     */
    private class ReportTask extends AsyncTask<Void, Void, String> {

        private final String url;
        private final String location;
        Map<String, Object> params;
        String seqList;
        private final List<Event> events;

        public ReportTask(String url, List<Event> events, String location) {
            this.url = url;
            this.location = location;
            this.events = events;
            // url holds the JSON built by buildSourceParams; if parsing yields null, no events key
            // is added and serializeParams returns null.
            params = JsonMapUtils.parseMap(url);
            //把待上报的事件加入参数中
            if (params != null) {
                List<EventWrapper> eventWrappers = new ArrayList<>();
                for (Event event : events) {
                    EventWrapper wrapper = new EventWrapper(event);
                    eventWrappers.add(wrapper);
                }
                params.put("events", eventWrappers);
            }
            // seqList looks like 12,13,14, with a trailing comma, and is used only in the debug
            // log.
            StringBuilder seqs = new StringBuilder();
            for (Event event : events) {
                seqs.append(event.getSeq() + ",");
            }
            seqList = seqs.toString();
            if (isDebuggable()) {
                Log.d("analyse", "report:" + seqList);
            }
        }

        /**
         * Passes the serialized params through serializer.format and hands the result and location
         * to factory.getIntValue to get a status code, which resolveResponse maps to a result; any
         * exception is treated as status 0.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Failures while merging hosts are ignored, so the upload still goes ahead.
                mergeHostInfo();
            } catch (Exception e) {
            }
            String context = serializeParams();
            try {
                String result = serializer.format(context);
                if (TextUtils.isEmpty(result)) {
                    return resolveResponse(null, 0);
                }
                if (isDebuggable()) {
                    Log.d("upload-analyse", context);
                }
                int resCode = factory.getIntValue(result, location);
                return resolveResponse(context, resCode);
            } catch (Exception ex) {
                return resolveResponse(context, 0);
            }
        }

        /**
         * Runs on the main thread. A non-empty resultCode means the batch was not accepted:
         * uploading is cleared and the events stay stored, unless the limit marker drops a single
         * event or resends part of the batch. A null or empty code means success: the events are
         * deleted and any deferred retryTask is posted.
         */
        @Override
        protected void onPostExecute(String resultCode) {
            final Runnable resetTask = new Runnable() {

                @Override
                public void run() {
                    //检查是否有事件上报过程已被阻塞，在调用者所在线程再次执行
                    if (retryTask != null) {
                        // Posted to AnalyseThread rather than run inline, then cleared so it runs
                        // only once.
                        AnalyseThread.getInstance().post(retryTask);
                        retryTask = null;
                    }
                }
            };
            synchronized (AnalyseTracker.this) {
            if (!TextUtils.isEmpty(resultCode)) {
                uploading = false;
                boolean needDelete = false;
                if (limitMatchToken.equals(resultCode)) {
                    if (events != null) {
                        if (events.size() == 1) { // 只有一条仍被限制时，把这条丢掉避免阻塞
                            needDelete = true;
                        } else { // 否则分割成两份再次上传
                            splitAndResend(url, events, location);
                        }
                    }
                }
                if (needDelete) {
                    AnalyseThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AnalyseTracker.this) {
                                uploading = false;
                                eventStore.deleteEvents(events);
                                resetTask.run();
                            }
                        }
                    });
                }
            } else {
                // When Analyser.enabled is set, the deletion runs here on the main thread;
                // otherwise it is posted to AnalyseThread.
                if (Analyser.enabled) {
                    uploading = false;
                    eventStore.deleteEvents(events);
                    resetTask.run();
                } else {
                    AnalyseThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AnalyseTracker.this) {
                                uploading = false;
                                eventStore.deleteEvents(events);
                                resetTask.run();
                            }
                        }
                    });
                }
            }
            }
        }

        /**
         * 事件不止一条时，重新上传前一半
         */
        private void splitAndResend(String url, List<Event> events, String location) {
            // Needs a non-null url and at least two events; with 5 events, mid is 2, so events 0
            // and 1 are sent.
            if (url != null && events != null && events.size() > 1) {
                int mid = events.size() / 2;
                List<Event> firstHalf = events.subList(0, mid);
                new ReportTask(url, firstHalf, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                uploading = true;
            }
        }

        /**
         * 序列化要上传到服务端的参数
         */
        protected String serializeParams() {
            if (params != null) {
                return serializer.toJson(params);
            }
            return null;
        }

        /**
         * 将诊断结果中的一个host对应多个ip整理在增加到params中
         */
        private void mergeHostInfo() {
            // Groups the host and ip values of network_diagnosis events into one entry per host
            // with distinct ips. For example, ips a, b and a for host h give hosts=[{host:h,
            // ips:[a,b]}]. Nothing is added when no event has both values.
            if (params != null) {
                // The cast relies on the constructor having stored an ArrayList under events;
                // doInBackground catches any exception thrown here.
                ArrayList<EventWrapper> eventWrappers = (ArrayList<EventWrapper>) params.get("events");
                HashMap<String, ArrayList<String>> hostMaps = new HashMap<>();
                for (EventWrapper eventWrapper : eventWrappers) {
                    if ("network_diagnosis".equals(eventWrapper.getEventType())) {
                        try {
                            String host = (String) eventWrapper.getKv().get("host");
                            String ip = (String) eventWrapper.getKv().get("ip");
                            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                                if (!hostMaps.containsKey(host)) {
                                    hostMaps.put(host, new ArrayList<String>());
                                }
                                if (!hostMaps.get(host).contains(ip)) {
                                    hostMaps.get(host).add(ip);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                if (hostMaps.size() > 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (Map.Entry<String, ArrayList<String>> entry : hostMaps.entrySet()) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("host", entry.getKey());
                        map.put("ips", entry.getValue());
                        list.add(map);
                    }
                    params.put("hosts", list);
                }
            }
        }

        /**
         * 200 maps to null, meaning success; Integer.MAX_VALUE maps to the limit marker; any other
         * status returns the params string, or the status as text when params is empty, which
         * onPostExecute treats as a failure.
         */
        protected String resolveResponse(String params, int status) {
            switch (status) {
                case 200:
                    return null;
                case Integer.MAX_VALUE:
                    return limitMatchToken;
                default:
                    return TextUtils.isEmpty(params) ? String.valueOf(status) : params;
            }
        }
    }

    /**
     * Sends the log lines from the factory.getAppKey() directory, after serializer.format, to the
     * URL from factory.getChannel(); the result is true only on HTTP 200.
     */
    private class LogUploadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            OutputStream out = null;
            BufferedReader reader = null;
            String result = null;
            try {
                connection = (HttpURLConnection) new URL(factory.getChannel()).openConnection();
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                out = connection.getOutputStream();
                final File file = new File(factory.getAppKey());
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        return false;
                    }
                    int size = 0;
                    for (File aFile : files) {
                        // The reader is reassigned for each file, and the finally block closes the
                        // last one.
                        reader = new BufferedReader(new FileReader(aFile));
                        String tempString;
                        while ((tempString = reader.readLine()) != null) {
                            String temp = tempString + "\n";
                            result = (result == null ? "" : result) + temp;
                            size += temp.length();
                            // size counts characters across all files; going past 204800 stops
                            // reading the current file.
                            if (size > 204800) {
                                break;
                            }
                        }
                        reader.close();
                    }
                    if (isDebuggable()) {
                        Log.d("result", result);
                    }
                    // When no line was read, nothing is written, but the stream is still flushed
                    // and the response code checked.
                    if (result != null) {
                        String context = serializer.format(result);
                        out.write(context.getBytes("UTF-8"));
                    }
                    out.flush();
                }
                if (connection.getResponseCode() == 200) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError while building the string is also reported as failure.
                return false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    // ignore
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // onSuccess is called before the upload starts; onResult later carries the actual
            // outcome.
            super.onPreExecute();
            if (uploadCallback != null) {
                uploadCallback.onSuccess();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (uploadCallback != null) {
                uploadCallback.onResult(result);
            }
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; it controls the debug logs and id
     * collection.
     */
    public boolean isDebuggable() {
        return (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
