/*
 * Defines the shared contract for Autumn template boxes. render draws a parsed JSON result, load
 * fetches one through an AutumnBoxApiRequest, and subclasses report progress through statusChanged
 * to an optional listener. The status codes run from STATUS_SUCCESS to STATUS_LOADING_MORE. The
 * KEY_API_* strings are the argument keys callers use to pass the request url, method and host.
 */
package com.valsaro.minebex.bizview.autumn_box;

import androidx.annotation.IntDef;

import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Autumn列表渲染
 */
public abstract class AutumnBox {

    /**
     * 成功, 初始化数据, 未发生错误
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * 加载中, 初始化数据
     */
    public static final int STATUS_LOADING = 1;
    /**
     * 发生错误, 初始化数据
     */
    public static final int STATUS_ERROR = 2;
    /**
     * 空数据, 初始化数据
     */
    public static final int STATUS_EMPTY = 3;
    /**
     * 加载更多
     */
    public static final int STATUS_LOADING_MORE = 4;
    /**
     * api url参数
     */
    public static final String KEY_API_URL = "api_url";
    /**
     * api 方法参数
     */
    public static final String KEY_API_METHOD = "api_method";

    /**
     * api host参数
     */
    public static final String KEY_API_HOST = "api_host";

    /**
     * May be null or replaced at any time; statusChanged reads it on every call, so while none is
     * set, status changes are dropped.
     */
    protected OnStatusChangeListener statusListener;

    public void setStatusListener(OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 绘制动态模板框
     *
     * @param jsonObject
     */
    public abstract void render(JsonObject jsonObject);

    /**
     * autumn 使用的请求方法
     *
     * @param request      请求封装类
     * @param onSuccess    成功后回调
     * @param onLoadError  错误后回调
     */
    public abstract void load(final AutumnBoxApiRequest request
            , OnLoadSuccessListener onSuccess, OnLoadErrorListener onLoadError);

    /**
     * autumn 使用的请求方法
     *
     * @param request 请求封装类
     */
    public void load(final AutumnBoxApiRequest request) {
        // Both short overloads delegate to the abstract three-argument load with null for the
        // missing callbacks, so implementations must accept null listeners.
        load(request, null, null);
    }

    /**
     * autumn 使用的请求方法
     *
     * @param request   请求封装类
     * @param onSuccess 成功后回调
     */
    public void load(final AutumnBoxApiRequest request, OnLoadSuccessListener onSuccess) {
        load(request, onSuccess, null);
    }

    /**
     * 通知状态变化
     *
     * @param status
     */
    @Status
    protected void statusChanged(int status) {
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    @IntDef({STATUS_EMPTY
            , STATUS_ERROR
            , STATUS_LOADING
            , STATUS_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * 请求错误回调
     */
    public interface OnLoadErrorListener {
        void onLoadError(Exception e);
    }

    /**
     * 状态变化监听
     */
    public interface OnStatusChangeListener {

        /**
         * 状态变化通知回调
         *
         * @param status 状态参数，参考{@link Status}
         */
        void onStatusChanged(int status);
    }

    /**
     * 请求成功回调
     */
    public interface OnLoadSuccessListener {

        /**
         * 成功回调
         *
         * @param cards 卡片数据
         */
        void onLoadSuccess(JsonObject cards);
    }
}
