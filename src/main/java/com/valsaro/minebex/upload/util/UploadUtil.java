/*
 * File helpers of the UpYun upload: image size, a smaller JPEG copy to upload, block count and
 * hashes, and the policy (Base64 of the JSON parameters) and signature (MD5 of the parameters
 * sorted by name, each name followed by its value, then the secret) of UpYun's form API.
 */
package com.valsaro.minebex.upload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class UploadUtil {

    /** longest side of the uploaded copy of an image */
    private static final int MAX_IMAGE_SIDE = 1280;

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Writes a JPEG copy no larger than MAX_IMAGE_SIDE beside the image, named compress_small_ and
     * the original name, and returns its path; the original path when the image cannot be decoded.
     */
    public static String compressImage(String path) {
        int[] size = getImageSize(path);
        int sample = 1;
        while (Math.max(size[0], size[1]) / (sample * 2) >= MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File source = new File(path);
        File out = new File(source.getParentFile(), "compress_small_" + source.getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (Exception e) {
            return path;
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    public static int getBlockCount(File file, int blockSize) {
        return (int) ((file.length() + blockSize - 1) / blockSize);
    }

    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBlockHash(byte[] block) {
        return md5(block == null ? new byte[0] : block);
    }

    public static String getPolicy(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignored) {
        }
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    public static String getSignature(Map<String, Object> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(secret);
        return md5(sb.toString().getBytes());
    }

    private static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
