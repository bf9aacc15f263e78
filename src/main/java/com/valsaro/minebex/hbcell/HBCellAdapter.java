/*
 * RecyclerView adapter that wraps each HBCell from getCell in an HBCellViewHolder and binds the
 * item at each position into it.
 */
package com.valsaro.minebex.hbcell;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HBCellAdapter<T> extends PageRecyclerViewAdapter<T> {

    private Map extras;

    public HBCellAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    public HBCellAdapter(Fragment fragment, List<T> datas) {
        super(fragment, datas);
    }

    protected abstract HBCell getCell(int viewType);

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A new cell is made for each holder, because a cell caches a single view.
        HBCell hbCell = getCell(viewType);
        return new HBCellViewHolder(mContext, parent, hbCell, buildExtras());
    }

    /**
     * Built on the first holder creation with the adapter's fragment under "fragment" plus the
     * subclass entries from setupExtras; every holder then gets this same map.
     */
    private Map buildExtras() {
        if (extras == null) {
            extras = new HashMap();
            extras.put("fragment", mFragment);
            setupExtras(extras);
        }
        return extras;
    }

    /**
     * For sub class
     */
    protected void setupExtras(Map extras) {

    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HBCellViewHolder) holder).bind(mData.get(position), position);
    }

    @Override
    public int getBaseItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getBaseItemViewType(int position) {
        // Always 0, so getCell receives 0 unless a subclass overrides this.
        return 0;
    }

}
