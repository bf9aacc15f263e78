/*
 * Shared string constants: a log tag and a web view path.
 */
package com.calnerex.beidai.helper;

public class AppConstants {
    public static final String TAG = "BeiDai";

    public static final String WEBVIEW_PATH = "bbd/base/webview";
}
