/*
 * Opens Kepler pages from a process-wide singleton. On first use it initialises the SDK
 * asynchronously and opens the page once initialisation succeeds. SDK status callbacks arrive in
 * the shared KeplerOpenAction, which moves to the main thread to show or hide the top activity's
 * loading dialog and, for several statuses, falls back to UrlOpenUtils with the stored URLs. One
 * status registers a lifecycle hook that reports a click event when KeplerBackActivity is created.
 */
package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.activitylifecyle.ActivityLifecyle;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.KeplerBackActivity;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 京东联盟辅助类
 */
public class KeplerLauncher {

    private static String TAG = "com.valsaro.beifanli.base.utils.k";

    /**
     * Set only by the success callback. After a failed init it stays false, so the next open
     * retries initialisation.
     */
    private boolean sdkInitialized;
    private KeplerAttachParameter attachParameter;
    /**
     * A single instance is shared by all calls, and each openKeplerPage overwrites its activity,
     * URLs and bundle. Callbacks for an earlier open therefore use the latest values.
     */
    private KeplerOpenAction openAction;
    /**
     * Bound to the main looper, so status handling touches the UI on the main thread whatever
     * thread the SDK calls from.
     */
    private Handler mainHandler;

    private KeplerLauncher() {
        Looper loop = Looper.getMainLooper();
        openAction = new KeplerOpenAction();
        mainHandler = new Handler(loop);
        attachParameter = new KeplerAttachParameter();
    }

    private static class SingletonHolder {
        /**
         * The holder class creates the instance on the first getInstance call, under the JVM's
         * class initialisation lock.
         */
        private static KeplerLauncher INSTANCE = new KeplerLauncher();
    }

    public static KeplerLauncher getInstance() {
        return KeplerLauncher.SingletonHolder.INSTANCE;
    }

    /**
     * 打开京东页面, 会先检查京东sdk是否初始化. 如果SDK没有初始化. 会优先初始化, 初始化成果之后. 再打开京东页面.
     *
     * @param url      京东的页面url
     * @param schemaUrl   京东页面打开失败时使用的url
     * @param adBundle  广告信息
     */
    public void openKeplerPage(Activity activity, String url, String schemaUrl, Bundle adBundle) {
        // The fields are set before either branch, so they are in place by the time callbacks
        // fire.
        openAction.setActivity(activity).setUrl(url).setSchemaUrl(schemaUrl).setAdBundle(adBundle);
        if (sdkInitialized) {
            KeplerApiManager.getWebViewService().openAppWebViewPage(activity, url, attachParameter, openAction);
        } else {
            KeplerApiManager.asyncInitSdk(AppGlobals.getApplication(), "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", new AsyncInitListener() {

                @Override
                public void onSuccess() {
                    sdkInitialized = true;
                    KeplerApiManager.getWebViewService().openAppWebViewPage(activity, url, attachParameter, openAction);
                }

                @Override
                public void onFailure() {
                    // On failure nothing is opened and only a log line is written.
                    Log.e("Kepler", "Kepler asyncInitSdk 授权失败，请检查lib 工程资源引用；包名,签名证书是否和注册一致");
                }
            });
        }
    }


    private class KeplerOpenAction implements OpenAppAction {

        /**
         * Held weakly so the singleton does not keep a finished activity alive, which means get()
         * can return null by the time a fallback runs.
         */
        private WeakReference<Activity> activityRef;
        private String url;
        private String schemaUrl;
        private Bundle adBundle;

        public KeplerOpenAction setUrl(String url) {
            this.url = url;
            return this;
        }

        public KeplerOpenAction setActivity(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
            return this;
        }

        public KeplerOpenAction setSchemaUrl(String schemaUrl) {
            this.schemaUrl = schemaUrl;
            return this;
        }

        public KeplerOpenAction setAdBundle(Bundle adBundle) {
            this.adBundle = adBundle;
            return this;
        }

        @Override
        public void onStatus(final int status, final String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Status 1 shows the loading dialog and every other status dismisses it, in
                    // both cases only when the top activity is a BaseActivity.
                    if (status == 1) {
                        //...设置页面状态成loading
                        if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                            ((BaseActivity) AppGlobals.getTopActivity()).showLoadingDialog();
                        }
                    } else {
                        //...其他状态关闭loading
                        if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                            ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                        }
                    }
                    // Statuses 3, 4, 2 and -1100 all reopen the stored URL through UrlOpenUtils
                    // with the schema URL and ad bundle. Status 0 registers activityLifecycle
                    // under KeplerBackActivity's class name, and any other status does nothing
                    // more.
                    if (status == 3) {
                        UrlOpenUtils.openUrl(activityRef.get(), KeplerOpenAction.this.url, schemaUrl, adBundle);
                    }else if(status == 4){
                        UrlOpenUtils.openUrl(activityRef.get(), KeplerOpenAction.this.url, schemaUrl, adBundle);
                    } else if (status == 2) {
                        UrlOpenUtils.openUrl(activityRef.get(), KeplerOpenAction.this.url, schemaUrl, adBundle);
                    } else if (status == 0) {
                        // 监听从京东返回的页面
                        ActivityLifecycleManager.getInstance().register(KeplerBackActivity.class.getName(), activityLifecycle);
                    } else if (status == -1100) {
                        UrlOpenUtils.openUrl(activityRef.get(), KeplerOpenAction.this.url, schemaUrl, adBundle);
                    }
                }
            });

        }
    }

    /**
     * Sends a global event_click with a fixed e_name each time the registered activity is created.
     */
    private ActivityLifecyle activityLifecycle = new ActivityLifecyle() {
        @Override
        public void onActivityCreated(Activity act, Bundle savedInstanceState) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("e_name", "京东返回贝省按钮_点击");
            PageTracker.getInstance().sendGlobalEvent("event_click", properties);
        }
    };
}
