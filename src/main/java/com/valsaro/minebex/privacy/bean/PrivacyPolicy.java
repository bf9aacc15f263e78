/*
 * Gson model for the privacy configuration: two dialog beans, init and update, plus the
 * privacy-word and user-agreement protocol beans, each read from its JSON key through
 * @SerializedName.
 */
package com.valsaro.minebex.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class PrivacyPolicy extends MineBexBaseModel {

    @SerializedName("privacyDialogInit")
    private PrivacyDialogBean mInit;
    @SerializedName("privacyDialogUpdate")
    private PrivacyDialogBean mUpdate;
    @SerializedName("privacyWord")
    private PrivacyProtocolBean privacyWord;
    @SerializedName("userAgreement")
    private PrivacyProtocolBean userAgreement;

    public PrivacyDialogBean getInit() {
        return mInit;
    }

    public void setInit(PrivacyDialogBean init) {
        mInit = init;
    }

    public PrivacyDialogBean getUpdate() {
        return mUpdate;
    }

    public void setUpdate(PrivacyDialogBean update) {
        mUpdate = update;
    }

    public PrivacyProtocolBean getPrivacyWord() {
        return privacyWord;
    }

    public void setPrivacyWord(PrivacyProtocolBean privacyWord) {
        this.privacyWord = privacyWord;
    }

    public PrivacyProtocolBean getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(PrivacyProtocolBean userAgreement) {
        this.userAgreement = userAgreement;
    }


    /**
     * Illegal only when both dialog beans are missing; the protocol beans play no part, so a
     * payload with just one dialog still counts as legal.
     */
    public boolean isIllegal(){
        return mInit==null &&mUpdate==null;
    }
}
