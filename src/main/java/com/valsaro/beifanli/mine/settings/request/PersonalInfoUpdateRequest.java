/*
 * POST that updates personal info. The chained setters each put one body field (avatar, nick,
 * wechat_id, profile), and clearAll adds clear_all=1. The WeChat key here is snake_case, unlike
 * the wxNo key used by UserInfoUpdateRequest.
 */
package com.valsaro.beifanli.mine.settings.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class PersonalInfoUpdateRequest extends BaseApiRequest<CommonData> {

    public PersonalInfoUpdateRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beidian.user.info.update");
    }

    public PersonalInfoUpdateRequest setAvatar(String avatar) {
        mEntityParams.put("avatar", avatar);
        return this;
    }

    public PersonalInfoUpdateRequest setNick(String nickName) {
        mEntityParams.put("nick", nickName);
        return this;
    }

    public PersonalInfoUpdateRequest setWechatId(String weChatId) {
        mEntityParams.put("wechat_id", weChatId);
        return this;
    }

    public PersonalInfoUpdateRequest setProfile(String profile) {
        mEntityParams.put("profile", profile);
        return this;
    }

    /**
     * Adds clear_all=1 next to any fields that the other setters have already put.
     */
    public PersonalInfoUpdateRequest clearAll() {
        mEntityParams.put("clear_all", 1);
        return this;
    }
}
