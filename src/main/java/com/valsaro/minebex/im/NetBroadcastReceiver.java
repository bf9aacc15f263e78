/*
 * Reduces a connectivity broadcast to one of three states and passes it to a single listener. When
 * there is an active network, a connected mobile network gives TYPE_MOBILE, and any other
 * connected active network is reported as TYPE_WIFI. When there is no active network, the mobile
 * and then the Wi-Fi info are checked on their own. The last result stays in networkState.
 */
package com.valsaro.minebex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状况监听
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Values given to INetStatusListener and stored in networkState.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Holds the most recent computed state; it starts at TYPE_NONE before the first broadcast.
     */
    public int networkState = 0;

    private INetStatusListener statusListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager;
        NetworkInfo mobNetInfo;
        NetworkInfo wifiNetInfo;
        NetworkInfo activeNetInfo;

        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the state is always TYPE_NONE.
        if (connectivityManager == null) {
            networkState = TYPE_NONE;
        } else {
            //移动网络信息
            mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // isConnectedOrConnecting already covers isConnected, so a network that is still
            // connecting also counts as usable.
            if (activeNetInfo == null) {
                // 当前没有活动网络
                if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                    // 当前是使用移动网络数据
                    networkState = TYPE_MOBILE;
                } else if (wifiNetInfo != null && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting())) {
                    // 当前使用wifi网络
                    networkState = TYPE_WIFI;
                } else {
                    // 当前没有网络可用
                    networkState = TYPE_NONE;
                }
            } else {
                // Example: the active network is connecting and mobile info is disconnected, so
                // the state is TYPE_WIFI, even if the active network is some other type.
                if (!activeNetInfo.isConnected() && !activeNetInfo.isConnectedOrConnecting()) {
                    networkState = TYPE_NONE;
                } else { // 当前正使用着网络
                    // 当前是使用移动网络流量还是wifi
                    if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                        // 当前是使用移动网络数据
                        networkState = TYPE_MOBILE;
                    } else {
                        // 当前使用wifi网络
                        networkState = TYPE_WIFI;
                    }
                }
            }
        }
        // Called on every broadcast, even when the state has not changed.
        if (null != statusListener) {
            statusListener.onNetworkStatusChanged(networkState);
        }
    }

    /**
     * 网络监听
     */
    public interface INetStatusListener {
        void onNetworkStatusChanged(int status);
    }

    /**
     * Holds one listener; a later call replaces it.
     */
    public void setStatusListener(INetStatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
