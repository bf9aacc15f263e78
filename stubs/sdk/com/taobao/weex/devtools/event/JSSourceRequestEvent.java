/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). Posted on the EventBus with a page's bundle, for the debugger's source view. */
package com.taobao.weex.devtools.event;

public class JSSourceRequestEvent {
    public final String url;
    public final String jsSource;

    public JSSourceRequestEvent(String url, String jsSource) {
        this.url = url;
        this.jsSource = jsSource;
    }
}
