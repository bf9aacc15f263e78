/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The console domain's message kinds. */
package com.taobao.weex.devtools.inspector.protocol.module;

public class Console {
    public enum MessageSource {
        XML, JAVASCRIPT, NETWORK, CONSOLE_API, STORAGE, APPCACHE, RENDERING, CSS, SECURITY, OTHER
    }

    public enum MessageLevel {
        LOG, WARNING, ERROR, DEBUG
    }
}
