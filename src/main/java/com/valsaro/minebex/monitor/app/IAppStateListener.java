/*
 * Callback for receiving the new AppState when the app's state changes.
 */
package com.valsaro.minebex.monitor.app;

public interface IAppStateListener {

    void onAppStateChanged(AppState state);
}
