/*
 * Assembles a flat JSON object describing the device for reporting. buildDeviceInfo draws on two
 * helpers: the static DeviceInfo utility in the minebex utils package and a per-context DeviceInfo
 * instance from the platformdeviceinfodemo package. It also reads proxy details through the global
 * application object. Most values are stored as text, and the order of the puts only fixes the key
 * order in the output.
 */
package com.bridenia.deviceinfo

import android.content.Context
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.utils.DeviceInfo
import org.json.JSONObject

class DeviceInfoReporter {

    companion object {
        // Collects device fields; identifiers that are not gathered are sent as empty strings.
        fun buildDeviceInfo(context: Context): JSONObject {
            val deviceInfo: com.bridenia.platformdeviceinfodemo.device.DeviceInfo = com.bridenia.platformdeviceinfodemo.device.DeviceInfo.getValue(context)
            val json = JSONObject()
            json.put("device_os", "ANDROID")
            json.put("device_os_version", DeviceInfo.getOsVersion())
            json.put("device_ip", deviceInfo.getLocalIpAddress())
            // Root and emulator checks become "Y" or "N" strings rather than JSON booleans, so a
            // rooted device gives is_root = "Y".
            json.put("is_root", if (deviceInfo.isRoot) "Y" else "N")
            json.put("is_emulator", if (deviceInfo.isEmulator) "Y" else "N")
            json.put("network_type", DeviceInfo.getNetworkType())
            json.put("brand", DeviceInfo.getManufacturer())
            json.put("model", DeviceInfo.getDeviceModel())
            // String concatenation turns each numeric size into its decimal text, so a size of
            // 64000 is sent as "64000".
            json.put("total_storage", "" + deviceInfo.sdCardTotalSize)
            json.put("used_storage", "" + (deviceInfo.sdCardTotalSize - deviceInfo.sdCardAvailableSize))
            json.put("available_memery", "" + deviceInfo.availableMemery)
            json.put("factory_time", "" + deviceInfo.getBuildTime())
            json.put("device_name", "" + deviceInfo.deviceName)
            json.put("uuid", DeviceInfo.getUdid(context))
            json.put("screen_res", deviceInfo.screenResolution)
            json.put("wifiIp", deviceInfo.getWifiIpAddress())
            json.put("cellIp", deviceInfo.getIpAddress())
            // Unlike is_root, the VPN flag is sent as the text of a boolean, "true" or "false".
            json.put("is_vpn_used", "" + deviceInfo.isVpnUsed)
            // Epoch milliseconds taken at build time, so every call produces a different value.
            json.put("current_time", "" + System.currentTimeMillis())
            // Proxy details come from the global application, not from the context argument.
            json.put("proxy", deviceInfo.getProxyInfo(AppGlobals.getApplication()))
            json.put("android_id", deviceInfo.androidId)
            json.put("imei", "")
            json.put("imsi", "")
            json.put("device_sn", "")
            json.put("wifi_mac", "")
            json.put("build_serial", "")
            json.put("wifi_name", "")
            json.put("bssid", "")
            json.put("simSerialNumber", "")
            json.put("iccid", "")
            json.put("installedapps_new", "")
            return json
        }

        fun warmUp() {

        }
    }
}
