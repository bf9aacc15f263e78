/*
 * onInit prepares with a Context; process handles a schema against a Duktape engine.
 */
package com.minebex.android.hbautumn.js;

import android.content.Context;

import com.squareup.duktape.Duktape;

public interface IJsBridgeProcess {

    void onInit(Context context);

    void process(Context context, String schema, Duktape duktape);
}
