package com.valsaro.minebex.utils.url;

import android.content.Context;

/**
 * 每个待处理的Url都需要拥有自己的Handler
 */
public abstract class UrlHandler {

    /**
     * 检测该Url是不是由我处理？
     */
    public abstract boolean canHandle(String url);

    /**
     * 开始处理该Url
     */
    public abstract boolean handle(String url, Context context);

}
