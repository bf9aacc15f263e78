/*
 * Stand-in for an obfuscated outside SDK whose entry the app calls once at start-up,
 * `org.a.a_2.a(appContext)`. Neither the SDK nor its purpose can be told from this code and no
 * registry serves it, so the stand-in only keeps the application context it is handed.
 */
package org.a;

import android.content.Context;

public class a_2 {

    private static Context sContext;

    public static void a(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
