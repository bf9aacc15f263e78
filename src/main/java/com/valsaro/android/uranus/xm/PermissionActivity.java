/*
 * Asks the user for the runtime permissions passed in the EXTRA_PERMISSIONS extra. When at least
 * one is granted, it starts the Xiaomi agent again, then closes itself.
 */
package com.valsaro.android.uranus.xm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            // If any single permission is missing, the whole array is requested, including
            // permissions already granted.
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, REQUEST_CODE);
                    return;
                }
            }
        }
        XmAgent.AGENT.start(this);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                boolean allowed = false;
                // allowed becomes true if any one result is granted, not only when all of them
                // are.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allowed = true;
                    }
                }
                if (allowed) {
                    Log.d("HBUranus", "[XIAO MI] Permissions granted:");
                    XmAgent.AGENT.start(this);
                }
                // For REQUEST_CODE the activity finishes whether or not permission was given.
                finish();
                return;
            }
        }
    }
}
