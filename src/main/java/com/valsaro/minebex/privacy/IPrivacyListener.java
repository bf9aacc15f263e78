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

    /**
     * Title of the policy pages when the policy gives none.
     */
    String getTitle();

}
