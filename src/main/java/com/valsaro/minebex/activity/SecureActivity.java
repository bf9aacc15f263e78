/*
 * On API levels 21 through 25 only, marks this swipe-back screen's window FLAG_SECURE, so Android
 * treats its content as secure and blocks screenshots.
 */
package com.valsaro.minebex.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

public class SecureActivity extends BaseSwipeBackActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
