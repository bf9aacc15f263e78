/*
 * Callbacks for an image save that report the save dialog shown, its start, the saved path or a
 * failure, a cancel, its finish and its cleanup.
 */
package com.minebex.common.share.util;

public interface SaveImageCallback {
    void onSuccess(String path);

    void onStart();

    void onFailure(Throwable throwable);

    void onFinish();

    void onCleanup();

    void onShown();

    void onCancel();
}
