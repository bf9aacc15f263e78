/*
 * Reads a saved HTML document off the main thread and shows it in the page's WebView. Subclasses
 * supply only loadCacheFile. onPostExecute then runs on the main thread: it closes the page when
 * nothing was read and otherwise loads the HTML as inline data.
 */
package com.valsaro.minebex.privacy.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.privacy.IObtainWebView;

import java.lang.ref.WeakReference;

public abstract class BasePrivacyCacheTask extends AsyncTask<Void, Void, String> {

    private WeakReference<BaseActivity> activityRef;

    public BasePrivacyCacheTask(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // 加载本地缓存文件的具体方法
        return loadCacheFile();
    }

    @Override
    protected void onPostExecute(String htmlData) {
        super.onPostExecute(htmlData);

        // The page may have finished or been destroyed while the file was being read, so nothing
        // is touched in that case.
        if (!isActivityOK()){
            return;
        }

        // Covers both the null that subclasses return on any read error and empty text.
        if (TextUtils.isEmpty(htmlData)) {
            // 本地缓存 + assets 都没有加载成功，则关闭页面
            activityRef.get().finish();
            return;
        }


        //加载离线数据
        if (activityRef.get() instanceof IObtainWebView) {
            WebView webView = ((IObtainWebView) activityRef.get()).getWebView();
            if (null != webView) {
                // With a null base URL, the HTML is loaded as inline data decoded as UTF-8.
                webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            }

        }
    }

    abstract protected String loadCacheFile();

    protected boolean isActivityOK() {
        boolean isActivityOK = true;
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            isActivityOK = false;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!isActivityOK || activityRef.get().isDestroyed()) {
                isActivityOK = false;
            }
        }

        return isActivityOK;
    }
}
