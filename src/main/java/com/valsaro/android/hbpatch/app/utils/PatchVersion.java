package com.valsaro.android.hbpatch.app.utils;

/**
 * Version of the hot patch the app runs with, sent with every patch report. The app ships no patch
 * loader, so no patch is ever applied and the version stays at 0, the base package.
 */
public class PatchVersion {
    private static int version = 0;

    public static int getVersion() {
        return version;
    }
}
