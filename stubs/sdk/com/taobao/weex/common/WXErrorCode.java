/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Error codes that the stand-in reports. */
package com.taobao.weex.common;

public enum WXErrorCode {
    WX_ERR_JS_EXECUTE("-2013"), WX_ERR_EMPTY_BUNDLE("-2001");

    private final String mCode;

    WXErrorCode(String code) {
        mCode = code;
    }

    public String getErrorCode() {
        return mCode;
    }
}
