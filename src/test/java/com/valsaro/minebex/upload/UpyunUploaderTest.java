/*
 * Runs UpyunUploader.upload against LocalBackend and checks the order of the listener calls. setUp
 * points AppGlobals at the Robolectric application, initialises NetClient, then starts and resets
 * the local backend and points the app at it. The success test writes a real PNG into the cache
 * dir, and the failure test passes a path that does not exist. Both read the events as soon as
 * upload returns, so the listener calls must already have happened by then.
 */
package com.valsaro.minebex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.upload.listener.UploadListener;
import com.valsaro.minebex.upload.model.UploadResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

/** An image upload: parameters from the API, the file to UpYun's form API (https, fixed host), the result to the listener. */
@RunWith(RobolectricTestRunner.class)
public class UpyunUploaderTest {

    /**
     * Holds the listener calls in order: the strings start or cancel, the UploadResult, or the
     * Throwable; progress is not recorded.
     */
    private final List<Object> events = new ArrayList<>();
    private final UploadListener listener = new UploadListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onSuccess(UploadResult result) {
            events.add(result);
        }

        @Override
        public void onError(Throwable e) {
            events.add(e);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        NetClient.init(app);
        LocalBackend.start();
        // Clears what earlier tests sent, which the uploads() checks in both tests rely on.
        LocalBackend.reset();
        LocalBackend.pointApp(app);
    }

    @Test
    public void uploadSendsTheFileAndReportsTheResult() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 64x48 bitmap compressed as PNG at quality 100 gives a real image file to send.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        new UpyunUploader().upload("avatar", image.getAbsolutePath(), listener);

        // start must come first, and the last event must be the result; if it is an error instead,
        // its text is printed.
        assertEquals("start", events.get(0));
        Object last = events.get(events.size() - 1);
        assertTrue(String.valueOf(last), last instanceof UploadResult);
        UploadResult result = (UploadResult) last;
        // The result keeps the local path that was passed in and carries a remote URL.
        assertEquals(image.getAbsolutePath(), result.mLocalPath);
        assertNotNull(result.mRemoteUrl);
        assertFalse(LocalBackend.get().uploads().isEmpty());
    }

    @Test
    public void missingFileIsReportedAsError() {
        new UpyunUploader().upload("avatar", "/nonexistent/photo.png", listener);

        // The error reaches the listener as a FileNotFoundException, and the backend's upload list
        // stays empty.
        assertTrue(events.get(events.size() - 1) instanceof java.io.FileNotFoundException);
        assertTrue(LocalBackend.get().uploads().isEmpty());
    }
}
