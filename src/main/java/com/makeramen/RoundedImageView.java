/*
 * The rounded image view under the name the app's files use (ProductSearchDialog and its layout):
 * the served library's view (com.makeramen:roundedimageview), which draws through RoundedDrawable.
 */
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
