/*
 * Runs a one-connection line-based socket server on the loopback port as a debug channel. A
 * background thread accepts a single peer, then a reader thread waits for a handshake line before
 * passing brace-prefixed JSON lines to the listener. sendMessage tags JSON with the device id and
 * writes newline-terminated text. close shuts everything and can't be undone, because the flags it
 * clears are never set back and the singleton is never rebuilt. Any socket failure closes the
 * proxy and raises an AdbSocketErrorEvent.
 */
package com.taobao.weex.devtools.debug;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.weex.dev.WeexDevServerTool;
import com.taobao.weex.devtools.common.DeviceUtil;
import com.taobao.weex.devtools.event.AdbSocketErrorEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

public class AdbSocketClientProxy {

    private static final int MONITOR_PORT = 2235;

    private static volatile AdbSocketClientProxy mProxy;

    /**
     * Keeps the read loop running; only close clears it.
     */
    private boolean mFlag = true;

    /**
     * Becomes true when a line containing content_ack arrives; until then each line is checked for
     * the handshake.
     */
    private volatile boolean mConnect;

    /**
     * Cleared by close, after which sendMessage drops every message.
     */
    private boolean mCanSendMessage = true;

    private ServerSocket mWebSocket;

    private Socket mSocket;

    private DataOutputStream mOutputStream;

    private OnReceiveListener mListener;

    private ClientThread mClientThread;

    /**
     * Construction starts the server thread, so the first getInstance call opens the port.
     */
    private AdbSocketClientProxy() {
        init();
    }

    public static void initInstance() {
        getInstance();
    }

    /**
     * Double-checked locking on a volatile field ensures only one instance, and one server socket,
     * is created.
     */
    public static AdbSocketClientProxy getInstance() {
        if (mProxy == null) {
            synchronized (AdbSocketClientProxy.class) {
                if (mProxy == null) {
                    mProxy = new AdbSocketClientProxy();
                }
            }
        }
        return mProxy;
    }

    private void init() {
        new ServerThread().start();
    }

    private class ServerThread extends Thread {

        @Override
        public void run() {
            try {
                // Binding to getByName(null) limits connections to the loopback interface; despite
                // the backlog of 50, only one connection is accepted, then this thread ends.
                mWebSocket = new ServerSocket(MONITOR_PORT, 50, InetAddress.getByName(null));
                mSocket = mWebSocket.accept();
                mClientThread = new ClientThread();
                mClientThread.start();
            } catch (Exception e) {
                onError();
            }
        }
    }

    public void setSocketListener(OnReceiveListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized because the reader thread, the devtools thread and outside callers all write to
     * the same stream.
     */
    public synchronized void sendMessage(String content) {
        if (TextUtils.isEmpty(content) || !mCanSendMessage) {
            return;
        }
        try {
            // Valid JSON gains udid and source keys; plain text such as content_syn fails to parse
            // and is sent unchanged.
            JSONObject jsonObj = new JSONObject(content);
            jsonObj.put("udid", DeviceUtil.getDeviceId(AppGlobals.context));
            jsonObj.put("source", "socket");
            content = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mSocket != null) {
                if (mOutputStream == null) {
                    mOutputStream = new DataOutputStream(mSocket.getOutputStream());
                }
                // Each message ends with a newline so the peer can split messages by line.
                content += "\n";
                mOutputStream.write(content.getBytes());
                mOutputStream.flush();
            }
        } catch (Exception e) {
            onError();
        }
    }

    /**
     * Does not connect: if the handshake has not completed it shuts the proxy down, then reports
     * whether the handshake had succeeded.
     */
    public boolean connect() {
        if (!mConnect) {
            close();
        }
        return mConnect;
    }

    private class ClientThread extends Thread {
        @Override
        public void run() {
            try {
                if (mSocket != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                    String line = null;
                    while (mFlag) {
                        // readLine blocks; closing the socket ends it with an exception, which
                        // goes through onError.
                        line = bufferedReader.readLine();
                        if (line == null) {
                            onError();
                            break;
                        }
                        if (!TextUtils.isEmpty(line)) {
                            // Handshake: reply content_syn, mark connected and announce the
                            // device; the ack line itself is not forwarded.
                            if (!mConnect && line.contains("content_ack")) {
                                sendMessage("content_syn");
                                mConnect = true;
                                contentDevTools();
                                continue;
                            }
                            if (null != mListener && line.contains("{")) {
                                // Text before the first brace is dropped, e.g. "x {"id":1}"
                                // becomes {"id":1}; lines without a brace are ignored.
                                int index = line.indexOf("{");
                                line = line.substring(index);
                                mListener.onReceive(line);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                onError();
            }
        }
    }

    public void closeConnect() {
        sendMessage("content_close");
        // Waits one second so content_close can reach the peer before the socket closes; the
        // calling thread needs a Looper.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, 1000);
    }

    private void close() {
        try {
            // Flags are cleared first so the read loop and later sends stop before the sockets
            // close.
            mFlag = false;
            mCanSendMessage = false;
            if (mClientThread != null){
                mClientThread.interrupt();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            if (mWebSocket != null) {
                mWebSocket.close();
            }
            if (mOutputStream != null){
                mOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onError() {
        close();
        EventBus.getDefault().post(new AdbSocketErrorEvent());
    }

    private void contentDevTools() {
        // Debug state is updated on the main thread, and the connect announcement is then written
        // from a new thread, away from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeexDevServerTool.updateDebugState(true);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            JSONObject result = new JSONObject();
                            result.put("deviceName", DeviceInfo.getDeviceModel());
                            result.put("deviceID", DeviceUtil.getDeviceId(AppGlobals.context));
                            result.put("path", "/catalyst/connect");
                            result.put("method", "POST");
                            result.put("deviceModel", Build.MODEL);
                            sendMessage(result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

    }

    public interface OnReceiveListener {
        void onReceive(String content);
    }
}
