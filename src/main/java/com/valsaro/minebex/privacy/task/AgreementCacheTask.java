/*
 * Supplies the policy document for offline display. It reads the file at
 * PrivacyCache.getPolicyCachePath when that file exists and otherwise falls back to the bundled
 * asset agreement.html.
 */
package com.valsaro.minebex.privacy.task;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.privacy.PrivacyCache;

import java.io.File;

public class AgreementCacheTask extends BasePrivacyCacheTask {

    private static final String agreementFileName = "agreement.html";

    public AgreementCacheTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String loadCacheFile() {
        String htmlData = null;
        try {
            String path = PrivacyCache.getPolicyCachePath();
            File file = new File(path);
            if (!file.exists()) {
                // 缓存文件不存在，那么就加载assets里面的本地文件
                htmlData = PrivacyCache.readAssetText(AppGlobals.getApplication(), agreementFileName);
            } else {
                // 加载缓存文件中的协议
                htmlData = PrivacyCache.readFileText(path);
            }
        }catch (Exception e){
            // Any exception leaves htmlData null, and the base task then closes the page.
            e.printStackTrace();
        }
        return htmlData;
    }
}
