/*
 * Holder for a fixed divider line: it inflates a layout and binds nothing, and its nested
 * IVHFactory returns the inflated view tagged with its holder.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

public class ItemDividerLineHolder extends BaseHolder {

    /**
     * The cast means non-ItemCell data throws ClassCastException, while ItemCell data reaches the
     * no-op bindCell.
     */
    @Override
    protected boolean bindDataInternal(Object data) { return bindCell((ItemCell) data); }

    public ItemDividerLineHolder(Context context) { super(context); }

    @Override
    protected View makeViewInternal(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.hotplugui_default_item_divider_line_view, parent, false);
    }

    /**
     * Never changes the view and always reports false, so bindData returns false for every cell.
     */
    protected boolean bindCell(ItemCell data) { return false; }

    public static class ItemDividerLineHolderFactory implements IVHFactory {

        @Override
        public View createView(Context context, ViewGroup parent) {
            ItemDividerLineHolder holder = new ItemDividerLineHolder(context);
            View view = holder.createView(parent);
            view.setTag(holder);
            return view;
        }
    }
}
