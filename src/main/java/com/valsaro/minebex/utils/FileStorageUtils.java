/*
 * Picks a writable folder for app files: a package-named folder under the external location when
 * external storage is mounted, else the internal files folder. getFileDir then creates a named
 * subfolder there and falls back to that base folder when creation fails.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.os.Environment;

import com.valsaro.minebex.AppGlobals;

import java.io.File;

public class FileStorageUtils {
    private static File getStorageDir(Context ctx) {
        File file = null;
        // 根据SD卡的可用情况，决定存储目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = getPackageStorageDir(ctx);
        }

        // Reached when external storage is not mounted or the package folder could not be made.
        if (file == null) {
            // 内置存储卡
            file = ctx.getFilesDir();
        }
        return file;
    }

    /**
     * 获取文件目录，internal storage or external storage；目录创建失败时返回上级存储目录
     */
    public static File getFileDir(Context ctx, String dirName) {
        File base = getStorageDir(ctx);

        File dir = new File(base, dirName);
        if (dir.exists()) {
            return dir;
        } else if (dir.mkdirs()) {
            return dir;
        }

        return base;
    }

    /** A file of that name in the storage folder (not created; the caller writes it). */
    public static File createFile(Context ctx, String fileName) {
        return new File(getStorageDir(ctx), fileName);
    }

    /**
     * Evaluated once when the class loads, so the application object must already be available by
     * then.
     */
    public static final String EXTERNAL_DATA_DIR = AppGlobals.getApplication().getExternalCacheDir()
            + "/Android/data/";

    private static File getPackageStorageDir(Context ctx) {
        String path = ctx.getPackageName();
        File dir = new File(EXTERNAL_DATA_DIR, path);

        if (dir.exists()) {
            return dir;
        } else {
            if (dir.mkdirs()) {
                return dir;
            }
        }
        return null;
    }
}
