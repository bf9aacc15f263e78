/*
 * Switches of the OkHttp image client: its two CDN hosts, HTTPS, and failure logging.
 */
package com.valsaro.minebex.imageloader.okhttp;

import com.valsaro.minebex.imageloader.cdn.CDNFacade;

public class ImageConfig {

    public static final String cdnHost = CDNFacade.B1_HOST;
    public static final String cdnHostAlt = CDNFacade.B2_HOST;

    /**
     * Logs every CDN failure, not only those without a response.
     */
    public static boolean loggingEnabled = false;

    /**
     * With HTTPS on, the client checks certificates against the system's trust store itself.
     */
    public static boolean httpEnabled = false;

    private static boolean httpsEnabled = false;

    public static void setHttpEnabled(boolean enabled) {
        httpEnabled = enabled;
    }

    public static void setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
    }

    /**
     * Plain HTTP unless HTTPS was switched on by config.
     */
    public static boolean isForceHttp() {
        return !httpsEnabled;
    }
}
