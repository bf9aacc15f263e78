/*
 * Static view helpers for item holders. The text and image helpers hide the view when the input is
 * empty and show it otherwise. Other helpers build a rounded, stroked background, color every
 * digit and dot in a string, and read the first visible position of a grid list.
 */
package com.valsaro.minebex.bizview.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    public static void setTextOrHide(TextView view, String title) {
        if (TextUtils.isEmpty(title)) {
            // Setting GONE, not INVISIBLE, also removes the view's space from layout.
            view.setVisibility(View.GONE);
        } else {
            // Visibility is set again on every call because a recycled view may have been hidden
            // by an earlier bind.
            view.setVisibility(View.VISIBLE);
            view.setText(title);
        }
    }

    public static void setTextWithClick(TextView view, String title, final IViewActionListener listener) {
        if (TextUtils.isEmpty(title)) {
            // When hidden, no click listener is attached, so a listener from an earlier bind stays
            // on the view.
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction();
                }
            });
        }
    }

    public static void loadImageOrHide(ImageView imageView, String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The loader is tied to the given context; the URL is only loaded when non-empty.
            ImageLoader.with(context)
                    .load(url)
                    .into(imageView);
        }
    }

    /**
     * The stroke is drawn with the given width and color, and the same radius is used for all four
     * corners.
     */
    public static GradientDrawable createRoundedBackground(int color, int strokeColor, int strokeWidth, float cornerSize) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setCornerRadius(cornerSize);

        return gradientDrawable;
    }

    /**
     * 将文本中的数字和小数点设置为指定颜色
     *
     * @param text  要显示的文本
     * @param color 数字和小数点的颜色
     */
    public static void setHighlightedNumbers(TextView mTextView, String text, int color) {
        // Empty text returns early and leaves whatever the view already showed.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Each matched index gets its own one-character span, so "¥12.5" colors indices 1, 2, 3
        // and 4 and leaves the currency sign as is.
        List<Integer> digitIndices = ViewUtils.findDigitIndices(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        try {
            for (int i = 0; i < digitIndices.size(); i++) {
                // INCLUSIVE_EXCLUSIVE spans the single character [i, i+1).
                ssb.setSpan(new ForegroundColorSpan(color), digitIndices.
                        get(i), digitIndices.get(i) + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(ssb);
        } catch (Exception e) {
            // If any span call throws, the view falls back to the plain, uncolored text.
            mTextView.setText(text);
            e.printStackTrace();
        }
    }

    /**
     * 查找数字和小数点所在的位置
     */
    private static List<Integer> findDigitIndices(String message) {
        if (TextUtils.isEmpty(message)) {
            return new ArrayList<>();
        }
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < message.length(); i++) {
            // The range test matches only ASCII 0–9 and the dot; full-width digits and commas stay
            // uncolored.
            if (message.charAt(i) >= '0' && message.charAt(i) <= '9' || message.charAt(i) == '.') {
                indices.add(i);
            }
        }
        return indices;
    }

    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only GridLayoutManager is asked; any other manager, or none (instanceof is false for
        // null), yields 0.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            return 0;
        }
    }

    /**
     * Callback fired when a text set by setTextWithClick is tapped.
     */
    public interface IViewActionListener {
        void onAction();
    }
}
