/*
 * Callbacks an upload reports through: start, float progress, success with an UploadResult, an
 * error, or cancellation.
 */
package com.valsaro.minebex.upload.listener;

import com.valsaro.minebex.upload.model.UploadResult;

/**
 * 上传监听器
 */

public interface UploadListener {

    void onStart();

    void onProgress(float progress);

    void onSuccess(UploadResult result);

    void onError(Throwable e);

    void onCancel();
}
