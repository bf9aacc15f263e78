/*
 * Copies stream bytes into a file by way of a temporary file beside it, using a fixed 12 KB
 * buffer. copyToFile drives the work: it opens the temp file, hands both streams to copyStream,
 * closes both with closeQuietly, and then renames the temp file onto the target. closeQuietly
 * ignores null and swallows any error from close.
 */
package com.valsaro.minebex.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static final int BUFFER_SIZE = 12 * 1024;

    public static void copyToFile(InputStream inputStream, File file)
            throws IOException {
        // The temp name appends the current millisecond time and a suffix to the target's absolute
        // path, so the temp file lands in the same directory as the target.
        File dest = new File(file.getAbsolutePath() + "_"
                + System.currentTimeMillis() + "_temp");
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            copyStream(inputStream, fos);
        } catch (IOException e) {
            closeQuietly(fos);
            dest.delete();
            throw e;
        }
        // Both streams are closed before the rename, including the caller's input stream, so the
        // caller must not reuse it.
        closeQuietly(fos);
        closeQuietly(inputStream);
        dest.renameTo(file);
    }

    /**
     * Reads until read returns -1, then flushes, but closes neither stream. result is never set to
     * false, so this always returns true, and failures surface only as IOException.
     */
    public static boolean copyStream(InputStream input, OutputStream output)
            throws IOException {

        boolean result = true;
        byte[] buffer = new byte[BUFFER_SIZE];

        int len = 0;
        while ((len = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
            output.write(buffer, 0, len);
        }

        output.flush();
        return result;
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }
}
