package com.valsaro.minebex.utils.remind;

/**
 * 提醒Callback
 */
public interface RemindCallback<T> {

    /**
     * 请求成功
     * @param result 请求结果
     */
    void onSuccess(T result);

    /**
     * 请求失败
     * @param e 失败原因
     */
    void onError(Throwable e);

    /**
     * 请求结束
     */
    void onComplete();

}
