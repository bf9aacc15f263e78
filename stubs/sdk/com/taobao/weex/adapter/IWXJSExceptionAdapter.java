/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). */
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {
    void onJSException(WXJSExceptionInfo info);
}
