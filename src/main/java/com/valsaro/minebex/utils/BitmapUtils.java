/*
 * Image helpers for rotating and mirroring bitmaps through a Matrix, saving a JPEG through a temp
 * file and a rename, reading the EXIF rotation, choosing a decode sample size, and querying the
 * GPU's maximum texture size through a throwaway EGL context. getExifRotation returns clockwise
 * degrees in the form rotateBitmap takes. calculateInSampleSize reads outWidth and outHeight from
 * BitmapFactory.Options.
 */
package com.valsaro.minebex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BitmapUtils {
    /**
     * 旋转图片
     * @param bitmap 输入原图
     * @param rotateDegree 旋转角度，顺时针为正
     * @return 输出图像
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        if (bitmap == null)
            return null;

        // A zero angle returns the same instance. Any other angle returns a new bitmap and leaves
        // the input unchanged.
        if (rotateDegree == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * 水平反转
     */
    public static Bitmap flipHorizontal(Bitmap bmp) {
        // 获得原图长款
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix matrix = new Matrix(); // 建立矩阵
        // Scaling x by -1 mirrors around the origin. createBitmap moves the transformed bounds
        // back to 0,0, so the result stays w by h.
        matrix.postScale(-1f, 1f); // 镜像水平翻转

        // 创建新的图并返回
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    /**
     * 保存Bitmap到文件(JPEG格式）
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File bitmapFile) {
        if (bitmap == null || bitmapFile == null)
            return false;

        // Any existing file is replaced only after the new JPEG has been written. A null parent,
        // as with a bare relative name, returns false.
        if (bitmapFile.getParentFile() == null)
            return false;

        if (!bitmapFile.getParentFile().exists())
            bitmapFile.getParentFile().mkdirs();

        // 先写入临时文件中, 最终重命名为bitmapFile
        File tmpFile = new File(bitmapFile.getParentFile(), "temp_" + System.nanoTime());
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            // Writing under a temp name and then renaming means bitmapFile only appears after the
            // JPEG has been fully written. The nanoTime suffix makes name clashes between saves in
            // one directory unlikely.
            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 98, bos);
            bos.flush();
            // 将临时文件改名
            if (result && (tmpFile.renameTo(bitmapFile)
                    || (bitmapFile.exists() && bitmapFile.delete() && tmpFile.renameTo(bitmapFile)))) {
                return true;
            } else {
                // False is returned if either compress or the rename fails; the finally block
                // closes the stream on every path.
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(bos);
        }
        return result;
    }

    /**
     * 根据exif信息获取图像的顺时针旋转角度
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag counts as normal orientation. Flip and transpose values fall through
            // to 0, and so do read errors.
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 计算缩放比例
     *
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        return calculateSampleSize(options.outWidth, options.outHeight, minSideLength, maxNumOfPixels);
    }

    /**
     * 计算缩放比例
     */
    public static int calculateSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int sampleSize = computeSampleSize(width, height, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Up to 8, the size rounds up to a power of two (5 becomes 8). Above 8, it rounds up to a
        // multiple of 8 (10 becomes 16).
        if (sampleSize <= 8) {
            roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1; // move left 1 bit, it will equal roundedSize *= 2;
            }
        } else {
            roundedSize = (sampleSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int initialSize;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            // A value of -1 disables the pixel cap. Otherwise the factor shrinks the pixel count
            // to at most maxNumOfPixels: 4000 x 3000 with a cap of 1,000,000 gives ceil(sqrt(12))
            // = 4.
            initialSize = (int) Math.ceil(Math.sqrt((double) width * height / maxNumOfPixels));
        }

        int lowerBound;
        if (minSideLength == -1) {
            lowerBound = 128;
        } else {
            // With minSideLength -1, the 128 never changes the outcome, and the method returns
            // initialSize. Otherwise this is the largest factor that keeps both sides at least
            // minSideLength; 4000 x 3000 with 1000 gives min(4, 3) = 3.
            lowerBound = (int) Math.min(
                    Math.floor((double) width / minSideLength),
                    Math.floor((double) height / minSideLength));
        }

        // When minSideLength is given, the result is the larger of the two factors: initialSize 4
        // and lowerBound 3 return 4.
        if (lowerBound < initialSize) {
            return initialSize;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return initialSize;
        } else {
            return lowerBound;
        }
    }

    /**
     * 获取当前设备的gpu所支持的最大材质大小, 如果发生异常，则默认返回2048
     */
    public static int getMaxTextureSize() {
        try {
            int[] maxTextureSize = new int[1];
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(display, version);
            int[] configAttributes = {
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
            int configSize = numConfig[0];
            EGLConfig config = configs[0];
            // glGetIntegerv needs a current context, so a 64 x 64 pbuffer surface and an OpenGL ES
            // 1 context are created only so that one can be made current.
            EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{
                    EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE
            });
            int[] contextAttributes = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);

            egl.eglMakeCurrent(display, surface, surface, context);
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            // The context is unbound before the surface and context are destroyed and the display
            // is terminated, and only the queried value is kept. Any Exception along the way
            // returns 2048 instead.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            return maxTextureSize[0];
        } catch (Exception e) {
            e.printStackTrace();
            return  2048;
        }
    }
}
