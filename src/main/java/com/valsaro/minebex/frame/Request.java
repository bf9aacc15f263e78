/*
 * Sets out what ControlManager needs from a request: a tag that marks duplicates, a listener it
 * can swap, finish and isFinish for cancelling, whether a new request replaces a running one with
 * the same tag, and loading text and type for the loading UI.
 */
package com.valsaro.minebex.frame;

import com.valsaro.minebex.net.ApiRequestListener;

/**
 * Request will use to {@link ControlManager#addRequest(Request)} <br>
 * 只需要定义一套RequestListener就可以轻松管理loading view、error view...
 *
 * @param <T> the request data type
 */
public interface Request<T> {
    public static final int LOADING_TYPE_DIALOG = 1; // 阻塞式加载

    public static final int LOADING_TYPE_VIEW = 2; // 在当前loading view上显示加载view

    public static final int LOADING_TYPE_EMPTY = 3; // 不作处理

    /**
     * 设置请求结果监听
     */
    public Request setRequestListener(ApiRequestListener<T> listener);

    public ApiRequestListener<T> getRequestListener();

    public String getTag();

    /**
     * 请求完成，主要用作于取消请求
     */
    public void finish();

    /**
     * 是否已经结束
     */
    public boolean isFinish();

    /**
     * 是否取消相同tag请求
     * @return true 取消相同tag的请求，否则跳过
     */
    public boolean needCancelLast();

    public String getLoadingText();

    public int getLoadingType();

    void setLoadingType(int loadingType);

    String getCallBackAnnotation();
}
