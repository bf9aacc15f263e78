/*
 * Stand-in for the Megvii ID-card scan screen (camera + native recognition, a device-bound SDK that no
 * registry serves). It recognises nothing: it closes at once with RESULT_CANCELED and no data, so the
 * caller runs its failure branch.
 */
package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
