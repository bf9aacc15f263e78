/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). An error the JS side reports. */
package com.taobao.weex.common;

public class WXJSExceptionInfo {
    private final String mInstanceId;
    private final WXErrorCode mErrCode;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, WXErrorCode errCode, String exception) {
        mInstanceId = instanceId;
        mErrCode = errCode;
        mException = exception;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public WXErrorCode getErrCode() {
        return mErrCode;
    }

    @Override
    public String toString() {
        return "instanceId:" + mInstanceId + " exception:" + mException;
    }
}
