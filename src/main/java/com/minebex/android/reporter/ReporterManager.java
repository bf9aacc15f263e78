/*
 * Stores events for one reporting endpoint in SQLite and uploads them in batches. saveEvent
 * serializes the event's data, runs it through the event interceptors and inserts it tagged with
 * its loc. It then calls trySend when strategy.isUploadOnWifi() is true or when the backlog for
 * that loc exceeds the batch limit. sendBatch allows one UploadTask at a time, tracked by
 * reporting, and parks any further send in pendingRetry. After a successful upload, the uploaded
 * rows are deleted and the parked send is posted to ReportDispatcher, which re-queries the store.
 */
package com.minebex.android.reporter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.android.reporter.bean.EventRecord;
import com.minebex.android.reporter.bean.EventWrapper;
import com.minebex.android.reporter.core.base.EventInterceptorChain;
import com.minebex.android.reporter.core.base.JsonSerializer;
import com.minebex.android.reporter.core.base.ReporterAbstractFactory;
import com.minebex.android.reporter.core.base.ReporterInterceptorChain;
import com.minebex.android.reporter.core.base.ReporterStrategy;
import com.minebex.android.reporter.database.EventStore;
import com.minebex.android.reporter.util.JsonUtils;
import com.minebex.android.reporter.util.ReportDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReporterManager {

    private static final String TAG = "report.ReporterManager";

    private Context appContext;

    private EventStore store;

    private ReporterInterceptorChain reporterInterceptors;
    private EventInterceptorChain eventInterceptors;
    private JsonSerializer serializer;
    private ReporterStrategy strategy;
    /**
     * Set when an UploadTask starts and cleared when it completes, on the dispatcher; while it is
     * set, sendBatch only records a retry.
     */
    private boolean reporting;
    /**
     * Holds at most one parked send; a newer request overwrites an older one, and it is posted
     * only after a successful upload.
     */
    private Runnable pendingRetry;


    /**
     * @param context
     * @param factory ReporterAbstractFactory可以决定此管理实例的行为细节
     * @throws IllegalArgumentException ReporterAbstractFactory object can not null
     */
    public ReporterManager(Context context, ReporterAbstractFactory factory) {
        if (factory == null)
            throw new IllegalArgumentException("ReporterAbstractFactory object can not null");
        // Only the application context is kept, while EventStore receives the context as passed.
        appContext = context.getApplicationContext();
        store = new EventStore(context);
        serializer = factory.createJsonSerializer();
        reporterInterceptors = factory.createReporterInterceptorChain();
        eventInterceptors = factory.createEventInterceptorChain();
        strategy = factory.createReporterStrategy();
    }

    String getReporterKey() {
        // The key is the server URL, which is also the loc that sendBatch queries, so events
        // routed here through Reporter are the ones this manager uploads.
        return strategy == null ? "" : strategy.getServerUrl();
    }

    void saveEvent(String eventType, Map<String, Object> data, String loc) {
        EventRecord record = new EventRecord();
        record.setEventType(eventType);
        record.setTm(System.currentTimeMillis());
        // Null or empty data is stored as an empty string instead of being serialized.
        if (data == null || data.isEmpty()) {
            record.setKvJson("");
        } else {
            record.setKvJson(serializer.serialize(data));
        }
        if (loc == null) {
            record.setExtra("");
        } else {
            record.setExtra(loc);
        }
        //放一个钩子，记录序列化后事件日志的结果
        eventInterceptors.intercept(record);

        boolean isWifi = strategy.isUploadOnWifi();
        // insert returns -1 if the write threw; the backlog check below still runs.
        long seq = store.insert(record);
        Log.d(TAG, "seq:" + seq + " " + eventType + " " + record.getKvJson());
        // 满足立即上报条件，或同一 loc 下积压的事件超过上限时发送
        if (isWifi || store.countByLoc(loc) > strategy.getMaxBatchSize()) {
            // Example: with getMaxBatchSize() of 50 and Wi-Fi mode off, the 51st stored event for
            // this loc triggers a send.
            trySend();
        }
    }


    private void trySend() {
        // The global switch is checked only here, so events are still stored while reporting is
        // off and remain in the store for a later send.
        if (!Reporter.getInstance().isEnabled()) return;
        // Common parameters are rebuilt on every send by running the reporter interceptors over an
        // empty map, then serialized so UploadTask can parse them back.
        String commonParams = serializer.serialize(buildCommonParams());
        sendBatch(commonParams);
    }

    /**
     * 立刻把存储中的事件日志，提交到服务器。
     */
    protected void flush() {
        trySend();
    }

    private void sendBatch(final String payload) {
        if (!reporting) {
            //只允许同一时间发送一个请求
            List<EventRecord> records = store.queryByLoc(strategy.getServerUrl());
            if (records.isEmpty()) {
                return;
            }

            boolean more = false;
            // Example: 120 stored rows with getRetryCount() of 50 sends rows 0–49 now and sets
            // more, so the rest wait in pendingRetry.
            if (records.size() > strategy.getRetryCount()) {
                //如果一次性数据太多，我们这次只要取一部分
                records = records.subList(0, strategy.getRetryCount());
                more = true;
            }

            if (!records.isEmpty()) {
                new UploadTask(payload,
                        records, strategy.getServerUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Set right after the task starts, so a send arriving before it finishes is parked
                // instead of starting a second upload.
                reporting = true;
            }

            if (more) {
                pendingRetry = new Runnable() {
                    @Override
                    public void run() {
                        sendBatch(payload);
                    }
                };
            }
        } else {
            // Keeps the same payload string, so a parked send reuses the common parameters
            // computed for the original request.
            pendingRetry = new Runnable() {
                @Override
                public void run() {
                    sendBatch(payload);
                }
            };
        }
    }

    private Map<String, Object> buildCommonParams() {
        Map<String, Object> common = new HashMap<>();
        reporterInterceptors.intercept(common);
        return common;
    }


    /**
     * Builds the request body in its constructor and sends it on the AsyncTask thread pool;
     * doInBackground returns null to signal success.
     */
    private class UploadTask extends AsyncTask<Void, Void, String> {

        private Map<String, Object> payload;
        private final String strategyKey;
        private final List<EventRecord> events;
        private String eventNames;

        public UploadTask(String commonParams, List<EventRecord> events, String strategyKey) {
            this.strategyKey = strategyKey;
            this.events = events;

            // Parses the serialized common parameters back into a map and adds an events list of
            // EventWrapper objects; if parsing yields null, no payload is attached.
            payload = (Map<String, Object>) JsonUtils.deserialize(commonParams);
            if (payload != null) {

                List<EventWrapper> wrappers = new ArrayList<>();
                for (EventRecord record : events) {
                    wrappers.add(new EventWrapper(record));
                }
                payload.put("events", wrappers);
            }
            StringBuilder sb = new StringBuilder();
            for (EventRecord event : events) {
                // The log label is the comma-joined seq numbers, for example "41,42,43,".
                sb.append(event.getSeq() + ",");
            }
            eventNames = sb.toString();
            Log.d("TAG", "report:" + eventNames);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            String payloadJson = buildPayload();
            try {
                int ret;
                // The serializer's encode output is what strategy.compareEvents receives, along
                // with the server URL.
                result = serializer.encode(payloadJson);
                if (TextUtils.isEmpty(result)) {
                    return checkResponse(null, 0);
                }
                Log.d(TAG, payloadJson);
                // compareEvents yields a status code; only 200 makes checkResponse return null.
                ret = strategy.compareEvents(result, strategyKey);
                return checkResponse(payloadJson, ret);
            } catch (Exception ex) {
                // Any exception is passed on as a non-200 result, so the JSON is returned as it
                // would be for a rejected upload.
                return checkResponse(payloadJson, 0);
            }
        }

        protected String buildPayload() {
            return payload != null ? serializer.serialize(payload) : null;
        }

        protected String checkResponse(String payloadJson, int ret) {
            // Returns null on 200 and otherwise the payload JSON, or "null" when there is none;
            // onPostExecute judges success by whether this string is empty.
            return ret == 200 ? null : String.valueOf(payloadJson);
        }

        @Override
        protected void onPostExecute(String payloadJson) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pendingRetry != null) {
                        ReportDispatcher.getInstance().post(pendingRetry);
                        pendingRetry = null;
                    }
                }
            };
            // A non-empty result means the upload failed; the rows stay in the store.
            if (!TextUtils.isEmpty(payloadJson)) {
                //上报失败
                Log.d(TAG, "fail report:" + eventNames);
                ReportDispatcher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        reporting = false;
                    }
                });
                return;
            }
            //上报成功
            ReportDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    // Cleared on the dispatcher together with the delete and the retry post,
                    // rather than on the thread running onPostExecute.
                    reporting = false;

                    Log.d(TAG, "success report:" + eventNames);

                    //清除已经上报的事件
                    store.delete(events);
                    // Runs after delete, so the parked send re-queries a store that no longer
                    // holds the uploaded rows.
                    runnable.run();
                }
            });
        }


    }
}
