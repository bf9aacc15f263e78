/*
 * Static cell whose view is either a supplied View or a layout inflated from layoutRes; bindData
 * does nothing.
 */
package com.valsaro.minebex.hbcell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HBCellLayout extends HBCell {

    public final static int NO_LAYOUT = -1;
    public int layoutRes = NO_LAYOUT;
    public View view2;

    public HBCellLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public HBCellLayout(View view) {
        this.view2 = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // A supplied view wins; with neither a view nor a layout, view stays null.
        if (view2 != null) {
            view = view2;
        } else {
            if (layoutRes != NO_LAYOUT) {
                // attachToRoot is false because the parent adds the view itself.
                view = inflater.inflate(layoutRes, parent, false);
            }
        }
        return view;
    }

    @Override
    public void bindData(Object data) {

    }
}
