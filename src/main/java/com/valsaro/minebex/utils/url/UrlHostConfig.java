/*
 * The host of the app's own web site, set at start-up.
 */
package com.valsaro.minebex.utils.url;

public class UrlHostConfig {
    public static String mainHost = "";
}
