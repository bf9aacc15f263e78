/*
 * Home's start refreshes the signed-in user's stored profile (beibeiaction://minebex/update_user_info):
 * the nick, avatar and phone the server holds replace the stored ones, as the profile screen does,
 * for the pages that read them.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.beifanli.mine.model.UserInfo;
import com.valsaro.beifanli.mine.request.UserInfoGetRequest;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;

public class UpdateUserInfoAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        if (!AccountManager.isLoggedIn()) {
            return null;
        }
        UserInfoGetRequest request = new UserInfoGetRequest();
        request.setRequestListener(new ApiRequestListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo res) {
                if (res != null && res.success && res.data != null) {
                    MinebexUserInfo user = AccountManager.getUserInfo();
                    user.mNick = res.data.nick;
                    user.mAvatar = res.data.avatar;
                    user.mTelephone = res.data.phone;
                    AccountManager.saveUserInfo(user);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue2(request);
        return null;
    }
}
