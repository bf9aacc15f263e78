/*
 * Extends the hybrid host callbacks with a second custom menu item.
 */
package com.valsaro.minebex.interfaces;

import android.view.View;

public interface HybridContextV2Listener extends HybridContextListener {

    void showCustomMenuIcon(String icon, View.OnClickListener click);
}
