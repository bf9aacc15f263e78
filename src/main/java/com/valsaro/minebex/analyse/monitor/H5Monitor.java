/*
 * Records per-URL load time, traffic, heap use, frame skips, errors, cache hits and last URL for
 * web pages, then sends one event per page on flush. A caller starts a page, stops it when loading
 * ends, pauses and resumes it with the screen, and finally flushes. Pause and resume snapshots
 * exclude time and traffic spent in the background. Frame gaps arrive from FrameRateMonitor into
 * one shared pending total, which each pause moves into that page's record. The listener is
 * registered on start and resume and removed on pause and flush.
 */
package com.valsaro.minebex.analyse.monitor;

import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.minebex.common.analyse.Analyser;

import java.util.HashMap;
import java.util.Map;

/**
 * h5页面性能监控
 */
public class H5Monitor implements FrameSkipListener {
    private static final String H5_MONITOR_KEY = "h5_monitor";
    private static final String H5_ERROR_KEY = "h5_error";

    private static H5Monitor instance;

    /**
     * Boxed and null until a start or resume sets it to zero; the listener is registered only
     * after that, so onFrameSkip never adds to null.
     */
    private Long pendingSkipNs;
    private ArrayMap<String, H5PageRecord> pageRecords = new ArrayMap<>();

    private H5Monitor() {
    }

    public static H5Monitor getInstance() {
        if (instance == null) {
            instance = new H5Monitor();
        }
        return instance;
    }

    /**
     * 开始统计页面打开时间
     *
     * @param pageUrl 页面链接
     */
    @Deprecated
    public void startPage(String pageUrl) {
        // A record is created only once per URL; repeat starts are ignored until flush clears the
        // map.
        if (!pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = new H5PageRecord();
            record.startTime = SystemClock.elapsedRealtime();
            record.startMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            record.startTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            record.startRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            pageRecords.put(pageUrl, record);
            // The pending skip total is shared by all pages, so starting any page discards skips
            // not yet moved into a record.
            pendingSkipNs = 0L;
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                FrameRateMonitor.getInstance().addListener(this);
            }
        }
    }

    public void startPageAt(String pageUrl, long nativeLaunchTime) {
        if (!pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = new H5PageRecord();
            record.startTime = SystemClock.elapsedRealtime();
            // The argument is an elapsedRealtime timestamp: given 10000 with the current time
            // 10450, nativeLaunchTime is 450 ms.
            record.nativeLaunchTime = record.startTime - nativeLaunchTime;
            record.startMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            record.startTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            record.startRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            pageRecords.put(pageUrl, record);
            pendingSkipNs = 0L;
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                FrameRateMonitor.getInstance().addListener(this);
            }
        }
    }

    /**
     * 结束统计页面打开时间
     *
     * @param pageUrl 页面链接
     */
    public void stopPage(String pageUrl) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            // Only the first stop sets endTime; later calls keep it.
            if (record != null && record.endTime == 0) {
                record.endTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * 发送性能数据
     */
    @SuppressWarnings("unchecked")
    public void flush() {
        for (Map.Entry<String, H5PageRecord> entry : pageRecords.entrySet()) {
            HashMap<String, Object> param = new HashMap<>();
            H5PageRecord record = entry.getValue();
            param.put("page", entry.getKey());
            param.put("nativeL", record.nativeLaunchTime);
            param.put("load", record.endTime == 0 ? 0L : record.endTime - record.startTime);
            // A zero upTraffic means the page was never paused, so traffic is measured from the
            // start snapshot to now.
            param.put("upT", record.upTraffic == 0 ? (TrafficStats.getUidTxBytes(android.os.Process.myUid()) - record.startTxBytes) : record.upTraffic);
            param.put("downT", record.downTraffic == 0 ? (TrafficStats.getUidRxBytes(android.os.Process.myUid()) - record.startRxBytes) : record.downTraffic);
            param.put("startM", record.startMemory);
            param.put("usedM", record.usedMemory == 0 ? (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() - record.startMemory) : record.usedMemory );
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // skipCount is summed nanoseconds, reported as whole 16.6 ms frames; only skips
                // moved in by pausePage are counted.
                param.put("skip", record.skipCount / FrameRateMonitor.FRAME_INTERVAL_NS);
            }
            param.put("errCode", record.errorCode);
            param.put("errDes", record.errorDesc);
            // Never paused means time since start; otherwise the foreground time summed by
            // pausePage.
            param.put("last", record.pauseDuration == 0 ? (SystemClock.elapsedRealtime() - record.startTime) : record.pauseDuration);
            param.put("cacheS", record.cacheStatus);
            param.put("lastU", record.lastUrl);
            param.put("maxM", Runtime.getRuntime().maxMemory());
            // An error code or description set by setError sends the record as h5_error instead of
            // h5_monitor, with the same fields.
            if (record.errorCode == 0 && TextUtils.isEmpty(record.errorDesc)) {
                Analyser.peekInstance().onEventWithParamsAndSource(H5_MONITOR_KEY, param, "big_data_2");
            } else {
                Analyser.peekInstance().onEventWithParamsAndSource(H5_ERROR_KEY, param, "big_data_2");
            }
        }
        pageRecords.clear();
        pendingSkipNs = 0L;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameRateMonitor.getInstance().removeListener(this);
        }
    }

    public void pausePage(String pageUrl) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            if (record != null) {
                // Adds foreground time: start 1000, pause at 4000 gives 3000; resume at 6000,
                // pause at 7500 gives 7500 + 3000 - 6000 = 4500.
                record.pauseDuration = record.pauseDuration == 0 ? (SystemClock.elapsedRealtime() - record.startTime) : (SystemClock.elapsedRealtime() + record.pauseDuration - record.resumeTime);
                record.upTraffic = record.upTraffic == 0 ? (TrafficStats.getUidTxBytes(android.os.Process.myUid()) - record.startTxBytes) : (TrafficStats.getUidTxBytes(android.os.Process.myUid()) + record.upTraffic - record.txSnapshot);
                record.downTraffic = record.downTraffic == 0 ? (TrafficStats.getUidRxBytes(android.os.Process.myUid()) - record.startRxBytes) : (TrafficStats.getUidRxBytes(android.os.Process.myUid()) + record.downTraffic - record.rxSnapshot);
                // Heap growth is taken only at the first pause and kept afterwards.
                record.usedMemory = record.usedMemory == 0 ? (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() - record.startMemory) : record.usedMemory;
                // Skips that arrive while paused are dropped, because the listener is removed and
                // the pending total is reset below.
                record.skipCount += pendingSkipNs;
            }
        }
        pendingSkipNs = 0L;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameRateMonitor.getInstance().removeListener(this);
        }
    }

    public void resumePage(String pageUrl) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            if (record != null) {
                // These snapshots let the next pause add only the time and bytes used since this
                // resume.
                record.resumeTime = SystemClock.elapsedRealtime();
                record.txSnapshot = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                record.rxSnapshot = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            }
        }
        pendingSkipNs = 0L;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            FrameRateMonitor.getInstance().addListener(this);
        }
    }

    public void setError(String pageUrl, int errorCode, String errorDesc) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            if (record != null) {
                record.errorCode = errorCode;
                record.errorDesc = errorDesc;
            }
        }
    }

    public void setCacheStatus(String pageUrl, String host, boolean status) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            if (record != null) {
                // The hit or miss flag is stored per host; a later call for the same host
                // overwrites it.
                record.cacheStatus.put(host, status);
            }
        }
    }

    public void setLastUrl(String pageUrl, String lastUrl) {
        if (pageRecords.containsKey(pageUrl)) {
            H5PageRecord record = pageRecords.get(pageUrl);
            if (record != null) {
                record.lastUrl = lastUrl;
            }
        }
    }

    @Override
    public void onFrameSkip(long frameSkipNs) {
        // Gaps collect here until pausePage moves them into a record or a start, resume or flush
        // discards them.
        pendingSkipNs += frameSkipNs;
    }

    /**
     * Times are elapsedRealtime milliseconds, traffic values are bytes, memory values are heap
     * bytes, and skipCount is nanoseconds.
     */
    public class H5PageRecord {
        public long nativeLaunchTime = 0L;
        public long startTime = 0L;
        public long endTime = 0L;
        public long pauseDuration = 0L;
        public long resumeTime = 0L;
        public long startMemory = 0L;
        public long startTxBytes = 0L;
        public long startRxBytes = 0L;
        public long skipCount = 0L;
        public long upTraffic = 0L;
        public long downTraffic = 0L;
        public long usedMemory = 0L;
        public long txSnapshot = 0L;
        public long rxSnapshot = 0L;
        public int errorCode = 0;
        public String errorDesc = "";
        public String lastUrl = "";
        public ArrayMap<String, Boolean> cacheStatus = new ArrayMap<>();
    }
}
