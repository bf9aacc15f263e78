/*
 * Tests QR image creation and QRCodeHelper's scan handling on a created Activity. Native graphics
 * mode gives bitmaps real pixels that zxing can read. read() decodes a bitmap back to its text.
 * The scan tests take the request code from launchScan and keep its low 16 bits. They then feed
 * results through handleScanResult and check the intent the activity started or the dialog it
 * showed.
 */
package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.util.PosterImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * QR codes: PosterImageUtils draws one (zxing, with the app icon in its centre) that reads back
 * as its text; QRCodeHelper takes a scan result for its own request code only, opens what the app
 * can route and asks before handing anything else to the system.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // as the app's start (ProcessTasks) sets it
        UriUtils.setScheme("beigou");
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Copies the ARGB pixels row by row (stride w) into a luminance source, binarises them and
     * decodes a QR code; decode throws if it finds none.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void aQrImageReadsBackAsItsTextAlsoWithTheIcon() throws Exception {
        String text = "https://m.babyshop.example/invite.html?code=BX42";
        // 240 gives a 240-pixel-wide bitmap; this call passes 0 where the next one passes the
        // launcher icon's resource id.
        Bitmap plain = PosterImageUtils.createQrCode(text, 240, 0);
        assertEquals(240, plain.getWidth());
        assertEquals(text, read(plain));
        // Looks the drawable up by name; the code must still decode with the icon drawn over its
        // centre.
        int icon = activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName());
        assertEquals(text, read(PosterImageUtils.createQrCode(text, 240, icon)));
    }

    private static Intent result(String text) {
        // Places the scanned text under the result extra, which the helper reads.
        return new Intent().putExtra("result", text);
    }

    @Test
    public void aScanResultIsTakenForItsOwnRequestCodeAndRoutedInTheApp() {
        QRCodeHelper helper = new QRCodeHelper(activity);
        // Masks the code to its low 16 bits, e.g. 0x10064 becomes 0x0064.
        int code = helper.launchScan() & 0xFFFF;
        // code ^ 1 flips the lowest bit, giving a different code (e.g. 0x64 becomes 0x65); the
        // helper must refuse it and start nothing.
        assertFalse(helper.handleScanResult(code ^ 1, result("https://www.babyshop.example/detail/5.html")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With its own code, a detail-page web link is routed to the app's item detail screen,
        // with iid 5 taken from the path.
        assertTrue(helper.handleScanResult(code, result("https://www.babyshop.example/detail/5.html")));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("minebex://oversea_item_detail"), detail.getData());
        assertEquals(5, detail.getIntExtra("iid", 0));
    }

    @Test
    public void anUntrustedResultOpensOnlyAfterTheUserAgrees() {
        QRCodeHelper helper = new QRCodeHelper(activity);
        // A geo: URI that the app has no route for.
        String text = "geo:31.2,121.4";
        // The result is accepted (true) but nothing opens yet, because a confirmation dialog comes
        // first.
        assertTrue(helper.handleScanResult(helper.launchScan() & 0xFFFF, result(text)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper so the VIEW intent is started before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(text), opened.getData());
    }
}
