/*
 * Plain holder for one listener: the callback message ID, the route type, and the target object
 * that the route delivers to.
 */
package com.valsaro.minebex.communication.model;

public class Registration {
    public int messageId;

    // ActionDispatcher.TYPE_JS_CALLBACK
    // ActionDispatcher.TYPE_WEBVIEW
    public int itemType;

    // JSCallback 对象，或持有 WebView 的 WeakReference
    public Object target;
}
