/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The debugger session: the protocol messages its socket receives. */
package com.taobao.weex.devtools.debug;

import android.util.Log;

public class DebugServerProxy {
    public void handleMessage(String message) {
        Log.d("WeexInspector", "debugger message " + message);
    }
}
