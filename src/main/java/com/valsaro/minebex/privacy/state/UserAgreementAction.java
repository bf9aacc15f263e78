/*
 * Same flow as the privacy word action, but for the policy's getUserAgreement entry. Online, it
 * loads the resolved URL and downloads it through PrivacyCache.downloadUserAgreement. Offline, it
 * shows the saved copy through UserAgreementCacheTask.
 */
package com.valsaro.minebex.privacy.state;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.privacy.PrivacyCache;
import com.valsaro.minebex.privacy.task.UserAgreementCacheTask;

public class UserAgreementAction extends AbstractPrivacyAction {

    /**
     * Set only by checkOk, which execute calls before the title and load steps, so those steps can
     * dereference it.
     */
    private PrivacyPolicy policy;

    public UserAgreementAction(PrivacyWebViewActivity activity, boolean isOnline) {
        super(activity, isOnline);
    }
    @Override
    protected boolean checkOk() {
        policy = PrivacyManager.getInstance().getPrivacyPolicy();
        return policy != null
                && policy.getUserAgreement() != null
                && !TextUtils.isEmpty(policy.getUserAgreement().getUrl());
    }

    @Override
    protected void updateTitle() {
        // 默认标题
        String title = "";
        // A non-empty agreement title wins over the listener's title; if both are empty, the page
        // title is left unchanged.
        if (PrivacyManager.getInstance().getListener() != null){
            title = PrivacyManager.getInstance().getListener().getTitle();
        }

        // 更新标题
        if (!TextUtils.isEmpty(policy.getUserAgreement().getTitle())) {
            title = policy.getUserAgreement().getTitle();
        }
        if (!TextUtils.isEmpty(title)) {
            PrivacyWebViewActivity  activity = getActivity();
            if (activity != null){
                activity.setCenterTitle(title);
            }
        }
    }

    @Override
    protected void handleOnLine() {
        // 在线
        String url = resolveUrl(policy.getUserAgreement().getUrl());
        // The URL is stored on the page before downloading starts, and reloadSavedUrl then loads
        // what was stored.
        if (getActivity() != null){
            getActivity().setUrl(url);
        }

        // 后缓存
        cacheUrl(url);

        if (getActivity() != null){
            getActivity().reloadSavedUrl();
        }
    }

    private void cacheUrl(String url) {
        PrivacyCache.downloadUserAgreement(url);
    }

    @Override
    protected void handleOffLine() {
        //离线
        new UserAgreementCacheTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (getActivity() != null){
            getActivity().disablePullToRefresh();
        }
    }
}
