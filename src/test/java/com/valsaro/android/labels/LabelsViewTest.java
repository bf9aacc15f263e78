/*
 * Tests LabelsView turning a JSON list of labels into spanned text. The text is built off the main
 * thread, so waitForText polls until it appears. The BitmapProvider returns a fixed bitmap in
 * place of loading the url. Of the three labels, the shown text one and the image one must each
 * become a BorderSpan, and the one with display 0 must add nothing.
 */
package com.valsaro.android.labels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;

import com.valsaro.android.labels.api.BitmapProvider;
import com.valsaro.android.labels.span.BorderSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LabelsView builds a line of labels off the main thread: each shown text label becomes a
 * bordered span over its text, an image label a span over "img" with its fetched picture, and a
 * hidden label nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsViewTest {

    /**
     * The Robolectric application is used as the context for the view.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls in real time because the work runs on another thread. Each pass idles the main looper
     * so results posted there are applied. It gives up with an AssertionError after 5000 ms of
     * empty text.
     */
    private CharSequence waitForText(LabelsView view) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getText().length() > 0) {
                return view.getText();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("labels not shown");
    }

    @Test
    public void textAndImageLabelsBecomeSpansAndHiddenOnesAreLeftOut() throws Exception {
        // Ignores url and size and always returns a 20x10 bitmap, so no network is used.
        BitmapProvider provider = new BitmapProvider() {
            @Override
            public Bitmap getBitmap(Context ctx, String url, int width, int height) {
                return Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            }
        };
        LabelsView view = new LabelsView(context);
        view.label(provider, "{\"labels\":[{\"type\":\"text\",\"content\":\"包邮\",\"bg_color\":\"#FF3B30\"},"
                + "{\"type\":\"text\",\"content\":\"隐藏\",\"display\":0},"
                + "{\"type\":\"image\",\"img\":\"http://127.0.0.1/icon.png\",\"width\":20,\"height\":10}]}");

        CharSequence text = waitForText(view);
        // "包邮" comes from the text label, the hidden label adds nothing, and "img " (with its
        // trailing space) comes from the image label.
        assertEquals("包邮img ", text.toString());
        BorderSpan[] spans = ((Spanned) text).getSpans(0, text.length(), BorderSpan.class);
        assertEquals(2, spans.length);
        assertEquals("text", spans[0].getType());
        assertEquals(0, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals("image", spans[1].getType());
        // The image span starts at 2, right after the two characters of the text label.
        assertEquals(2, ((Spanned) text).getSpanStart(spans[1]));
    }
}
