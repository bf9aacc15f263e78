/*
 * Same cell-based holder creation and binding as HBCellAdapter, built on BaseRecyclerViewAdapter.
 */
package com.valsaro.minebex.hbcell;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HBSimpleCellAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public HBSimpleCellAdapter(Context context, List<T> data) {
        super(context, data);
    }
    public HBSimpleCellAdapter(Fragment fragment, List<T> data) {
        super(fragment, data);
    }


    protected abstract HBCell getCell(int viewType);

    private Map extras;
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own cell from getCell.
        HBCell hbCell = getCell(viewType);
        return new HBCellViewHolder(mContext, parent, hbCell, buildExtras());
    }

    /**
     * Created on the first holder creation with the fragment under "fragment" plus setupExtras
     * entries; the same instance goes to every holder, so its entries are shared.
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
    protected void setupExtras(Map extras){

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
        // Only view type 0 unless overridden, so getCell is always asked for type 0.
        return 0;
    }


}
