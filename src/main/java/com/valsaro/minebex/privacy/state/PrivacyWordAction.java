/*
 * Shows the document from the policy's getPrivacyWord entry. Online, it loads the resolved URL and
 * downloads it through PrivacyCache.downloadPolicy. Offline, it shows the saved copy through
 * AgreementCacheTask.
 */
package com.valsaro.minebex.privacy.state;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.privacy.PrivacyCache;
import com.valsaro.minebex.privacy.task.AgreementCacheTask;

public class PrivacyWordAction extends AbstractPrivacyAction {

    /**
     * Refreshed on every checkOk call, and non-null whenever the other overrides run.
     */
    private PrivacyPolicy policy;

    public PrivacyWordAction(PrivacyWebViewActivity activity, boolean isOnLine) {
        super(activity, isOnLine);
    }

    @Override
    protected boolean checkOk() {
        policy = PrivacyManager.getInstance().getPrivacyPolicy();
        return policy != null
                && policy.getPrivacyWord() != null
                && !TextUtils.isEmpty(policy.getPrivacyWord().getUrl());
    }

    @Override
    protected void updateTitle() {
        // 默认标题
        String title = "";
        // The listener's title is only the fallback, and an empty result leaves the current title
        // alone; for example, listener "Privacy" and entry title "" shows "Privacy".
        if (PrivacyManager.getInstance().getListener() != null){
            title = PrivacyManager.getInstance().getListener().getTitle();
        }

        // 更新标题
        if (!TextUtils.isEmpty(policy.getPrivacyWord().getTitle())) {
            title = policy.getPrivacyWord().getTitle();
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
        String url = resolveUrl(policy.getPrivacyWord().getUrl());

        // 先 load
        if (getActivity() != null){
            // getActivity is checked again before each call because the page may finish between
            // steps.
            getActivity().setUrl(url);
        }

        // 后缓存
        cacheUrl(url);

        if (getActivity() != null){
            getActivity().reloadSavedUrl();
        }
    }

    private void cacheUrl(String url) {
        PrivacyCache.downloadPolicy(url);
    }

    @Override
    protected void handleOffLine() {
        // 离线
        new AgreementCacheTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (getActivity() != null){
            getActivity().disablePullToRefresh();
        }
    }
}
