/*
 * The image view used across list items and the empty view: a ResourceImageView, so a hook can take
 * over the resource ids it is given.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;

public class CustomImageView extends ResourceImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
