/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The network domain: the debugger's request id for each call. */
package com.taobao.weex.devtools.inspector.protocol.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Network {
    public static final Map<String, String> mResponseIdMap = new ConcurrentHashMap<>();
}
