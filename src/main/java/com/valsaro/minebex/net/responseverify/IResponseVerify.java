package com.valsaro.minebex.net.responseverify;

import android.content.Context;

import com.valsaro.minebex.net.CodeData;

/**
 * 请求结果校验
 */
public interface IResponseVerify {

    /**
     * 错误码
     *
     * @return 该校验器处理的错误码
     */
    String getErrCode();

    /**
     * 校验。
     *
     * @param codeData 解析后的返回数据
     * @param context  上下文
     * @return 是否已处理
     */
    boolean verify(CodeData codeData, Context context);
}
