/*
 * Static helpers for the biz views: color parsing with a fallback, null-tolerant collection
 * checks, struck-through price and text on a TextView, a two-size SpannableStringBuilder, and
 * click tracking that sends a JSON object as the analytics event "event_click". The methods hold
 * no state and do not call one another.
 */
package com.valsaro.minebex.bizview.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.minebex.common.analyse.Analyser;
import com.google.gson.JsonObject;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.hbhotplugui.util.JsonHelper;
import com.valsaro.minebex.utils.CommonUtils;

import java.util.Collection;
import java.util.Map;

public class BizViewUtils {

    /**
     * 解析颜色，失败则使用默认颜色
     *
     * @return color
     */
    public static int parseColorOrFallback(String color, String defaultColor) {
        try {
            // Any parse failure of color, null or malformed, falls back to defaultColor; a bad
            // defaultColor is not caught, so its exception leaves this method.
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(defaultColor);
        }
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotEmpty(Collection collection) {
        return collection != null && !collection.isEmpty();
    }

    public static final void setStrikePrice(TextView view, int price) {
        // A price of 0 hides the view with GONE so it takes no space; any other value, negative
        // included, is shown.
        if (price != 0) {
            view.setVisibility(View.VISIBLE);
            // price goes to CommonUtils.formatTrimmedNumber together with 100, and the result is
            // prefixed with ¥.
            String priceStr = String.format("¥%s", CommonUtils.formatTrimmedNumber(price, 100));
            // setFlags replaces the paint's whole flag set, so only strike-through and
            // anti-aliasing remain and any other flags on it are dropped.
            view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            SpannableStringBuilder builder = new SpannableStringBuilder(priceStr);
            view.setText(builder);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static final void setStrikeText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            view.setText(builder);
        } else {
            // Unlike setStrikePrice, empty text hides with INVISIBLE, so the view keeps its space
            // in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 构造成两个不同 size 的文字
     *
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder buildTwoSizeText(int firstSp, int lastSp, String firstStr, String lastStr) {
        if (TextUtils.isEmpty(firstStr) || TextUtils.isEmpty(lastStr)) {
            // Callers must handle null when either part is empty.
            return null;
        }
        DisplayMetrics metrics = AppGlobals.getApplication().getResources().getDisplayMetrics();
        // Sizes go from sp to px with the application's display metrics; the spans are built with
        // dip false, so they read these values as px.
        int firstPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, firstSp, metrics);
        int lastPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lastSp, metrics);

        String totalStr = String.format("%s%s", firstStr, lastStr);
        int start = 0;
        int end = firstStr.length();
        int totalLength = totalStr.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(totalStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(firstPx, false);
        // For "¥" and "99" the first span covers [0,1) and the second [1,3).
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(lastPx, false);
        builder.setSpan(sizeSpan, end, totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static void trackClick(JsonObject clickTrack) {
        if (clickTrack == null) {
            return;
        }
        // The object's fields become the parameter map of the event.
        Map<String, Object> map = JsonHelper.toMap(clickTrack);
        Analyser.peekInstance().onEventWithParams("event_click", map);
    }
}
