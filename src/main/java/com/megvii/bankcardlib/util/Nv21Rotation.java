/*
 * Rotates an NV21 camera frame clockwise by 90, 180 or 270 degrees into a new array. The input is
 * a full-resolution Y plane of width*height bytes followed by interleaved VU pairs at half
 * resolution. Each helper walks the source in rotated order and writes the output sequentially.
 * Width and height are assumed even.
 */
package com.megvii.bankcardlib.util;

/**
 * nv21旋转90 180 270度
 */
public class Nv21Rotation {

    public static byte[] rotateNv21(byte[] buf, int imgWidth, int imgHeight, int rotation) {
        // Any other rotation, including 0, returns the input array itself rather than a copy.
        byte[] resultBuf = buf;
        switch (rotation) {
            case 90:
                resultBuf = rotateNv21By90(buf, imgWidth, imgHeight);
                break;
            case 180:
                resultBuf = rotateNv21By180(buf, imgWidth, imgHeight);
                break;
            case 270:
                resultBuf = rotateNv21By270(buf, imgWidth, imgHeight);
                break;
        }
        return resultBuf;
    }

    public static byte[] rotateNv21By90(byte[] buf, int imgWidth, int imgHeight) {
        int height = imgHeight;
        int width = imgWidth;
        int wh = width * height;
        // Output size is 1.5*w*h; e.g. 640x480 gives 307200 Y plus 153600 VU bytes, 460800 total.
        byte[] result = new byte[(int) (1.5 * wh)];
        int k = 0;
        // Each source column, read bottom to top, becomes one output row, so the result is height
        // wide and width tall.
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                result[k++] = buf[width * j + i];
            }
        }
        // Chroma is filled backward from the last byte: pair columns from the right, rows from the
        // top. Writing U before V while k decreases keeps V ahead of U in memory.
        k = (int) (1.5 * wh - 1);
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < height / 2; j++) {
                result[k--] = buf[wh + width * j + i];
                result[k--] = buf[wh + width * j + (i - 1)];
            }
        }
        ;
        return result;
    }

    public static byte[] rotateNv21By180(byte[] buf, int imgWidth, int imgHeight) {
        int height = imgHeight;
        int width = imgWidth;
        int wh = width * height;
        byte[] result = new byte[(int) (1.5 * wh)];
        int k = 0;
        // Reversing the whole Y plane mirrors both axes, which is a 180-degree turn.
        for (int i = wh - 1; i >= 0; i--) {
            result[k++] = buf[i];
        }
        // 色度数据按VU对倒序排列，对内顺序不变
        for (int i = (int) (1.5 * wh - 1); i >= wh; i -= 2) {
            // i-1 and i form one pair, copied in that order.
            result[k++] = buf[i - 1];
            result[k++] = buf[i];
        }
        return result;
    }

    /**
     * 1 2  旋转 2 4
     * 3 4     1 3
     */
    public static byte[] rotateNv21By270(byte[] buf, int imgWidth, int imgHeight) {

        int height = imgHeight;
        int width = imgWidth;
        int wh = width * height;
        byte[] result = new byte[(int) (1.5 * wh)];
        int k = 0;
        // Source columns from right to left, each read top to bottom, become output rows.
        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                result[k++] = buf[width * j + i];
            }
        }
        // Chroma is written forward from the end of Y, pair columns from the right, V at i-1
        // before U at i.
        k = wh;
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < height / 2; j++) {
                result[k++] = buf[wh + width * j + (i - 1)];
                result[k++] = buf[wh + width * j + i];
            }
        }
        ;
        return result;
    }

}
