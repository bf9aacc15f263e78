/*
 * The "webview" module: a Weex page moves the bd-web element of the given ref back, forward or reloads it.
 */
package com.valsaro.minebex.weex.module;

import com.valsaro.minebex.weex.component.BDWebComponent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

public class BDWebViewModule extends WXModule {

    @JSMethod
    public void goBack(String ref) {
        action(ref, BDWebComponent.GO_BACK);
    }

    @JSMethod
    public void goForward(String ref) {
        action(ref, BDWebComponent.GO_FORWARD);
    }

    @JSMethod
    public void reload(String ref) {
        action(ref, BDWebComponent.RELOAD);
    }

    private void action(String ref, String action) {
        WXComponent component = mWXSDKInstance == null ? null : mWXSDKInstance.getComponent(ref);
        if (component instanceof BDWebComponent) {
            ((BDWebComponent) component).setAction(action);
        }
    }
}
