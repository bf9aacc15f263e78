/*
 * Base class for replacement spans that carry a box model. Margin and padding are kept as Rects,
 * and the fluent setters copy values into them and return the subclass type for chaining. The
 * nested provider interface supplies the label and image dimensions that SpanBuilder copies into
 * each span.
 */
package library.colortextview;

import android.graphics.Rect;
import android.text.style.DynamicDrawableSpan;

/**
 * BoxModel的span。它是带margin和padding的。
 */
public abstract class BoxModelSpan<T extends BoxModelSpan> extends DynamicDrawableSpan {
    protected Rect margin = new Rect(0, 0, 0, 0);
    protected Rect padding = new Rect(0, 0, 0, 0);

    public T setMargin(int left, int top, int right, int bottom) {
        margin.set(left, top, right, bottom);
        return (T) this;
    }

    public T setMargin(Rect rect) {
        margin.set(rect);
        return (T) this;
    }

    public T setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        return (T) this;
    }

    public T setPadding(Rect rect) {
        padding.set(rect);
        return (T) this;
    }

    public static interface BoxModelDimensionProvider{
        Rect getLabelMargin();
        Rect getLabelPadding();
        Rect getLabelExtra();

        Rect getImageMargin();
        Rect getImagePadding();
        int getImageMaxHeight();
    }
}
