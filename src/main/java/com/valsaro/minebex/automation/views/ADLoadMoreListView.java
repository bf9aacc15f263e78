/*
 * Swaps the auto-load-more list's inner ListView for one that hooks item binding and overscroll.
 * createListView hands the base class an InternalListViewSDK9. When that list is given a
 * BaseListAdapter, it registers a binding listener. Every bound row then gets the shared
 * accessibility delegate, a click binding for its data item, and a tag pointing back to this outer
 * view. Its overScrollBy keeps ListView's own result but also forwards the scroll deltas to
 * OverscrollHelper with the outer view, so the pull-to-refresh container sees edge overscrolls.
 */
package com.valsaro.minebex.automation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.adapter.BaseListAdapter;
import com.valsaro.minebex.automation.AccessibilityDelegateManager;
import com.valsaro.minebex.automation.R;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.recyclerview.OnDataBindingListener;

public class ADLoadMoreListView extends AutoLoadMoreListView {

    public ADLoadMoreListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public ADLoadMoreListView(Context context) {
        super(context);
    }

    public ADLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new InternalListViewSDK9(context, attrs);
    }

    private class InternalListViewSDK9 extends AutoLoadMoreListView.InternalListView {

        public InternalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Only BaseListAdapter exposes the binding hook; any other adapter is set unchanged,
            // without accessibility or click binding.
            if (adapter instanceof BaseListAdapter) {
                ((BaseListAdapter)adapter).setDataBindingListener(new OnDataBindingListener() {
                    @Override
                    public void onBindBasicItemView(View view, int position) {
                        // Exceptions are printed and swallowed, so a failure binding one row does
                        // not stop the list from rendering it.
                        try {
                            view.setAccessibilityDelegate(AccessibilityDelegateManager.getAccessibilityDelegate());
                            Object item = adapter.getItem(position);
                            ViewBindHelper.bindItemClick(view, item);
                            view.setTag(R.id.can_not_clear_adapter_view, ADLoadMoreListView.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The ViewHolder overload serves recycler adapters and is left empty here.
                    @Override
                    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {

                    }
                });
            }
            super.setAdapter(adapter);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY,
                                       int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {

            // super runs first so the list's own overscroll result is what gets returned; the
            // helper call only adds pull-to-refresh handling on top.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            OverscrollHelper.overScrollBy(ADLoadMoreListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }
}
