/*
 * Receives each frame gap, in nanoseconds, that FrameRateMonitor counts as skipped.
 */
package com.valsaro.minebex.analyse.monitor;

public interface FrameSkipListener {

    void onFrameSkip(long frameSkipNs);
}
