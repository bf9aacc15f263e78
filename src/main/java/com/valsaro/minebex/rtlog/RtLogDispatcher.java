/*
 * Turns reported track data into stored events and uploads them in batches. dispatchEvent runs on
 * the scheduler thread: it decodes and parses the track data, stores one Event per matching
 * configured entry, fires any monitor URL, then starts one batch upload and resends up to two
 * saved failures. Each upload is an AsyncTask whose onPostExecute decides the outcome: success
 * deletes the batch's events, failure retries through the scheduler, and after the last retry the
 * encrypted body is saved as History and the events deleted. pendingReport keeps at most one
 * stored-event batch in flight.
 */
package com.valsaro.minebex.rtlog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.rtlog.bean.Event;
import com.valsaro.minebex.rtlog.bean.EventWrapper;
import com.valsaro.minebex.rtlog.bean.History;
import com.valsaro.minebex.rtlog.bean.ItemTrackData;
import com.valsaro.minebex.rtlog.bean.ReportWrapper;
import com.valsaro.minebex.rtlog.bean.RtLogInfo;
import com.valsaro.minebex.rtlog.storage.EventDao;
import com.valsaro.minebex.rtlog.strategy.JsonSerializer;
import com.valsaro.minebex.rtlog.strategy.RtLogInterceptor;
import com.valsaro.minebex.rtlog.util.DebugLog;
import com.valsaro.minebex.rtlog.util.RtLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用于统一调度事件的分发，应用场景仅限于RtLog内部
 */
class RtLogDispatcher {

    private final JsonSerializer serializer;
    private final EventDao database;
    private final List<RtLogInterceptor> interceptors = new ArrayList<>();
    private final RtLogFactory factory;
    private final Random random = new Random();

    private long delay;
    private long[] retryIntervals;
    private int batchSize;
    private DebugEventReportListener listener;
    /**
     * The batch still uploading or retrying; cleared only when its task finishes for good.
     */
    private ReportWrapper pendingReport;

    /**
     * Settings are read from the factory once, so config changes need a new dispatcher; zeros and
     * empty retry lists are replaced by defaults.
     */
    RtLogDispatcher(Context ctx, RtLogFactory factory) {
        this.database = new EventDao(ctx);
        this.factory = factory;
        this.serializer = factory.getSerializer();
        this.batchSize = factory.getBatchSize();
        this.delay = factory.getDelay();
        this.retryIntervals = factory.getRetryIntervals();

        // initial variables with default values
        if (batchSize == 0) {
            batchSize = 5;
        }
        if (delay == 0) {
            delay = 50L;
        }
        if (retryIntervals == null || retryIntervals.length == 0) {
            retryIntervals = RtLogUtil.RETRY_DELAYS;
        }
        if (factory.getInterceptors() != null) {
            interceptors.addAll(factory.getInterceptors());
        }
    }

    /**
     * 分发事件
     * 此过程涉及嵌套，注意处理业务逻辑顺序
     *
     * @param event   事件类型
     * @param content 事件内容
     */
    void dispatchEvent(String event, String content) {
        // The decoded JSON text is also what extractField reads later.
        content = RtLogUtil.base64Decode(content);
        ItemTrackData trackData;
        try {
            trackData = serializer.fromJson(content, ItemTrackData.class);
        } catch (Exception e) {
            e.printStackTrace();
            trackData = null;
        }

        // A missing, unparseable or disabled config stores nothing but still resends saved
        // history.
        if (!isConfigValid(trackData)) {
            // 如果当前的配置失效
            // 则不上报当前事件
            reportHistory();
            return;
        }

        // Each matching rtlog_info entry stores its own record, so two entries with the same event
        // name store two events.
        for (RtLogInfo rtLogInfo : trackData.rtlog_conf.rtlog_info) {
            if (event.equals(rtLogInfo.event_name)) {
                // 需要上报
                Event record = buildEvent(event, content, rtLogInfo.event_field);
                long ret = database.insertEvent(record);
                DebugLog.debug("_id:" + ret + " eventType:" + event);
                // A negative id means no row exists, so this single-event upload bypasses
                // pendingReport and the batch limit.
                if (ret < 0) {
                    // 如果数据入库失败，直接上报并记录错误信息
                    reportEvent(record);
                    factory.recordStatus("DB_ERROR");
                }
                if (!TextUtils.isEmpty(rtLogInfo.miaozhen)) {
                    // 发送秒针监测
                    sendMonitor(rtLogInfo.miaozhen);
                }
                // 清理factory
                factory.clear();
            }
        }
        // 开始上报所有未上报过的事件
        reportPendingEvents();
        // 将所有失败的历史上报
        reportHistory();
    }


    /**
     * 上报所有待上报的数据
     */
    private void reportPendingEvents() {
        // Called only from dispatchEvent, so leftovers wait for the next report: with batchSize 5
        // and 12 stored events, only the first 5 in queryEvents order go out now.
        List<Event> events = database.queryEvents();
        if (events == null || events.isEmpty() || pendingReport != null) {
            // no pending events, or a batch is still being reported
            return;
        }

        if (events.size() > batchSize) {
            events = events.subList(0, batchSize);
        }

        // The common map is built once here and reused unchanged by every retry of this batch.
        ReportWrapper qb = new ReportWrapper(buildCommonMap(), events);
        pendingReport = qb;
        new EventReportTask(qb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void reportEvent(Event event) {
        List<Event> list = new ArrayList<>();
        list.add(event);
        ReportWrapper qb = new ReportWrapper(buildCommonMap(), list);
        new EventReportTask(qb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 将所有失败的历史上报
     * 历史数据逐条上报
     */
    private void reportHistory() {
        // Each row is resent as its own task with its own ack id and is deleted only after a
        // confirmed send.
        List<History> pendingList = database.queryHistory();
        if (pendingList == null || pendingList.isEmpty()) {
            // 没有待上报的内容
            return;
        }
        // 让单次上报数目受限。
        if (pendingList.size() > 2) {
            // With five stored failures, two are resent now and the rest wait for later
            // dispatches.
            pendingList = pendingList.subList(0, 2);
        }
        for (int i = 0; i < pendingList.size(); i++) {
            // 所有失败的历史数据分piece进行上报
            History history = pendingList.get(i);
            new HistoryReportTask(history).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 发送秒针监测
     * 必须使用try...catch，防止上报出错导致崩溃
     */
    private void sendMonitor(final String miaozhen) {
        // Each monitor URL gets its own thread, with placeholders filled from
        // factory.getCommonParams(); MZ_RP is recorded after every send that returns, MZ_OK only
        // when it succeeded.
        new Thread() {
            @Override
            public void run() {
                try {
                    String newUrl = RtLogUtil.replacePlaceholders(miaozhen, factory.getCommonParams());
                    boolean mzResult = factory.sendMonitorUrl(newUrl);
                    // 如果秒针上报成功，则需要将成功状态记录下来。
                    factory.recordStatus("MZ_RP"); // 记录秒针已上报
                    if (mzResult) {
                        factory.recordStatus("MZ_OK"); // 上报成功记录
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 重试的策略
     */
    private void retryReport(final ReportWrapper qb) {
        // Retry k waits retryIntervals[k]: with {2000, 5000}, the first failure waits 2000 ms, the
        // second 5000 ms, and the third hits this limit, three attempts in all.
        int retryCount = qb.getRetryCount();
        if (retryCount >= retryIntervals.length) {
            // 已达到重试的最大次数，不再重试
            return;
        }

        long retryDelayMillis = retryIntervals[retryCount];
        // Raised before the delay so the retried task's onPostExecute sees the attempts already
        // used.
        qb.setRetryCount(retryCount + 1);
        RtLogScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                new EventReportTask(qb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, retryDelayMillis);
        DebugLog.debug("report retry start: " + qb.getRetryCount() + ",Obj: " + qb.toString());
    }

    /**
     * Ids range from 0 to 99999998; DefaultRtLogFactory expects the server to answer with id plus
     * one.
     */
    private int nextRandomId() {
        return random.nextInt(99999999);
    }

    /**
     * Interceptors run in list order on a fresh map, so a later one overwrites keys set by an
     * earlier one.
     */
    private Map<String, Object> buildCommonMap() {
        HashMap<String, Object> common = new HashMap<>();
        for (RtLogInterceptor interceptor : interceptors) {
            interceptor.intercept(common);
        }
        return common;
    }


    private boolean isConfigValid(ItemTrackData config) {
        return config != null && (config.rtlog_conf != null && config.rtlog_conf.is_rtlog)
                && (config.rtlog_conf.rtlog_info != null && config.rtlog_conf.rtlog_info.length > 0);
    }


    /**
     * Parses the whole content on every call; a missing field leaves temp null and ends in the
     * empty string. With Gson, numbers come back as Double, so 12 becomes "12.0".
     */
    private String extractField(String content, String field) {
        try {
            Map<String, Object> map = serializer.fromJson(content, Map.class);
            Object temp = map.get(field);
            return temp.toString(); // 字段缺失时抛出异常，由下方捕获
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Event buildEvent(String eventType, String content, String eventField) {
        Event record = new Event();
        record.setEventType(eventType);
        record.setTs("" + System.currentTimeMillis());
        record.setAdTrack(extractField(content, eventField));
        return record;
    }

    long getDelay() {
        return delay;
    }

    /**
     * Only successful uploads reach the listener, one line per event.
     */
    private void notifyListener(ReportWrapper result) {
        if (listener != null) {
            List<Event> events = result.getEvents();
            StringBuilder builder = new StringBuilder();
            for (Event event : events) {
                builder.append(" ID: ").append(event.getId())
                        .append(" TYPE: ").append(event.getEventType())
                        .append(" TS: ").append(event.getTs())
                        .append(" EVENT: ").append(event.getAdTrack())
                        .append("\n");
            }
            listener.onReport(builder.toString());
        }
    }

    void setListener(DebugEventReportListener listener) {
        this.listener = listener;
    }

    /**
     * Resends a stored encrypted body unchanged with a fresh ack id.
     */
    private class HistoryReportTask extends AsyncTask<Void, Void, Boolean> {

        private final History history;

        private HistoryReportTask(History history) {
            this.history = history;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String encrypted = history.getContent();
                DebugLog.debug("history reporting... " + encrypted);
                return factory.reportWithAck(encrypted, nextRandomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null marks an exception and is handled like a failed send.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success != null && success) {
                // 只有在提交成功的前提下才移除，否则，不进行处理
                database.deleteHistory(history);
                DebugLog.debug("report history success");
            }
        }
    }

    /**
     * 上报事件的任务
     */
    private class EventReportTask extends AsyncTask<Void, Void, Boolean> {

        private final ReportWrapper qb;

        private EventReportTask(ReportWrapper qb) {
            this.qb = qb;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The upload JSON has the form {"common": ..., "event": [...]}, each event wrapped
                // in EventWrapper.
                final Map<String, Object> map = new HashMap<>();
                map.put("common", qb.getCommon());

                List<Event> events = qb.getEvents();
                List<EventWrapper> list = new ArrayList<>();
                for (Event event : events) {
                    list.add(new EventWrapper(event));
                }
                map.put("event", list);

                String json = serializer.toJson(map);
                DebugLog.debug("content reporting... " + json);

                String encrypted = serializer.escapeJson(json);
                // Kept so the exact encrypted body can be saved as history after the last failed
                // retry; every attempt rebuilds and overwrites it.
                qb.setEncryptContent(encrypted);
                return factory.reportWithAck(encrypted, nextRandomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Stays 0 on success so the events are deleted below.
            long ret = 0;
            if (success != null && success) {
                notifyListener(qb);
                DebugLog.debug("report success");
            } else {
                DebugLog.debug("report fail");
                // For a batch, pendingReport stays set while retries remain, so no new batch
                // starts and the same events are not sent twice.
                if (qb.getRetryCount() < retryIntervals.length) {
                    // 重试结束前事件留在库中，批次仍在上报
                    retryReport(qb); // 进入重试上报
                    return;
                }
                ret = database.insertHistory(qb.getEncryptContent());
            }
            if (qb == pendingReport) {
                pendingReport = null;
            }
            // If saving history fails, the events stay in the database and, with pendingReport
            // cleared, join a later batch.
            if (ret >= 0) {
                // 只有在历史记录保存成功的情况下，才能将当前的上报事件删除，避免事件丢失
                database.deleteEvents(qb.getEvents());
            }
        }
    }

}
