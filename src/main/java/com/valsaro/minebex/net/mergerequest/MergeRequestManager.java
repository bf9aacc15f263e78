/*
 * Registry of in-flight merge batches. submit gives every sub-request of a MergeRequest a shared
 * tag, links it back to its batch and hands it to ApiDispatcher. MergeRequest calls unregister
 * once its listener has been notified.
 */
package com.valsaro.minebex.net.mergerequest;

import com.valsaro.minebex.net.ApiDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 批量请求管理器，用来标记所有需要合并的请求，并且赋值给每个请求TAG
 * <br/>用来管理MergeRequest，用法:
 * <pre>
 *  MergeRequest mergeRequest = new MergeRequest(new ApiRequest(), new ApiRequest());
 *  MergeRequestManager.submit(mergeRequest);
 * </pre>
 */
public class MergeRequestManager {

    public static Map<String, MergeBaseApiRequest[]> pendingMerges = new HashMap<String, MergeBaseApiRequest[]>();

    /**
     * 用来发送合并请求。将所有内部的请求发送掉。每个请求会被标记TAG，相同的TAG则是同一批请求。
     */
    public synchronized static void submit(MergeRequest mergeRequest) {
        if (mergeRequest == null || mergeRequest.getRequests() == null) {
            return;
        }
        // The tag is based on the current time in milliseconds, as a decimal string, and is unique per batch.
        String requestTag = generateTag();
        pendingMerges.put(requestTag, mergeRequest.getRequests());
        mergeRequest.setTag(requestTag);
        // Sub-requests are tagged and linked before dispatch, so any response can find its batch.
        for (MergeBaseApiRequest request : mergeRequest.getRequests()) {
            request.setMergeRequestTag(requestTag);
            request.setMergeRequest(mergeRequest);
            ApiDispatcher.dispatch(request);
        }
    }

    private static long lastTag;

    private static String generateTag() {
        long now = System.currentTimeMillis();
        if (now <= lastTag) {
            now = lastTag + 1;
        }
        lastTag = now;
        return Long.toString(now);
    }

    /**
     * 移除合并请求的标记。
     */
    public synchronized static void unregister(MergeRequest mergeRequest) {
        pendingMerges.remove(mergeRequest.getTag());
    }
}
