/*
 * Chooses the folder where update packages are downloaded and computes MD5 digests of files,
 * strings and byte arrays. Every digest goes through toHex as lower-case hex, two digits per byte.
 * It also sets file permissions from a mode bit mask.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载目录与 MD5 工具
 */
public class UpdateUtils {
    private static final String DOWNLOAD_DIR = "download";

    /**
     * The app's external cache when storage is mounted, else its internal cache; sdCardFlag[0]
     * tells which.
     */
    public static File getDownloadDir(Context context, boolean[] sdCardFlag) {
        // sdCardFlag must have at least one element; it becomes true only when the external cache
        // folder is used.
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalCacheDir();
            if (external != null) {
                dir = new File(external, DOWNLOAD_DIR);
            }
        }
        sdCardFlag[0] = dir != null;
        if (dir == null) {
            dir = new File(context.getCacheDir(), DOWNLOAD_DIR);
        }
        // mkdirs also creates missing parent folders; an existing folder is left as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Lower-case hex MD5 of the file, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        // A null file, a missing file or a directory gives null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks so that a large package is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getMD5(String text) {
        // Encodes as UTF-8 so that the same text gives the same digest whatever the device's
        // default charset is.
        return text == null ? null : getMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Sets the file's permissions from a mode whose bits mean world-readable (01) and
     * world-writable (02), as Context's MODE_WORLD_* constants do; false if any setting failed.
     */
    public static boolean setFilePermissionsFromMode(String path, int mode) {
        File file = new File(path);
        // ownerOnly is true when bit 01 is clear. Examples: mode 1 is readable by all and writable
        // by the owner only; mode 3 is both for all; mode 0 is both for the owner only.
        boolean ok = file.setReadable(true, (mode & 01) == 0);
        // &= still runs setWritable after a failed setReadable, and any failure makes the result
        // false.
        ok &= file.setWritable(true, (mode & 02) == 0);
        return ok;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff reads the byte as unsigned, so byte -1 becomes 255 and prints
            // "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
