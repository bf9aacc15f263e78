/*
 * Reads an image from a file path or a content URI, downsamples it toward 480x800 while decoding,
 * rotates it upright and writes it as a JPEG at quality 100. Decoding takes two passes: a
 * bounds-only pass supplies the sample size, and the real decode then uses it.
 */
package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.valsaro.minebex.upload.util.ImageRotationUtils;
import com.valsaro.minebex.utils.BitmapUtils;
import com.valsaro.minebex.utils.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileCompressor {

    public static void saveCompressedImage(Context context, String srcPath, String desPath, boolean isURI) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are filled in and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;

        if(isURI) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(srcPath));
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
        } else {
            BitmapFactory.decodeFile(srcPath, options);
        }
        options.inSampleSize = CommonUtils.calculateInSampleSize(options, 480, 800);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        if(isURI){
            // The first stream was consumed by the bounds pass, so a fresh one is opened for the
            // full decode.
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(srcPath));
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
            // URIs take their rotation from ImageRotationUtils, while files take it from their
            // EXIF data.
            bitmap = rotateBitmap(ImageRotationUtils.getRotation(context, Uri.parse(srcPath)), bitmap);
        } else {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
            bitmap = rotateBitmap(BitmapUtils.getExifRotation(srcPath), bitmap);
        }
        saveBitmap(bitmap, desPath);
    }

    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The true flag filters the pixels while the matrix rotates them.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static boolean saveBitmap(Bitmap b, String strFileName) {
        return saveBitmapWithFormat(b, strFileName, Bitmap.CompressFormat.JPEG);
    }

    private static boolean saveBitmapWithFormat(Bitmap b, String strFileName, Bitmap.CompressFormat format) {
        if (b == null) {
            return false;
        }
        // Parent folders are created only when the path contains a separator.
        if (strFileName.contains(File.separator)) {
            File folder = new File(strFileName.substring(0, strFileName.lastIndexOf(File.separator)));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            // Returns false for a null bitmap or when writing throws an IOException.
            b.compress(format, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            closeQuietly(fos);
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
