/*
 * Callbacks for agree, refuse and dismiss, plus dialog state queries.
 */
package com.valsaro.minebex.privacy;

public interface IPrivacyListener {
    void onAgree();

    void onRefuse();

    void onDismiss();

    String getPolicyKey();

    boolean isDialogShowing();

    boolean isCancelable();

}
