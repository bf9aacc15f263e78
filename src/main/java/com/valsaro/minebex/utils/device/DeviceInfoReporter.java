/*
 * Gathers a snapshot of device, account, network and environment values into a string-keyed map.
 * report fills the map, and getParams returns it. report swallows any exception after printing it,
 * so values put before a failing call stay in the map and the later ones are missing. Nothing here
 * sends the map anywhere. The same instance keeps the map across calls, and a later report
 * overwrites keys with fresh values.
 */
package com.valsaro.minebex.utils.device;

import android.os.Build;
import android.os.SystemClock;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.detect.SecurityChecker;
import com.valsaro.minebex.utils.sysinfo.SystemInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoReporter {
    private Map<String, Object> params = new HashMap<>();

    public void report() {
        try {
            buildParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildParams() {
        params.put("deviceId", DeviceInfo.getUdid(AppGlobals.getApplication()));
        // Reads mUId from AccountManager.getUserInfo() with no null check. A failure here ends the
        // fill early, as described above.
        params.put("uid", String.valueOf(AccountManager.getUserInfo().mUId));
        params.put("radioType", SystemInfo.getNetworkType2(AppGlobals.getApplication()));
        // elapsedRealtime counts milliseconds since boot including deep sleep. uptimeMillis, used
        // for upTime, leaves out deep sleep.
        params.put("bootTime", String.valueOf(SystemClock.elapsedRealtime()));
        params.put("currentTime", String.valueOf(System.currentTimeMillis()));
        params.put("upTime", String.valueOf(SystemClock.uptimeMillis()));
        // getStorageInfo is called once per key: index 0 fills totalSpace and index 1 fills
        // freeSpace.
        params.put("totalSpace", String.valueOf(SystemInfo.getStorageInfo()[0]));
        params.put("freeSpace", String.valueOf(SystemInfo.getStorageInfo()[1]));
        params.put("memory", String.valueOf(SystemInfo.getTotalMemory()));
        params.put("brightness", String.valueOf(SystemInfo.getScreenBrightness(AppGlobals.getApplication())));
        params.put("batteryStatus", SystemInfo.isCharging(AppGlobals.getApplication()) ? "charging" : "discharging");
        // The battery level gets a trailing "%" appended, for example "80%".
        params.put("batteryLevel", SystemInfo.getBatteryLevel(AppGlobals.getApplication()) + "%");
        params.put("language", SystemInfo.getLanguage2());
        params.put("timeZone", SystemInfo.getTimeZoneName());
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("osVersion", Build.ID);
        params.put("deviceName", Build.DEVICE);
        params.put("appVersion", DeviceInfo.getVersionName2(AppGlobals.getApplication()));
        params.put("isSimulator", String.valueOf(SecurityChecker.isSandboxed(AppGlobals.getApplication())));
        params.put("releaseVersion", Build.VERSION.RELEASE);
        params.put("product", Build.PRODUCT);
        params.put("display", Build.DISPLAY);
        params.put("host", Build.HOST);
        params.put("hardware", Build.HARDWARE);
        params.put("tags", Build.TAGS);
        params.put("cpuHardware", Build.CPU_ABI);
        params.put("allowMockLocation", String.valueOf(SystemInfo.isMockLocationEnabled(AppGlobals.getApplication())));
        params.put("cellIpV4", SystemInfo.getBluetoothInfo(AppGlobals.getApplication())[0]);
        params.put("cellIpV6", SystemInfo.getBluetoothInfo(AppGlobals.getApplication())[1]);
        params.put("wifiIpV4", SystemInfo.getCellInfo(AppGlobals.getApplication())[0]);
        params.put("wifiIpV6", SystemInfo.getCellInfo(AppGlobals.getApplication())[1]);
        params.put("wifiNetmask", SystemInfo.getSubnetMaskAny());
        params.put("vpnIpV4", SystemInfo.getSimInfo(AppGlobals.getApplication())[0]);
        params.put("vpnIpV6", SystemInfo.getSimInfo(AppGlobals.getApplication())[1]);
        params.put("vpnNetmask", SystemInfo.getSubnetMask());
        // Unlike most entries, this value is put as returned by SystemInfo, without
        // String.valueOf, which the Object-valued map allows.
        params.put("useProxy", SystemInfo.isProxySet());
        params.put("proxyInfo", SystemInfo.getProxyAddress());

    }

    /**
     * Returns the live map itself, so callers see and can change the instance's state.
     */
    public Map<String, Object> getParams() {
        return params;
    }
}
