/*
 * Holds the Xiaomi push app ID and key in static fields; XmAgent.start reads them when
 * registering.
 */
package com.valsaro.android.uranus.xm;

public class XmPushConfig {

	private static String appId = "";

	private static String appKey = "";

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * Note the parameter order: key first, then ID.
	 */
	public static void setCredentials(String appKey, String appId) {
		XmPushConfig.appKey = appKey;
		XmPushConfig.appId = appId;
	}
}
