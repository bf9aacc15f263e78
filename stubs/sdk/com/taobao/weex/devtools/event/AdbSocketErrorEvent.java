/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). Posted on the EventBus when the adb debug socket fails. */
package com.taobao.weex.devtools.event;

public class AdbSocketErrorEvent {
}
