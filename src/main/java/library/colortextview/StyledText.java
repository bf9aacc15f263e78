/*
 * One piece of a styled line: its characters and the span drawn over them (null for plain text).
 */
package library.colortextview;

public class StyledText {
    public final String text;
    public final Object span;

    public StyledText(String text, Object span) {
        this.text = text == null ? "" : text;
        this.span = span;
    }
}
