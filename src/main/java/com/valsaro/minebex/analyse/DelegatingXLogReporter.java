/*
 * Process-wide singleton that forwards report calls to whatever delegate setDelegate installed;
 * reports are dropped while no delegate is set, and setting null stops forwarding again.
 */
package com.valsaro.minebex.analyse;

/**
 * XLog代理
 * 业务初始化时  {@link IXLogReporter}
 * 然后调用 {@link #setDelegate(IXLogReporter)}
 * 在需要上报的地方调用 {@link #report(String, String)} 即可
 */
public final class DelegatingXLogReporter implements IXLogReporter {
    
    private static DelegatingXLogReporter INSTANCE = new DelegatingXLogReporter();

    private IXLogReporter delegate;

    private DelegatingXLogReporter() {
    }

    public static DelegatingXLogReporter getInstance() {
        return INSTANCE;
    }

    public void setDelegate(IXLogReporter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void report(String tag, String message) {
        if (delegate != null) {
            delegate.report(tag, message);
        }
    }
}
