/*
 * Callbacks for a hybrid page's navigation bar: a left custom menu item, left menu group
 * visibility and whether to update the bar's status.
 */
package com.valsaro.minebex.interfaces;

import android.view.View;

public interface HybridNavBarListener {

    void showLeftCustomMenuItem(String title, View.OnClickListener click);

    void setLeftMenuGroupVisible(boolean visible);

    void updateNavBarStatus(boolean needUpdate);
}
