/*
 * Completion callback with a plain success hook and a boolean result hook.
 */
package com.minebex.common.analyse;

public interface Callback
{
    void onSuccess();

    void onResult(boolean success);
}
