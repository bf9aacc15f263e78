/*
 * Stores two per-user lists in the secure preferences file: pinned ("stick") contact ids and
 * shielded users. Each list is kept as one Gson JSON string. Every change reads the whole list,
 * edits it in memory and writes all of it back.
 */
package com.valsaro.minebex.im;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.im.immodel.IMShieldUser;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.im.xmppsdk.util.IMUtils;

import java.util.ArrayList;
import java.util.List;

public final class ImContactPrefs {

    private static final String PREF_NAME = "IMSetPreferences";

    private static final String KEY_STICK_CONTACTS = "IMStickContacts";

    private static final String KEY_SHIELD_LIST = "IMSheildlist";

    private ImContactPrefs() {
    }

    /**
     * 添加置顶联系人
     */
    public static void addStickContact(Context context, String id) {
        // New pins go to index 0, so the most recently pinned id comes first; an id already in the
        // list keeps its place and nothing is written.
        List<String> stickIds = getStickContacts(context);
        if (null == stickIds) {
            stickIds = new ArrayList<>();
        }
        if (!stickIds.contains(id)) {
            stickIds.add(0, id);
            PrefsUtils.putSecureString(context, PREF_NAME, KEY_STICK_CONTACTS,
                    IMUtils.getGson().toJson(stickIds));
        }
    }

    /**
     * 移除置顶联系人
     */
    public static void removeStickContact(Context context, String id) {
        List<String> stickIds = getStickContacts(context);
        // Writes only when the id was present.
        if (null != stickIds && stickIds.contains(id)) {
            stickIds.remove(id);
            PrefsUtils.putSecureString(context, PREF_NAME, KEY_STICK_CONTACTS,
                    IMUtils.getGson().toJson(stickIds));
        }
    }

    public static List<String> getStickContacts(Context context) {
        List<String> stickIds = null;
        String stickJson = PrefsUtils.getSecureString(context, PREF_NAME, KEY_STICK_CONTACTS);
        // Returns null, not an empty list, when nothing is stored.
        if (!TextUtils.isEmpty(stickJson)) {
            stickIds = IMUtils.getGson().fromJson(stickJson,
                    new TypeToken<List<String>>() {
                    }.getType());
        }
        return stickIds;
    }

    public static boolean isStickContact(Context context, String imId) {
        List<String> stickIds = getStickContacts(context);
        // Null or empty storage means false.
        return !(null == stickIds || stickIds.isEmpty()) && stickIds.contains(imId);
    }

    //获取屏蔽名单列表
    public static List<IMShieldUser> getShieldUsers(Context context) {
        List<IMShieldUser> shieldUsers;
        String json = PrefsUtils.getSecureString(context, PREF_NAME, KEY_SHIELD_LIST);
        // Null both when nothing is stored and when parsing fails, so callers cannot tell the two
        // apart.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            shieldUsers = IMUtils.getGson().fromJson(json,
                    new TypeToken<List<IMShieldUser>>() {
                    }.getType());
        } catch (Exception e) {
            return null;
        }
        return shieldUsers;
    }

    //是否被屏蔽
    public static boolean isShielded(Context context, String uid) {
        List<IMShieldUser> users = getShieldUsers(context);
        // The probe is built from the uid alone, so the match depends on IMShieldUser's equals.
        IMShieldUser user = new IMShieldUser(uid);
        return !(users == null || users.isEmpty()) && users.contains(user);
    }

    //添加屏蔽名单
    public static void addShieldUser(Context context, IMShieldUser user) {
        List<IMShieldUser> users = getShieldUsers(context);
        if (null == users) {
            users = new ArrayList<>();
        }
        // New users are appended at the end, unlike pinned contacts; a duplicate causes no write.
        if (!users.contains(user)) {
            users.add(user);
            PrefsUtils.putSecureString(context, PREF_NAME, KEY_SHIELD_LIST, IMUtils.getGson().toJson(users));
        }
    }

    //移除屏蔽名单
    public static void removeShieldUser(Context context, IMShieldUser user) {
        List<IMShieldUser> users = getShieldUsers(context);
        if (null != users && users.contains(user)) {
            users.remove(user);
            PrefsUtils.putSecureString(context, PREF_NAME, KEY_SHIELD_LIST, IMUtils.getGson().toJson(users));
        }
    }

    //保存黑名单数据
    public static void saveShieldUsers(Context context, List<IMShieldUser> users) {
        // Replaces the stored list outright with the given list.
        PrefsUtils.putSecureString(context, PREF_NAME, KEY_SHIELD_LIST, IMUtils.getGson().toJson(users));
    }

}
