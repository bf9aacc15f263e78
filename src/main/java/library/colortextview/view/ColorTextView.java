/*
 * TextView that renders rich text described as JSON through JSONTextFormot. Constructors that
 * receive an AttributeSet read the label and image box-model dimensions and the placeholder
 * resource from XML. The dimension provider hands those Rects to the formatter, whose span builder
 * copies them into each span. setColorText replaces any running formatter and cancels its pending
 * bitmap refreshes first.
 */
package library.colortextview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import library.colortextview.BoxModelSpan;
import library.colortextview.R;

/**
 * 自定义的TextView，可以设置Json格式的文本内容。
 */
public class ColorTextView extends TextView {
    /**
     * Label fields feed ColorTextSpan and image fields feed BitmapSpan. The view owns these Rects,
     * and the spans copy their values through Rect.set.
     */
    private Rect labelMargin = new Rect();
    private Rect labelPadding = new Rect();
    private Rect labelExtra = new Rect();

    private Rect imageMargin = new Rect();
    private Rect imagePadding = new Rect();
    /**
     * -1 means no height cap, the same value BitmapSpan checks. A placeholder id of 0 makes
     * JSONTextFormot use its built-in default.
     */
    private int imageMaxHeight = -1;
    private int placeholderResId = 0;


    /**
     * Without attributes, every dimension stays zero and the defaults above apply.
     */
    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    /**
     * Only attributes declared in the ColorTextView styleable are read. Label padding has only
     * left and right, and the image margin has no bottom, so the other sides keep 0. The
     * TypedArray is recycled in finally, even if a lookup throws.
     */
    private void loadAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.ColorTextView, 0, 0);

        try {
            labelMargin.left = a.getDimensionPixelSize(R.styleable.ColorTextView_label_marginLeft, 0);
            labelMargin.top = a.getDimensionPixelSize(R.styleable.ColorTextView_label_marginTop, 0);
            labelMargin.right = a.getDimensionPixelSize(R.styleable.ColorTextView_label_marginRight, 0);
            labelMargin.bottom = a.getDimensionPixelSize(R.styleable.ColorTextView_label_marginBottom, 0);

            labelPadding.left = a.getDimensionPixelSize(R.styleable.ColorTextView_label_paddingLeft, 0);
            labelPadding.right = a.getDimensionPixelSize(R.styleable.ColorTextView_label_paddingRight, 0);

            labelExtra.left = a.getDimensionPixelSize(R.styleable.ColorTextView_label_extraLeft, 0);
            labelExtra.top = a.getDimensionPixelSize(R.styleable.ColorTextView_label_extraTop, 0);

            imageMargin.left = a.getDimensionPixelSize(R.styleable.ColorTextView_image_marginLeft, 0);
            imageMargin.right = a.getDimensionPixelSize(R.styleable.ColorTextView_image_marginRight, 0);
            imageMargin.top = a.getDimensionPixelSize(R.styleable.ColorTextView_image_marginTop, 0);

            imageMaxHeight = a.getDimensionPixelSize(R.styleable.ColorTextView_image_maxHeight, -1);
            placeholderResId = a.getResourceId(R.styleable.ColorTextView_image_placeholder, 0);
        } finally {
            a.recycle();
        }
    }


    /**
     * Same as the four-argument form with default colors switched on.
     */
    public void setColorText(JSONTextFormot.BitmapQueryFactory factory, String content, String fallbackString) {
        setColorText(factory, content, fallbackString, true);
    }

    /**
     * The most recent formatter; its key and fallbackText identify what is currently shown.
     */
    private JSONTextFormot formatter;
    /**
     * If the content and the fallback are both unchanged, nothing happens, so repeated binds do
     * not re-parse or reload images. Otherwise the old loader is cancelled before the new
     * formatter renders, so its late bitmaps cannot overwrite the new text. Parsing, rendering and
     * setText all happen inside the JSONTextFormot constructor.
     */
    public void setColorText(JSONTextFormot.BitmapQueryFactory factory, String content, String fallbackString, boolean applyDefaultColors) {
        if (formatter != null) {
            if(TextUtils.equals(formatter.key, content) && TextUtils.equals(formatter.fallbackText, fallbackString)) {
                return;
            }
            formatter.cancel();
        }

        formatter = new JSONTextFormot(factory, applyDefaultColors, this, content, dimensionProvider, placeholderResId, fallbackString);
    }

    /**
     * Returns the live fields, which are read when the spans are built. Because BoxModelSpan
     * copies them, later changes reach spans only on the next render.
     */
    private BoxModelSpan.BoxModelDimensionProvider dimensionProvider = new BoxModelSpan.BoxModelDimensionProvider() {
        @Override
        public Rect getLabelMargin() {
            return labelMargin;
        }

        @Override
        public Rect getLabelPadding() {
            return labelPadding;
        }

        @Override
        public Rect getLabelExtra() {
            return labelExtra;
        }

        @Override
        public Rect getImageMargin() {
            return imageMargin;
        }

        @Override
        public Rect getImagePadding() {
            return imagePadding;
        }

        @Override
        public int getImageMaxHeight() {
            return imageMaxHeight;
        }
    };

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }
}
