/*
 * Gathers device facts for one app: model, screen size, IP addresses, proxy, Android ID, VPN,
 * emulator and root signs, memory and external storage sizes. One shared instance comes from the
 * companion SafeLazy factory. It keeps the application context, so callers may pass any context.
 * Model and screen size are cached in a string map on their first non-blank read. The flag and
 * size values are computed once through lazy delegates, while IP, VPN and proxy lookups run again
 * on every call. Most read failures return a placeholder string or zero instead of throwing.
 */
package com.bridenia.platformdeviceinfodemo.device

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
import android.util.Log
import android.view.WindowManager
import com.bridenia.platformdeviceinfodemo.SafeLazy
import org.apache.http.conn.util.InetAddressUtils
import java.io.File
import java.net.NetworkInterface
import java.net.SocketException

class DeviceInfo(context: Context) {
	/**
	 * Keeps the application context, so the shared instance does not hold on to the caller's
	 * activity or service context.
	 */
	private val context: Context = context.applicationContext
	/**
	 * Keyed by the same literal strings the getters use; a null or blank entry counts as missing
	 * and is read again.
	 */
	private val cache = mutableMapOf<String, String>()

	companion object : SafeLazy<DeviceInfo, Context>({ DeviceInfo(it) })

	fun getProxyInfo(context: Context): String {
		var hostName = System.getProperty("http.proxyHost")
		val port = System.getProperty("http.proxyPort")
		return if (TextUtils.isEmpty(hostName)) {
			""
		} else {
			if (!TextUtils.isEmpty(port)) {
				hostName = "$hostName:$port"
			}
			hostName
		}
	}

	val deviceName: String
		get() {
			if (cache["key_device_name"].isNullOrBlank()) {
				cache["key_device_name"] = Build.MODEL ?: ""
			}
			return valueOrUnknown(cache["key_device_name"])
		}

	val screenResolution: String
		get() {
			if (cache["key_screen_res"].isNullOrBlank()) {
				val point = Point();
				with(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager) {
					defaultDisplay.getSize(point)
				}
				// Height comes first, e.g. a portrait display 1080 wide and 2340 tall yields
				// 2340*1080.
				cache["key_screen_res"] = "${point.y}*${point.x}"
			}
			return valueOrUnknown(cache["key_screen_res"])
		}

	@Suppress("DEPRECATION")
	fun getWifiIpAddress(): String {
		val wifiManager =
			context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
		val wifiInfo = wifiManager?.connectionInfo
		// A missing manager or missing connection info gives 0, which maps to the placeholder.
		val ipAddress = wifiInfo?.ipAddress ?: 0
		// The int holds the first octet in its low byte, so bytes are read from low to high:
		// 0x0101A8C0 becomes 192.168.1.1.
		return if (ipAddress == 0)
			"未知"
		else
			(ipAddress and 0xFF).toString() + "." +
					(ipAddress shr 8 and 0xFF) + "." +
					(ipAddress shr 16 and 0xFF) + "." +
					(ipAddress shr 24 and 0xFF)
	}

	fun getBuildTime(): Long {
		return Build.TIME
	}

	fun getIpAddress(): String {
		// Returns the placeholder while Wi-Fi is the active network; otherwise it falls through to
		// interface scanning.
		return if (isWifiConnected) {
			"未知"
		} else {
			getLocalIpAddress()
		}
	}

	fun getLocalIpAddress(): String {
		// On Wi-Fi the address comes from WifiManager rather than from the interface list.
		if (isWifiConnected) {
			return getWifiIpAddress()
		}
		val enNetI = NetworkInterface
			.getNetworkInterfaces()
		while (enNetI.hasMoreElements()) {
			val netI = enNetI
				.nextElement()
			val enumIpAddr = netI
				.inetAddresses
			while (enumIpAddr.hasMoreElements()) {
				val inetAddress = enumIpAddr.nextElement()
				// Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses
				// are skipped.
				if (!inetAddress.isLoopbackAddress && InetAddressUtils.isIPv4Address(inetAddress.hostAddress)) {
					return valueOrUnknown(inetAddress.hostAddress.toString())
				}
			}
		}
		// Reached when no interface has a non-loopback IPv4 address.
		return "未知"
	}

	val androidId: String
		get() = try {
			Settings.System.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
		} catch (e: Exception) {
			"未知"
		}

	private val connectivityManager: ConnectivityManager by lazy {
		context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	}

	val isVpnUsed: Boolean
		@Throws(SocketException::class)
		get() {
			// From Lollipop on, any network whose capabilities include the VPN transport counts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				val networkCapabilities = connectivityManager.allNetworks?.map { connectivityManager.getNetworkCapabilities(it) }?.filter { it?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
				return networkCapabilities != null && networkCapabilities.isNotEmpty()
			}
			// Older versions: look for a VPN tunnel interface
			for (intf in NetworkInterface.getNetworkInterfaces()) {
				// Before Lollipop, an interface named tun0 is taken as a VPN.
				if ("tun0" == intf.name) {
					return true
				}
			}
			return false
		}

	val isEmulator: Boolean by lazy {
		// Computed once per instance, and any single match marks an emulator. Because && binds
		// tighter than ||, the brand and device prefixes must both match.
		Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
				|| "google_sdk" == Build.PRODUCT
	}

	val isRoot: Boolean by lazy {
		try {
			val paths = arrayOf(
				"/sbin/",
				"/system/bin/",
				"/system/xbin/",
				"/data/local/xbin/",
				"/data/local/bin/",
				"/system/sd/xbin/",
				"/system/bin/failsafe/",
				"/data/local/",
			)
			(paths.any
		{
			// Root is assumed when an su file exists in any listed directory; an exception is
			// logged and yields false.
			File(it + "su").exists()
		})
		} catch (e: Exception) {
			Log.e("${this@DeviceInfo::class.java.simpleName}", e.message ?: "")
			false
		}
	}

	val availableMemery: Long by lazy {
		val manager: ActivityManager =
			context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val info: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
		try {
			// Fills info in place. The value is fixed at first access and is 0 if the query
			// throws.
			manager.getMemoryInfo(info)
			info.availMem
		} catch (e: Exception) {
			0L
		}
	}

	val sdCardTotalSize: Long by lazy {
		try {
			val dir: File = Environment.getExternalStorageDirectory()
			val fs = StatFs(dir.path)
			// Before JELLY_BEAN_MR2, block size is widened to Long before multiplying, so the byte
			// total cannot overflow Int.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				fs.blockSize.toLong() * fs.blockCount
			} else {
				fs.totalBytes
			}
		} catch (e: Exception) {
			0L
		}
	}
	val sdCardAvailableSize: Long by lazy {
		try {
			val dir: File = Environment.getExternalStorageDirectory()
			val fs = StatFs(dir.path)
			// Same split as the total size, but counts blocks available to the app; failures are
			// logged and give 0.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				fs.blockSize.toLong() * fs.availableBlocks
			} else {
				fs.availableBytes
			}
		} catch (e: Exception) {
			Log.e("${this@DeviceInfo::class.java.simpleName}", "read sd avai size error: ${e.message}")
			0L
		}
	}

	/**
	 * Turns null or empty into the placeholder; a blank but non-empty string passes through
	 * unchanged.
	 */
	private fun valueOrUnknown(value: String?) =
		if (TextUtils.isEmpty(value)) "未知" else value!!

	private val isWifiConnected: Boolean
		get() {
			val networkInfo =
				connectivityManager.activeNetworkInfo
			// True only while the active network is Wi-Fi and connected or connecting; no active
			// network gives false.
			return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_WIFI
		}
}
