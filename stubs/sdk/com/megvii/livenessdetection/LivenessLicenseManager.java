/*
 * Stand-in for the Megvii liveness-detection SDK's licence manager (a device-bound native SDK that no
 * registry serves). A licence server always refuses: a() reports no licensed version (0), so
 * LivenessLicenseChecker.checkLicense answers false.
 */
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    /** The licensed SDK version's expiry; 0 = no licence. */
    public long a() {
        return 0L;
    }
}
