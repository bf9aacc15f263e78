/*
 * String constants that name monitoring categories and tags, including the message channel entry;
 * they carry no behavior, so changing a value changes the key that any code comparing against it
 * will see.
 */
package com.valsaro.minebex.monitor.info;

public class MonitorKeys {

    //本地静态信息
    public static final String NET_INFO = "NetInfo";
    //本地网络诊断
    public static final String NETWORK_DIAGNOSIS = "network_diagnosis";
    public static final String SYSTEM_INFO = "SystemInfo";
    //本地监控详细信息
    public static final String PAGE_INFO = "PageInfo";
    public static final String CRASH_INFO = "CrashInfo";
    public static final String WEB_INFO = "WebInfo";
    public static final String GLIDE_INFO = "GlideInfo";
    public static final String TINKER_INFO = "TinkerInfo";
    public static final String CONFIG_INFO = "ConfigInfo";
    public static final String IMAGE_UPLOAD_INFO = "ImageUploadInfo";
    public static final String APP_SLEEP_TAG = "App_Sleep_Tag";
    public static final String APP_START_SERVICE_TAG = "APP_START_SERVICE";
    public static final String MSG_CHANNEL_INFO = "MsgChannelInfo";
}
