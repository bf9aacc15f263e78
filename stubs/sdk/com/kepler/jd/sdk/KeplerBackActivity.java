/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), which no registry serves: the SDK's screen that a
 * user lands on when coming back from the JD app.
 */
package com.kepler.jd.sdk;

import android.app.Activity;

public class KeplerBackActivity extends Activity {
}
