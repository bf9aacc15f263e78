/*
 * Collects device facts: model, screen size, network addresses, VPN state, memory, external
 * storage sizes, and emulator and root hints. Results are kept in two ways. Lazy delegates compute
 * a value once per instance on first read. A string map is refilled only while its entry is blank.
 * The network getters call one another: ipAddress and inetIpv4Address both check Wi-Fi state first
 * through the shared lazy connectivity manager, and inetIpv4Address hands off to wifiIpAddress
 * when Wi-Fi is up. Most failures collapse to a fixed fallback text or to zero instead of
 * throwing.
 */
package com.bridenia.platformdeviceinfodemo.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager

import com.bridenia.platformdeviceinfodemo.SafeLazy

import java.io.File
import java.net.NetworkInterface
import java.net.SocketException

import org.apache.http.conn.util.InetAddressUtils

@SuppressLint("MissingPermission", "HardwareIds")
class DeviceInfoHelper(context: Context) {

    /**
     * Only the application context is kept, so an activity passed to the constructor is not
     * retained by this object.
     */
    private val applicationContext = context.applicationContext

    /**
     * Resolved on first use through the connectivityManager getter and shared by isWifiConnected
     * and isVpnConnected.
     */
    private val connectivityManagerLazy: Lazy<ConnectivityManager> = lazy {
        applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Backing store for deviceModel and screenResolution; an entry is recomputed whenever it is
     * null or blank, so an empty model keeps being re-read on every call.
     */
    private val deviceInfoCache: MutableMap<String, String> = HashMap()

    private val emulatorCheckLazy = lazy {
        // && binds tighter than ||, so the brand and device checks form a single clause that needs
        // both generic prefixes; the whole expression is evaluated once per instance.
        Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so a string of spaces passes through
     * unchanged while null or "" becomes the fixed fallback text.
     */
    private fun valueOrUnknown(content: String?): String {
        if (TextUtils.isEmpty(content)) {
            return "未知"
        }
        return content!!
    }

    private fun isWifiConnected(): Boolean {
        var networkInfo = connectivityManager.activeNetworkInfo
        // Wi-Fi counts only when the active network is also connected or connecting; a null active
        // network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    val ipAddress: String
        get() {
            return if (isWifiConnected()) {
                "未知"
            } else {
                inetIpv4Address
            }
        }

    val androidId: String
        get() = try {
            Settings.System.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            valueOrUnknown(null)
        }

    val deviceModel: String
        get() {
            if (deviceInfoCache["key_device_name"].isNullOrBlank()) {
                // A null model is stored as an empty string, which valueOrUnknown then turns into
                // the fallback text.
                deviceInfoCache["key_device_name"] =  (Build.MODEL ?: "")
            }
            return valueOrUnknown(deviceInfoCache["key_device_name"])
        }

    val buildTime: Long
        get() = Build.TIME

    val screenResolution: String
        get() {
            if (deviceInfoCache["key_screen_res"].isNullOrBlank()) {
                var point = Point()
                val windowManager =
                    applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getSize(point)
                // Stored as height*width, so a 1080 by 2340 portrait display gives "2340*1080".
                deviceInfoCache["key_screen_res"] = "${point.y}*${point.x}"
            }
            return valueOrUnknown(deviceInfoCache["key_screen_res"])
        }

    fun getProxyAddress(context: Context): String {
        // Reads JVM system properties, not connectivity settings; host h with port 8080 gives
        // "h:8080", a host with no port gives just the host, and no host gives an empty string.
        var proxy = System.getProperty("http.proxyHost")
        var port = System.getProperty("http.proxyPort")
        if (TextUtils.isEmpty(proxy)) {
            return ""
        }

        return if (!TextUtils.isEmpty(port)) "$proxy:$port" else proxy!!
    }

    val inetIpv4Address: String
        get() {
            if (isWifiConnected()) {
                return wifiIpAddress
            }

            val networkInterfaces = NetworkInterface.getNetworkInterfaces()

            // Interfaces are walked in enumeration order and the first non-loopback address whose
            // text parses as IPv4 wins, so IPv6 and loopback addresses are skipped; if none
            // qualifies the fallback text is returned.
            for (networkInterface in networkInterfaces) {
                val inetAddress = networkInterface.inetAddresses
                for (address in inetAddress) {
                    if (!address.isLoopbackAddress && InetAddressUtils.isIPv4Address(address.hostAddress)) {
                        return valueOrUnknown(address.hostAddress.toString())
                    }
                }
            }

            return valueOrUnknown(null)
        }

    @get:SuppressLint("NewApi")
    val isVpnConnected: Boolean
        @Throws(SocketException::class)
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any network whose capabilities include the VPN transport counts; networks whose
                // capabilities come back null fail the == true test and are ignored.
                val allNetworks = connectivityManager.allNetworks
                if (allNetworks != null) {
                    val networks = allNetworks.map {
                        connectivityManager.getNetworkCapabilities(it)
                    }
                    val result = networks.filter { it?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
                    if (result.isNotEmpty()) {
                        return true
                    }
                }
                return false
            } else {
                // Without the capabilities API before Lollipop, an interface named tun0 is taken
                // as the VPN sign.
                for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                    if ("tun0" == networkInterface.name) {
                        return true
                    }
                }
                return false
            }
        }

    @Suppress("DEPRECATION")
    val wifiIpAddress: String
        get() {
            val wifiManager = applicationContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val wifiInfo = wifiManager?.connectionInfo
            // A value of 0 covers both a missing manager or connection info and no assigned
            // address, and yields the fallback text.
            val ipAddress = if (wifiManager != null && wifiInfo != null) wifiInfo.ipAddress else 0
            // The int holds the first octet in its low byte, so each octet is shifted down and
            // masked: 0x0101A8C0 becomes 192.168.1.1. The 0xff mask also discards sign extension
            // from shr when the top octet is 128 or more.
            return if (ipAddress == 0) {
                valueOrUnknown(null)
            } else {
                "${ipAddress and 0xff}.${ipAddress shr 8 and 0xff}.${ipAddress shr 16 and 0xff}.${ipAddress shr 24 and 0xff}"
            }
        }

    private val connectivityManager: ConnectivityManager
        get() {
            return connectivityManagerLazy.value
        }

    /**
     * Computed once per instance, so later reads report the free memory seen at the first read; if
     * getMemoryInfo throws, the value stays 0.
     */
    private val availableMemoryLazy = lazy {
        val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        var availMem = 0L
        try {
            am.getMemoryInfo(mi)
            availMem = mi.availMem
        } catch (e: Exception) {
        }
        availMem
    }

    val availableMemery: Long
        get() = availableMemoryLazy.value

    private val sdCardTotalSizeLazy = lazy {
        var total = 0L
        try {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            // Before API 18 the product is formed in Long, since a 4096-byte block size times
            // 1,000,000 blocks is about 4.1e9 and would overflow Int.
            total = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stat.totalBytes
            } else {
                stat.blockSize.toLong() * stat.blockCount.toLong()
            }
        } catch (e: Exception) {
        }
        total
    }

    val sdCardTotalSize: Long
        get() = sdCardTotalSizeLazy.value

    /**
     * Same caching and fallback as the total: computed once, and 0 if the directory lookup or
     * StatFs throws.
     */
    private val sdCardAvailableSizeLazy = lazy {
        var available = 0L
        try {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            available = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stat.availableBytes
            } else {
                stat.blockSize.toLong() * stat.availableBlocks.toLong()
            }
        } catch (e: Exception) {
        }
        available
    }
    val sdCardAvailableSize: Long
        get() = sdCardAvailableSizeLazy.value

    @Suppress("ConstantConditionIf")
    val isEmulator: Boolean
        get() {
            return emulatorCheckLazy.value
        }

    // Looks for an su binary in the usual locations
    private val rootCheckLazy = lazy {
        // Returns true at the first path where the file exists; an exception while checking falls
        // through to the false after the catch.
        try {
            for (i in PATHS.indices) {
                // Every PATHS entry ends with a slash, so appending su yields a full path such as
                // /system/xbin/su.
                if (File(PATHS[i] + "su").exists()) {
                    return@lazy true
                }
            }
            return@lazy false
        } catch (e: Exception) {
        }
        false
    }
    val isRoot: Boolean
        get() = rootCheckLazy.value

    /**
     * The companion hands the constructor reference to SafeLazy with Context as its argument type;
     * PATHS lives here so every instance shares one array.
     */
    companion object : SafeLazy<DeviceInfoHelper, Context>(::DeviceInfoHelper) {
        private val PATHS: Array<String> = arrayOf(
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/"
        )
    }
}
