/*
 * The users the signed-in user has blocked in chat, from minebex.im.user.correlate.info.get.
 */
package com.valsaro.minebex.im.immodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class IMShieldUserList extends MineBexBaseModel {

    @Expose
    @SerializedName("shield_users")
    public List<IMShieldUser> mShieldUsers;
}
