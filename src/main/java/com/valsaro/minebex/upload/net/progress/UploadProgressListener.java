/*
 * Receives the cumulative bytes written so far and the body's total byte count.
 */
package com.valsaro.minebex.upload.net.progress;

/**
 * 上传监听
 */

public interface UploadProgressListener {
    void onProgress(long currentBytesCount, long totalBytesCount);
}
