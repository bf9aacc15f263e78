/*
 * The application's context as AppGlobals holds it, and the context to start a screen from: the
 * activity on top, else the application.
 */
package com.valsaro.minebex;

import android.app.Activity;
import android.content.Context;

public class AppEnv extends AppGlobals {

    public static Context appContext = AppGlobals.context;

    public static Context getContext() {
        return AppGlobals.context;
    }

    public static Context getTopContext() {
        Activity top = getTopActivity();
        return top != null ? top : AppGlobals.context;
    }
}
