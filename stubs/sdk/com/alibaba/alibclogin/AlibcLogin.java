/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. Taobao sign-in is not rebuilt: no one is signed in and signing in fails. */
package com.alibaba.alibclogin;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

public final class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "Taobao login not available");
        }
    }

    public void logout(AlibcLoginCallback callback) {
        if (callback != null) {
            callback.onSuccess("", "");
        }
    }
}
