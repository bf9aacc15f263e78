/*
 * The texts of one privacy dialog (first start or policy update): title, HTML content and footer
 * whose links open the documents, the two button labels, the toast shown on refusal, and the
 * version and MD5 that tell whether the server copy changed.
 */
package com.valsaro.minebex.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class PrivacyDialogBean extends MineBexBaseModel {

    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("footer")
    private String footer;
    @SerializedName("sureBtn")
    private String sureBtn;
    @SerializedName("cancelBtn")
    private String cancelBtn;
    @SerializedName("denyTips")
    private String denyTips;
    @SerializedName("version")
    private String version;
    @SerializedName("md5")
    private String md5;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFooter() {
        return footer;
    }

    public String getSureBtn() {
        return sureBtn;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public String getDenyTips() {
        return denyTips;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }
}
