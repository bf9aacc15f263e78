/*
 * Decides whether a routed activity may open, based on whether a non-empty session string is
 * stored in secure preferences. openTarget wraps the target in a JumpInvoker. It opens the target
 * directly when login is not required, the user is logged in, or no fallback intent is given.
 * Otherwise it routes to a globally registered login action if one is set, or shows a toast and
 * starts the given intent with the invoker attached as extra "invoker". sLoginAction is static and
 * shared by every instance.
 */
package com.minebex.android.hbrouter.interceptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.utils.PrefsUtils;

public class LoginInterceptor extends AbstractInterceptor {
    private static final String TARGET_LOGIN = "minebex://bb/user/login";
    private static String sLoginAction;
    private boolean needLogin = false;

    // 是否已经登录
    private boolean isLogined = false;

    public static String getLoginAction() {
        return sLoginAction;
    }

    public static void setLoginAction(String action) {
        sLoginAction = action;
    }

    public LoginInterceptor(Context context, boolean needLogin) {
        super(context);
        this.needLogin = needLogin;
        // Login state is captured once here, so logging in after construction does not change what
        // this instance reports.
        isLogined = isLoginned(context);
    }

    @Override
    public boolean login() {
        // When login is not required, this always returns true, whatever the session says.
        if (needLogin) {
            return isLogined;
        }
        return true;
    }

    @Override
    public Class<?> getBridgeClass() {
        String targetLoginUrl = TARGET_LOGIN;
        // The login activity class is resolved through the router from the fixed login URL, not
        // referenced directly.
        return HBRouter.getActivityName(targetLoginUrl);
    }

    public static boolean isLoginned(Context context) {
        // A missing session falls back to null, and null or an empty string both count as not
        // logged in.
        String session = PrefsUtils.getSecureString(context, "PreferenceUtils", "minebex_pref_session", null);

        return !TextUtils.isEmpty(session);
    }

    @Override
    public void openTarget(Class<?> target, Bundle extraData, Intent intent, int flags) {

        String targetClassName = target.getName();
        if (TextUtils.isEmpty(targetClassName)) {
            throw new RuntimeException("Target Activity is Null, Please Contact Business Ower");
        }

        JumpInvoker invoker = new JumpInvoker(targetClassName, extraData);

        // A null intent leaves no screen to fall back to, so the target opens even when the user
        // is not logged in.
        if (login() || intent == null){
            invoker.invoke(context, flags);
        } else if (!TextUtils.isEmpty(LoginInterceptor.getLoginAction())){// 判断是否已登录，未登录则执行外部action
            // In this branch the invoker is not passed along, and this method does not open the
            // target afterwards.
            HBRouter.open(context, LoginInterceptor.getLoginAction());
        } else {
            //未登录则直接跳转到登录页面
            Toast.makeText(context, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
            // The Parcelable invoker travels under the key "invoker" so the started screen can
            // read the pending target back.
            intent.putExtra("invoker", invoker);
            // Same flag rule as JumpInvoker.invoke: 0 adds NEW_TASK, and any other value replaces
            // all flags.
            if (flags == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(flags);
            }
            context.startActivity(intent);
        }
    }

}
