/*
 * Loads the saved privacy policy from preferences, or from a bundled asset when none is saved.
 * loadPolicy is static and blocking, so direct callers must keep it off the main thread. run does
 * this on its own thread and posts the result to the main looper, where the subclass's
 * onPostExecute receives it.
 */
package com.valsaro.minebex.privacy.thread;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.privacy.PrivacyCache;
import com.valsaro.minebex.privacy.bean.PrivacyBean;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

public abstract class LoadPrivacyCacheThread extends Thread {

    private static final String TAG = "TAG_LOAD_PRIVACY_CACHE";
    private static final String privacyVersionFile = "privacy_version.json";

    /**
     * Bound to the main looper at construction, so the callback always runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        // 后台执行
        final PrivacyPolicy policy = loadPolicy();

        // 前台回调
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Receives null when loading failed.
                onPostExecute(policy);
            }
        });
    }


    // 更新完成
    abstract protected void onPostExecute(final PrivacyPolicy policy);

    /**
     * 从本地保存的数据或 assets 中加载隐私协议
     */
    public static PrivacyPolicy loadPolicy() {
        PrivacyPolicy policy = null;
        try {
            // 先取已保存的协议，没有则取预装协议
            String agreementJson = PreferenceUtils.getStringOrMigrate(AppGlobals.getApplication(),
                    "HBSDK_KEY_PRIVACY_POLICY", "");
            // The two sources differ in shape: the saved string is parsed directly as a
            // PrivacyPolicy, while the asset holds a PrivacyBean whose getData supplies the
            // policy.
            if (TextUtils.isEmpty(agreementJson)) {
                agreementJson = PrivacyCache.readAssetText(AppGlobals.getApplication(), privacyVersionFile);
                PrivacyBean privacyBean = GsonUtils.fromJsonSafe(agreementJson, PrivacyBean.class);
                policy = privacyBean == null ? null : privacyBean.getData();
            } else {
                policy = GsonUtils.fromJsonSafe(agreementJson, PrivacyPolicy.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the message is reported under TAG and null is returned.
            DelegatingXLogReporter.getInstance().report(TAG, e.getMessage());
        }
        return policy;
    }
}
