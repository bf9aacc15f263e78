/*
 * Builds a POST that updates member profile fields. Each setter puts one body parameter and
 * returns this request, so calls can be chained before sending, and setUpdateType tells the server
 * which field or fields to apply. The body keys match the field names of the UserInfo response,
 * wxQrcode included.
 */
package com.valsaro.beifanli.mine.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

/**
 * 用户个人信息更新
 */

public class UserInfoUpdateRequest extends BaseApiRequest<CommonData> {

    /**
     * Codes for setUpdateType: 0 to 3 each name one field, and 4 covers all of them.
     */
    public final static int UPDATE_TYPE_AVATAR = 0;
    public final static int UPDATE_TYPE_NICK = 1;
    public final static int UPDATE_TYPE_WX_NO = 2;
    public final static int UPDATE_TYPE_WX_QRCODE = 3;
    public final static int UPDATE_TYPE_ALL = 4;

    public UserInfoUpdateRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.update.member.info");
    }

    public UserInfoUpdateRequest setAvatar(String avatar) {
        mEntityParams.put("avatar", avatar);
        return this;
    }

    public UserInfoUpdateRequest setNick(String nickName) {
        mEntityParams.put("nick", nickName);
        return this;
    }

    public UserInfoUpdateRequest setWxNo(String weChatId) {
        mEntityParams.put("wxNo", weChatId);
        return this;
    }

    public UserInfoUpdateRequest setWxQrcode(String qrcode) {
        mEntityParams.put("wxQrcode", qrcode);
        return this;
    }

    /**
     * 更新信息类型
     * UPDATE_TYPE_ALL 全部更新
     *
     * @see #UPDATE_TYPE_NICK 昵称
     * @see #UPDATE_TYPE_AVATAR 头像
     * @see #UPDATE_TYPE_WX_NO 微信号
     * @see #UPDATE_TYPE_WX_QRCODE 微信二维码
     */
    public UserInfoUpdateRequest setUpdateType(int updateType) {
        // Any int is stored as given, so callers must pass one of the UPDATE_TYPE constants
        // themselves.
        mEntityParams.put("updateType", updateType);
        return this;
    }

}
