/*
 * Measures frame gaps with a Choreographer callback that re-posts itself every frame. Gaps
 * strictly between 50 ms and 1 s are added to a total for the page name set by setCurrentPage and
 * passed raw to registered FrameSkipListeners such as H5Monitor. flushReport stops the callback,
 * turns each page's total into a count of 16.6 ms frames, reports them as frame_skip to the
 * monitors' reporter (LogReporterFactory's, registered at start) and clears the totals. A single lazily
 * created instance holds all state.
 */
package com.valsaro.minebex.analyse.monitor;

import android.view.Choreographer;

import androidx.collection.ArrayMap;

import com.minebex.android.reporter.Reporter;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.monitor.reporter.LogReporterFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 监控页面的帧率
 */
public class FrameRateMonitor implements Choreographer.FrameCallback {

    /**
     * Used to turn summed nanoseconds into frame counts: 166,000,000 ns gives 10.
     */
    public static final long FRAME_INTERVAL_NS = 16600000L;
    private static final long MIN_SKIP_NS = 50000000;
    private static final long MAX_SKIP_NS = 1000000000;
    private static final String FRAME_SKIP_KEY = "frame_skip";

    private static FrameRateMonitor instance;
    private String currentPage;
    private long frameCount = 0;
    private long lastFrameTimeNs = 0;
    private ArrayMap<String, Long> skipTimes = new ArrayMap<>();
    private Set<FrameSkipListener> listeners = new HashSet<>();

    private FrameRateMonitor() {
    }

    public static FrameRateMonitor getInstance() {
        if (instance == null) {
            instance = new FrameRateMonitor();
        }
        return instance;
    }

    public void addListener(FrameSkipListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FrameSkipListener listener) {
        listeners.remove(listener);
    }

    /**
     * 记录当前页的名字, 在帧率监听中可根据这个名字记录到对应的页面中
     *
     * @param pageName 页面名
     */
    public void setCurrentPage(String pageName) {
        currentPage = pageName;
    }

    public void startIfEnabled() {
        if (PageSessionTracker.getInstance().isSampled()) {
            // Posting getInstance and removing this refer to the same singleton.
            Choreographer.getInstance().postFrameCallback(getInstance());
        }
    }

    public void startMonitoring() {
        Choreographer.getInstance().postFrameCallback(getInstance());
        PageSessionTracker.getInstance().pause();
    }

    public void stopMonitoring() {
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @SuppressWarnings("unused")
    public static long getFrameCount() {
        return getInstance().frameCount;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        ++frameCount;
        // lastFrameTimeNs is not reset by stop or flush, so the first frame after a restart is
        // measured from the last frame before the stop; gaps of a second or more are dropped by
        // the range check.
        if (lastFrameTimeNs != 0) {
            long lastFrameSkipNs = frameTimeNanos - lastFrameTimeNs;
            // 只统计 50ms ~ 1s 之间的帧间隔
            if (lastFrameSkipNs > MIN_SKIP_NS && lastFrameSkipNs < MAX_SKIP_NS) {
                // Totals are keyed by whatever page was set when the gap ended, so gaps are
                // charged to the page that is current at that frame.
                long totalSkipNs = skipTimes.containsKey(currentPage) ? skipTimes.get(currentPage) : 0;
                totalSkipNs += lastFrameSkipNs;
                skipTimes.put(currentPage, totalSkipNs);
                for (FrameSkipListener listener : listeners) {
                    listener.onFrameSkip(lastFrameSkipNs);
                }
            }
        }
        lastFrameTimeNs = frameTimeNanos;
        // Re-posting keeps the callback running until it is removed.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 停止监控并汇总、清空各页面的掉帧数据
     */
    public void flushReport() {
        frameCount = 0;
        Choreographer.getInstance().removeFrameCallback(this);
        Iterator<Map.Entry<String, Long>> iterator = skipTimes.entrySet().iterator();
        StringBuilder pageAB = new StringBuilder();
        StringBuilder timeAB = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            pageAB.append(entry.getKey()).append(",");
            // Integer division drops partial frames; strings end with a trailing comma, as in
            // "home,cart," and "10,3,".
            timeAB.append(Long.toString(entry.getValue() / FRAME_INTERVAL_NS)).append(",");
        }
        Map<String, Object> param = new HashMap<>();
        param.put("page", pageAB.toString());
        param.put("time", timeAB.toString());
        Reporter.getInstance().reportTo(FRAME_SKIP_KEY, param, LogReporterFactory.REPORTER_NAME);
        skipTimes.clear();
    }
}
