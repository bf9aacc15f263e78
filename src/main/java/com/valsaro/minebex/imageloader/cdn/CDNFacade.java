/*
 * Decides, for the whole process, whether each of the two configured image CDN hosts is still
 * usable. onImageLoadFailure filters failed requests and passes them to recordFailure.
 * recordFailure routes each one, by exact match on ImageConfig.cdnHost or cdnHostAlt, to a
 * per-host list of recent failing URLs. When the newest threshold entries span less than a minute,
 * that host's flag is cleared and its name is saved through CdnPrefs. reportRogueChange clears a
 * flag at once when a host resolves to the loopback address, and CdnRequestInterceptor reads the
 * flags to redirect requests.
 */
package com.valsaro.minebex.imageloader.cdn;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.minebex.imageloader.ImageLoaderUtils;
import com.valsaro.minebex.imageloader.okhttp.ImageConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * singleton
 */
public class CDNFacade {
    private static final String LOG_TAG = "CDNFacade";
    private static volatile CDNFacade instance;

    /**
     * false: the cdn switch is not turned on
     * true: the cdn switch is turned on
     */
    private boolean enabled = true;

    /**
     * Written false only under lock and never set back to true in this class; it is volatile so
     * interceptor threads can read it without taking lock.
     */
    private volatile boolean b1Available = true;
    /**
     * Follows the same rules as b1Available, for the host in ImageConfig.cdnHostAlt.
     */
    private volatile boolean b2Available = true;

    public static final String B1_HOST = "b1.cdn.example";
    public static final String B2_HOST = "b2.cdn.example";

    /**
     * Failing URLs for cdnHost, oldest first, with at most one entry per URL; after construction
     * it is changed only inside lock.
     */
    private List<CdnEntry> b1Records;
    private List<CdnEntry> b2Records;
    private Object lock = new Object();
    /**
     * onImageLoadFailure records a failure with this code even when ImageConfig.loggingEnabled is
     * false.
     */
    public static final int NO_RESPONSE_CODE = -1;
    private static final int DEFAULT_THRESHOLD = 5;
    private static final long FAIL_WINDOW_MS = 1000 * 60;

    /**
     * The number of newest entries that must fit inside FAIL_WINDOW_MS to count as a burst; it
     * starts at 5.
     */
    private int threshold;

    /**
     * CDN异常的预警值，CDN地址解析为127.0.0.1视为CDN异常，将会触发CDN切换。
     */
    private static final String ROGUE_IP = "127.0.0.1";

    private CDNFacade() {
        initialize();
    }

    public static CDNFacade getInstance() {
        if (instance == null) {
            synchronized (CDNFacade.class) {
                if (instance == null) {
                    instance = new CDNFacade();
                }
            }
        }
        return instance;
    }

    private void initialize() {
        b1Records = new ArrayList<>();
        b2Records = new ArrayList<>();
        threshold = DEFAULT_THRESHOLD;
        restore();
    }

    public boolean isB1Available() {
        return b1Available;
    }

    public boolean isB2Available() {
        return b2Available;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置阈值
     *
     * @param threshold int
     */
    public void setThreshold(int threshold) {
        if (threshold < 2 || threshold > 1000) {
            throw new IllegalArgumentException("threshold must >= 2 and <= 1000");
        }
        this.threshold = threshold;
    }

    /**
     * The host field holds the full failing URL passed to recordFailure, and time holds its
     * millisecond timestamp.
     */
    private static class CdnEntry {
        String host;
        long time;

        public CdnEntry(String host, long time) {
            this.host = host;
            this.time = time;
        }
    }

    private void recordB1Failure(String url, long time) {
        // Returns before recording while the alternate host is already marked down, so failures
        // stop counting against the only host left.
        if (!b2Available) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (lock) {
            if (time <= 0) return;
            // Removes any earlier entry for the same URL before appending, so one image that fails
            // repeatedly counts once, at the newest position: failures of a, b, a leave [b, a].
            for (int i = 0; i < b1Records.size(); i++) {
                if (url.equals(b1Records.get(i).host)) {
                    b1Records.remove(i);
                    break;
                }
            }
            b1Records.add(new CdnEntry(url, time));
            if (isFailureBurst(b1Records)) {
                b1Available = false;
                Log.d(LOG_TAG, "the cdn of b1 is wrong， will switch to b2.");
                // Saves ImageConfig.cdnHost, the host just marked down, together with the current
                // time through CdnPrefs.
                CdnPrefs.saveCdnName(ImageLoaderUtils.getContext(), ImageConfig.cdnHost);
            }
        }
    }

    private void recordB2Failure(String url, long time) {
        if (!b1Available) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (lock) {
            if (time <= 0) return;
            for (int i = 0; i < b2Records.size(); i++) {
                if (url.equals(b2Records.get(i).host)) {
                    b2Records.remove(i);
                    break;
                }
            }
            b2Records.add(new CdnEntry(url, time));
            if (isFailureBurst(b2Records)) {
                b2Available = false;
                Log.d(LOG_TAG, "the cdn of b2 is wrong， will switch to b1.");
                CdnPrefs.saveCdnName(ImageLoaderUtils.getContext(), ImageConfig.cdnHostAlt);
            }
        }
    }

    public void recordFailure(String url, String host, long time) {
        if (!enabled) {
            return;
        }
        // Hosts that match neither configured CDN host are dropped without being recorded.
        if (TextUtils.equals(host, ImageConfig.cdnHost)) {
            recordB1Failure(url, time);
        } else if (TextUtils.equals(host, ImageConfig.cdnHostAlt)) {
            recordB2Failure(url, time);
        }

    }

    /**
     * true (and the list is cleared) when the newest {@code threshold} failures
     * happened within FAIL_WINDOW_MS
     *
     * @return failure burst or not
     */
    private boolean isFailureBurst(List cdnList) {
        if (cdnList == null || cdnList.size() < threshold) {
            return false;
        }
        int size = cdnList.size();
        int last = size - 1;
        // Compares the newest entry with the one threshold places back. With threshold 5 and size
        // 7, indices 6 and 2 are checked; times 10,000 and 50,000 differ by 40,000 ms, which is
        // under 60,000, so the list is cleared and true is returned.
        if (last >= 0 && (size - (threshold)) >= 0 &&
                ((CdnEntry) cdnList.get(last)).time - ((CdnEntry) cdnList.get(size - (threshold))).time < FAIL_WINDOW_MS) {
            cdnList.clear();
            return true;
        }
        // Without a burst, entries are trimmed only once size exceeds twice the threshold (for
        // threshold 5, at 11 or more), through removeAll on a view of the first threshold entries.
        if (size - (threshold) > threshold) {
            cdnList.removeAll(cdnList.subList(0, threshold));
        }
        return false;
    }

    public void reportRogueChange(String host, String ip) {
        if (!enabled) {
            return;
        }
        if (b1Available && b2Available && ROGUE_IP.equals(ip)) {
            synchronized (lock) {
                if (b1Available && ImageConfig.cdnHost.equals(host)) {
                    b1Available = false;
                    CdnPrefs.saveCdnName(ImageLoaderUtils.getContext(), ImageConfig.cdnHost);
                    Log.d(LOG_TAG, "the cdn of b1 is wrong， will switch to b2. cdn had changed by rogue。");
                } else if (b2Available && ImageConfig.cdnHostAlt.equals(host)) {
                    b2Available = false;
                    CdnPrefs.saveCdnName(ImageLoaderUtils.getContext(), ImageConfig.cdnHostAlt);
                    Log.d(LOG_TAG, "the cdn of b2 is wrong， will switch to b1. cdn had changed by rogue。");
                }
            }
        }
    }

    public void onImageLoadFailure(Request request, int errorCode, String message) {
        if (request == null || request.url() == null) {
            return;
        }
        // With logging off, only NO_RESPONSE_CODE failures go on: a 404 is dropped here, while -1
        // continues.
        boolean shouldLoggingEnabled = ImageConfig.loggingEnabled || (errorCode == NO_RESPONSE_CODE);

        if (!shouldLoggingEnabled) {
            return;
        }


        //we should ignore the 30x redirect error
        if (errorCode >= 300 && errorCode < 400) {
            return;
        }
        try {
            String strUrl = request.url().toString();
            String host = request.url().host();
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                Log.d(LOG_TAG, "img load failure url:" + request.url() + "e:" + message);
            }
            // Failures are counted only when the URL has a host and the network is reported
            // available, so a loss of connectivity does not count against a CDN.
            if (!TextUtils.isEmpty(host) && ImageLoaderUtils.isNetworkAvailable(ImageLoaderUtils.getContext())) {
                CDNFacade.getInstance().recordFailure(strUrl, host, System.currentTimeMillis());
            }
        } catch (Exception e2) {
            // Exceptions raised while reading the URL or recording the failure are logged and not
            // passed on to the caller.
            Log.d(LOG_TAG, e2.toString());
        }

    }

    private void restore() {
    }
}
