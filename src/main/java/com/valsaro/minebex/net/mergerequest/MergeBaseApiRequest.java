/*
 * Sub-request of a MergeRequest. Each error or merge response is recorded in the owning merge and
 * counted as finished, so the merge fires once every sub-request has reported.
 */
package com.valsaro.minebex.net.mergerequest;

import com.valsaro.minebex.net.BaseApiRequest;

public class MergeBaseApiRequest<T> extends BaseApiRequest<T> {
    private MergeRequest mergeRequest;

    /**
     * 设置所属的合并请求。
     */
    public void setMergeRequest(MergeRequest mergeRequest) {
        this.mergeRequest = mergeRequest;
    }

    @Override
    public void deliverError(Exception error) {
        super.deliverError(error);
        // Without an owning merge, errors still go through normal delivery, while merge responses
        // are dropped.
        if (mergeRequest == null) {
            return;
        }
        mergeRequest.addError(this, error);
        mergeRequest.onRequestFinished();
    }

    @Override
    public void deliverMergeResponse(String json) {
        if (mergeRequest == null) {
            return;
        }
        mergeRequest.addResponse(this, json);
        mergeRequest.onRequestFinished();
    }
}
