/*
 * Maps the SocketClient contract onto the shared AdbSocketClientProxy. Incoming lines go to
 * mProxy.handleMessage, outgoing messages go straight to the proxy, and connect reports success at
 * once because the proxy owns the socket.
 */
package com.taobao.weex.devtools.debug;

public class AdbSocketClient extends SocketClient {

	private AdbSocketClientProxy mSocketProxy;

	public AdbSocketClient(DebugServerProxy proxy) {
		super(proxy);
		mSocketProxy = AdbSocketClientProxy.getInstance();
		// Replaces any listener already on the singleton, so only the newest client receives
		// messages.
		mSocketProxy.setSocketListener(new AdbSocketClientProxy.OnReceiveListener() {
			@Override
			public void onReceive(String message) {
				try {
					if (mProxy != null) {
						mProxy.handleMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void connect(String serverHost) {
		if (mConnectCallback != null) {
			mConnectCallback.onSuccess(null);
		}
	}

	@Override
	protected void close() {
		mSocketProxy.closeConnect();
	}

	@Override
	protected void sendProtocolMessage(int id, String jsonMessage) {
		// The id is dropped; only the JSON text is written.
		mSocketProxy.sendMessage(jsonMessage);
	}

	@Override
	public boolean isOpen() {
		return true;
	}
}
