/*
 * Takes JavaScript errors raised by Weex pages and passes them to WeexAnalyser with the instance
 * id, the error text and an error code.
 */
package com.valsaro.minebex.weex.adapter;

import com.valsaro.minebex.weex.utils.WeexAnalyser;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;

/**
 * wx代码错误处理
 *
 */

public class JSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(WXJSExceptionInfo info) {
        if (info == null) {
            return;
        }
        // Fallback code used when the exception has no error code; a null info was already ignored
        // above.
        String code = "-2013";
        if (info.getErrCode() != null) {
            code = info.getErrCode().getErrorCode();
        }
        WeexAnalyser.collectException(info.getInstanceId(), info.toString(), code);
    }
}
