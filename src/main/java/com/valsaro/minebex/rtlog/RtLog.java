/*
 * Public entry point: a lazily created singleton that, once init has built a dispatcher, posts
 * each non-empty report onto the shared scheduler thread after the dispatcher's delay. reportClick
 * and reportShow only fix the event type to event_click or ad_show.
 */
package com.valsaro.minebex.rtlog;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.rtlog.util.DebugLog;

public class RtLog {

    private RtLogDispatcher dispatcher;
    private RtLogScheduler scheduler;

    private static class InstanceHolder {
        private static RtLog instance = new RtLog();
    }

    /**
     * 获取RtLog的单例对象
     * @return RtLog单例
     */
    public static RtLog getInstance() {
        return InstanceHolder.instance;
    }

    private RtLog() {
        // 构造函数私有，避免类外实例化对象
    }

    /**
     * Rtlog的初始化
     * @param ctx 上下文
     * @param factory 服务控制类
     */
    public void init(Context ctx, RtLogFactory factory) {
        init(ctx, factory, false);
    }

    /**
     * Calling init again replaces the dispatcher; before the first call, report drops every event
     * and setDebugListener fails because dispatcher is null.
     */
    public void init(Context ctx, RtLogFactory factory, boolean debug) {
        dispatcher = new RtLogDispatcher(ctx, factory);
        scheduler = RtLogScheduler.getInstance();
        DebugLog.setEnabled(debug);
    }

    public void reportClick(String trackData) {
        report("event_click", trackData);
    }

    public void reportShow(String trackData) {
        report("ad_show", trackData);
    }

    public void report(final String eventType, final String trackData) {
        if (!isValid(eventType)) {
            // 如果当前参数非法
            return;
        }

        if (TextUtils.isEmpty(trackData)) {
            return;
        }
        // Runs on the scheduler's single thread with a fixed delay, so dispatches are handled one
        // at a time in posting order.
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatchEvent(eventType, trackData);
            }
        }, dispatcher.getDelay());
    }

    private boolean isValid(String eventType) {
        return dispatcher != null && scheduler != null && !TextUtils.isEmpty(eventType);
    }

    /**
     * 用于开发调试，当前的上报结果会回调给监听者
     * @param listener 上报结果回调处理
     */
    public void setDebugListener(DebugEventReportListener listener) {
        dispatcher.setListener(listener);
    }

    /**
     * 兼容老代码，此方法不需要使用
     * @deprecated
     */
    @Deprecated
    public void recordLegacy(String pageName) {
        // deprecated & do nothing
    }

}
