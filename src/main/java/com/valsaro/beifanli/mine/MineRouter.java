/*
 * Collects router paths for this module and small helpers built on them. The helpers build router
 * URLs from the router's scheme, check a phone string against a pattern, and keep a
 * semicolon-separated list of login emails in preferences. saveUserEmail reads the list through
 * getSavedUserEmails, rebuilds it and writes it back as one string.
 */
package com.valsaro.beifanli.mine;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineRouter {
    public static final String MODULE_NAME = "Mine";

    public static final String MART_HOME_PATH = "bd/mart/home";

    public static final String LOGIN_SHORT_PATH = "login";

    public static final String USER_LOGIN_PATH = "bfl/user/login";

    public static final String PHONE_LOGIN_PATH = "bd/user/phone_login";

    public static final String BEIDIAN_LOGIN_PATH = "bd/user/beidian_login";

    public static final String BEIDIAN_AUTH_PATH = "bd/user/beidian_auth";

    public static final String INVITE_PATH = "bfl/user/invite";

    public static final String SETTING_SHORT_PATH = "setting";

    public static final String MINE_SETTING_PATH = "bfl/mine/setting";

    public static final String USER_SETTING_PATH = "bfl/user/setting";

    public static final String ABOUT_US_PATH = "bfl/user/about_us";

    public static final String DEVELOPMENT_PATH = "bfl/user/development";

    public static final String EMPTY_PATH = "";

    public static final String ACCOUNT_SECURITY_PATH = "bfl/user/account_security";

    public static final String PROFILE_PATH = "bfl/user/profile";

    public static final String PROFILE_EDIT_PATH = "bfl/user/profile_edit";

    public static final String SHARE_SETTING_PATH = "bfl/user/share_setting";

    public static final String ORDER_LIST_PATH = "bd/trade/order_list";

    // 电话号码 验证
    public static boolean isPhoneValid(String phone) {
        String strPattern = "";
        // matches() requires the whole string to fit the pattern, and a null phone throws from
        // matcher.
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Example: a stored list a;b with new email c gives a;b;c. When nothing is stored, the email
     * alone is written. The loop joins every saved entry with a trailing semicolon and notes
     * whether the new email is already present.
     */
    public static void saveUserEmail(Context context, String userEmail) {
        String[] emails = getSavedUserEmails(context);
        boolean contain = false;
        if (emails != null && emails.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (String email : emails) {
                sb.append(email).append(";");
                if (TextUtils.equals(email, userEmail)) {
                    contain = true;
                }
            }

            String allEmails = sb.toString();

            if (contain) {
                allEmails.substring(0, allEmails.length() - 1);
            } else {
                allEmails += userEmail;
            }
            PreferenceUtils.putSecureString(context, "minebex_pref_user_email", allEmails);
        } else {
            PreferenceUtils.putSecureString(context, "minebex_pref_user_email", userEmail);
        }
    }

    /**
     * 保存的邮箱
     */
    public static String[] getSavedUserEmails(Context context) {
        // Returns null rather than an empty array when nothing is stored, which saveUserEmail
        // checks for.
        String userEmail = PreferenceUtils.getString(context, "minebex_pref_user_email");
        if (TextUtils.isEmpty(userEmail)) {
            return null;
        }
        return userEmail.split(";");
    }

    public static String buildOrderListUrl(String type, String title) {
        StringBuilder url = new StringBuilder();
        url.append(HBRouter.URL_SCHEME);
        url.append("://");
        url.append(ORDER_LIST_PATH);
        url.append("?source=my_order");
        url.append("&status=");
        url.append(type);
        if (!TextUtils.isEmpty(title)) {
            url.append("&title=");
            url.append(title);
        }
        return url.toString();
    }

    public static String buildRouterUrl(String routerPath) {
        StringBuilder url = new StringBuilder();
        url.append(HBRouter.URL_SCHEME);
        url.append("://");
        url.append(routerPath);
        return url.toString();
    }

}
