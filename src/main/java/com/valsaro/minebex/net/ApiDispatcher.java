/*
 * Gatekeeper in front of NetClient. A request is queued only when the app passes the package and
 * signature checks and its API method is not inside an active block window from apiBlocks.
 */
package com.valsaro.minebex.net;

import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.TimeUtils;

import java.util.Map;

public class ApiDispatcher {

    /**
     * 被阻止的api
     */
    public static Map<String, ApiBlock> apiBlocks;
    public static NetworkStatus networkStatus = new NetworkStatus();

    private static boolean isBlocked(String apiMethod) {
        if (apiBlocks != null && !TextUtils.isEmpty(apiMethod) && apiBlocks.containsKey(apiMethod)) {
            ApiBlock apiBlock = apiBlocks.get(apiMethod);
            long nowTime = TimeUtils.getCurrentTime(0L);
            // Both ends of the window are exclusive, so a time equal to gmt_begin or gmt_end is
            // not blocked.
            if (nowTime > apiBlock.gmt_begin && nowTime < apiBlock.gmt_end) {
                return true;
            }

        }
        return false;
    }

    public static void dispatch(BaseApiRequest request) {
        if (networkStatus.isUnavailable() || isBlocked(request.mApiMethod)) {
            // A dropped request is simply not queued, and no listener callback is invoked here.
            return;
        }
        NetClient.enqueue(request);
    }

    /**
     * 检查安全状态，若不安全，不发送请求
     */
    public static class NetworkStatus {
        public boolean isUnavailable() {
            return !DeviceInfo.isPackageMatch() || !DeviceInfo.isSignatureValid();
        }
    }
}
