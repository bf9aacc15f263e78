/*
 * Opens SelectPicActivity through HBRouter from a plain caller, with the media store replaced by a
 * provider holding two temporary files. It checks the confirm label's count, the limit on picks
 * and the result handed back. The provider's static files are set before the picker queries it.
 * The grid adapter arrives after a background load, so the test polls the main looper until it
 * appears.
 */
package com.valsaro.beifanli.compat.selectpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.compat.R;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

/**
 * The picker opened through its route on the album it remembers: photos of the device's media store are
 * picked with their check marks, up to the caller's limit, and come back to the caller on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    /** The device's media store, holding two photos. */
    public static class Photos extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is queried; each query reads them anew.
         */
        static File a;
        static File b;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
            // MatrixCursor rejects a row whose length differs from its column count, so the
            // picker's query has to ask for exactly three columns.
            MatrixCursor c = new MatrixCursor(columns);
            // b comes first, with the larger id, matching the newest-first order the test expects.
            c.addRow(new Object[]{2, b.getPath(), 0});
            c.addRow(new Object[]{1, a.getPath(), 0});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photosPickedUpToTheLimitAreReturnedOnConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        Photos.a = File.createTempFile("photo_a", ".jpg");
        Photos.b = File.createTempFile("photo_b", ".jpg");
        // Registered under the media store's authority, so content resolver queries for the
        // device's images reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Photos.class));
        // This is the remembered album that pick_extra_last_bucket makes the picker reopen; it is
        // removed in finally.
        PreferenceUtils.putString(app, SelectPicActivity.EXTRA_BUCKET_ID, String.valueOf(Integer.MIN_VALUE));
        // The router is initialised before open resolves the route.
        HBRouter.init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putBoolean("pick_extra_last_bucket", true);
        extras.putInt("pick_extra_max_select_count", 2);
        // With one picture already counted against a maximum of two, the label starts at 1/2 and
        // only one more pick fits.
        extras.putInt("pick_extra_has_select_count", 1);

        assertTrue(HBRouter.open(caller, "beifanli://bb/compat/select_pic", extras));
        ActivityController<SelectPicActivity> screen = Robolectric.buildActivity(SelectPicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        SelectPicActivity picker = screen.get();
        try {
            TextView ok = picker.findViewById(R.id.tv_select_ok);
            assertEquals("确定(1/2)", ok.getText().toString());
            GridView grid = picker.findViewById(R.id.gridview);
            // Waits up to five seconds for the adapter, idling the main looper so the background
            // load's result is delivered.
            for (long end = System.currentTimeMillis() + 5000; grid.getAdapter() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(3, grid.getAdapter().getCount()); // the camera tile, then the photos, newest first
            grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_select).performClick();
            // Position 1 picks b and raises the count to 2/2; position 2 holds a, but the limit is
            // reached, so it is not added, as the result shows.
            grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_select).performClick();
            assertEquals("确定(2/2)", ok.getText().toString());

            ok.performClick();
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(List.of(Photos.b.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("pick_extra_out_array"));
            // The default passed is true, so a false here was set by the picker.
            assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("is_video", true));
        } finally {
            screen.destroy(); // unregisters the picker from EventBus
            PreferenceUtils.removeKey(app, SelectPicActivity.EXTRA_BUCKET_ID);
        }
    }
}
