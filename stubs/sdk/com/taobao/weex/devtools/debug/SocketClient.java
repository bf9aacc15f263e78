/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The socket a debugger session talks through. */
package com.taobao.weex.devtools.debug;

public abstract class SocketClient {
    protected DebugServerProxy mProxy;
    protected Callback mConnectCallback;

    public SocketClient(DebugServerProxy proxy) {
        mProxy = proxy;
    }

    public void connect(String serverHost, Callback callback) {
        mConnectCallback = callback;
        connect(serverHost);
    }

    protected abstract void connect(String serverHost);

    protected abstract void close();

    protected abstract void sendProtocolMessage(int id, String jsonMessage);

    public abstract boolean isOpen();

    public interface Callback {
        void onSuccess(String response);

        void onFailure(Throwable cause);
    }
}
