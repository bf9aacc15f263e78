/*
 * Keeps an XMPP login for the signed-in user and a list of users whose IM messages are shielded.
 * connect() checks the stored ipToken and either counts a retry or calls startLogin, which picks a
 * server IP and runs xmppClient.login on a background thread through loginInBackground. The
 * connecting flag and loginThread together gate new logins, so only one attempt runs at a time.
 * The shielded list is seeded from ImContactPrefs, replaced by a server response and edited in
 * memory. disconnect() clears the token, retry count, loaded flag and list, so the next connect
 * starts fresh.
 */
package com.valsaro.minebex.im;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.im.immodel.IMIpToken;
import com.valsaro.minebex.im.immodel.IMShieldUser;
import com.valsaro.minebex.im.immodel.IMShieldUserList;
import com.valsaro.minebex.im.request.GetShieldUsersRequest;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.exception.IMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImServiceHelper {

    private static final String TAG = "ServiceHelper";

    private static final int MAX_RETRY_COUNT = 10;

    private Context context;

    private SmackImpl xmppClient;

    /**
     * True while a token fetch or retry is pending; while set, isConnecting blocks any new login
     * thread.
     */
    private boolean connecting;

    private int retryCount;

    /**
     * Non-null while a login thread is running; cleared by the thread's finally block or by
     * interruptLogin.
     */
    private Thread loginThread;

    private GetShieldUsersRequest shieldUsersRequest;

    /**
     * Live list shared with callers of getShieldUsers, so disconnect's clear() is visible to them.
     */
    private List<IMShieldUser> shieldUsers;

    private boolean shieldUsersLoaded;

    private IMIpToken ipToken;

    /**
     * Only success is acted on; on error shieldUsersLoaded stays false, so requestShieldUsers can
     * send the request again.
     */
    ApiRequestListener<IMShieldUserList> shieldUsersListener = new ApiRequestListener<IMShieldUserList>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(IMShieldUserList result) {
            handleShieldUsers(result);
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Any non-null response marks the list loaded, even one with a null list; in that case the
     * cached list is kept rather than replaced.
     */
    private void handleShieldUsers(IMShieldUserList data) {
        if (data != null) {
            shieldUsersLoaded = true;
            if (data.mShieldUsers != null) {
                shieldUsers = data.mShieldUsers;
                ImContactPrefs.saveShieldUsers(context, data.mShieldUsers);
            }
        }
    }

    /**
     * Both onComplete and onError clear connecting so a later login is not blocked; an error also
     * counts a retry.
     */
    private ApiRequestListener<IMIpToken> ipTokenListener = new ApiRequestListener<IMIpToken>() {

        @Override
        public void onComplete() {
            connecting = false;
        }

        @Override
        public void onSuccess(IMIpToken result) {
            handleIpToken(result);

        }

        @Override
        public void onError(Exception e) {
            connecting = false;
            scheduleRetry();
            e.printStackTrace();
        }
    };

    /**
     * connecting is cleared before startLogin, otherwise isConnecting would make loginInBackground
     * return without logging in; an IMException from bad login data counts as a retry.
     */
    private void handleIpToken(IMIpToken data) {
        connecting = false;
        ipToken = data;
        try {
            startLogin();
        } catch (Exception e) {
            scheduleRetry();
            e.printStackTrace();
        }
    }

    public ImServiceHelper(Context context, SmackImpl msgSmack) {
        this.context = context;
        xmppClient = msgSmack;
        shieldUsers = ImContactPrefs.getShieldUsers(context);
    }

    /**
     * Does nothing when no account is logged in; a missing token object or empty token string only
     * counts a retry, and only a usable token reaches startLogin.
     */
    public void connect() throws IMException {
        if (AccountManager.isLoggedIn()) {
            requestShieldUsers();
            if (ipToken == null || ipToken.mToken == null) {
                scheduleRetry();
            } else {
                if (TextUtils.isEmpty(ipToken.mToken.mToken)) {
                    scheduleRetry();
                } else {
                    startLogin();
                }
            }
        }
    }

    /**
     * Because ipToken is cleared first, the connect call always ends in scheduleRetry when logged
     * in, e.g. retryCount goes from 0 to 1 and connecting becomes true.
     */
    public void resetAndConnect() throws IMException {
        retryCount = 0;
        ipToken = null;
        connect();
    }

    /**
     * Synchronized with removeShieldUser; duplicates are not checked, so the same uid can be added
     * twice.
     */
    public synchronized void addShieldUser(IMShieldUser user) {
        if (shieldUsers == null) {
            shieldUsers = new ArrayList<IMShieldUser>();
        }
        shieldUsers.add(user);
    }

    /**
     * Removes only the first entry whose uid matches, since List.remove uses IMShieldUser.equals.
     */
    public synchronized void removeShieldUser(IMShieldUser user) {
        if (shieldUsers != null) {
            shieldUsers.remove(user);
        }
    }

    public boolean isShielded(String targetId) {
        if (shieldUsers != null) {
            // A throwaway instance is enough because IMShieldUser equality compares only the uid.
            IMShieldUser temp = new IMShieldUser(targetId);
            return shieldUsers.contains(temp);
        } else {
            return false;
        }
    }

    public List<IMShieldUser> getShieldUsers() {
        return shieldUsers;
    }

    /**
     * Sends nothing once loaded and at most one request at a time; a new request is made only when
     * none exists or the previous one has finished.
     */
    private void requestShieldUsers() {
        if (!shieldUsersLoaded) {
            if (shieldUsersRequest == null || shieldUsersRequest.isFinished) {
                shieldUsersRequest = new GetShieldUsersRequest();
                shieldUsersRequest.setRequestListener(shieldUsersListener);
                ApiDispatcher.dispatch(shieldUsersRequest);
            }
        }
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    // 记录重试次数并标记为连接中
    private void scheduleRetry() {
        // The check runs before the increment, so the count can reach MAX_RETRY_COUNT + 1:
        // starting from 0, eleven calls raise it to 11 and later calls change nothing, not even
        // connecting.
        if (retryCount <= MAX_RETRY_COUNT) {
            retryCount++;
            connecting = true;
        }
    }

    /**
     * Returns quietly without a token; with bad login data it clears ipToken and throws, so the
     * next connect counts a retry.
     */
    private void startLogin() throws IMException {
        if (ipToken == null || ipToken.mToken == null) {
            return;
        }
        int uid = AccountManager.getUserInfo().mUId;
        // Built from an int, so it is never empty; the empty check below only has effect for udid
        // and ip.
        String uidString = uid + "";
        String sessionkey = PreferenceUtils.getString(AppGlobals.getApplication(), "gt_token");
        String udid = DeviceInfo.getUdid(AppGlobals.getApplication());
        String ip = "";
        // One server is picked at random, e.g. with three IPs the index is 0, 1 or 2; an empty or
        // null list leaves ip empty, which fails the check below.
        if (ipToken.mImIps != null && ipToken.mImIps.size() > 0) {
            int tempI = new Random().nextInt(ipToken.mImIps.size());
            ip = ipToken.mImIps.get(tempI);
        }
        String token = ipToken.mToken.mToken;
        if (TextUtils.isEmpty(uidString) || TextUtils.isEmpty(udid) || TextUtils.isEmpty(ip)) {
            ipToken = null;
            throw new IMException("登录信息有误");
        } else {
            // The port must be set on BXmppManager before the login thread starts.
            BXmppManager.getInstance(context).setPort(ipToken.mPort);
            loginInBackground(uidString, token, sessionkey, udid, ip);
        }
    }


    private boolean isConnecting() {
        if (loginThread != null || connecting) {
            LogUtils.debug(TAG, "a connection is still goign on!");
            return true;
        }
        return false;
    }

    // 子线程中直接登录
    private synchronized void loginInBackground(final String uid, final String pws, final String sessionKey, final String udid,
                                                final String ip) {
        // Returns without starting a thread if one is already running, connecting is set, or there
        // is no network; none of these cases counts a retry.
        if (isConnecting()) {
            return;
        }
        if (MsgUtils.isNetworkAvailable(AppGlobals.getApplication()) == false) {
            return;
        }
        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (xmppClient != null) {
                        xmppClient.login(uid, pws, sessionKey, udid, ip);
                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, "登录失败");
                    e.printStackTrace();
                } finally {
                    // Clearing loginThread when the thread ends is what lets the next
                    // loginInBackground start a new one.
                    synchronized (ImServiceHelper.this) {
                        if (loginThread == Thread.currentThread()) {
                            loginThread = null;
                        }
                    }
                }
            }
        });
        loginThread.start();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Logs out and also resets the retry count, token and loaded flag, so the server list is
        // fetched again after reconnecting.
        if (xmppClient != null) {
            xmppClient.logout();
        }
        retryCount = 0;
        ipToken = null;
        shieldUsersLoaded = false;
        if (shieldUsers != null) {
            shieldUsers.clear();
        }
    }

    /**
     * The reference is dropped right away, so a new login can start before the interrupted thread
     * has finished.
     */
    public void interruptLogin() {
        if (loginThread != null && loginThread.isAlive()) {
            loginThread.interrupt();
            loginThread = null;
        }
    }
}
