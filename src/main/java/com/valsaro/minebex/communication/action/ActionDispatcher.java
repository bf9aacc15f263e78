/*
 * Chooses a SendAction from a Registration's itemType and runs it with the result, creating a
 * fresh performer on every call.
 */
package com.valsaro.minebex.communication.action;

import com.valsaro.minebex.communication.model.Registration;

public final class ActionDispatcher {

    public final static int TYPE_JS_CALLBACK = 1;

    public final static int TYPE_WEBVIEW = 2;

    private ActionDispatcher() {
    }

    public static void dispatch(Registration register, Object result) {
        if (register == null) {
            return;
        }

        SendAction performer = null;
        // Any itemType other than the two constants matches no performer, and the registration is
        // skipped without error.
        if (register.itemType == TYPE_JS_CALLBACK) {
            performer = new JSCallbackAction();
        } else if (register.itemType == TYPE_WEBVIEW) {
            performer = new WebViewAction();
        }

        if (performer != null) {
            performer.perform(register, result);
        }
    }
}
