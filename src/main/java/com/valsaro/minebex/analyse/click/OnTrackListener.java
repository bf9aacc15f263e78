/*
 * Callback run with the clicked view before its ordinary click handler.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

public interface OnTrackListener {
    void onTrack(View view);
}
