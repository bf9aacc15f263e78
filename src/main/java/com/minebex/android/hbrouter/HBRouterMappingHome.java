/*
 * Routes of the home module's screens: product detail, second-level category, new-user welfare video task.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.action.IRouter;
import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.beifanli.home.activity.NewerWelfareVideoActivity;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.activity.SubCategoryProductDetailActivity;

/**
 * HBRouter.init runs this table because of this annotation and ignores its name.
 */
@Mapping(name = "default")
public final class HBRouterMappingHome implements IRouter {
    /**
     * Each route gets its own HBExtraTypes with no key renaming and needs no login. The final sort
     * reorders every route mapped so far, longest path first.
     */
    public static final void map() {
        HBExtraTypes extraTypes1 = new HBExtraTypes();
        extraTypes1.setTransfer(null);
        HBRouter.map("bfl/product/detail", PdtDetailActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes2 = new HBExtraTypes();
        extraTypes2.setTransfer(null);
        HBRouter.map("bfl/home/second_category", SubCategoryProductDetailActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes3 = new HBExtraTypes();
        extraTypes3.setTransfer(null);
        // This path differs from the compat table's "bfl/base/video_player", so it does not
        // replace that route.
        HBRouter.map("bfl/task/video_player", NewerWelfareVideoActivity.class, extraTypes3, false, "4.2.0", true, "", "");
        HBRouter.sort();
    }

    /**
     * This method must stay, because init calls it by reflection even though it maps nothing.
     */
    public static final void mapAction() {
    }
}
