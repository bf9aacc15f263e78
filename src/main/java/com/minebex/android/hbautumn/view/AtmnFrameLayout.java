/*
 * Deprecated frame container that meets the binding and load-report contract with empty methods.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

@Deprecated
public class AtmnFrameLayout extends FrameLayout implements IAutumnBaseViewGroup {
    public AtmnFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AtmnFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binding ignores the data.
     */
    @Override
    public void bindData(JsonObject data) {

    }

    /**
     * Child load reports are dropped, so unlike AtmnHorizontalScrollView this container never
     * reports itself loaded to its own parent.
     */
    @Override
    public void setOnLoaded(View child) {

    }
}
