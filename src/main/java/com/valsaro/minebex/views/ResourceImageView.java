/*
 * An image view that lets an optional hook take over setImageResource. With no hook installed,
 * resource ids are applied the normal way.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ResourceImageView extends AppCompatImageView {

    public ResourceImageView(Context context) {
        super(context);
    }

    public ResourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null means default handling; a non-null setter receives every resource id set afterwards.
     */
    private ImageResourceSetter resourceSetter;

    @Override
    public void setImageResource(int resId
    ) {
        if (resourceSetter != null) {
            // The super call is skipped here, so the setter alone decides whether and how the
            // image is shown.
            resourceSetter.applyResource(this, resId);
        } else {
            super.setImageResource(resId);
        }
    }

    public void setImageResourceSetter(ImageResourceSetter resourceSetter) {
        this.resourceSetter = resourceSetter;
    }

    /**
     * Receives the view and the resource id and must apply the image itself.
     */
    public interface ImageResourceSetter {
        void applyResource(ResourceImageView imageView, int resId);
    }

}
