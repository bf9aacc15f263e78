/*
 * Tracks one batch of sub-requests. Each sub-request stores its JSON or exception here and then
 * increments an atomic counter. When the count reaches the number of sub-requests, the listener is
 * called once with both maps and the batch is unregistered from MergeRequestManager.
 */
package com.valsaro.minebex.net.mergerequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于合并请求，实现方式:把每个请求当成独立的请求发送，持有每个请求发送的Request,每次返回处理后，
 * 判断是否所有返回都已处理完，当全部处理完毕，整合数据,回调数据
 */
public class MergeRequest {
    private String tag;
    private MergeRequestListener listener;
    private MergeBaseApiRequest[] requests;
    private Map<MergeBaseApiRequest, String> responses;
    private Map<MergeBaseApiRequest, Exception> errors;
    /**
     * 记录已完成请求的次数
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);

    public MergeRequest(MergeBaseApiRequest... requests) {
        // A null array is rejected; with an empty array no sub-request ever reports, so the
        // listener is never called.
        if (requests == null) {
            throw new IllegalArgumentException("requests is null");
        }
        this.requests = requests;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 由MergeRequestManager设置tag。
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 设置混合请求的回调.
     */
    public void setListener(MergeRequestListener listener) {
        this.listener = listener;
    }

    /**
     * 所有请求完成，回调并且删除标记.
     */
    private void notifyFinished() {
        // Without a listener, the results are dropped and the tag stays registered; onStart is
        // called immediately before onResult, not when the batch is sent.
        if (listener != null) {
            listener.onStart();
            // Either map is still null if nothing was recorded into it; for example, a batch where
            // every sub-request succeeds passes a null error map.
            listener.onResult(errors, responses);
            MergeRequestManager.unregister(this);
        }
    }

    /**
     * 获取当前merge请求的所有子请求
     *
     * @return MergeBaseApiRequest[]
     */
    MergeBaseApiRequest[] getRequests() {
        return requests;
    }

    /**
     * 当该请求完成时，需要调用该函数
     *
     * @return 已完成的请求个数
     */
    int onRequestFinished() {
        int finishedCountTem = finishedCount.incrementAndGet();
        // Exact equality means only the call that brings the count to requests.length notifies,
        // for example the third of three.
        if (finishedCountTem == requests.length) {
            notifyFinished();
        }
        return finishedCountTem;
    }

    /**
     * 记录返回的json
     */
    void addResponse(MergeBaseApiRequest request, String responseJson) {
        if (responses == null) {
            responses = new HashMap<>();
        }
        responses.put(request, responseJson);
    }

    /**
     * 记录返回的异常
     */
    void addError(MergeBaseApiRequest request, Exception e) {
        if (errors == null) {
            errors = new HashMap<>();
        }
        errors.put(request, e);
    }

}
