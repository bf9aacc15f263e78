/*
 * Binds or unbinds the Uranus push alias for the signed-in user and forwards tags to Uranus. The
 * alias is a native MD5 of the user id's own MD5 wrapped between two constant strings, and nothing
 * is bound or unbound while push is switched off in preferences.
 */
package com.valsaro.minebex.push;

import android.content.Context;

import com.valsaro.android.uranus.Uranus;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

 /**
 * 统一push绑定辅助类
 */
@SuppressWarnings("deprecation")
public class PushBindHelper {

     public static String sCachedAlias;

    /**
     * 绑定或解绑push别名，别名由用户id加密生成。
     */
    public static void bindPushAlias(Context context, boolean isBind) {
        // isNotificationDisabled is true when push is not closed, so this returns early only when
        // the user has closed push.
        if(!PushBindHelper.isNotificationDisabled(context)){
            return;
        }
        String alias = null;
        MinebexUserInfo minebexUserInfo = AccountManager.getUserInfo();
        // With no user info or a zero uid the alias stays null, and that null is still passed to
        // Uranus.
        if (minebexUserInfo != null && minebexUserInfo.mUId != 0) {
            alias = SecurityUtils.md5WithNative(Consts.jniStringS
                    + SecurityUtils.md5WithNative(String.valueOf(minebexUserInfo.mUId), true) + Consts.jniStringT, true);
        }

        if (isBind) {
            Uranus.bindAlias(context, alias);
        } else {
            Uranus.unbindAlias(context, alias);
        }

    }

    public static void setPushTag(Context context, String tag) {
        Uranus.setTag(context, tag);
    }

    @Deprecated
    public static void clearPushTag(Context context, String tag) {
    }

    protected static boolean isNotificationDisabled(Context context) {
        return !PreferenceUtils.isPushClosed(context);
    }
}
