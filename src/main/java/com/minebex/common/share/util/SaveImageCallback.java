/*
 * Callbacks for an image save that report its start, the saved path or a failure, its finish and
 * its cleanup.
 */
package com.minebex.common.share.util;

public interface SaveImageCallback {
    void onSuccess(String path);

    void onStart();

    void onFailure(Throwable throwable);

    void onFinish();

    void onCleanup();
}
