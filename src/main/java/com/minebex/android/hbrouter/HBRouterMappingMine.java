/*
 * Registers this module's route strings against their activity classes with HBRouter.map, then
 * calls HBRouter.sort once at the end. Each target activity gets its own freshly built
 * HBExtraTypes whose transfer is set to null. When several route strings lead to the same
 * activity, they reuse that activity's HBExtraTypes object, and only the route string changes
 * between those calls. Every call passes the same trailing arguments: false, "4.2.0", true and two
 * empty strings. mapAction registers nothing.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.action.IRouter;
import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.beifanli.mine.account.activity.LoginActivity;
import com.valsaro.beifanli.mine.account.activity.LoginBdAuthActivity;
import com.valsaro.beifanli.mine.account.activity.LoginBeidianActivity;
import com.valsaro.beifanli.mine.account.activity.LoginInviteActivity;
import com.valsaro.beifanli.mine.account.activity.LoginPhoneActivity;
import com.valsaro.beifanli.mine.activity.AboutUsActivity;
import com.valsaro.beifanli.mine.activity.AccountSecurityActivity;
import com.valsaro.beifanli.mine.activity.BuildInfoActivity;
import com.valsaro.beifanli.mine.activity.DevelopmentActivity;
import com.valsaro.beifanli.mine.activity.PersonalInfoActivity;
import com.valsaro.beifanli.mine.activity.PersonalInfoEditActivity;
import com.valsaro.beifanli.mine.activity.SettingsActivity;
import com.valsaro.beifanli.mine.activity.SystemPermissionActivity;
import com.valsaro.beifanli.mine.activity.UserShareGuideActivity;

@Mapping(name = "default")
public final class HBRouterMappingMine implements IRouter {
    public static final void map() {
        // Build one HBExtraTypes per target activity. Its transfer is explicitly null, and it is
        // shared by every route alias of that activity below.
        HBExtraTypes extraTypes1 = new HBExtraTypes();
        extraTypes1.setTransfer(null);
        // "bfl/user/login", the bare "login" and "bb/user/login" all open LoginActivity with the same
        // extras object and flags. Adding another alias is one more map call reusing extraTypes1.
        HBRouter.map("bfl/user/login", LoginActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBRouter.map("login", LoginActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        // The login interceptor resolves its login screen from "bb/user/login".
        HBRouter.map("bb/user/login", LoginActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes2 = new HBExtraTypes();
        extraTypes2.setTransfer(null);
        HBRouter.map("bd/user/beidian_auth", LoginBdAuthActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes3 = new HBExtraTypes();
        extraTypes3.setTransfer(null);
        HBRouter.map("bd/user/beidian_login", LoginBeidianActivity.class, extraTypes3, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes4 = new HBExtraTypes();
        extraTypes4.setTransfer(null);
        HBRouter.map("bfl/user/invite", LoginInviteActivity.class, extraTypes4, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes5 = new HBExtraTypes();
        extraTypes5.setTransfer(null);
        HBRouter.map("bd/user/phone_login", LoginPhoneActivity.class, extraTypes5, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes6 = new HBExtraTypes();
        extraTypes6.setTransfer(null);
        HBRouter.map("bfl/user/about_us", AboutUsActivity.class, extraTypes6, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes7 = new HBExtraTypes();
        extraTypes7.setTransfer(null);
        HBRouter.map("bfl/user/account_security", AccountSecurityActivity.class, extraTypes7, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes8 = new HBExtraTypes();
        extraTypes8.setTransfer(null);
        HBRouter.map("bfl/base/build_info", BuildInfoActivity.class, extraTypes8, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes9 = new HBExtraTypes();
        extraTypes9.setTransfer(null);
        HBRouter.map("bfl/user/development", DevelopmentActivity.class, extraTypes9, false, "4.2.0", true, "", "");
        // Second alias for DevelopmentActivity under the "bb/" prefix. It reuses extraTypes9
        // instead of building a new object.
        HBRouter.map("bb/user/development", DevelopmentActivity.class, extraTypes9, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes10 = new HBExtraTypes();
        extraTypes10.setTransfer(null);
        HBRouter.map("bfl/user/profile", PersonalInfoActivity.class, extraTypes10, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes11 = new HBExtraTypes();
        extraTypes11.setTransfer(null);
        HBRouter.map("bfl/user/profile_edit", PersonalInfoEditActivity.class, extraTypes11, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes12 = new HBExtraTypes();
        extraTypes12.setTransfer(null);
        // SettingsActivity is reachable by three routes, "bfl/user/setting", "bfl/mine/setting"
        // and "setting", all sharing extraTypes12.
        HBRouter.map("bfl/user/setting", SettingsActivity.class, extraTypes12, false, "4.2.0", true, "", "");
        HBRouter.map("bfl/mine/setting", SettingsActivity.class, extraTypes12, false, "4.2.0", true, "", "");
        HBRouter.map("setting", SettingsActivity.class, extraTypes12, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes13 = new HBExtraTypes();
        extraTypes13.setTransfer(null);
        HBRouter.map("bfl/user/sys_auth", SystemPermissionActivity.class, extraTypes13, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes14 = new HBExtraTypes();
        extraTypes14.setTransfer(null);
        HBRouter.map("bfl/user/share_setting", UserShareGuideActivity.class, extraTypes14, false, "4.2.0", true, "", "");
        // Runs only after every map call, so any new route must be added above this line to be
        // part of the sort.
        HBRouter.sort();
    }

    /**
     * Empty body: this mapping class registers no actions, only activity routes.
     */
    public static final void mapAction() {
    }
}
