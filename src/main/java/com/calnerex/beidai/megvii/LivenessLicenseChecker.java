/*
 * Wraps the liveness SDK's license setup in one static call whose synchronized modifier makes
 * concurrent callers run it one at a time, each getting a plain boolean back.
 */
package com.calnerex.beidai.megvii;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class LivenessLicenseChecker {
    /**
     * 注册活体检测与身份证质量检测的license，并返回活体检测license是否有效。
     */
    public static synchronized boolean checkLicense(Context context) {
        String licenseID = com.megvii.livenesslib.a.a_2.c(context);
        com.megvii.licensemanager.a_2 licenseManager = new com.megvii.licensemanager.a_2(context);
        LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(context);
        licenseManager.a(livenessLicenseManager);
        licenseManager.a(new com.megvii.idcardquality.b_2(context));
        licenseManager.c(licenseID);

        // The result is true only when the long from livenessLicenseManager.a() is positive; it is
        // read after both managers are added and c has run with the ID, and zero or negative gives
        // false.
        boolean hasFinished = false;
        long version = livenessLicenseManager.a();
        if(version > 0L) {
            hasFinished = true;
        }

        return hasFinished;
    }
}
