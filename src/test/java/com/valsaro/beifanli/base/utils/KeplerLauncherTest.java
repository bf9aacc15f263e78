/*
 * Opens a JD page from a plain activity with no JD app present. The started intent must target the
 * app's web view route and carry the page address as its url extra.
 */
package com.valsaro.beifanli.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The web bridge's openJDUrl: a JD page the JD app cannot take opens in the app's own web view. */
@RunWith(RobolectricTestRunner.class)
public class KeplerLauncherTest {

    @Test
    public void aJdPageWithoutTheJdAppOpensInTheWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeplerLauncher.getInstance().openKeplerPage(activity, "https://m.storefront.example/jd/100.html", "", null);
        // Idling the main looper runs any work the launcher queued before the started intent is
        // read.
        ShadowLooper.idleMainLooper();

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("minebex://webview", web.getDataString());
        assertEquals("https://m.storefront.example/jd/100.html", web.getStringExtra("url"));
    }
}
