/*
 * Adds onReceiveEx, which Uranus.notifyHandlerEx calls only for handlers implementing this
 * interface.
 */
package com.valsaro.android.uranus;

public interface BusinessHandlerEx extends BusinessHandler {
    void onReceiveEx(String data);
}
