/*
 * Stand-in for Huawei HMS push (com.huawei.hms), which no registry here serves: a push service is
 * not rebuilt, so a token request answers with no token and no message arrives by itself.
 * A task here is complete when created; listeners are called at once.
 */
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
