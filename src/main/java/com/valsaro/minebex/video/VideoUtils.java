/*
 * Static helpers for saving a remote video into the device gallery, plus screen, activity and
 * navigation-bar queries. downloadVideo names the file, downloadToFile fetches it synchronously
 * with OkHttp, and writeResponseToFile streams the body to disk while reporting percentage
 * progress. saveVideoToAlbum then publishes the file: below Android Q it copies it into the
 * public DCIM folder and requests a media scan; from Q on it inserts a MediaStore row and copies
 * the bytes into it. The download and save methods block on network and disk I/O.
 */
package com.valsaro.minebex.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VideoUtils {

    private static final String LOG_TAG = "VideoUtils";

    /**
     * From API 17 the real metrics include system bar areas. Older versions defer to CommonUtils.
     * The result is 0 if no window manager is available.
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
                width = metrics.widthPixels;
            }
        } else {
            width = com.valsaro.minebex.utils.CommonUtils.getScreenWidth(context);
        }

        return width;
    }

    /**
     * Same approach as getScreenWidth, but for the height in pixels.
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
                height = metrics.heightPixels;
            }
        } else {
            height = com.valsaro.minebex.utils.CommonUtils.getScreenHeight(context);
        }

        return height;
    }

    /**
     * @return 返回相机视频路径
     */
    public static File getCameraDir() {
        // Uses the app-specific external DCIM directory, creating the "Camera" subfolder on first
        // use.
        File folderCamera = new File(AppGlobals.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");
        if(!folderCamera.exists()) folderCamera.mkdirs();
        return folderCamera;
    }

    /**
     * videoName must be non-null. ".mp4" is appended when missing, e.g. "clip" becomes "clip.mp4"
     * while "a.mp4" is unchanged. A null context or empty URL returns false without any network
     * call.
     */
    public static boolean downloadVideo(final Context context, String videoUrl, String videoName, DownloadProgressListener listener) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(videoUrl)){
            return result;
        }
        String filePath;
        if (!videoName.endsWith(".mp4")) {
            videoName += ".mp4";
        }
        File video = new File(getCameraDir(), videoName);
        filePath = video.getAbsolutePath();
        result = downloadToFile(context, videoUrl, filePath, listener);
        return result;
    }

    public static boolean saveVideoToAlbum(Context context, String videoFile) {
        LogUtils.debug(LOG_TAG, "saveVideoToAlbum() videoFile = [" + videoFile + "]");
        boolean result;
        // Devices below Q write straight into the public directory; Q and later must go through
        // MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result = saveWithLegacyCopy(context, videoFile);
        } else {
            result = saveWithMediaStore(context, videoFile);
        }
        return result;
    }

    /**
     * Inserts a MediaStore row first, copies the bytes into it, then sets IS_PENDING to 0 and
     * broadcasts a scan request. Any exception along the way returns false.
     */
    private static boolean saveWithMediaStore(Context context, String videoFile) {
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            File tempFile = new File(videoFile);
            ContentValues localContentValues = buildVideoValues(context, tempFile, System.currentTimeMillis());
            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            // copyToUri writes only when the app also targets Q or later, and it deletes the
            // downloaded file after copying.
            copyToUri(context, localContentResolver, tempFile, localUri);
            localContentValues.clear();
            localContentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(localUri, localContentValues, null, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveWithLegacyCopy(Context context, String videoFile) {
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File video = new File(videoFile);
        File destVideo = new File(camera, context.getPackageName() + File.separator + video.getName());
        destVideo.getParentFile().mkdirs();
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        try {
            fis = new FileInputStream(video);
            bos = new BufferedOutputStream(new FileOutputStream(destVideo));
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            // The scan runs asynchronously. Its callback only logs, so the return value does not
            // depend on scan success.
            MediaScannerConnection.scanFile(context, new String[] { destVideo.getAbsolutePath() }, new String[]{ "video/*" }, (path, uri) -> logScanResult(path, uri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded or threw; a close failure is only
            // printed.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static void logScanResult(String path, Uri uri) {
        LogUtils.debug(LOG_TAG, "saveVideoToAlbum: " + path + " " + uri);
    }

    private static void copyToUri(Context context, ContentResolver localContentResolver, File tempFile, Uri localUri) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            // Files.copy writes the whole file to the MediaStore stream before it is closed; an
            // IOException propagates to saveWithMediaStore's catch.
            OutputStream localOutputStream = localContentResolver.openOutputStream(localUri);
            try {
                Files.copy(tempFile.toPath(), localOutputStream);
            } finally {
                localOutputStream.close();
            }
            tempFile.delete();
            return;
        }
    }

    /**
     * The title and display name both come from the file name. The three date columns come from one
     * timestamp, in milliseconds for DATE_TAKEN and in seconds for the other two. SIZE is read here,
     * before copyToUri deletes the file.
     */
    public static ContentValues buildVideoValues(Context context, File tempFile, long time) {
        ContentValues localContentValues = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH only exists from Q on; it places the entry under DCIM/<package name>.
            localContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        }
        localContentValues.put(MediaStore.Video.Media.TITLE, tempFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, tempFile.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, time);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        localContentValues.put(MediaStore.Video.Media.SIZE, tempFile.length());
        return localContentValues;
    }

    /**
     * folderName is passed straight through as the full destination file path, without a progress
     * listener.
     */
    public static boolean downloadFile(Context context, String requestUrl, String folderName) {
        return downloadToFile(context, requestUrl, folderName, null);
    }

    /**
     * Builds a fresh client on each call, with a 30 s connect timeout and a 60 s read timeout.
     * execute() blocks, so callers must be off the main thread. Only the download result is
     * returned. saveVideoToAlbum runs afterwards for mFilePath only when the download succeeded,
     * and its result is ignored.
     */
    public static boolean downloadToFile(Context context, String requestUrl, String mFilePath, DownloadProgressListener listener) {
        //creating our own object we can use to do the get call
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(requestUrl).build();//the request object to make the call with

        boolean downloadSuccess = false;
        Call apiCall = httpClient.newCall(request);//making the call

        try {
            Response response = apiCall.execute();//executing the call
            if (response.isSuccessful()) {//checking if the response succeeded
                LogUtils.debug(LOG_TAG, "server contacted and has file");

                //passing the result and the filename in to our method that writes a file from it
                downloadSuccess = writeResponseToFile(response.body(), mFilePath, listener);

                LogUtils.debug(LOG_TAG, "file download was a success? " + downloadSuccess);
            } else {
                LogUtils.debug(LOG_TAG, "server contact failed");
            }

            LogUtils.debug(LOG_TAG, "savePath = " + mFilePath);

            // Closing the body releases the underlying connection, including after an unsuccessful
            // status code.
            if(response != null && response.body() != null) {
                response.body().close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        if (downloadSuccess) {
            saveVideoToAlbum(context, mFilePath);
        }
        return downloadSuccess;
    }

    /**
     * 把response写入到file中
     */
    private static boolean writeResponseToFile(ResponseBody body, String mFilePath, DownloadProgressListener listener) {
        try {
            File destinationFile = new File(mFilePath);

            if (destinationFile.exists()) {
                destinationFile.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(destinationFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    if (listener != null && fileSize > 0) {
                        fileSizeDownloaded += read;
                        // Percent is the bytes so far divided by the reported content length,
                        // times 100; e.g. 2048 of 8192 bytes gives 25.
                        listener.onProgress((int) (fileSizeDownloaded * 1.0f / fileSize * 100));
                    }
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks down the chain of wrapped base contexts until it finds an Activity; returns null for
     * application or other non-activity contexts.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed. isDestroyed is consulted only on API 17 and later,
        // where it exists.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public interface DownloadProgressListener {
        void onProgress(int percent);
    }

    /**
     * context must be an Activity because of the cast below. Here dpi holds the real display
     * height in pixels, read through reflection. It is compared with the visible window frame,
     * e.g. real 2340, visible 2200 and bar height 130 give 140 > 130, so true. If reflection
     * fails, dpi stays 0 and the result is false.
     */
    public static boolean hasNavigationBar(Context context) {
        int dpi = 0;
        Display display = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (display != null) {
                try {
                    Class.forName("android.view.Display")
                         .getMethod("getRealMetrics", DisplayMetrics.class)
                         .invoke(display, displayMetrics);
                    dpi = displayMetrics.heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return dpi - rect.height() > getNavigationBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        int densityHeight;
        // Only checks whether the system resource config_showNavigationBar exists, not its boolean
        // value; if absent, 0 is returned.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // The system dimension is already converted to whole pixels for the current density.
        densityHeight = context.getResources().getDimensionPixelSize(resourceId);
        return densityHeight;
    }

    public static int getNavBarHeightIfShown(Context context) {
        // Returns the bar height only when the window measurably loses that much height to it;
        // otherwise 0.
        if (!hasNavigationBar(context)) {
            return 0;
        }
        return getNavigationBarHeight(context);
    }
}
