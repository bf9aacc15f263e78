/*
 * Hosts WebViewFragment in a FragmentActivity on a fixed url and checks three paths. A JSON
 * message sent to the page's bridge is answered through evaluated javascript. The file chooser's
 * dialog leads to a gallery pick or a camera capture, whose result is answered as a file Uri. A
 * denied storage permission is answered with null. Each chooser test collects answers in a list
 * through a method reference, so it can assert there was exactly one.
 */
package com.valsaro.beifanli.compat.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The web page as a tab (WebViewFragment): it opens its url, its page talks to the app through the bridge, and its file chooser gets the picked or photographed image. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * Set by open and used by the tests to grant permissions and read the activities started for a
     * result.
     */
    private FragmentActivity host;

    private WebViewFragment open() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        AppGlobals.context = AppGlobals.application;
        // The analyser is a static singleton that outlives a test, so it is initialised only when
        // no instance exists yet.
        if (com.minebex.common.analyse.Analyser.peekInstance() == null) {
            com.minebex.common.analyse.Analyser.getInstance().init(AppGlobals.application, new com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory());
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://m.shop.example/tab.html");
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, and idling the main looper afterwards lets
        // the page load start before the url is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void opensTheUrlAndAnswersABridgeCall() {
        WebViewFragment fragment = open();
        WebView webView = fragment.getWebView();
        assertEquals("https://m.shop.example/tab.html", webView.getUrl());
        HybridBridge bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        // A copy request with id 1; the bridge answers by evaluating actionDidFinish with the same
        // id, a null error and true.
        bridge.sendMessage("{\"id\":1,\"target\":\"copy\",\"data\":{\"data\":\"tab\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(1, null, true)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void answersTheFileChooserWithAnImagePickedFromTheGallery() throws Exception {
        WebViewFragment fragment = open();
        // Storage is granted, so the chooser goes straight to its dialog instead of asking for the
        // permission.
        shadowOf(host.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        List<Uri> answers = new ArrayList<>();
        fragment.openFileChooser(answers::add);
        // Item 1 of the chooser dialog is the gallery, which starts an ACTION_PICK for a result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = image(new File(host.getCacheDir(), "picked.png"));
        // The picked file's Uri comes back as the result data, and the fragment answers once with
        // a Uri to a file that exists.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, answers.size());
        assertTrue(new File(answers.get(0).getPath()).isFile());
    }

    @Test
    public void answersTheFileChooserWithAPhotoFromTheCamera() throws Exception {
        // as HybridMediaActionsTest: external storage where Consts.tmpDirPath lies, FileProvider roots read anew
        ShadowEnvironment.setExternalStorageDirectory(new File(Consts.tmpDirPath).getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        WebViewFragment fragment = open();
        // The camera needs both permissions to start without a request.
        shadowOf(host.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        List<Uri> answers = new ArrayList<>();
        fragment.openFileChooser(answers::add);
        // Item 0 starts the camera for a result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        // The file is written where the camera would have stored it, since the result comes back
        // with no data and the answer is read from that file.
        image(new File(Consts.tmpDirPath, "upload.jpg"));
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertTrue(new File(answers.get(0).getPath()).isFile());
    }

    @Test
    public void answersTheFileChooserWithNullWhenStorageIsDenied() {
        WebViewFragment fragment = open();
        shadowOf(host.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        List<Uri> answers = new ArrayList<>();
        fragment.openFileChooser(answers::add);
        // Without storage permission the fragment requests it, which Robolectric records as an
        // activity started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        // the system's permission dialog, answered with a denial
        ShadowActivity.IntentForResult ask = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // A list holding one null: the chooser was answered once, with no Uri.
        assertEquals(Collections.singletonList(null), answers);
    }

    private static File image(File file) throws Exception {
        // Parent directories are made first, since the camera's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap saved as PNG gives the file real image content.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
