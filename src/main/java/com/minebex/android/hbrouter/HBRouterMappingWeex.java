/*
 * Registers two routes, a tab container and a dialog screen, each with its own HBExtraTypes whose
 * transfer is null. HBRouter.sort runs only after both map calls, so new routes belong above it.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.action.IRouter;
import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.minebex.tab.WeexAndWebTabActivity;
import com.valsaro.minebex.weex.WXDialogActivity;

@Mapping(name = "default")
public final class HBRouterMappingWeex implements IRouter {
    public static final void map() {
        HBExtraTypes extraTypes1 = new HBExtraTypes();
        extraTypes1.setTransfer(null);
        HBRouter.map("bb/base/tab_container", WeexAndWebTabActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes2 = new HBExtraTypes();
        extraTypes2.setTransfer(null);
        HBRouter.map("bb/weex/dialog", WXDialogActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
