/*
 * View holder that takes its itemView from its cell and acts as the cell's Delegate, exposing the
 * bound item, its position and the adapter's shared extras.
 */
package com.valsaro.minebex.hbcell;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public class HBCellViewHolder extends RecyclerView.ViewHolder implements HBCell.Delegate {

    private HBCell cell;
    private int position;
    private Object data;
    private Map<String, Object> extras;

    public HBCellViewHolder(Context context, ViewGroup parent, HBCell cell, Map extras) {
        // getView runs here, once per holder, so the cell's view exists before bind is called.
        super(cell.getView(context, parent));
        this.extras = extras;
        this.cell = cell;
        cell.setDelegate(this);
    }

    public void bind(Object item, int pos) {
        data = item;
        this.position = pos;
        cell.bind(data);
    }

    @Override
    public int getItemPosition() {
        return position;
    }

    @Override
    public void dispatchEvent(CellData cellData) {
        // Events go back into the cell; a group forwards them to all of its children.
        cell.onCellEvent(cellData);
    }

    @Override
    public Object getItem() {
        return data;
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }
}
