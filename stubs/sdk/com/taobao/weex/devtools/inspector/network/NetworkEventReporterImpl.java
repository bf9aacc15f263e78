/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). With no debugger connected, what it is told goes to logcat. */
package com.taobao.weex.devtools.inspector.network;

import android.util.Log;

public class NetworkEventReporterImpl implements NetworkEventReporter {
    private static final String TAG = "WeexInspector";
    private static final NetworkEventReporterImpl sInstance = new NetworkEventReporterImpl();

    public static NetworkEventReporterImpl get() {
        return sInstance;
    }

    @Override
    public void requestWillBeSent(InspectorRequest request) {
        Log.d(TAG, "request " + request.id() + " " + request.method() + " " + request.url());
    }

    @Override
    public void responseHeadersReceived(InspectorResponse response) {
        Log.d(TAG, "response " + response.requestId() + " " + response.statusCode());
    }

    @Override
    public void dataReceived(String requestId, int dataLength, int encodedDataLength) {
        Log.d(TAG, "data " + requestId + " " + dataLength);
    }

    @Override
    public void responseReadFinished(String requestId) {
        Log.d(TAG, "finished " + requestId);
    }

    @Override
    public void responseReadFailed(String requestId, String errorText) {
        Log.d(TAG, "failed " + requestId + " " + errorText);
    }
}
