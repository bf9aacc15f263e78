/*
 * Adds the call by which a child reports that it has finished loading.
 */
package com.minebex.android.hbautumn.view;

import android.view.View;

public interface IAutumnBaseViewGroup extends IAutumnBaseView {
    void setOnLoaded(View child);
}
