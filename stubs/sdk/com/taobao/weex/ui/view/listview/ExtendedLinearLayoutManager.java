/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). A linear layout manager that tells when a smooth scroll has stopped. */
package com.taobao.weex.ui.view.listview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ExtendedLinearLayoutManager extends LinearLayoutManager {
    private OnSmoothScrollEndListener mListener;

    public ExtendedLinearLayoutManager(Context context) {
        super(context);
    }

    public void setOnScrollEndListener(OnSmoothScrollEndListener listener) {
        mListener = listener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onStop() {
                super.onStop();
                if (mListener != null) {
                    OnSmoothScrollEndListener listener = mListener;
                    mListener = null;
                    listener.onStop();
                }
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public interface OnSmoothScrollEndListener {
        void onStop();
    }
}
