/*
 * The host of the app's own web site, set at start-up; links to it open inside the app.
 */
package com.valsaro.minebex.utils.url;

public class UrlHostConfig {
    public static String mainHost = "";
}
