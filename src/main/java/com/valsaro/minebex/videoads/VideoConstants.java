/*
 * Holds the shared string constants for the video ad flow: the display types, the error messages
 * passed to listeners, and a changeable gateway address.
 */
package com.valsaro.minebex.videoads;

public final class VideoConstants {

    public static final String TYPE_WIDGET = "widget";
    public static final String TYPE_ALERT = "alert";

    /**
     * 异常情况信息
     */
    public static final String PLAY_ERROR_MSG = "视频播放失败";
    public static final String DOWNLOAD_ERROR_MSG = "视频下载失败";
    public static final String CONFIG_ERROR_MSG = "视频配置拉取失败";

    /**
     * 视频广告接口的网关；setGatewayUrl points it elsewhere, such as a server on this machine.
     */
    private static String gatewayUrl = "https://api.vendor.example/gateway/route";

    public static String getGatewayUrl() {
        return gatewayUrl;
    }

    /**
     * Replaces the gateway for every later getGatewayUrl call in the process; the value is stored
     * as given, with no check.
     */
    public static void setGatewayUrl(String url) {
        gatewayUrl = url;
    }


    private VideoConstants() {

    }

}
