/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The list element: its children's views as the rows of a recycler view in a swipe layout; a refresh child is told of pulls. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.refresh.wrapper.BaseBounceView;

import java.util.ArrayList;
import java.util.List;

public class WXList extends WXVContainer<BaseBounceView<WXRecyclerView>> {
    private final List<View> mRows = new ArrayList<>();

    public WXList(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected BaseBounceView<WXRecyclerView> initComponentHostView(Context context) {
        WXRecyclerView recyclerView = new WXRecyclerView(context);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                FrameLayout cell = new FrameLayout(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FrameLayout cell = (FrameLayout) holder.itemView;
                cell.removeAllViews();
                // Each row is one fixed view moved into whichever cell binds it, unlike Weex's
                // list, whose view holders hold cell components.
                View row = mRows.get(position);
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                cell.addView(row);
            }

            @Override
            public int getItemCount() {
                return mRows.size();
            }
        });
        return new BaseBounceView<>(context, recyclerView);
    }

    @Override
    public void addSubView(View child, int index) {
        WXComponent component = index >= 0 && index < mChildren.size() ? mChildren.get(index) : null;
        if (component instanceof WXRefresh) {
            getHostView().getSwipeLayout().setOnRefreshListener((WXRefresh) component);
            return;
        }
        mRows.add(child);
        getHostView().getInnerView().getAdapter().notifyDataSetChanged();
    }
}
