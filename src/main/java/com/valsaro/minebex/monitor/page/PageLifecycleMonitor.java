/*
 * Logs page start and stop events and, for a random share of pages chosen per router, runs
 * FrameRateMonitor between a page's start and stop. The sample rates and the set of pages already
 * picked are static, so every instance shares them and they persist until replaced or cleared. A
 * page is sampled only when the frame-stats config switch is on, the SDK level is above 16 and
 * PageSessionTracker does not report the session as sampled.
 */
package com.valsaro.minebex.monitor.page;

import android.os.Build;
import android.text.TextUtils;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.analyse.monitor.FrameRateMonitor;
import com.valsaro.minebex.config.HBConfigManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 页面采样帧监听实现
 */
public class PageLifecycleMonitor implements PageLifeCycleListener {
    /**
     * Keyed by router. Each value is compared against Math.random(), so 0.25 samples about a
     * quarter of starts, and a router with no entry is never sampled.
     */
    private static Map<String, Float> sampleRates;
    /**
     * Membership relies on PageInfo equality. Once a page is added, it is sampled on every later
     * start without a new draw until clearSampledPages runs.
     */
    private static Set<PageInfo> sampledPages = new HashSet<>();

    public static void setSampleRates(Map<String, Float> targetsMap) {
        sampleRates = targetsMap;
    }

    public static void clearSampledPages() {
        sampledPages.clear();
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
        // A missing name is replaced in the shared PageInfo object itself, not only in the log
        // line.
        if (TextUtils.isEmpty(pageInfo.pageName)) {
            pageInfo.pageName = "未设置页面名";
        }
        if (!TextUtils.isEmpty(pageInfo.pageName)) {
            String router = "";
            if (!TextUtils.isEmpty(pageInfo.router)) {
                router = pageInfo.router;
            }
            if (pageInfo.params != null && pageInfo.params.size() >0) {
                MineBexLogger.getLogger("PageInfo").debug("pageStart name:" + pageInfo.pageName + "; router:" + router + "; ids:" + pageInfo.params.toString());
            } else {
                MineBexLogger.getLogger("PageInfo").debug("pageStart name:" + pageInfo.pageName + "; router:" + router);
            }
        }

        if (shouldSample(pageInfo))
            FrameRateMonitor.getInstance().startMonitoring();
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        if (TextUtils.isEmpty(pageInfo.pageName)) {
            pageInfo.pageName = "未设置页面名";
        }
        if (!TextUtils.isEmpty(pageInfo.pageName)) {
            String router = "";
            if (!TextUtils.isEmpty(pageInfo.router)) {
                router = pageInfo.router;
            }

            MineBexLogger.getLogger("PageInfo").debug("pageEnd name:" + pageInfo.pageName + "; router:" + router);
        }
        // Stopping uses isSampled rather than shouldSample, so no random draw happens and only a
        // page picked at start stops the monitor.
        if (isSampled(pageInfo))
            FrameRateMonitor.getInstance().stopMonitoring();
    }

    private boolean shouldSample(PageInfo pageInfo) {
        if (!HBConfigManager.getInstance().isOpenTargetFrameSts()) {
            return false;
        }
        //低版本不进行采样
        if (Build.VERSION.SDK_INT <= 16) {
            return false;
        }
        if (PageSessionTracker.getInstance().isSampled()) {
            return false;
        }
        //已经采样过的页面，直接返回true
        if (sampledPages.contains(pageInfo)) {
            return true;
        }
        if(sampleRates != null && pageInfo != null){
            try {
                Float rate = sampleRates.get(pageInfo.router);
                if (rate != null && Math.random() < rate) {
                    //标记某个页面是采样的
                    sampledPages.add(pageInfo);
                    return true;
                }
            } catch (Exception e) {
                // A lookup failure is printed and treated as not sampled.
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isSampled(PageInfo pageInfo) {
        if (!HBConfigManager.getInstance().isOpenTargetFrameSts()) {
            return false;
        }
        //低版本不进行采样
        if (Build.VERSION.SDK_INT <= 16) {
            return false;
        }
        if (PageSessionTracker.getInstance().isSampled()) {
            return false;
        }
        //已经采样过的页面，直接返回true
        if (sampledPages.contains(pageInfo)) {
            return true;
        }
        return false;
    }

}
