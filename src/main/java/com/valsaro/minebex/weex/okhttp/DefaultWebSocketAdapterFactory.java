/*
 * The Weex WebSocket adapter factory: each adapter opens its socket with the app's OkHttp client.
 */
package com.valsaro.minebex.weex.okhttp;

import com.valsaro.minebex.netlibrary.NetClient;
import com.taobao.weex.adapter.IWebSocketAdapter;
import com.taobao.weex.adapter.IWebSocketAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Each call makes a new adapter with its own socket. Adapters share only the OkHttp client from
 * NetClient.getClient().
 */
public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {
    @Override
    public IWebSocketAdapter createWebSocketAdapter() {
        return new DefaultWebSocketAdapter();
    }

    static class DefaultWebSocketAdapter implements IWebSocketAdapter {
        /**
         * Null before connect and after destroy; send and close do nothing while it is null.
         */
        private WebSocket mWebSocket;

        @Override
        public void connect(String url, String protocol, final EventListener listener) {
            Request.Builder request = new Request.Builder().url(url);
            // With a null protocol no Sec-WebSocket-Protocol header is sent, and the server picks
            // none.
            if (protocol != null) {
                request.header("Sec-WebSocket-Protocol", protocol);
            }
            // OkHttp opens the socket asynchronously and calls this listener on its own threads,
            // so the Weex listener is not called on the thread that called connect.
            mWebSocket = NetClient.getClient().newWebSocket(request.build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    listener.onOpen();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    listener.onMessage(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // The server asked to close, so the adapter answers with normal closure (1000)
                    // to finish the handshake. The server's code and reason reach Weex only in
                    // onClosed.
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // Every close reaching this callback is reported as clean (true).
                    listener.onClose(code, reason, true);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // The message can be null, which becomes "null"; the failed handshake
                    // response, if any, is not passed on.
                    listener.onError(String.valueOf(t.getMessage()));
                }
            });
        }

        @Override
        public void send(String data) {
            if (mWebSocket != null) {
                mWebSocket.send(data);
            }
        }

        @Override
        public void close(int code, String reason) {
            if (mWebSocket != null) {
                mWebSocket.close(code, reason);
            }
        }

        @Override
        public void destroy() {
            if (mWebSocket != null) {
                // cancel drops the connection at once, with no closing handshake; clearing the
                // field turns later send and close calls into no-ops.
                mWebSocket.cancel();
                mWebSocket = null;
            }
        }
    }
}
