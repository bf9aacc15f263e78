package com.valsaro.android.hbpatch.app.callback;

import java.io.File;

/**
 * Callbacks for a patch check: shouldContinue decides whether checking goes on, and the rest
 * report its progress and errors.
 */
public interface PatchRequestCallback {

    /**
     * the patch check request handler
     *
     * @return true if continue check
     */
    boolean shouldContinue();

    boolean acceptPatchFile(File file, Integer version, Integer exceptVersion);

    /**
     * when check start
     */
    void onStart();

    /**
     * when patch check ends
     */
    void onComplete();

    /**
     * when patch check error abort.
     */
    void onError(Exception e);

    void onErrorWithCode(Exception e, Integer code, Integer version);
}
