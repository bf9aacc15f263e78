/*
 * Deletes cached state on disk for the fusing step (ClearCacheInterceptor): a shared preferences
 * file by its file name, and a directory under the external cache dir (OkHttp's cache lives in
 * getExternalCacheDir()/okhttp).
 */
package com.valsaro.minebex.utils;

import android.content.Context;

import com.valsaro.minebex.cache.FileUtils;

import java.io.File;

public class CacheCleaner {

    /**
     * Deletes shared_prefs/fileNameWithXml of the app's data directory.
     */
    public static void clearSharedPrefFile(Context context, String fileNameWithXml) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        FileUtils.deleteFile(new File(dir, fileNameWithXml).getAbsolutePath());
    }

    /**
     * Deletes what lies in the external cache dir's subPath (e.g. "/okhttp").
     */
    public static void clearExternalDir(Context context, String subPath) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            FileUtils.deleteDirectory(cacheDir.getAbsolutePath() + subPath);
        }
    }
}
