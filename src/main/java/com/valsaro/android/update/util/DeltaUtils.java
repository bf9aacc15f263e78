/*
 * Applies binary delta patches through the native hbbspatch library and finds the running app's
 * installed APK and its MD5, the inputs a patch needs. The library is loaded once when the class
 * initialises, and isLibsReady records the outcome so later calls never reach a missing native
 * method.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class DeltaUtils {
    private static final String BSPATCH_LIB = "hbbspatch";
    private static boolean isLibsReady;

    static {
        try {
            System.loadLibrary(BSPATCH_LIB);
            isLibsReady = true;
        } catch (UnsatisfiedLinkError e) {
            isLibsReady = false;
        }
    }

    private DeltaUtils() {
    }

    public static boolean isReady() {
        return isLibsReady;
    }

    /**
     * Returns -1 without touching native code when loading failed; otherwise returns the native
     * bspatch result.
     */
    public static int JniBsPatch(String old_apk, String new_apk, String patch_file){
        if (isLibsReady) {
           return bspatch(old_apk, new_apk, patch_file);
        }
       return -1;
    }

    public native static int bspatch(String oldFile, String newFile, String patchFile);

    public static String findApk(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // sourceDir is the path of the installed base APK.
        return info.sourceDir;
    }

    public static String getApkMd5(Context context){
        String apk = findApk(context);
        File f = new File(apk);
        if(!f.exists()){
            return "";
        }
        return UpdateUtils.getFileMD5(new File(apk));
    }
}
