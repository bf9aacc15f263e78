/*
 * Response of UserInfoGetRequest: a success flag, a message, and the member's xid, nick, avatar,
 * phone, wxNo and QR code.
 */
package com.valsaro.beifanli.mine.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class UserInfo extends MineBexBaseModel {

    public boolean success;
    public String message;
    public UserInfoData data;

    public static class UserInfoData extends MineBexBaseModel{

        public String xid;
        public String nick;
        public String avatar;
        public String phone;
        public String wxNo;
        /**
         * The JSON key wxQrcode is read into qrcode, so renaming this field does not change the
         * wire name.
         */
        @SerializedName("wxQrcode")
        public String qrcode;
    }
}
