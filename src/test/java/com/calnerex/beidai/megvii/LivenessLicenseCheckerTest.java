package com.calnerex.beidai.megvii;

import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recognition SDK's licence check, which ID-card scanning waits on, refuses (no licence server here). */
@RunWith(RobolectricTestRunner.class)
public class LivenessLicenseCheckerTest {

    @Test
    public void licenceIsRefused() {
        assertFalse(LivenessLicenseChecker.checkLicense(RuntimeEnvironment.getApplication()));
    }
}
