package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.beifanli.compat.selectpic.SelectPicActivity;
import com.valsaro.beifanli.compat.selectpic.UploadMultiImageActivity;
import com.valsaro.minebex.config.ConfigManager2;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.LocalBackend;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Actions that pick and upload pictures, or download a video or a picture into the gallery. The
 * server's config sends hybrid uploads to UpYun, whose fixed host goes to the local backend's /upload/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HybridMediaActionsTest {

    /** The phone's media store: rows and the bytes written to them. */
    public static class Gallery extends android.content.ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File file(Uri uri) {
            return new File(getContext().getCacheDir(), "gallery-" + uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    private final Interceptor toLocalStorage = chain -> {
        HttpUrl url = chain.request().url();
        if (url.host().endsWith("api.upyun.com")) {
            HttpUrl target = HttpUrl.get(LocalBackend.url("/upload/")).newBuilder().addPathSegments(url.encodedPath().substring(1)).build();
            return chain.proceed(chain.request().newBuilder().url(target).build());
        }
        return chain.proceed(chain.request());
    };
    private okhttp3.OkHttpClient.Builder netBuilder;
    private final List<BridgePage> pages = new ArrayList<>();

    private BridgePage open() {
        pages.add(BridgePage.open());
        return pages.get(pages.size() - 1);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BridgePage.startApp();
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
        ConfigManager2.saveConfig(new JSONObject(LocalBackend.configJson())
                .put("img_upload_config", new JSONObject().put("default", "uss")).toString());
        netBuilder = NetClient.addInterceptor(toLocalStorage);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        for (BridgePage page : pages) {
            page.controller.pause().stop().destroy();
        }
        netBuilder.interceptors().remove(toLocalStorage);
        NetClient.reset();
        ConfigManager2.saveConfig(LocalBackend.configJson());
    }

    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertUploaded(String url) {
        assertTrue(url, url.startsWith("/") && LocalBackend.get().uploads().containsKey(url.substring(1)));
    }

    @Test
    public void uploadManyImagesPicksUploadsAndAnswersTheUrls() throws Exception {
        BridgePage page = open();
        assertNull(page.send("uploadManyImages", "{\"max_pic_count\":\"3\",\"basedir\":\"\"}"));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(UploadMultiImageActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<UploadMultiImageActivity> upload = Robolectric.buildActivity(UploadMultiImageActivity.class, started).setup();
        try {
            ShadowActivity.IntentForResult pick = shadowOf(upload.get()).getNextStartedActivityForResult();
            assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(3, pick.intent.getIntExtra("pick_extra_max_select_count", 0));
            ArrayList<String> picked = new ArrayList<>();
            File cache = RuntimeEnvironment.getApplication().getCacheDir();
            picked.add(image(new File(cache, "a.png")).getAbsolutePath());
            picked.add(image(new File(cache, "b.png")).getAbsolutePath());
            shadowOf(upload.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("pick_extra_out_array", picked));
            JSONArray urls = new JSONArray(page.awaitReply(page.lastId()).result());
            assertEquals(2, urls.length());
            assertUploaded(urls.getString(0));
            assertUploaded(urls.getString(1));
            assertTrue(upload.get().isFinishing());
        } finally {
            upload.pause().stop().destroy();
        }
    }

    @Test
    public void uploadManyImagesEndsWhenThePickerIsCancelled() {
        BridgePage page = open();
        page.send("uploadManyImages", "{\"max_pic_count\":1}");
        ActivityController<UploadMultiImageActivity> upload = Robolectric.buildActivity(UploadMultiImageActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult pick = shadowOf(upload.get()).getNextStartedActivityForResult();
        shadowOf(upload.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(upload.get().isFinishing());
        upload.pause().stop().destroy();
        assertTrue(LocalBackend.get().uploads().isEmpty());
    }

    @Test
    public void uploadImageTakesAPhotoThroughTheChooserAndAnswersItsUrl() throws Exception {
        // as BdPhotoCropActivityTest: this test's external storage where Consts.tmpDirPath (fixed by the
        // sandbox's first test) lies, and the camera's FileProvider reading its roots anew
        ShadowEnvironment.setExternalStorageDirectory(new File(Consts.tmpDirPath).getParentFile().getParentFile().toPath());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        BridgePage page = open();
        assertNull(page.send("uploadImage", "{}"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        BridgePage.idle();
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        image(new File(Consts.tmpDirPath, "upload.jpg"));
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String url = new JSONArray("[" + page.awaitReply(page.lastId()).result() + "]").getString(0);
        assertUploaded(url);
    }

    @Test
    public void downloadFileSavesTheVideoToTheGallery() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        BridgePage page = open();
        assertNull(page.send("downloadFile", new JSONObject().put("url", LocalBackend.url("/video/clip.mp4"))));
        BridgePage.Reply reply = page.awaitReply(page.lastId());
        assertEquals("null", reply.result());
        assertEquals("video/mp4", gallery.rows.get(0).getAsString(MediaStore.Video.Media.MIME_TYPE));
        Uri row = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "0");
        assertTrue(gallery.file(row).length() > 0);
    }

    @Test
    public void showSaveToAlbumSavesThePictureAndNeedsAUrl() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        BridgePage page = open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("showSaveToAlbum", "{}").errorCode());
        page.send("showSaveToAlbum", new JSONObject().put("url", LocalBackend.url("/img/poster-1e88e5.png")));
        assertEquals("200", page.awaitReply(page.lastId()).result());
        assertEquals(1, gallery.rows.size());
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0");
        byte[] jpeg = Files.readAllBytes(gallery.file(row).toPath());
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, new byte[] {jpeg[0], jpeg[1]});
    }
}
