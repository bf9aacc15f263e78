/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). Writes to the debugger's console; with no debugger connected the message goes to logcat. */
package com.taobao.weex.devtools.inspector.console;

import android.util.Log;

import com.taobao.weex.devtools.inspector.protocol.module.Console;

public class CLog {
    private static final String TAG = "WeexInspector";

    public static void writeToConsole(Console.MessageLevel level, Console.MessageSource source, String message) {
        int priority = level == Console.MessageLevel.ERROR ? Log.ERROR : level == Console.MessageLevel.WARNING ? Log.WARN
                : level == Console.MessageLevel.LOG ? Log.INFO : Log.DEBUG;
        Log.println(priority, TAG, source + ": " + message);
    }
}
