/*
 * Keeps the user's tag in memory and in preferences under user_tag, and reloads all ads when the
 * login state changes. After register, login events and UserTagRefreshEvents fetch a fresh tag in
 * the background and call loadAllAds, while logout only reloads the ads. getUserTag reads the
 * stored tag and starts a fetch when none is stored.
 */
package com.valsaro.minebex.ad;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.MineBexUserTag;
import com.valsaro.minebex.account.LoginEvent;
import com.valsaro.minebex.account.LogoutEvent;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.model.UserTagRefreshEvent;
import com.valsaro.minebex.model.net.request.GetUserTagRequest;
import com.valsaro.minebex.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * 用户分层分类Manager
 */
public class UserTagManager {
    private static final String USER_TAG_KEY = "user_tag";
    private static UserTagManager instance;
    private int userTag;
    /**
     * While this is true, fetchUserTag returns without starting a request.
     */
    private boolean blockRequests = false;

    public static synchronized UserTagManager getInstance() {
        if (instance == null) {
            instance = new UserTagManager();
        }
        return instance;
    }

    private UserTagManager() {
    }

    public synchronized void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(UserTagRefreshEvent event) {
        refreshOnLoginChange();
    }

    public void onEventMainThread(LoginEvent event) {
        refreshOnLoginChange();
    }

    public void onEventMainThread(LogoutEvent event) {
        MineBexAdsManager.getInstance().loadAllAds();
    }

    public void setBlockRequests(boolean blockRequests) {
        this.blockRequests = blockRequests;
    }

    private void fetchUserTag() {
        if (blockRequests) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                GetUserTagRequest request = new GetUserTagRequest();
                MineBexUserTag result = null;
                try {
                    result = request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed request leaves the stored tag unchanged; a successful one updates both
                // the field and the preference.
                if (result != null) {
                    userTag = result.mUserTag;
                    PreferenceUtils.putInt(AppGlobals.getApplication(), USER_TAG_KEY, result.mUserTag);
                }

            }
        };
        ThreadPools.getCommonExecutor().execute(r);
    }

    private void refreshOnLoginChange() {
        // The fetch runs asynchronously, so loadAllAds here may still see the previously stored
        // tag.
        fetchUserTag();
        MineBexAdsManager.getInstance().loadAllAds();

    }

    public int getUserTag() {
        // Rereads the preference on every call and overwrites the field. -1 means nothing is
        // stored yet, and in that case the caller gets 0 while the fetch runs.
        userTag = PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), USER_TAG_KEY, -1);
        if (userTag == -1) {
            fetchUserTag();
        }
        return userTag == -1 ? 0 : userTag;
    }
}
