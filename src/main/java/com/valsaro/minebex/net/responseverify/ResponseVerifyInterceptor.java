package com.valsaro.minebex.net.responseverify;

import android.content.Context;

import com.valsaro.minebex.net.ApiError;

/**
 * 请求结果校验
 */
public abstract class ResponseVerifyInterceptor {

    /**
     * 校验。
     *
     * @param string    返回内容
     * @param codeData  错误信息
     * @param context   上下文
     * @return 是否已处理
     */
    public abstract boolean verify(String string, ApiError codeData, Context context);
}
