/*
 * Tests UriUtils: building a view intent depends on the scheme given to setScheme, and
 * appendParams adds query pairs.
 */
package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void viewIntentNeedsTheAppScheme() {
        // Until the scheme is set to beigou, buildViewIntent returns null for this link;
        // afterwards it returns a VIEW intent whose host is bb.
        UriUtils.setScheme("");
        assertNull(UriUtils.buildViewIntent("beigou://bb/base/home"));
        UriUtils.setScheme("beigou");
        Intent intent = UriUtils.buildViewIntent("beigou://bb/base/home");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("bb", intent.getData().getHost());
        assertNull(UriUtils.buildViewIntent(""));
    }

    @Test
    public void appendParamsJoinsWithQuestionMarkThenAmpersand() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("x", "1");
        map.put("y", "2");
        // A path with no query gets ? before the first pair; one that already has k=0 gets &
        // instead, and pairs keep the map's insertion order.
        assertEquals("a/b?x=1&y=2", UriUtils.appendParams("a/b", map));
        assertEquals("a/b?k=0&x=1&y=2", UriUtils.appendParams("a/b?k=0", map));
    }
}
