package com.calnerex.beidai.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class MarketHelper {

    public static final String XIAOMI_MARKET_PACKAGE = "com.xiaomi.market";
    public static final String XIAOMI_DETAIL_ACTIVITY = "com.xiaomi.market.ui.AppDetailActivity";
    public static final String MEIZU_STORE_PACKAGE = "com.meizu.mstore";
    public static final String MEIZU_MAIN_ACTIVITY = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
    public static final String BBK_STORE_PACKAGE = "com.bbk.appstore";
    public static final String BBK_TAB_ACTIVITY = "com.bbk.appstore.ui.AppStoreTabActivity";
    public static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
    public static final String OPPO_DETAIL_ACTIVITY = "a.a.a.aoz";
    public static final String QIHOO_STORE_PACKAGE = "com.qihoo.appstore";
    public static final String QIHOO_DISTRIBUTION_ACTIVITY = "com.qihoo.appstore.distribute.SearchDistributionActivity";
    public static final String LENOVO_STORE_PACKAGE = "com.lenovo.leos.appstore";
    public static final String HUAWEI_MARKET_PACKAGE = "com.huawei.appmarket";
    public static final String HUAWEI_API_ACTIVITY = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
    public static final String ZTE_MARKET_PACKAGE = "zte.com.market";
    public static final String ZTE_DRAIN_ACTIVITY = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity";
    public static final String TENCENT_DOWNLOADER_PACKAGE = "com.tencent.android.qqdownloader";
    public static final String TENCENT_LINK_ACTIVITY = "com.tencent.pangu.link.LinkProxyActivity";

    /**
     * 打开应用市场详情页，指定包名时打开对应的市场
     */
    public static boolean launchMarket(Context context, String marketPackage) {
        // bbk应用商店特殊处理
        if (TextUtils.equals(marketPackage, BBK_STORE_PACKAGE)) {
            try {
                // The query carries the calling app's package as th_name. setPackage limits
                // resolution to that store without naming an activity. No resolve check is made,
                // so a missing store shows up as an exception and a false result.
                Uri uri = Uri.parse("market://details?id=com.calnerex.beidai&th_name=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(BBK_STORE_PACKAGE);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.calnerex.beidai"));
        // A null result, from an unknown store or a null marketPackage, leaves the intent
        // implicit, so any installed handler of the market scheme may open it.
        String[] components = getMarketComponents(marketPackage);
        if (components != null) {
            intent.setClassName(components[0], components[1]);
        }

        // When nothing resolves, this returns false without trying, except for the one store
        // package that canHandleIntent passes unconditionally.
        if (!canHandleIntent(context, intent, marketPackage)) {
            return false;
        }
        // Resolving does not guarantee that the start works, so exceptions from startActivity are
        // caught and turned into false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps a store package to a pair of package and activity, taken from the matching constants
     * above. With no match both slots stay null, so the emptiness test on the first slot returns
     * null rather than a half-filled array.
     */
    private static String[] getMarketComponents(String marketPackage) {
        String[] components = new String[2];
        if (TextUtils.equals(XIAOMI_MARKET_PACKAGE, marketPackage)) {
            components[0] = XIAOMI_MARKET_PACKAGE;
            components[1] = XIAOMI_DETAIL_ACTIVITY;
        } else if (TextUtils.equals(BBK_STORE_PACKAGE, marketPackage)) {
            components[0] = BBK_STORE_PACKAGE;
            components[1] = BBK_TAB_ACTIVITY;
        } else if (TextUtils.equals(OPPO_MARKET_PACKAGE, marketPackage)) {
            components[0] = OPPO_MARKET_PACKAGE;
            components[1] = OPPO_DETAIL_ACTIVITY;
        } else if (TextUtils.equals(QIHOO_STORE_PACKAGE, marketPackage)) {
            components[0] = QIHOO_STORE_PACKAGE;
            components[1] = QIHOO_DISTRIBUTION_ACTIVITY;
        } else if (TextUtils.equals(MEIZU_STORE_PACKAGE, marketPackage)) {
            components[0] = MEIZU_STORE_PACKAGE;
            components[1] = MEIZU_MAIN_ACTIVITY;
        } else if (TextUtils.equals(HUAWEI_MARKET_PACKAGE, marketPackage)) {
            components[0] = HUAWEI_MARKET_PACKAGE;
            components[1] = HUAWEI_API_ACTIVITY;
        }
        return TextUtils.isEmpty(components[0]) ? null : components;
    }

    public static boolean canHandleIntent(Context context, Intent intent, String marketPackage) {
        // 联想应用商店直接返回true
        if (TextUtils.equals(LENOVO_STORE_PACKAGE, marketPackage)) {
            return true;
        }
        // With an explicit component this is true only if that component is installed; with an
        // implicit intent it is true if any activity handles the market URI.
        return context.getPackageManager().queryIntentActivities(intent, 1).size() > 0;
    }

}
