/*
 * Text view for a price given in cents: a small "¥" tag before the amount, e.g. 1999 shows
 * "¥19.99". setOrigiPrice shows an original price, struck through. Both sizes are in sp.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.valsaro.minebex.utils.CommonUtils;

public class PriceTextView extends AppCompatTextView {

    private static final String TAG = "¥";

    private int mTagSize = 0;

    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPriceTextSize(int sp) {
        setTextSize(sp);
    }

    /**
     * Size of the "¥" tag in sp; 0 keeps it at the text size.
     */
    public void setTagSize(int sp) {
        mTagSize = sp;
    }

    public void setPrice(int cents) {
        setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        SpannableString text = new SpannableString(TAG + CommonUtils.formatPriceCents(cents));
        if (mTagSize > 0) {
            int tagPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTagSize,
                    getResources().getDisplayMetrics()));
            text.setSpan(new AbsoluteSizeSpan(tagPx, false), 0, TAG.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    public void setOrigiPrice(int cents) {
        setText(TAG + CommonUtils.formatPriceCents(cents));
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
