/*
 * Holds process-wide IM settings in static fields: the login resource and the background-logout
 * delay in milliseconds, which MsgService reads when it schedules the logout.
 */
package com.valsaro.minebex.im;

/**
 * im配置项
 */
public final class ImConfig {

    //默认的登录resource
    public static final String DEFAULT_RESOURCE = "abd";

    //实际登录的resource
    private static String resource = DEFAULT_RESOURCE;

    public static String getResource() {
        return resource;
    }

    /**
     * 默认的延时登出的时间间隔
     */
    private static final int DEFAULT_DELAY = 10 * 60 * 1000;

    //实际延时时间间隔
    private static int delay = DEFAULT_DELAY;

    private ImConfig() {
    }

    public static void setResource(String resource) {
        ImConfig.resource = resource;
    }

    public static int getDelay() {
        return delay;
    }

    public static void setDelay(int delay) {
        ImConfig.delay = delay;
    }
}
