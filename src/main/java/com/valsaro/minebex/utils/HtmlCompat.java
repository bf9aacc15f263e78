/*
 * Html.fromHtml in one form for every SDK level: the legacy mode of androidx's HtmlCompat
 * (<font color> spans, <br>, paragraphs as on old platforms).
 */
package com.valsaro.minebex.utils;

import android.text.Spanned;

public class HtmlCompat {

    public static Spanned fromHtml(String source) {
        return androidx.core.text.HtmlCompat.fromHtml(source == null ? "" : source,
                androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
