/*
 * Drives the image loader end to end in Robolectric with native graphics, so decoded bitmaps carry
 * real pixels that the tests read back. Each test builds a fresh 60×60 ImageView inside the
 * activity, starts a load, then pumps the main looper until the Listener records an outcome, and
 * checks pixel colour and scale type. The setup steps run in a fixed order: globals and analytics
 * first, then the local server whose base URL every image URL is built on, then the activity.
 */
package com.valsaro.minebex.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.okhttp.GlideRequestOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.LocalBackend;

/**
 * ImageLoader.with(context).load(url).into(view) fetches the image through Glide's OkHttp fetcher
 * from the backend replacement and shows it; a failed load shows the error image and tells the
 * listener. The view's own scale type is kept for the image, placeholders show centred.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Built anew in each setUp, so every test's views belong to a new activity.
     */
    private Activity activity;
    /**
     * Base URL returned by LocalBackend.start; each image URL is this plus a path.
     */
    private String base;

    @Before
    public void setUp() {
        // Set before anything else in setUp so later steps that read the application through
        // AppGlobals find it.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // as the app's start (ProcessTasks) does: failed loads are tracked through it
        Analyser.getInstance().init(RuntimeEnvironment.getApplication(), new CompatAnalyseFactory());
        base = LocalBackend.start();
        LocalBackend.pointApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Attaches the view to the activity's content with a fixed 60×60 size, so Glide has a measured
     * target before it loads; FIT_XY is set first so the tests can see whether the loader keeps or
     * replaces it.
     */
    private ImageView view() {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(60, 60));
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Polls for up to 15 seconds: each pass idles the main looper so callbacks posted there run,
     * then sleeps 20 ms to give the fetch threads time. The idle after the loop runs anything
     * posted along with the result, such as setting the drawable, before the assertion.
     */
    private static void waitFor(Listener listener) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (listener.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the load did not finish", listener.result);
    }

    @Test
    public void anImageFromTheServerIsShownInTheView() throws Exception {
        ImageView view = view();
        Listener listener = new Listener();
        String url = base + "/img/banner-e53935.png";
        ImageLoader.with(activity).load(url).listener(listener).into(view);
        waitFor(listener);

        assertEquals("ok", listener.result);
        assertEquals(url, listener.url);
        Drawable shown = view.getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The centre pixel is compared after OR-ing in a full alpha byte, since Color.rgb always
        // returns an opaque colour; the expected value uses the same hex digits as the path.
        assertEquals(Color.rgb(0xe5, 0x39, 0x35), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xff000000);
        // A successful load keeps the FIT_XY the view had.
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
    }

    @Test
    public void aMissingImageShowsTheErrorImage() throws Exception {
        ImageView view = view();
        Listener listener = new Listener();
        // Resolved by name at run time; getIdentifier gives 0 when no such drawable exists.
        int error = activity.getResources().getIdentifier("img_loading_banner", "drawable", activity.getPackageName());
        String url = base + "/missing/banner.png";
        ImageLoader.with(activity).load(url).error(error).listener(listener).into(view);
        waitFor(listener);

        assertEquals("failed", listener.result);
        assertEquals(url, listener.url);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap errorImage = BitmapFactory.decodeResource(activity.getResources(), error);
        // Equal centre pixels show that the view holds the error resource, decoded the same way.
        assertEquals(errorImage.getPixel(errorImage.getWidth() / 2, errorImage.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Unlike a success, the error image switches the scale type to CENTER_INSIDE, so
        // placeholders show centred.
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, view.getScaleType());
    }

    @Test
    public void theFallbackFactoryShowsItsImageForANullUrl() {
        ImageView view = view();
        int fallback = activity.getResources().getIdentifier("img_loading_banner", "drawable", activity.getPackageName());
        // Uses Glide directly with GlideRequestOptions.fallbackOf, bypassing ImageLoader; a null
        // model makes Glide show the fallback without any fetch, so one idle of the main looper is
        // enough.
        Glide.with(activity).load((String) null).apply(GlideRequestOptions.fallbackOf(fallback)).into(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no fallback image shown", view.getDrawable());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap fallbackImage = BitmapFactory.decodeResource(activity.getResources(), fallback);
        assertEquals(fallbackImage.getPixel(fallbackImage.getWidth() / 2, fallbackImage.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Records only the outcome and URL of a finished load and ignores start events; result stays
     * null until a load ends and is what waitFor polls.
     */
    static class Listener implements ImageLoaderListener {
        volatile String result;
        String url;

        @Override
        public void onLoadStarted(View view) {
        }

        @Override
        public void onLoadFailed(View view, String url, String message) {
            this.url = url;
            result = "failed";
        }

        @Override
        public void onLoadSuccessed(View view, String url, Object bitmap) {
            this.url = url;
            result = "ok";
        }
    }
}
