/*
 * Holds one process-wide network status, a count of request errors and a reachability flag.
 * Failures reported through onNetworkError are counted only while the status is connected. From
 * the third one on, each switches the status to error-checking and starts a ping, whose callback
 * sets reachable and moves the status to failed or recovered. resetErrorCount returns everything
 * to connected and reachable, while NetWorkChangeReceiver and refreshStatus write the status from
 * system connectivity.
 */
package com.valsaro.minebex.netlibrary.status;

import android.content.Context;

import com.valsaro.minebex.netlibrary.ping.PingConfig;
import com.valsaro.minebex.netlibrary.ping.PingProcess;
import com.valsaro.minebex.netlibrary.ping.PingResult;
import com.valsaro.minebex.netlibrary.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetStatusManager {
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_RECOVERED = 2;
    public static final int STATUS_DISCONNECTED = 10;
    public static final int STATUS_ERROR_CHECKING = 11;
    public static final int STATUS_FAILED = 12;

    private static final String PING_HOST = "www.baidu.com";
    private static final int ERROR_THRESHOLD = 3;
    private static NetStatusManager instance = new NetStatusManager();
    /** 网络状态 */
    private volatile int status;
    /** 请求错误次数 */
    private AtomicInteger errorCount = new AtomicInteger(0);
    /**
     * Holds the result of the last ping: true at start, after resetErrorCount or after a ping
     * result, and false after onFinish.
     */
    private AtomicBoolean reachable = new AtomicBoolean(true);
    /**
     * Only stored and returned here; nothing in this class checks it.
     */
    private boolean enabled = false;

    public static NetStatusManager getInstance() {
        return instance;
    }

    private NetStatusManager() {

    }

    public synchronized void setStatus(int status) {
        this.status = status;
        return;
    }

    public synchronized int getStatus() {
        return this.status;
    }

    public void setReachable(boolean isReachable) {
        this.reachable.set(isReachable);
    }

    public boolean isReachable() {
        return this.reachable.get();
    }

    /**
     * 检查网络状态并设置status
     * @param context
     */
    public void refreshStatus(Context context) {
        // Replaces any checking, failed or recovered status with a plain connected or disconnected
        // one.
        if (LogUtil.isNetworkConnected(context)) {
            status = STATUS_CONNECTED;
        } else {
            status = STATUS_DISCONNECTED;
        }
    }

    /**
     *  增加错误统计计数
     */
    public void onNetworkError() {
        LogUtil.log("SEventListener", "NetStatusManager  onNetworkError() count:"
                + errorCount.intValue() + "; mNetStatus:" + status);
        /**
         * 网络在连接情况下
         */
        if (status == STATUS_CONNECTED) {
            // Errors one and two do nothing, the third starts the check. It is an at-least test, so
            // once the status is connected again without a reset, the next error starts a new check.
            if (errorCount.incrementAndGet() >= ERROR_THRESHOLD) {
                status = STATUS_ERROR_CHECKING;
                LogUtil.log("SEventListener", "NetStatusManager  addNetworkErr() networkErrTrigger");
                /**
                 * 将通过ping进行网络检测，根据检测结果设置reachable
                 */
                PingConfig config = new PingConfig();
                new PingProcess().ping(PING_HOST, config, new PingProcess.Callback() {
                    @Override
                    public void onFinish() {
                        LogUtil.log("SEventListener",
                                "NetStatusManager addNetworkErr callback onFailure ------------");
                        // onFinish marks the network unreachable and failed, while onResult below
                        // marks it reachable and recovered.
                        reachable.set(false);
                        status = STATUS_FAILED;

                    }

                    @Override
                    public void onResult(PingResult result) {
                        LogUtil.log("SEventListener", "NetStatusManager addNetworkErr callback onsuccess ------------");
                        reachable.set(true);
                        status = STATUS_RECOVERED;
                    }
                });
            }
        }
    }

    /**
     * 清理错误统计计数
     */
    public void resetErrorCount() {
        LogUtil.log("SEventListener", "NetStatusManager  resetNetworkErrCount()-------");
        /**
         * 重置错误统计计数
         */
        if (errorCount.intValue() != 0) {
            errorCount.set(0);
        }
        /**
         * 重置Ping网络检测的结果
         */
        setReachable(true);
        // Forces connected even while a ping is in flight, so a later callback can still overwrite
        // it with failed or recovered.
        status = STATUS_CONNECTED;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
