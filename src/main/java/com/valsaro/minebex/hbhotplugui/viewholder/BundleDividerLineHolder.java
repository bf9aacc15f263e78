/*
 * Holder for a divider line whose background color comes from a BundleDividerLineCell; its nested
 * factory lets an indexer create the tagged view.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.hbhotplugui.cell.BundleDividerLineCell;
import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

/**
 * @describe 主分割线的 ViewHolder 实现类
 */
public class BundleDividerLineHolder extends BaseHolder {

    /**
     * Set only in makeViewInternal, so createView must run before any binding, or bindCell finds
     * this field null.
     */
    private View bundleLine;

    @Override
    protected boolean bindDataInternal(Object data) {
        // Data that is not an ItemCell throws ClassCastException here.
        return bindCell((ItemCell) data);
    }

    public BundleDividerLineHolder(Context context) {
        super(context);
    }

    /**
     * 此函数解决了ViewGroup的生成
     */
    @Override
    protected View makeViewInternal(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hotplugui_default_bundle_divider_line_view, parent, false);
        bundleLine = view.findViewById(R.id.bundle_line);
        return view;
    }

    protected boolean bindCell(ItemCell data) {
        // Cells of any other ItemCell type leave the line's color unchanged.
        if (data instanceof BundleDividerLineCell) {
            BundleDividerLineCell bundleDividerLineCell = (BundleDividerLineCell) data;
            bundleLine.setBackgroundColor(bundleDividerLineCell.mColorBg);
        }
        // Returns false on every path, including after a color is applied.
        return false;
    }

    public static class BundleDividerLineHolderFactory implements IVHFactory {

        @Override
        public View createView(Context context, ViewGroup parent) {
            BundleDividerLineHolder holder = new BundleDividerLineHolder(context);
            View view = holder.createView(parent);
            // createView has already tagged the view with this holder, so this second setTag
            // stores the same object again.
            view.setTag(holder);
            return view;
        }
    }
}
