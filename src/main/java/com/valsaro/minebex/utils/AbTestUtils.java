/*
 * Decides whether the current user falls into a business A/B test. It looks up the test by key in
 * the config list and checks the user id against the test's bucket range or its whitelist.
 */
package com.valsaro.minebex.utils;

import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.net.AbTest;

import java.util.List;

public class AbTestUtils {

    public static final String HOME_SWITCH_KEY = "martshow_home_switch";

    /**
     * 宝贝详情拼团ab test打开
     */
    public static final String PINTUAN_AB_KEY = "itemdetail_pintuan_ab_test";

    /**
     * Returns true at the first entry with a matching `business`, a two-element `modes`, and a
     * passing bucket or whitelist check. Example: uid 12345 with `ab_test_mode` 0 gives modulus
     * 100 and bucket 45. `modes` [40,50] passes, but [45,50] fails because both bounds are
     * exclusive.
     */
    private static boolean isInAbTest(String businessABTestKey) {
        MinebexUserInfo userInfo = AccountManager.getUserInfo();
        List<AbTest> abTests = HBConfigManager.getInstance().getBusinessAbTests();
        int uid = userInfo.mUId;
        if (abTests == null) {
            return false;
        } else {
            for (AbTest abTest : abTests) {
                // Entries whose `modes` is null or not exactly two long are skipped.
                if (businessABTestKey.equals(abTest.business) && abTest.modes != null && abTest.modes.length == 2) {
                    int left = abTest.modes[0];
                    int right = abTest.modes[1];
                    int model = abTest.ab_test_mode == 0 ? 100 : abTest.ab_test_mode;
                    int testUid = userInfo.mUId % model;
                    if (testUid > left && testUid < right
                            || CommonUtils.isUserInWhiteList(String.valueOf(uid), abTest.white_list)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isHomeSwitchOn() {
        return isInAbTest(HOME_SWITCH_KEY);
    }

    public static boolean isPintuanAbTestOn() {
        return isInAbTest(PINTUAN_AB_KEY);
    }
}
