/*
 * App-wide constants and the few globals that start-up sets (package name, WeChat app id, debug
 * flag). The jniString and nativeValue fields stand for values the maker's native library hands
 * to the app; that library is not part of this build, so they stay null and every check or
 * signature that reads them takes its branch for an unknown value.
 */
package com.valsaro.minebex.utils;

import android.os.Environment;

import java.io.File;

public class Consts {

    private static final String ROOT_DIR_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "beifanli" + File.separator;

    /**
     * Scratch files (camera output, crops, uploads); callers append a file name directly.
     */
    public static final String tmpDirPath = ROOT_DIR_PATH + "tmp" + File.separator;

    public static final String apkDirPath = ROOT_DIR_PATH + "apk" + File.separator;

    public static final String defaultAdsTmpDirPath = ROOT_DIR_PATH + "ads" + File.separator;

    /**
     * Set from the application's package name at start-up; the signature and package checks
     * compare against it.
     */
    public static String appPackageName = "com.valsaro.beifanli";

    public static String wxAppId = "";

    public static boolean debugFlag = false;

    public static boolean sandboxEnabled = false;

    /**
     * Values supplied by the native library: W the signing certificate's digest, S and T the push
     * alias salts, B the log and analytics DES key, E the API request HMAC key.
     */
    public static String jniStringW;
    public static String jniStringS;
    public static String jniStringT;
    public static String jniStringB;
    public static String nativeValueB;
    public static String nativeValueE;

    public static String getWxAppId() {
        return wxAppId;
    }
}
