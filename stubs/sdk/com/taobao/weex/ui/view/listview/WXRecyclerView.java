/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The host view of a list. */
package com.taobao.weex.ui.view.listview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class WXRecyclerView extends RecyclerView {
    public WXRecyclerView(Context context) {
        super(context);
        setLayoutManager(new ExtendedLinearLayoutManager(context));
    }

    public void setOnSmoothScrollEndListener(ExtendedLinearLayoutManager.OnSmoothScrollEndListener listener) {
        if (getLayoutManager() instanceof ExtendedLinearLayoutManager) {
            ((ExtendedLinearLayoutManager) getLayoutManager()).setOnScrollEndListener(listener);
        }
    }
}
