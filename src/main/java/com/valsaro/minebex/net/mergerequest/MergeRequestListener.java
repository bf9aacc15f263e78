/*
 * Receives the outcome of a MergeRequest: onStart, then onResult with error and response maps
 * keyed by sub-request.
 */
package com.valsaro.minebex.net.mergerequest;

import java.util.Map;

public interface MergeRequestListener {
    void onStart();

    /**
     * 回调
     *
     * @param errors 异常列表
     */
    void onResult(Map<MergeBaseApiRequest, Exception> errors, Map<MergeBaseApiRequest, String> requestListMap);

}
