/*
 * Told when a rendered Autumn layout has loaded its children and background.
 */
package com.minebex.android.hbautumn.view;

import android.view.View;

public interface AtmnLoadCompleteListener {
    void onLoadComplete(View view);
}
