/*
 * Reports an action's outcome: an error, or a null error with a result.
 */
package com.valsaro.android.hbhybrid;

public interface HybridActionCallback {
    void actionDidFinish(HybridActionError error, Object result);
}
