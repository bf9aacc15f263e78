/*
 * Reacts to connectivity-change broadcasts by reading the active network from ConnectivityManager.
 * It writes the result into the shared NetStatusManager status and logs each change through
 * NetLog.
 */
package com.valsaro.minebex.netlibrary.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.utils.NetLog;

/**
 * 网络状态监测广播
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from the lookup is printed and swallowed, so it does not propagate out of
        // onReceive.
        try {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                handleConnectivityChange(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnectivityChange(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return;
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // When there is no active network, the status is treated as disconnected.
        if (info == null) {
            NetStatusManager.getInstance().setStatus(NetStatusManager.STATUS_DISCONNECTED);
            NetLog.getInstance().logInfo(NetLog.TAG_NET_INFO, "net not connected");
            return;
        }
        // A connected network does not overwrite an ongoing ping check or a failed result from
        // NetStatusManager.onNetworkError. Those states stay until a disconnect or another writer
        // replaces them.
        if (info.isConnected() && NetStatusManager.getInstance().getStatus() != NetStatusManager.STATUS_ERROR_CHECKING
                && NetStatusManager.getInstance().getStatus() != NetStatusManager.STATUS_FAILED) {
            NetStatusManager.getInstance().setStatus(NetStatusManager.STATUS_CONNECTED);
        }

        // A disconnect is applied whatever the current status, including the checking and failed
        // states.
        if (!info.isConnectedOrConnecting()) {
            NetStatusManager.getInstance().setStatus(NetStatusManager.STATUS_DISCONNECTED);
        }

        NetLog.getInstance().logInfo(NetLog.TAG_NET_INFO, "net change networdInfo:" + info.toString());
    }
}
