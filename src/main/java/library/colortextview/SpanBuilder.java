/*
 * Builds one SpannableStringBuilder from a sequence of text pieces, each of which may carry a
 * span. Before a span is attached, box-model dimensions from the provider are copied into it if it
 * is a recognized span type.
 */
package library.colortextview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SpanBuilder {
    public static SpannableStringBuilder buildSpannable(BoxModelSpan.BoxModelDimensionProvider provider, StyledText... items) {
        String joined = joinText(items);
        SpannableStringBuilder ssb = new SpannableStringBuilder(joined);

        // i is the start offset of the current piece in the joined string, and it advances by
        // every piece's length, spanned or not. For example, "ab" plain, "img" with an image span
        // and "cd" with a label span give spans over 2 to 5 and 5 to 7.
        int i = 0;
        for (int j = 0; j < items.length; j++) {
            StyledText text = items[j];
            int n = text.text.length();
            if (text.span == null) {
                i += n;
            } else {
                // Without a provider, spans keep the dimensions they already have. BoxModelSpan
                // subclasses other than the two below are left unchanged.
                if (provider != null && text.span instanceof BoxModelSpan) {
                    if (text.span instanceof ColorTextSpan) {
                        ((ColorTextSpan) text.span).setMargin(provider.getLabelMargin());
                        ((ColorTextSpan) text.span).setPadding(provider.getLabelPadding());
                        ((ColorTextSpan) text.span).setOffset(provider.getLabelExtra());
                    } else if (text.span instanceof BitmapSpan) {
                        ((BitmapSpan) text.span).setMargin(provider.getImageMargin());
                        ((BitmapSpan) text.span).setPadding(provider.getImagePadding());
                        ((BitmapSpan) text.span).setMaxHeight(provider.getImageMaxHeight());
                    }
                }

                ssb.setSpan(text.span, i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += n;
            }
        }
        return ssb;
    }

    private static String joinText(StyledText[] styledTexts) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < styledTexts.length; i++) {
            b.append(styledTexts[i].text);
        }
        return b.toString();
    }
}
