/*
 * Inserts a bitmap into the shared external image collection as a JPEG and then adds a 50x50 micro
 * thumbnail row for it. insertImage creates the media row, streams the compressed pixels into it,
 * reads back the mini thumbnail and passes it to createThumbnail. Any exception along the way
 * deletes the row, and the method returns null.
 */
package com.valsaro.beifanli.base.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.valsaro.minebex.utils.StreamUtils;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreImageSaver {
    public static Uri insertImage(ContentResolver cr, Bitmap source, String title) {

        if (source == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN is stored in
        // milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // The width and height columns are filled only on API 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            values.put(MediaStore.Images.Media.HEIGHT, source.getHeight());
            values.put(MediaStore.Images.Media.WIDTH, source.getWidth());
        }

        Uri url = null;
        OutputStream imageOut = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageOut = cr.openOutputStream(url);
            source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
            // The row id at the end of the returned URI links the thumbnail rows to this image.
            long id = ContentUris.parseId(url);
            // Get the mini thumbnail of this image.
            Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            // Save a micro thumbnail to the media database
            createThumbnail(cr, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
        } catch (Exception ignore) {
            // Remove the half-written entry
            if (url != null) {
                // Deleting the partly written row means no empty entry is left behind, and the
                // method then returns null.
                cr.delete(url, null, null);
                url = null;
            }
        } finally {
            StreamUtils.closeQuietly(imageOut);
        }

        return url;
    }

    private static Bitmap createThumbnail(ContentResolver cr, Bitmap src, long origId,
            float width, float height, int kind) {
        if (src == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // The axes scale independently, so the result is 50x50 whatever the aspect ratio: a
        // 512x384 source scales by about 0.098 and 0.130. The division is done in float because
        // width and height are floats.
        matrix.setScale(width / src.getWidth(), height / src.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);


        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) origId);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, bitmap.getWidth());

        Uri uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        // Returns null when the source is null, when the insert fails or when the output stream
        // cannot be opened.
        if (uri == null) {
            return null;
        }

        OutputStream thumbOut = null;
        try {
            thumbOut = cr.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(thumbOut);
        }
        return bitmap;
    }
}
