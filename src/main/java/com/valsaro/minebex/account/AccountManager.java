/*
 * Keeps the signed-in user's session string and profile in preferences, with static in-memory
 * copies that are filled lazily from them. Login and logout hand a LoginEvent or LogoutEvent to
 * EventBus.getDefault().post. Logout first runs the registered callback and then wipes the cached and stored
 * data. Profile fields can be read as a whole cached MinebexUserInfo, or one at a time straight
 * from the stored JSON, where sKeyAliases renames keys before the lookup.
 */
package com.valsaro.minebex.account;

import android.app.Application;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.ad.MineBexAdsManager;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.push.PushBindHelper;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    public static interface LogoutCallBack {
        public abstract void onLogout();
    }

    /**
     * True only after isLoggedIn has found a non-empty stored session; clearUserData resets it.
     */
    private static boolean sessionChecked = false;
    private static String sSession = "";
    private static MinebexUserInfo sUserInfo;
    private static LogoutCallBack sLogoutCallBack;

    /**
     * Set by login and returned by setLoggedIn; isLoggedIn never reads it.
     */
    private static boolean sLoggedIn;

    public static void login() {
        login(false);
    }

    public static void login(boolean justLogin) {
        Application app = AppGlobals.getApplication();
        if (justLogin) {
            // Only an explicit login marks history_login. login() without arguments leaves that
            // key alone and sets sLoggedIn to false.
            PreferenceUtils.putInt(app, "history_login", 1);
        }
        // The event is handed over before the flag is updated, so handlers still see the previous
        // sLoggedIn value.
        EventBus.getDefault().post(new LoginEvent());
        setLoggedIn(justLogin);
    }

    public static boolean isLoggedIn() {
        // Rereads the stored session until a non-empty one has been found. After that, later calls
        // skip the preferences until clearUserData resets the state.
        if (!sessionChecked || TextUtils.isEmpty(sSession)) {
            Application app = AppGlobals.getApplication();
            sSession = PreferenceUtils.getString(app, "minebex_pref_session");
            sessionChecked = !TextUtils.equals(sSession, "");
        }

        return sessionChecked;
    }

    public static void saveUserInfo(MinebexUserInfo userInfo) {
        final Application app = AppGlobals.getApplication();
        // Read before sUserInfo is replaced, so the tag comparison below sees the previous
        // profile.
        MinebexUserInfo lastUserInfo = TextUtils.isEmpty(getUserInfoJson()) ? null : getUserInfo();
        // A null userInfo saves nothing, but the method still reaches the push alias binding at
        // the end.
        if (userInfo != null) {
            sUserInfo = userInfo;
            PreferenceUtils.putSecureString(app, "minebex_pref_user", userInfo.toJsonString());
        }
        // 返回的tag有变化才拉，或者第一次注册ADS不为空
        if (lastUserInfo == null
                || (userInfo != null && (userInfo.mUserTag != lastUserInfo.mUserTag))) {
            // Ads reload when the user tag differs from the previous profile's tag.
            MineBexAdsManager.getInstance().loadAllAds();
        }

        if (lastUserInfo == null && userInfo != null) {
            PushBindHelper.clearPushTag(app, "激活未注册");
        }
        // 不管有无变化，都要上传tag
        PushBindHelper.bindPushAlias(app, true);
    }

    /**
     * Writes only the stored JSON and leaves sUserInfo as it was. getUserInfo can therefore return
     * the older cached object, while the per-field getters already see the new data. An argument
     * typed as MinebexUserInfo resolves to the more specific overload above.
     */
    public static <T extends MineBexBaseModel> void saveUserInfo(T userInfo) {
        if (userInfo != null) {
            PreferenceUtils.putSecureString(AppGlobals.getApplication(), "minebex_pref_user", userInfo.toJsonString());
        }
    }

    public static void saveSession(String session) {
        // sessionChecked is left untouched, so isLoggedIn keeps rereading preferences while it is
        // still false.
        sSession = session;
        PreferenceUtils.putSecureString(AppGlobals.getApplication(), "minebex_pref_session", sSession);
    }

    public static boolean setLoggedIn(boolean newLoggedIn) {
        // Returns the value held before the change, so a caller can tell whether this call
        // switched the flag.
        boolean prviousLoggedIn = sLoggedIn;
        sLoggedIn = newLoggedIn;
        return prviousLoggedIn;
    }

    public static String getClientId() {
        // Reads a static field of PushBindHelper directly; nothing in this class fills it.
        return PushBindHelper.sCachedAlias;
    }

    public static MinebexUserInfo getUserInfo() {
        // Loaded once from preferences and then cached until clearUserData. Unreadable or absent
        // JSON falls back to a new empty MinebexUserInfo, so the result is never null.
        if (sUserInfo == null) {
            Application app = AppGlobals.getApplication();
            sUserInfo = GsonUtils.fromJsonSafe(
                    PreferenceUtils.getString(app, "minebex_pref_user"),
                    MinebexUserInfo.class);
            sUserInfo = sUserInfo == null ? new MinebexUserInfo() : sUserInfo;
        }
        return sUserInfo;
    }

    public static String getSession() {
        // Unlike isLoggedIn, this rereads preferences on every call while the cached session is
        // empty.
        if (TextUtils.isEmpty(sSession)) {
            Application app = AppGlobals.getApplication();
            sSession = PreferenceUtils.getString(app, "minebex_pref_session");
        }
        return sSession;
    }

    public static String getUserInfoJson() {
        Application app = AppGlobals.getApplication();
        return PreferenceUtils.getString(app, "minebex_pref_user");
    }

    public static <T> T getUserInfoAs(Class<T> classOfT) {
        return GsonUtils.fromJsonSafe(getUserInfoJson(), classOfT);
    }

    /**
     * Maps caller keys to stored JSON names, e.g. getUserInt("UID", 0) looks up "uid"; addKeyAlias
     * adds or replaces entries.
     */
    private static Map<String, String> sKeyAliases = new HashMap<String, String>() {
        {
            put("UID", "uid");
        }
    };

    public static void addKeyAlias(String lastKey, String newKey) {
        sKeyAliases.put(lastKey, newKey);
    }

    private static String mapKey(String lastKey) {
        // Keys without an alias are used as given.
        return sKeyAliases.containsKey(lastKey) ? sKeyAliases.get(lastKey) : lastKey;
    }

    public static <T> T getUserField(String key, Class<T> classOfT, T defaultValue) {
        String json = getUserInfoJson();
        if (TextUtils.isEmpty(json)) return defaultValue;
        try {
            // optString renders a nested object or array as its JSON text, which Gson then parses
            // into classOfT. A missing key gives an empty string and therefore the default.
            final String fieldJson = new JSONObject(json).optString(mapKey(key));
            if (TextUtils.isEmpty(fieldJson)) return defaultValue;
            return GsonUtils.fromJsonSafe(fieldJson, classOfT);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getUserField(String key, String defaultValue) {
        String json = getUserInfoJson();
        if (TextUtils.isEmpty(json)) return defaultValue;
        try {
            // Missing keys give defaultValue, and stored JSON that fails to parse also gives the
            // default.
            return new JSONObject(json).optString(mapKey(key), defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static boolean getUserBoolean(String key, boolean defaultValue) {
        String json = getUserInfoJson();
        if (TextUtils.isEmpty(json)) return defaultValue;
        try {
            return new JSONObject(json).optBoolean(mapKey(key), defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getUserInt(String key, int defaultValue) {
        String json = getUserInfoJson();
        if (TextUtils.isEmpty(json)) return defaultValue;
        try {
            // optInt converts numbers and numeric strings, truncating fractions (the string "3.9"
            // gives 3), and returns defaultValue for anything else.
            return new JSONObject(json).optInt(mapKey(key), defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static double getUserDouble(String key, double defaultValue) {
        String json = getUserInfoJson();
        if (TextUtils.isEmpty(json)) return defaultValue;
        try {
            // optDouble likewise returns defaultValue for a missing or non-numeric field.
            return new JSONObject(json).optDouble(mapKey(key), defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static void clearUserData() {
        // Resets every cache so that the next reads go back to preferences; sLoggedIn and the
        // logout callback are left as they are.
        sessionChecked = false;
        sSession = "";
        sUserInfo = null;
        PreferenceUtils.removeKey(AppGlobals.getApplication(), "minebex_pref_session");
        PreferenceUtils.removeKey(AppGlobals.getApplication(), "minebex_pref_user");
    }

    public static void logout() {

        if (sLogoutCallBack != null) {
            // The callback runs before the data is cleared, so it can still read the session and
            // profile.
            sLogoutCallBack.onLogout();
        }

        clearUserData();
        // LogoutEvent is handed over last, after the session and profile are already gone.
        EventBus.getDefault().post(new LogoutEvent());
    }

    public static void setLogoutCallBack(LogoutCallBack logoutCallBack) {
        // Once a non-null callback is set, later registrations are ignored.
        if (sLogoutCallBack == null)
            sLogoutCallBack = logoutCallBack;
    }

    /**
     * 获取引导页保存的年龄
     */
    public static int getGuideAgent() {
        // Gives 0 when no age was saved.
        return PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "guide_agent_age", 0);
    }

}
