/*
 * Composite cell that stacks its child cells vertically in one LinearLayout. It passes binding,
 * events and the delegate on to every child, so several cells act as one row.
 */
package com.valsaro.minebex.hbcell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class HBCellGroup extends HBCell {

    public List<HBCell> cells;
    public OnViewCreatedCallBack callback;
    public ViewGroup layout;

    public HBCellGroup(List<HBCell> cells) {
        super();
        this.cells = cells;
    }

    @Override
    public void bindData(Object data) {
        // Every child receives the same data object.
        for (HBCell cell : cells) {
            cell.bind(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Uses the context field, which getView sets before it calls onCreateView.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        layout = linearLayout;
        for (HBCell cell : cells) {
            // Each child's view is created with the LinearLayout as parent, in list order.
            linearLayout.addView(cell.getView(context, linearLayout));
        }
        // Fires only if the callback was set before the first view creation; the view is cached,
        // so setting it later has no effect.
        if (callback != null) {
            callback.onViewCreated(this, layout);
        }
        return linearLayout;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        super.setClickListener(clickListener);
    }

    @Override
    public void onCellEvent(CellData cellData) {
        for (HBCell cell : cells) {
            cell.onCellEvent(cellData);
        }
    }

    /**
     * Children share the group's delegate, so getExtra and events resolve through the same view
     * holder.
     */
    @Override
    public void setDelegate(Delegate delegate) {
        super.setDelegate(delegate);
        for (HBCell cell : cells) {
            cell.setDelegate(delegate);
        }
    }

    public HBCellGroup setOnViewCreatedCallBack(OnViewCreatedCallBack callback) {
        this.callback = callback;
        return this;
    }

    public interface OnViewCreatedCallBack {
        void onViewCreated(HBCell hbCell, View layout);
    }
}
