/*
 * Reads the EXIF orientation of an image, from a content Uri string or a file path, and rotates an
 * already decoded Bitmap to match. The public entry points all funnel into rotateBitmap.
 * rotateBitmap asks getExifRotation for an angle of 0, 90, 180 or 270 and rotates only when that
 * angle is non-zero. Any failure along the way falls back to returning the unrotated bitmap.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/** 图片旋转工具类 旨在解决 Android 7.0 以上部分手机的拍照和选图出现图片方向 */
public final class ExifRotationUtils {
    /**
     * Degree values handed to Matrix.postRotate, where positive means clockwise on screen.
     */
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;

    private ExifRotationUtils() {}

    /**
     * @param context 环境上下文
     * @param bitmap 图片 Bitmap
     * @param imageUri 图片文件 Uri
     * @return 图片文件经过旋转处理后的 Bitmap
     */
    public static Bitmap rotateBitmapByUri(Context context, Bitmap bitmap, String imageUri) {
        return rotateBitmap(context, bitmap, imageUri, null);
    }

    /**
     * @param context 环境上下文
     * @param bitmap 图片 Bitmap
     * @param imagePath 图片文件 Path
     * @return 图片文件经过旋转处理后的 Bitmap
     */
    public static Bitmap rotateBitmapByPath(Context context, Bitmap bitmap, String imagePath) {
        return rotateBitmap(context, bitmap, null, imagePath);
    }

    /**
     * @param context 环境上下文
     * @param bitmap 图片 Bitmap
     * @param imageUri 图片文件 Uri
     * @param imagePath 图片文件 Path
     * @return 图片文件经过旋转处理后的 Bitmap
     */
    public static Bitmap rotateBitmap(
            Context context, Bitmap bitmap, String imageUri, String imagePath) {
        // Inside getExifRotation the Uri takes precedence over the path. A 90 or 270 rotation
        // swaps width and height: a 4000 by 3000 input tagged ROTATE_90 comes back 3000 by 4000.
        try {
            int rotate = getExifRotation(context, imageUri, imagePath);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                return Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            // Any exception here, including one from a null bitmap, leads to returning the input
            // exactly as given.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param context 环境上下文
     * @param imageUri 图片文件 Uri
     * @param imagePath 图片文件 Path
     * @return 图片需要旋转的角度
     */
    public static int getExifRotation(Context context, String imageUri, String imagePath) {
        int rotate = 0;

        // Below Android N no EXIF is read and the angle is always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ExifInterface exif = null;
            try {
                // A non-empty Uri wins, and the path is consulted only when the Uri is null or
                // empty. A failure to open the stream is logged and leaves exif null.
                if (!TextUtils.isEmpty(imageUri)) {
                    try (InputStream input =
                                context.getContentResolver().openInputStream(Uri.parse(imageUri))) {
                        if (input != null) exif = new ExifInterface(input);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(imagePath)) {
                    exif = new ExifInterface(imagePath);
                }
                // No readable source means no rotation.
                if (exif == null) return 0;

                int orientation =
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the three pure rotations map to angles. Mirrored, transposed and undefined
                // orientations fall to default and stay 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        {
                            rotate = ROTATE_90;
                            break;
                        }
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        {
                            rotate = ROTATE_180;
                            break;
                        }
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        {
                            rotate = ROTATE_270;
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotate;
    }
}
