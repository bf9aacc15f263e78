/*
 * Binds the activity's root ViewGroup field to the rlRoot view, and clears that field again when
 * unbind runs.
 */
package com.valsaro.beifanli.base.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsaro.beifanli.base.R;

public class RequestTaoBaoPermissionActivity_ViewBinding implements Unbinder {
    private RequestTaoBaoPermissionActivity target;

    public RequestTaoBaoPermissionActivity_ViewBinding(RequestTaoBaoPermissionActivity target) {
        // No source view is given, so the window's decor view is searched, and the activity must
        // already have set its content.
        this(target, target.getWindow().getDecorView());
    }

    public RequestTaoBaoPermissionActivity_ViewBinding(RequestTaoBaoPermissionActivity target, View source) {
        this.target = target;

        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRlRoot'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        RequestTaoBaoPermissionActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlRoot = null;
    }
}
