/*
 * Holds two callback interfaces that receive the tapped or long-pressed item view.
 */
package com.valsaro.minebex.recyclerview;

import android.view.View;

public class ItemClickHelper {
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view);
    }
}
