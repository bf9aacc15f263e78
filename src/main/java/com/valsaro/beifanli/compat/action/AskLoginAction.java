/*
 * The login action of the router's login interceptor (beibeiaction://beidian/ask_login): a screen
 * that needs a signed-in user was asked for while no one is signed in, so the login screen opens
 * over the top activity. Returns whether it opened.
 */
package com.valsaro.beifanli.compat.action;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppEnv;
import com.valsaro.minebex.core.AbstractAction;

public class AskLoginAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        return HBRouter.open(AppEnv.getTopContext(), HBRouter.URL_SCHEME + "://bfl/user/login");
    }
}
