/*
 * Renders a list of labels as one styled TextView line, where each visible text or image label
 * becomes a span over its slice of a shared plain string. label() tags the view with the labels'
 * string form, then either reuses a cached result or builds the spans on a Dispatcher background
 * thread. The finished builder is posted to the main thread and applied only if the tag still
 * matches, which drops results for a view that has since been given other labels. Margins,
 * padding, text size and colour come from XML attributes read once in the constructor.
 */
package com.valsaro.android.labels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsaro.android.labels.api.BitmapProvider;
import com.valsaro.android.labels.dispatcher.Dispatcher;
import com.valsaro.android.labels.factory.AbstractSpanFactory;
import com.valsaro.android.labels.model.Label;
import com.valsaro.android.labels.model.LabelSize;
import com.valsaro.android.labels.model.Labels;
import com.valsaro.android.labels.span.BorderSpan;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LabelsView extends TextView {

    public static final boolean DEBUG = true;

    /**
     * Shared by every instance and keyed by Labels.toString(). It only grows, and an entry is
     * added only after its text was actually shown.
     */
    private static final Map<String, SpannableStringBuilder> SSB_CACHE = new ConcurrentHashMap<>();
    private static final String IMG_PLACE_HOLDER = "img";
    /**
     * Used to return background results to the main thread, where setText must run.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final Rect mMargin = new Rect(0, 0, 0, 0);
    private final Rect mPadding = new Rect(0, 0, 0, 0);

    private int mTextSize;
    private int mTextColor;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Size defaults to label_title_size and colour to black. Top and bottom padding are not read
     * from XML and stay 0.
     */
    public LabelsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.LabelsView, 0, 0);
        if (a != null) {
            mTextSize = a.getDimensionPixelSize(R.styleable.LabelsView_labels_size,
                    getResources().getDimensionPixelSize(R.dimen.label_title_size));
            mTextColor = a.getColor(R.styleable.LabelsView_labels_color, Color.BLACK);

            mMargin.left = a.getDimensionPixelSize(R.styleable.LabelsView_labels_margin_left, 0);
            mMargin.top = a.getDimensionPixelSize(R.styleable.LabelsView_labels_margin_top, 0);
            mMargin.right = a.getDimensionPixelSize(R.styleable.LabelsView_labels_margin_right, 0);
            mMargin.bottom = a.getDimensionPixelSize(R.styleable.LabelsView_labels_margin_bottom, 0);

            mPadding.left = a.getDimensionPixelSize(R.styleable.LabelsView_labels_padding_left, 0);
            mPadding.right = a.getDimensionPixelSize(R.styleable.LabelsView_labels_padding_right, 0);

            a.recycle();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setTextColor(mTextColor);
    }

    public void label(BitmapProvider bitmapGetter, Labels labels) {
        if (labels == null)
            return;
        // The tag is set before any work so that a later call on the same view overrides pending
        // results from this one.
        setTag(labels.toString());

        /**
         * 这段代码的含义是: 页面很容易有很多个标签组件, 后台线程生成结果之前组件也可能已经被其他数据占据了.
         * 为了保证数据不会显示错误, 这里设置一个tag值，每次请求设置一次, 当确认为当前的数据时, 进行处理.
         */
        Log.d("LabelsView", "[setTag]: " + labels);
        // Failures while reading the cache or scheduling work are logged and swallowed, leaving
        // the previous text in place.
        try {
            handleLabel(getContext(), bitmapGetter, labels);
        } catch (Throwable e) {
            Log.d("LabelsView", e.getMessage(), e);
        }
    }

    public void label(BitmapProvider bpProvider, String labelJson) {
        if (TextUtils.isEmpty(labelJson))
            return;

        try {
            // Malformed JSON is logged and ignored, and the view keeps its current text.
            Labels labels = new Gson().fromJson(labelJson, Labels.class);
            label(bpProvider, labels);
        } catch (Throwable e) {
            Log.d("LabelsView", e.getMessage(), e);
        }
    }


    /**
     * A cache hit sets text synchronously on the calling thread. A miss returns at once and the
     * text appears later.
     */
    private void handleLabel(final Context context, final BitmapProvider provider, final Labels labels) {
        SpannableStringBuilder cachedSsb = SSB_CACHE.get(labels.toString());
        if (cachedSsb != null) {
            Log.d("LabelsView", "[handleLabel] find cachedSsb: " + cachedSsb);
            setText(cachedSsb, BufferType.SPANNABLE);
        } else {
            Log.d("LabelsView", "[handleLabel] background thread get ssb!");
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    handleLabelInner(context, provider, labels);
                }
            };
            Dispatcher.get().execute(r);
        }
    }

    /**
     * Runs on a Dispatcher thread. It reads only immutable fields and labels, and touches the view
     * only through UI_HANDLER.
     */
    private void handleLabelInner(final Context context, final BitmapProvider provider, final Labels labels) {
        List<Label> labelList = labels.getLabels();
        if (labelList == null)
            return;

        // Spans below are placed by walking labelList in the same order used to build this text.
        // The two loops must skip and advance identically, or spans land on the wrong characters.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(getContent(labelList));

        int currentIndex = 0;
        final int size = labelList.size();
        for (int i = 0; i < size; i++) {
            // Each label gets its own LabelSize built from the shared margin and padding rects.
            LabelSize labelSize = new LabelSize(mMargin, mPadding);
            Label label = labelList.get(i);

            BorderSpan span = AbstractSpanFactory.newFactory(provider, label.getType()).createSpan(context, label, labelSize);
            // Hidden labels contribute no characters to getContent, so skipping them here keeps
            // the offsets aligned.
            if (label.getDisplay() == 0 || span == null) {
                continue;
            }

            String type = span.getType();
            switch (type) {
                case "text":
                    String content = label.getContent();
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    final int length = content.length();
                    // Title labels keep their characters unstyled, but the offset still advances
                    // past them.
                    if (label.getIs_title() != 1) {
                        ssb.setSpan(span, currentIndex, currentIndex + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    currentIndex += length;
                    break;
                case "image":
                    // Example: text "New", an image, then text "Sale" give "NewimgSale " with
                    // spans over offsets 0–3, 3–6 and 6–10.
                    ssb.setSpan(span, currentIndex, currentIndex + IMG_PLACE_HOLDER.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentIndex += IMG_PLACE_HOLDER.length();
                    break;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("thread: " + Thread.currentThread().getName() + " is ready to post ssb: " + ssb + "\n");
        stringBuilder.append("current obj: " + this + "\n");
        stringBuilder.append("current tag: " + getTag() + "\n");
        stringBuilder.append("current tag equals local tag: " + getTag().equals(labels.toString()));
        Log.d("LabelsView", stringBuilder.toString());
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Compared on the main thread, after any later label() call has already replaced
                // the tag.
                if (labels.toString().equals(getTag())) {
                    Log.d("LabelsView", "final ssb: " + String.valueOf(ssb));
                    setText(ssb, BufferType.SPANNABLE);
                    SSB_CACHE.put(labels.toString(), ssb);
                }
            }
        });
    }

    /**
     * Label types other than text and image add nothing here and get no span. A trailing space is
     * appended after the last label.
     */
    private String getContent(List<Label> items) {
        StringBuilder sb = new StringBuilder();
        for (Label item : items) {
            if (item.getDisplay() == 0)
                continue;

            switch (item.getType()) {
                case "text":
                    sb.append(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
                    break;
                case "image":
                    sb.append(IMG_PLACE_HOLDER);
                    break;
            }
        }
        // make the end of the line have some space
        sb.append(" ");
        return sb.toString();
    }
}
