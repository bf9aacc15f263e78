/*
 * Builds a TextView, passes it with JSON to a JSONTextFormot constructor, which writes the
 * formatted text into it, and then reads the resulting text and its ColorTextSpan ranges.
 */
package library.colortextview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import library.colortextview.view.JSONTextFormot;

/**
 * JSONTextFormot turns a JSON segment list into one styled line: coloured text segments get a
 * ColorTextSpan over their characters, plain ones none, and an empty JSON shows the fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONTextFormotTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colouredSegmentsBecomeSpansOverTheirText() {
        TextView textView = new TextView(context);
        new JSONTextFormot(null, textView,
                "[{\"type\":\"text\",\"body\":\"新人\",\"color\":\"#FFFFFF\",\"bg_color\":\"#FF3B30\"},"
                        + "{\"type\":\"text\",\"body\":\"包邮好物\"}]");

        CharSequence text = textView.getText();
        assertEquals("新人包邮好物", text.toString());
        Spanned spanned = (Spanned) text;
        ColorTextSpan[] spans = spanned.getSpans(0, text.length(), ColorTextSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        // The span covers [0, 2), the first body's two characters. The second segment has no
        // colour fields, so it gets no span.
        assertEquals(2, spanned.getSpanEnd(spans[0]));
    }

    @Test
    public void eightDigitColoursWithAlphaStillBecomeASpan() {
        TextView textView = new TextView(context);
        new JSONTextFormot(null, textView,
                "[{\"type\":\"text\",\"body\":\"新人\",\"color\":\"#FFFFFFFF\",\"bg_color\":\"#CCFF3B30\"}]");

        CharSequence text = textView.getText();
        assertEquals("新人", text.toString());
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ColorTextSpan.class).length);
    }

    @Test
    public void emptyJsonShowsTheFallbackText() {
        TextView empty = new TextView(context);
        // Seven-argument constructor: with empty JSON, the last argument is what the view shows.
        new JSONTextFormot(null, false, empty, "", null, 0, "无标签");
        assertEquals("无标签", empty.getText().toString());
    }
}
