package com.valsaro.minebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates, stores and encodes share-poster images. Files go under the app's internal share/poster
 * directory, named by the MD5 of the model's weex data plus key, so the same model always maps to
 * one path and a later save overwrites it. createQrCode draws a black-on-white QR code with an
 * optional centered icon; toBase64 turns a bitmap into JPEG bytes behind a data-URI prefix,
 * downsampling and lowering quality to fit the model's limits. cleanPosterCache wipes the
 * directory when it grows too large.
 */
public class PosterImageUtils {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, compared with the summed file sizes of the poster
     * directory.
     */
    private static final long MAX_CACHE_SIZE = 10 * 1024 * 1024;
    private static final String DATA_URI_PREFIX = "data:image/png;base64,";
    private static final String SD_POSTER_DIR = "/sdcard/share/poster/";
    private static final String POSTER_DIR = "/share/poster/";

    public static String saveBitmap(Context context, Bitmap bitmap, SnapshotModel snapshotModel) {
        return saveBitmapAs(context, bitmap, Bitmap.CompressFormat.JPEG, snapshotModel);
    }

    /**
     * Compresses at quality 100, which PNG ignores because it is lossless, and returns the
     * absolute path, or null when creating or writing the file throws IOException.
     */
    public static String saveBitmapAs(Context context, Bitmap bitmap, Bitmap.CompressFormat format, SnapshotModel snapshotModel) {
        File imageFile = null;
        FileOutputStream fos = null;
        try {
            String filePath = getPosterFilePathFor(context, snapshotModel, format);
            imageFile = new File(filePath);
            // Parent directories are created only for a new file; an existing file is simply
            // overwritten by the stream below.
            if (!imageFile.exists()) {
                imageFile.getParentFile().mkdirs();
                imageFile.createNewFile();
            }
            fos = new FileOutputStream(imageFile);
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return null;
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Returns null when ZXing cannot encode the contents; an iconId of 0 means no icon, since 0 is
     * never a valid resource id.
     */
    public static Bitmap createQrCode(String qrContents, int bitmapSize, @DrawableRes int iconId) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable with about 30% of it covered, which leaves room for
            // the centered icon; margin 0 makes the code fill the whole bitmap.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(qrContents, BarcodeFormat.QR_CODE, bitmapSize, bitmapSize, hints);
            // Row-major pixel array: with size 200, module (x=3, y=2) lands at index 2*200+3 =
            // 403; set modules are opaque black, the rest opaque white.
            int[] pixels = new int[bitmapSize * bitmapSize];
            for (int y = 0; y < bitmapSize; y++) {
                for (int x = 0; x < bitmapSize; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * bitmapSize + x] = 0xff000000;
                    } else {
                        pixels[y * bitmapSize + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitmapSize, 0, 0, bitmapSize, bitmapSize);
            if (iconId != 0) {
                Bitmap icon = BitmapFactory.decodeResource(AppGlobals.getApplication().getResources(), iconId);
                return overlayLogo(bitmap, icon);
            } else {
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a missing or empty QR bitmap and the plain QR bitmap for a missing or empty
     * logo; otherwise it returns a new bitmap, or null if drawing throws.
     */
    private static Bitmap overlayLogo(Bitmap qrcodeBitmap, Bitmap logoBitmap) {
        if (qrcodeBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrcodeBitmap;
        }
        int qrcodeWidth = qrcodeBitmap.getWidth();
        int qrcodeHeight = qrcodeBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        if (qrcodeWidth == 0 || qrcodeHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return qrcodeBitmap;
        }
        // Scales the logo to one fifth of the QR width, with the same factor on both axes: a 500
        // px code and a 200 px logo give 0.5, so the logo is drawn 100 px wide.
        float scaleImage = (qrcodeWidth * 1.0f / 5) / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrcodeBitmap, 0, 0, null);
            // The logo is placed centered at its unscaled size and the canvas is scaled about the
            // center point, so it stays centered after shrinking.
            canvas.scale(scaleImage, scaleImage, qrcodeWidth / 2, qrcodeHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrcodeWidth - logoWidth) / 2, (qrcodeHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    public static String getPosterFilePath(Context context, SnapshotModel snapshotModel) {
        return getPosterFilePathFor(context, snapshotModel, Bitmap.CompressFormat.JPEG);
    }

    /**
     * The same weex data and key always give the same MD5 name, e.g. a PNG yields
     * <filesDir>/share/poster/<md5>.png; formats other than JPEG, PNG and WEBP fall back to .jpg.
     */
    public static String getPosterFilePathFor(Context context, SnapshotModel snapshotModel, Bitmap.CompressFormat format) {
        String posterDir = getPosterDir(context);
        String filename = snapshotModel.getWeexData() + snapshotModel.key;
        String extension = ".jpg";
        if (format == Bitmap.CompressFormat.JPEG) {
            extension = ".jpg";
        } else if (format == Bitmap.CompressFormat.PNG) {
            extension = ".png";
        } else if (format == Bitmap.CompressFormat.WEBP) {
            extension = ".webp";
        }
        return posterDir + SecurityUtils.md5Hex(filename.getBytes()) + extension;
    }

    private static String getPosterDir(Context context) {
        // Internal app storage from getFilesDir; the slashes in POSTER_DIR separate it from the
        // directory and from the file name.
        return context.getApplicationContext().getFilesDir().getAbsolutePath() + POSTER_DIR;
    }

    /**
     * Does nothing when the directory is missing. Otherwise it deletes the directory and
     * everything in it when the total size exceeds 10 MB or the model's cleanSnapshot is 1. The
     * model must not be null.
     */
    public static void cleanPosterCache(Context context, SnapshotModel snapshotModel) {
        String posterDir = getPosterDir(context);
        File posterDirFile = new File(posterDir);
        if (!posterDirFile.exists()) {
            return;
        }
        if (getDirSize(posterDirFile) > MAX_CACHE_SIZE || snapshotModel.cleanSnapshot == 1) {
            deleteRecursively(posterDirFile);
            Log.e("poster", "开始删除 THRESHOLD：" + getDirSize(posterDirFile) + "，config" + snapshotModel.cleanSnapshot);
        }
    }

    /**
     * Returns null for a null bitmap or when any step throws. It compresses at quality 100; if
     * imageWidth is positive, it decodes again, sampled toward half that width, and recompresses;
     * if the bitmap is still over the limit, it recompresses at falling quality; then it adds the
     * data-URI prefix.
     */
    public static String toBase64(Bitmap bitmap, SnapshotModel snapshotModel) {
        if (bitmap != null) {
            String base64 = null;
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                if (snapshotModel.imageWidth > 0) {
                    // The sampled bitmap replaces the caller's bitmap for the checks below, and
                    // the stream is reset so that only the new JPEG remains.
                    bitmap = decodeSampledBitmap(baos.toByteArray(), snapshotModel.imageWidth / 2);
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                // Tests decoded pixel memory, not JPEG size: a 300x300 ARGB_8888 bitmap is 360,000
                // bytes, 351 KB, which exceeds the default 70 and triggers compressToSize.
                if (bitmap.getByteCount() / 1024 > snapshotModel.maxSizeKb) {
                    baos = compressToSize(bitmap, snapshotModel.maxSizeKb);
                }
                base64 = DATA_URI_PREFIX + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                Log.e("poster", "base64：" + base64.getBytes().length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return base64;
        }
        return null;
    }

    /**
     * Starts at quality 80 and lowers it by 10 on each pass while the output, in whole KB, exceeds
     * size; quality 10 is the last try, and the result is returned even if still too big. With
     * size 70, integer division accepts up to 72,703 bytes.
     */
    static ByteArrayOutputStream compressToSize(Bitmap bitmap, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > size) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality > 10) {
                quality = quality - 10;
            } else {
                break;
            }
        }
        Log.e("poster", "compress：" + baos.toByteArray().length);
        return baos;
    }

    /**
     * Returns null when the bytes cannot be decoded; otherwise the result is the source reduced by
     * the power-of-two factor chosen below.
     */
    public static Bitmap decodeSampledBitmap(byte[] bytes, int reqWidth) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // 调用 calculateInSampleSize 计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        return bitmap;

    }

    /**
     * Only the width matters. The sample size doubles while half the source width divided by it
     * exceeds reqWidth: width 1080 and reqWidth 150 test 540, 270 and 135 and return 4, for a
     * decode about 270 px wide. A width at or below reqWidth returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth) {
            // 取实际宽度的一半
            final int widthRatio = width / 2;
            while (widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Deletes children depth-first before the directory itself; returns false at the first
     * failure, leaving the remaining entries, and also when the path is missing or cannot be
     * listed.
     */
    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            String[] children = file.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean deleted = deleteRecursively(new File(file, children[i]));
                if (!deleted) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Sums file lengths below the path, recursing into subdirectories; a plain file gives its own
     * length, and an unlistable directory adds nothing.
     */
    public static long getDirSize(File file) {
        int size = 0;
        if (!file.isDirectory()) {
            size += file.length();
        } else {
            if (file.listFiles() != null) {
                for (File f : file.listFiles()) {
                    if (!f.isDirectory()) {
                        size += f.length();
                    } else {
                        size += getDirSize(f);
                    }
                }
            }
        }
        return size;
    }

    /**
     * One process-wide start time: logElapsedTime reports the time since the latest markStartTime,
     * or since the epoch if markStartTime was never called.
     */
    private static long startTime;
    private static long endTime;

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static void logElapsedTime() {
        endTime = System.currentTimeMillis();
        Log.e("poster", "cost:" + (endTime - startTime));
    }
}
