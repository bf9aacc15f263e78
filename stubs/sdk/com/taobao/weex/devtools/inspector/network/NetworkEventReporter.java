/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). What the network view of the debugger is told about each request. */
package com.taobao.weex.devtools.inspector.network;

import java.io.IOException;

public interface NetworkEventReporter {
    void requestWillBeSent(InspectorRequest request);

    void responseHeadersReceived(InspectorResponse response);

    void dataReceived(String requestId, int dataLength, int encodedDataLength);

    void responseReadFinished(String requestId);

    void responseReadFailed(String requestId, String errorText);

    interface InspectorHeaders {
        int headerCount();

        String headerName(int index);

        String headerValue(int index);

        String firstHeaderValue(String name);
    }

    interface InspectorRequest extends InspectorHeaders {
        String id();

        String friendlyName();

        Integer friendlyNameExtra();

        String url();

        String method();

        byte[] body() throws IOException;
    }

    interface InspectorResponse extends InspectorHeaders {
        String requestId();

        String url();

        int statusCode();

        String reasonPhrase();

        boolean connectionReused();

        int connectionId();

        boolean fromDiskCache();
    }
}
