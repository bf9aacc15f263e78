/*
 * Response wrapper for the privacy dialog. Its PrivacyData carries the title, the content, a link
 * target with its title and text, and an integer version.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 隐私弹框
 */
public class PrivacyDialogBean extends MineBexBaseModel {
    public boolean success;
    public String message;
    public PrivacyData data;

    public static class PrivacyData extends MineBexBaseModel {
        public String title;
        public String content;
        public String target;
        public String targetTitle;//(目标标题)
        public String targetText;//（文字）
        public int version;

    }
}
