/*
 * Runs the initialisation that belongs after the user accepts the privacy dialog. It registers an
 * image handler, starts the trade SDK asynchronously, sets up the URL degrade router, and installs
 * a bridge delegate that adds the device utdid to request parameters. It then starts push and
 * crash reporting. A static flag makes it run at most once per process, however many instances the
 * factory creates.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alibaba.alibctriver.AlibcImageCenter;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.HBSdkBridgeProxy;
import com.valsaro.beifanli.base.push.PushManager;
import com.valsaro.beifanli.base.utils.UrlDegradeRouter;
import com.valsaro.beifanli.base.utils.alibc.AliBcImageImpl;
import com.ta.utdid2.device.UTDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 同意隐私弹窗后执行的逻辑
 *
 */
public class PrivacyAgreeModule extends LaunchModule {

    private static final String TAG = "PrivacyAgree";

    private static final int MAP_CAPACITY = 16;

    /**
     * Shared by all instances and set before any init step runs, so a step that throws is not
     * retried on a later launch.
     */
    private static boolean sInitialized = false;

    public PrivacyAgreeModule(Activity activity) {
        super(activity);
    }

    @Override
    public void launch(Activity activity) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;

        Log.i(TAG, "launch: init");
        Application application = AppGlobals.getApplication();

        // The image handler is registered before the trade SDK starts. The SDK result is only
        // logged, so a failed init does not stop the steps below.
        AlibcImageCenter.registerImage(new AliBcImageImpl());
        Map<String, Object> initParams = new HashMap<>(MAP_CAPACITY);
        initParams.put("open4GDownload", true);
        AlibcTradeSDK.asyncInit(application, initParams, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcLogger.i(TAG, "init sdk success");
            }

            @Override
            public void onFailure(int code, String msg) {
                AlibcLogger.e(TAG, "init sdk fail: code = " + code + ", msg = " + msg);
            }
        });
        //初始化降级路由
        UrlDegradeRouter.getInstance().init(null);
        //put utdid to params
        String utdid = UTDevice.getUtdid(application);
        HBSdkBridgeProxy.getInstance().setDelegate(params -> {
            putUtdid(utdid, params);
        });
        PushManager.initPushSdk(application);
        AppGlobals.initCrashReport();

    }

    private static void putUtdid(String utdid, ConcurrentHashMap params) {
        params.put("utdid", utdid);

    }
}
