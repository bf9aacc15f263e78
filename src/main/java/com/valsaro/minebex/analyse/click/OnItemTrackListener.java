/*
 * Callback given a clicked view and its list or grid position.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

public interface OnItemTrackListener {

    void onItemTrack(View view, int position);
}
