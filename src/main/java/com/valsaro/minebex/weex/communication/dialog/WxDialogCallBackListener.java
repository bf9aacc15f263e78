/*
 * Native code's listener for a message that a Weex dialog page sends (bb-dialog's callBackNative),
 * registered with WxDialogToNativeCommunication for the page's url and an event name.
 */
package com.valsaro.minebex.weex.communication.dialog;

import org.json.JSONObject;

public interface WxDialogCallBackListener {
    void callBack(JSONObject data);
}
