/*
 * Displays text bound from JSON and tells a parent IAutumnBaseViewGroup when it has finished
 * loading. Data is either a single "data" string, shown as plain text or as HTML for type
 * "richtext", or a "children" array of span, price and img entries that is built into one styled
 * spannable. Price text has its first long decimal rounded to two places. Three flags are shared
 * by the binding path, setBackground and the image callbacks: bound, backgroundLoaded and
 * imagesReady. Each of these paths calls notifyParentIfReady, which reports to the parent only
 * when all three conditions hold.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import base.core.autumn.support.style.SpanStyler;
import base.core.autumn.support.style.StyleResolver;

import com.minebex.android.hbautumn.R;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.android.YogaLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtmnTextView extends AppCompatTextView implements IAutumnBaseView {
    private JsonObject childrenCss;
    private boolean backgroundLoaded = false;
    private boolean imagesReady = true;
    private boolean bound = false;
    /**
     * Matches digits, a dot, then at least three digits, so "12.5" or "12.50" are never changed;
     * the lazy integer part still takes every digit from the first one found.
     */
    private static final String pricePattern = "\\d+?\\.\\d{3,}";

    public AtmnTextView(Context context) {
        super(context);
    }

    public AtmnTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Rounds the first number with three or more decimals to two places and drops trailing zeros.
    private String formatPrice(String srcStr) {
        if (srcStr == null || TextUtils.isEmpty(srcStr.trim())) {
            return srcStr;
        }
        Pattern priceNumPattern = Pattern.compile(pricePattern);
        Matcher matcher = priceNumPattern.matcher(srcStr);
        // Only the first match is rewritten, e.g. "¥12.3456 to 8.1234" becomes "¥12.35 to 8.1234".
        if (matcher.find()) {
            String price = matcher.group();
            try {
                double number = Double.parseDouble(price);
                // Locale.US keeps '.' as the separator, which the trimming below relies on.
                String dstString = String.format(Locale.US, "%.2f", number);
                if (dstString.indexOf(".") >= 0) {
                    int i;
                    // Strips trailing zeros and then a bare dot: "12.3456" gives "12.35", "7.3000"
                    // gives "7.30" then "7.3", and "5.0004" gives "5.00" then "5".
                    for (i = dstString.length() - 1; dstString.charAt(i) == '0'; i--) {
                    }
                    if (dstString.charAt(i) == '.') {
                        i--;
                    }
                    dstString = dstString.substring(0, i + 1);
                }
                srcStr = matcher.replaceFirst(dstString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcStr;
    }

    /**
     * Callers are bindData after the text is set, setBackground on a bitmap, and the last inline
     * image's load callback; each call that finds all conditions true notifies the parent again.
     */
    private void notifyParentIfReady() {
        // Background counts as ready when no background image tag is set, or when setBackground
        // has received a BitmapDrawable.
        boolean backgroundReady = TextUtils.isEmpty((CharSequence) getTag(R.id.autumn_background_image)) || backgroundLoaded;
        if (bound && backgroundReady && imagesReady && getParent() instanceof IAutumnBaseViewGroup) {
            ((IAutumnBaseViewGroup) getParent()).setOnLoaded(this);
        }
    }

    private void bindChildren(JsonObject dataSource, JsonObject childrenCss) {
        JsonArray children = dataSource.getAsJsonArray("children");
        if (children == null || children.size() == 0) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A one-element array lets the anonymous load listeners below decrement a count that is
        // shared across all images in this bind.
        final int[] pendingImages = {0};
        for (int i = 0; i < children.size(); i++) {
            // Each child is cast to an object whose "tag" and "data" are read as strings; "class"
            // and "style" are optional.
            JsonObject entry = (JsonObject) children.get(i);
            String tag = entry.get("tag").getAsString();
            String data = entry.get("data").getAsString();
            String styleId = "";
            if (entry.has("class") && entry.get("class").isJsonPrimitive()) {
                styleId = entry.get("class").getAsString();
            }
            JsonObject inlineStyle = null;
            if (entry.has("style") && entry.get("style").isJsonObject()) {
                inlineStyle = entry.getAsJsonObject("style");
            }
            // Style is resolved from childrenCss, the class name, the inline style and the tag,
            // but only styled text and images use it.
            JsonObject css = StyleResolver.resolveStyle(getContext(), childrenCss, styleId, inlineStyle, tag);
            if (TextUtils.equals(tag, "span") || TextUtils.equals(tag, "price")) {
                if (TextUtils.equals(tag, "price")) {
                    data = formatPrice(data);
                }
                SpannableString textSpan = new SpannableString(data);
                // Without a class the text is appended unstyled, even when an inline "style"
                // object was given.
                if (TextUtils.isEmpty(styleId)) {
                    ssb.append(textSpan);
                    continue;
                }
                int textSize = SpanStyler.getTextSize(getContext(), css);
                // A size of -1 means no size was found; the true flag makes the size a dip value.
                if (textSize != -1) {
                    textSpan.setSpan(new AbsoluteSizeSpan(textSize, true), 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int color = SpanStyler.getTextColor(css);
                try {
                    textSpan.setSpan(new ForegroundColorSpan(color), 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (SpanStyler.isBold(css)) {
                    textSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(textSpan);
            } else if (TextUtils.equals(tag, "img") && !TextUtils.isEmpty(data)) {
                // One flag covers all images in this bind; it turns true once the last pending image loads.
                imagesReady = false;
                pendingImages[0]++;
                // Each image takes a single space character, which the ImageSpan draws over.
                SpannableString textSpan = new SpannableString(" ");
                UrlBitmapDrawable drawable = new UrlBitmapDrawable();
                drawable.applyAttributes(getContext(), css);
                drawable.setOnLoadListener(new UrlBitmapDrawable.OnLoadListener() {
                    @Override
                    public void onLoaded() {
                        // Only the callback that brings the count to zero marks images ready; tags
                        // other than span, price and img, and img with empty data, add nothing.
                        if (--pendingImages[0] == 0) {
                            imagesReady = true;
                            notifyParentIfReady();
                        }
                    }
                });
                drawable.loadImage(getContext(), data, AtmnTextView.this);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                textSpan.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(textSpan);
            }
        }
        // The text is set while images may still be loading; the spans draw whatever the drawables
        // hold.
        setText(ssb);
    }

    @Override
    public void bindData(JsonObject dataSource) {
        // Negative layout sizes are MATCH_PARENT or WRAP_CONTENT; only for those, with text
        // already shown and a YogaLayout parent, is the view's Yoga node used before rebinding.
        if (!TextUtils.isEmpty(getText()) && (getLayoutParams().width < 0 || getLayoutParams().height < 0) && getParent() instanceof YogaLayout) {
            YogaNode yogaNode = ((YogaLayout) getParent()).getYogaNodeForView(this);
            // h() is called only when X() is false and Y() is true; any exception it throws is
            // logged and binding goes on.
            if (yogaNode != null && !yogaNode.X() && yogaNode.Y()) {
                try {
                    yogaNode.h();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Children are styled with the object last passed to setChildrenCss, so that call must
        // come before bindData.
        if (dataSource.has("children")) {
            bindChildren(dataSource, childrenCss);
        } else {
            String text = dataSource.get("data").getAsString();
            // The price tag for single-string data comes from the view's autumn_tag tag, not from
            // the data.
            if (getTag(R.id.autumn_tag) instanceof String) {
                String tag = (String) getTag(R.id.autumn_tag);
                if (TextUtils.equals(tag, "price")) {
                    text = formatPrice(text);
                }
            }
            // The type check ignores case, so "RichText" also renders as HTML.
            if (dataSource.has("type") && dataSource.get("type").getAsString().toLowerCase(Locale.US).equals("richtext")) {
                setText(Html.fromHtml(text));
            } else {
                setText(text);
            }
        }
        // bound is set only after setText, so a parent is never notified before the text is in
        // place.
        bound = true;
        notifyParentIfReady();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Only bitmap backgrounds mark the background loaded; colour or other drawables leave it
        // waiting on the tag check.
        if (background instanceof BitmapDrawable) {
            backgroundLoaded = true;
            notifyParentIfReady();
        }
    }

    public void setChildrenCss(JsonObject childrenCss) {
        this.childrenCss = childrenCss;
    }

}
