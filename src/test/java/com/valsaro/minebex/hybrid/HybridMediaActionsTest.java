/*
 * Tests picture upload and gallery saving actions end to end under Robolectric's native graphics,
 * so real bitmaps can be encoded. setUp starts the app, the network client and the local backend
 * and grants storage and camera permission; every page or screen opened is kept in screens, and
 * tearDown pauses, stops and destroys each one. Uploads are checked by finding the answered URL
 * among the backend's stored uploads, gallery saves by querying the media store for the inserted
 * row and reading its content. Two cases register a provider that refuses inserts and call the
 * action directly on a plain FragmentActivity, polling until its callback fires.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.beifanli.compat.selectpic.UploadMultiImageActivity;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.Consts;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import backend.LocalBackend;

/**
 * Actions that pick and upload pictures, or save a video or a picture (named by the time, with one .jpg) into
 * the gallery. The server's config sends uploads to its default channel (OSS), which stores them at the upload
 * URL the backend gives.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HybridMediaActionsTest {

    /**
     * Controllers opened during a test; the upload screen is added at the front so it is destroyed
     * before the page that started it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BridgePage.startApp();
        NetClient.init(RuntimeEnvironment.getApplication());
        // reset drops uploads left by earlier tests, which the empty-uploads check relies on.
        LocalBackend.reset();
        LocalBackend.pointApp(RuntimeEnvironment.getApplication());
        // Storage and camera are granted up front; the file-chooser case revokes storage itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private BridgePage open() {
        BridgePage page = BridgePage.open();
        screens.add(page.controller);
        return page;
    }

    /**
     * Writes a 64 by 48 PNG at file, creating parent directories first, and returns its absolute
     * path for use as a picked path.
     */
    private static String image(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertUploaded(String url) {
        // The lookup key is the answered url without its first character; the url doubles as the
        // failure message.
        assertTrue(url, LocalBackend.get().uploads().containsKey(url.substring(1)));
    }

    /** uploadManyImages opens the upload screen, which opens the picker, which answers the paths. */
    private UploadMultiImageActivity pickAndUpload(BridgePage page, int resultCode, String... paths) {
        // The page gets no immediate reply; the URLs come later under this send's id.
        assertNull(page.send("uploadManyImages", "{\"max_pic_count\":\"3\",\"basedir\":\"\"}"));
        ActivityController<UploadMultiImageActivity> upload = Robolectric.buildActivity(UploadMultiImageActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup();
        screens.add(0, upload);
        ShadowActivity.IntentForResult pick = shadowOf(upload.get()).getNextStartedActivityForResult();
        assertEquals(com.valsaro.beifanli.compat.selectpic.SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // max_pic_count, sent as the string "3", reaches the picker as the int 3.
        assertEquals(3, pick.intent.getIntExtra("pick_extra_max_select_count", 0));
        // Delivers the picker's result with the given code and the paths in pick_extra_out_array,
        // as if the user had chosen them.
        shadowOf(upload.get()).receiveResult(pick.intent, resultCode,
                new android.content.Intent().putStringArrayListExtra("pick_extra_out_array", new ArrayList<>(List.of(paths))));
        return upload.get();
    }

    @Test
    public void uploadManyImagesUploadsThePickedImagesAndAnswersTheirUrls() throws Exception {
        BridgePage page = open();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        UploadMultiImageActivity upload = pickAndUpload(page, Activity.RESULT_OK, image(new File(cache, "a.png")), image(new File(cache, "b.png")));
        // Two picked paths yield a JSON array of two URLs, each found among the backend's uploads.
        JSONArray urls = new JSONArray(page.awaitReply(page.lastId()).result());
        assertEquals(2, urls.length());
        assertUploaded(urls.getString(0));
        assertUploaded(urls.getString(1));
        // The upload screen finishes itself once the upload is done.
        assertTrue(upload.isFinishing());
    }

    @Test
    public void uploadManyImagesThroughTheCosChannelUploadsThePickedImage() throws Exception {
        // Changing the saved config's default channel from oss to cos sends the same flow through
        // the other channel; finally restores the config so later tests use oss.
        com.valsaro.minebex.config.HBConfigManager.saveConfig(LocalBackend.configJson().replace("\"default\":\"oss\"", "\"default\":\"cos\""));
        try {
            BridgePage page = open();
            pickAndUpload(page, Activity.RESULT_OK, image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.png")));
            assertUploaded(new JSONArray(page.awaitReply(page.lastId()).result()).getString(0));
        } finally {
            com.valsaro.minebex.config.HBConfigManager.saveConfig(LocalBackend.configJson());
        }
    }

    @Test
    public void uploadManyImagesFailsOnAMissingFileAndEndsOnACancelledPicker() {
        BridgePage page = open();
        // A path that does not exist fails the whole call with the generic failure code.
        UploadMultiImageActivity upload = pickAndUpload(page, Activity.RESULT_OK, "/nonexistent/a.png");
        assertEquals(HybridActionError.CODE_FAILED, page.awaitReply(page.lastId()).errorCode());
        assertTrue(upload.isFinishing());
        // A cancelled picker with no paths also finishes the upload screen; after both, the
        // backend holds no uploads.
        assertTrue(pickAndUpload(page, Activity.RESULT_CANCELED).isFinishing());
        assertTrue(LocalBackend.get().uploads().isEmpty());
    }

    @Test
    public void uploadImageTakesAPhotoThroughTheChooserAndAnswersItsUrl() throws Exception {
        // as BdPhotoCropActivityTest: external storage where Consts.tmpDirPath lies, FileProvider roots read anew
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(Consts.tmpDirPath).getParentFile().getParentFile().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        BridgePage page = open();
        assertNull(page.send("uploadImage", "{}"));
        // Item 0 of the chooser is the camera; item 1, in the next test, is the gallery.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written at upload.jpg under tmpDirPath before the camera result, which
        // arrives with no data.
        image(new File(Consts.tmpDirPath, "upload.jpg"));
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A single URL comes back as a JSON string, unquoted by the bracket wrap.
        assertUploaded(new JSONArray("[" + page.awaitReply(page.lastId()).result() + "]").getString(0));
    }

    @Test
    public void uploadImagePicksAPictureFromTheGalleryAndAnswersItsUrl() throws Exception {
        BridgePage page = open();
        assertNull(page.send("uploadImage", "{}"));
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.fromFile(new File(image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"))));
        // The gallery answer carries the picked file's Uri as its data.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        assertUploaded(new JSONArray("[" + page.awaitReply(page.lastId()).result() + "]").getString(0));
    }

    @Test
    public void theWebScreensFileChooserIsAnsweredWithNullWhenStorageIsDenied() {
        BridgePage page = open();
        // Storage is revoked after the page opens, so the file chooser has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        List<Uri> answers = new ArrayList<>();
        // Each Uri the chooser hands back is collected; a single null means it answered once with
        // nothing.
        page.activity.openFileChooser(answers::add);
        // idle runs the looper so the permission request gets started.
        BridgePage.idle();
        // the system's permission dialog, answered with a denial
        ShadowActivity.IntentForResult ask = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(ask.intent, Activity.RESULT_OK, new android.content.Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED}));
        assertEquals(java.util.Collections.singletonList(null), answers);
    }

    /** The page's action saves the file at url into the host's media store (its collection) and answers it; returns the saved name. */
    private String assertSavedToGallery(String action, String url, String answer, Uri collection, String mimeType) throws Exception {
        BridgePage page = open();
        // The save action answers later; its reply is read by the last id.
        assertNull(page.send(action, new JSONObject().put("url", url)));
        assertEquals(answer, page.awaitReply(page.lastId()).result());
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        try (android.database.Cursor row = media.query(collection, null, null, null, null)) {
            // moveToFirst is false on an empty collection, so a row must have been inserted.
            assertTrue(row.moveToFirst());
            assertEquals(mimeType, row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            Uri saved = android.content.ContentUris.withAppendedId(collection, row.getLong(row.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (java.io.InputStream in = media.openInputStream(saved)) {
                // Reading one byte shows the row has file content behind it, not only metadata.
                assertTrue(in.read() >= 0);
            }
            // The display name is returned for callers that check the naming rule.
            return row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        }
    }

    @Test
    public void downloadFileSavesTheVideoToTheGallery() throws Exception {
        // A video save answers null and lands in the video collection as video/mp4.
        assertSavedToGallery("downloadFile", LocalBackend.url("/video/clip.mp4"), "null",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
    }

    /** A gallery that takes no picture: every insert fails. */
    public static class RefusingGallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * A null Uri from insert is how a failed insert shows to the caller.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void showSaveToAlbumOnAScreenOfItsOwnFailsWhenTheGalleryRefusesThePicture() throws Exception {
        // Registers the refusing provider under the media store authority, so gallery inserts go
        // to it.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(RefusingGallery.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // A bare FragmentActivity with no bridge page; the action is called directly with a
        // callback that records the error.
        ActivityController<androidx.fragment.app.FragmentActivity> screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        screens.add(screen);
        List<HybridActionError> errors = new ArrayList<>();
        new HybridActionShowSaveToAlbum().doAction(new JSONObject().put("url", LocalBackend.url("/img/album-43a047.png")),
                null, screen.get(), (error, result) -> errors.add(error));
        // The callback comes asynchronously; the loop runs the main looper and sleeps 20 ms per
        // round, at most 500 rounds, about ten seconds.
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            BridgePage.idle();
            Thread.sleep(20);
        }
        assertEquals(1, errors.size());
        // A refused insert reports invalid param, not the generic failure.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, errors.get(0).code);
    }

    @Test
    public void showSaveToAlbumOfManyPicturesOnAScreenOfItsOwnFailsWhenTheGalleryRefusesThem() throws Exception {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(RefusingGallery.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ActivityController<androidx.fragment.app.FragmentActivity> screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        screens.add(screen);
        List<HybridActionError> errors = new ArrayList<>();
        List<Object> results = new ArrayList<>();
        // The same action given a urls array instead of a single url.
        new HybridActionShowSaveToAlbum().doAction(new JSONObject().put("urls", new JSONArray().put(LocalBackend.url("/img/album-43a047.png"))),
                null, screen.get(), (error, result) -> { errors.add(error); results.add(result); });
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            BridgePage.idle();
            Thread.sleep(20);
        }
        assertEquals(1, errors.size());
        // The failing callback carries no result alongside its error.
        assertNull(results.get(0));
        assertEquals(HybridActionError.CODE_INVALID_PARAM, errors.get(0).code);
    }

    @Test
    public void showSaveToAlbumSavesThePictureAndNeedsAUrl() throws Exception {
        // Without url the action is rejected at once with invalid param.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, open().send("showSaveToAlbum", "{}").errorCode());
        String name = assertSavedToGallery("showSaveToAlbum", LocalBackend.url("/img/poster-1e88e5.png"), "200",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        // Only digits may stand before the single .jpg extension.
        assertTrue(name, name.matches("\\d+\\.jpg"));
    }
}
