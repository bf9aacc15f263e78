/*
 * Routes of the app shell's own screens (compat module): home, splash, introduction, share, picture picker, video player, Weex page, QR scan, mini program, picture preview.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.action.IRouter;
import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.beifanli.compat.activity.HomeActivity;
import com.valsaro.beifanli.compat.activity.IntroduceActivity;
import com.valsaro.beifanli.compat.activity.PicturePreviewActivity;
import com.valsaro.beifanli.compat.activity.QRCodeScanActivity;
import com.valsaro.beifanli.compat.activity.SplashActivity;
import com.valsaro.beifanli.compat.selectpic.PlayerActivity;
import com.valsaro.beifanli.compat.selectpic.SelectPicActivity;
import com.valsaro.beifanli.compat.share.activity.ShareActivity;
import com.valsaro.beifanli.compat.weex.BdWXDevActivity;
import com.valsaro.beifanli.wxapi.WXMiniprogramEntryActivity;

/**
 * HBRouter.init runs this table only because this annotation is present at runtime; init never
 * reads the name value.
 */
@Mapping(name = "default")
public final class HBRouterMappingCompat implements IRouter {
    /**
     * Registers each path through HBRouter.map, which ignores the version, description and owner
     * arguments; enabled is true here, so every line registers. A path already mapped by an
     * earlier table gets its target replaced but keeps its place in the order list.
     */
    public static final void map() {
        HBExtraTypes extraTypes1 = new HBExtraTypes();
        extraTypes1.setTransfer(null);
        // Three paths open HomeActivity, so getTarget on a HomeActivity includes all three: the
        // 13-character "bfl/base/main" and "bfl/mart/home" before the 12-character "bd/mart/home".
        // The false argument means these routes need no login.
        HBRouter.map("bfl/base/main", HomeActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBRouter.map("bfl/mart/home", HomeActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBRouter.map("bd/mart/home", HomeActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes2 = new HBExtraTypes();
        extraTypes2.setTransfer(null);
        HBRouter.map("bfl/compat/splash", SplashActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBRouter.map("bs/compat/splash", SplashActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes3 = new HBExtraTypes();
        extraTypes3.setTransfer(null);
        HBRouter.map("bfl/compat/introduce", IntroduceActivity.class, extraTypes3, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes4 = new HBExtraTypes();
        extraTypes4.setTransfer(null);
        HBRouter.map("bfl/base/share", ShareActivity.class, extraTypes4, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes5 = new HBExtraTypes();
        extraTypes5.setTransfer(null);
        HBRouter.map("bb/compat/select_pic", SelectPicActivity.class, extraTypes5, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes6 = new HBExtraTypes();
        extraTypes6.setTransfer(null);
        HBRouter.map("bb/base/video_player", PlayerActivity.class, extraTypes6, false, "4.2.0", true, "", "");
        HBRouter.map("bfl/base/video_player", PlayerActivity.class, extraTypes6, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes7 = new HBExtraTypes();
        extraTypes7.setTransfer(null);
        HBRouter.map("bb/base/weex", BdWXDevActivity.class, extraTypes7, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes8 = new HBExtraTypes();
        extraTypes8.setTransfer(null);
        HBRouter.map("bfl/base/scan_cod", QRCodeScanActivity.class, extraTypes8, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes9 = new HBExtraTypes();
        extraTypes9.setTransfer(null);
        HBRouter.map("bb/base/miniprogram", WXMiniprogramEntryActivity.class, extraTypes9, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes10 = new HBExtraTypes();
        extraTypes10.setTransfer(null);
        HBRouter.map("bfl/compat/picture_preview", PicturePreviewActivity.class, extraTypes10, false, "4.2.0", true, "", "");
        // Sorts the whole shared route list, not only this table's routes, longest first; the sort
        // is stable, so paths of equal length keep their mapping order.
        HBRouter.sort();
    }

    /**
     * There are no action routes here, but init looks this method up by reflection after map.
     * Without it getMethod throws, init prints the error, and the routes already mapped stay
     * registered.
     */
    public static final void mapAction() {
    }
}
