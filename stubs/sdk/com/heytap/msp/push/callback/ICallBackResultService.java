/*
 * Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push), which no registry serves, under
 * the names the app calls: a push service is not rebuilt, so it is supported only on an OPPO device,
 * registration answers with an error and no id, and no message arrives by itself.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /** Registration result: code 0 with the register id, or an error code. */
    void onRegister(int code, String registerId);

    /** Unregistration result. */
    void onUnRegister(int code);

    /** Push-time setting result. */
    void onSetPushTime(int code, String result);

    /** Push state result. */
    void onGetPushStatus(int code, int status);

    /** Notification state result. */
    void onGetNotificationStatus(int code, int status);
}
