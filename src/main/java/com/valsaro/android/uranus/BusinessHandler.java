/*
 * Callbacks Uranus runs on its daemon thread: onReceive for messages, onSelected after
 * switchChannel.
 */
package com.valsaro.android.uranus;

public interface BusinessHandler {
    void onReceive(String data);

    void onSelected(String data);
}
