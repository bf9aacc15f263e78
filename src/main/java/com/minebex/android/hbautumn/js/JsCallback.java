package com.minebex.android.hbautumn.js;

import sdk.render.core.engine.js.error.JsError;

/**
 * A single callback carries both the error and the result of one JS run.
 */
public interface JsCallback {

    /**
     * @param error 执行过程中的异常信息
     * @param result 执行的返回值
     */
    void onResult(JsError error, String result);
}
