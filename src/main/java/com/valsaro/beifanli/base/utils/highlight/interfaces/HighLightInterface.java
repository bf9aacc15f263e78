package com.valsaro.beifanli.base.utils.highlight.interfaces;

import android.view.View;

/**
 * Callbacks of a highlight guide.
 */
public interface HighLightInterface {
    /** The activity's views are laid out: highlights can be added and shown. */
    interface OnLayoutCallback {
        void onLayouted();
    }

    /** The guide layer was clicked. */
    interface OnClickCallback {
        void onClick();
    }

    interface OnShowCallback {
        void onShow(View layer);
    }

    interface OnRemoveCallback {
        void onRemove();
    }
}
