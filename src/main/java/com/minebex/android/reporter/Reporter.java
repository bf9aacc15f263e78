/*
 * Process-wide entry point for event reporting. Managers are registered under their strategy's
 * server URL, and events are routed by that key to ReporterManager.saveEvent; flushes are
 * forwarded the same way. Every save and flush is posted to ReportDispatcher, which init must
 * supply before reportTo or flush is called. The enabled flag, loaded from preferences in init, is
 * what ReporterManager checks before it sends anything.
 */
package com.minebex.android.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.android.reporter.util.ReportDispatcher;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报工具的入口类，提高单例模式对外提供服务。
 * 完整的使用过程为:
 * Reporter.getInstance().init(context)
 * .register(reporterManager1)
 * .register(reporterManager2)
 * .register(reporterManagern)
 *
 * @see ReporterManager
 */
public class Reporter {

    private static Reporter instance;

    /**
     * Keyed by ReporterManager.getReporterKey(); registering a second manager with the same server
     * URL replaces the first.
     */
    private Map<String, ReporterManager> reporters = new HashMap<>();
    private ReportDispatcher executor;
    private boolean enabled = true;

    /**
     * 获取操作实例。
     */
    public static synchronized Reporter getInstance() {
        if (instance == null) {
            instance = new Reporter();
        }
        return instance;
    }

    /**
     * 注册各个上报管理实例，数据通过这里完成分配。
     */
    public Reporter register(ReporterManager manager) {
        reporters.put(manager.getReporterKey(), manager);
        return instance;
    }

    /**
     * 初始化资源
     */
    public Reporter init(Context appContext) {
        executor = ReportDispatcher.getInstance();
        // Overwrites the default true with the persisted switch; enable() writes the same
        // preference key with true.
        enabled = PreferenceUtils.getBoolean(appContext, "HUOYAN_REPORTER_SWITCH");
        return instance;
    }

    public void reportWithData(String eventName, Map<String, Object> data) {
        for (String key : reporters.keySet()) {
            reportTo(eventName, data, key);
        }
    }

    public void report(String eventName) {
        reportWithData(eventName, null);
    }


    /**
     * 记录事件
     * 同时事件将路由到指定的管理中去。
     *
     * @param eventName  事件id
     * @param data       事件相关参数
     * @param reporterId 指定管理实例的Key。
     */
    public void reportTo(final String eventName, final Map<String, Object> data, final String reporterId) {
        // Events without a name or target key are dropped before anything is queued.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(reporterId)) return;
        executor.post(new Runnable() {
            @Override
            public void run() {
                // The map lookup and database write happen when the dispatcher runs this task, not
                // at call time, so a manager registered after the call but before execution is
                // still found.
                ReporterManager manager = reporters.get(reporterId);
                if (manager != null) {
                    manager.saveEvent(eventName, data, reporterId);
                }
            }
        });
    }


    /**
     * 要求立即、强制同步事件到指定的服务器。
     *
     * @param reporterId 指定管理实例的Key。
     */
    public void flush(final String reporterId) {

        executor.post(new Runnable() {
            @Override
            public void run() {
                ReporterManager manager = reporters.get(reporterId);
                if (manager != null) {
                    manager.flush();
                }
            }
        });
    }


    /**
     * 强制提交所有事件，此方法会立即触发到启动相应管理实例的flush方法。
     */
    public void flushAll() {
        // Each registered key gets its own posted flush, so managers send independently of one
        // another.
        for (String string : reporters.keySet()) {
            flush(string);
        }
    }

    /**
     * 是否开启了上报事件，默认true
     *
     * @return 是否开启了上报事件
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 打开上报事件开关
     */
    public void enable(Context context) {
        if (context != null) {
            PreferenceUtils.putBoolean(context, "HUOYAN_REPORTER_SWITCH", true);
        }
        enabled = true;
    }
}
