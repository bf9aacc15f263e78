/*
 * Callbacks a hybrid page host implements: showing a custom menu item, choosing a file for upload,
 * refreshing, toggling pull-to-refresh, showing or dismissing a loading indicator, and setting
 * menu group visibility.
 */
package com.valsaro.minebex.interfaces;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

public interface HybridContextListener {

    void showCustomMenuItem(String title, View.OnClickListener click);

    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void hybridRefresh();

    void enablePullToRefresh();

    void disablePullToRefresh();

    void showLoading(String msg);

    void dismissLoading();

    void setMenuGroupVisible(boolean visible);
}
