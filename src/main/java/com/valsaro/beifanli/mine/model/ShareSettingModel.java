/*
 * Response of ShareSettingGetRequest: a success flag, a message, and a data object with the share
 * switch's title, description and on state.
 */
package com.valsaro.beifanli.mine.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 分享设置
 * @see com.valsaro.beifanli.mine.request.ShareSettingGetRequest
 */

public class ShareSettingModel extends MineBexBaseModel{

    public boolean success;
    public String message;
    public ShareSettingData data;

    public static class ShareSettingData extends MineBexBaseModel{
        public String title;
        public String desc;
        public boolean on;
    }
}
