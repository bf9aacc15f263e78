/*
 * Supplies the user agreement for offline display. It reads PrivacyCache.getAgreementCachePath
 * when that file exists and otherwise falls back to the bundled asset user_agreement.html.
 */
package com.valsaro.minebex.privacy.task;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.privacy.PrivacyCache;

import java.io.File;

public class UserAgreementCacheTask extends BasePrivacyCacheTask {

    private static final String userAgreementFileName = "user_agreement.html";

    public UserAgreementCacheTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String loadCacheFile() {
        String htmlData = null;
        try {
            String path = PrivacyCache.getAgreementCachePath();
            File file = new File(path);
            if (!file.exists()) {
                // 缓存文件不存在，那么就加载assets里面的本地文件
                htmlData = PrivacyCache.readAssetText(AppGlobals.getApplication(), userAgreementFileName);
            } else {
                //如果缓存路径存在，就尝试加载缓存路径的用户协议
                htmlData = PrivacyCache.readFileText(path);
            }

        } catch (Exception e) {
            // The error is printed and swallowed; the null result reaches onPostExecute, which
            // finishes the activity.
            e.printStackTrace();
        }
        return htmlData;
    }
}
