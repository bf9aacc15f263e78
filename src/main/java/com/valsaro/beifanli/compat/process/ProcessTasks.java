/*
 * Static startup routines that the process launchers call when the Application is created.
 * commonLaunchTasks runs in every process and sets up crash handling, globals, HTTPS policy, the
 * network client, analytics, routing and push. mainProcessTasks adds action handling, ads, cache
 * preloading, a one-shot config subscriber and Weex components. otherProcessTasks only sets up
 * ads. State shared across these calls lives in static fields: the pending config subscriber and
 * the host whitelist.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.interceptor.LoginInterceptor;
import com.minebex.android.reporter.Reporter;
import com.minebex.android.reporter.ReporterManager;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.log.AppLogger;
import com.handmark.pulltorefresh.library.config.PtrConfig;
import com.valsaro.android.hbhybrid.utils.HybridDefaults;
import com.valsaro.android.hbhybrid.utils.HybridLog;
import com.valsaro.android.httpsgate.HttpsGate;
import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.android.update.HBUpdateConfig;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.minebex.AppConfig;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.ad.AdsCoreManager;
import com.valsaro.minebex.ad.UserTagManager;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.analyse.IXLogReporter;
import com.valsaro.minebex.automation.ValsaroApplictionInflaterFactory;
import com.valsaro.minebex.config.ConfigUpdatedEvent;
import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.fusing.FusingManager;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.valsaro.minebex.imageloader.okhttp.ImageConfig;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.module.hybird.LoadCacheServcie;
import com.valsaro.minebex.monitor.app.AppStateMonitor;
import com.valsaro.minebex.monitor.net.NetLogMonitor;
import com.valsaro.minebex.monitor.reporter.LogReporterFactory;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.net.RequestInterceptor;
import com.valsaro.minebex.net.TimingInterceptor;
import com.valsaro.minebex.netlibrary.IAppState;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.status.NetStatusManager;
import com.valsaro.minebex.netlibrary.status.NetWorkChangeReceiver;
import com.valsaro.minebex.netlibrary.statistics.StatisticsEventListener;
import com.valsaro.minebex.netlibrary.utils.NetLog;
import com.valsaro.minebex.receiver.AlarmReceiver;
import com.valsaro.minebex.rtlog.DefaultRtLogFactory;
import com.valsaro.minebex.rtlog.RtLog;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.CrashHandler;
import com.valsaro.minebex.utils.DebugCrashHandler;
import com.valsaro.minebex.utils.DelayedTaskManager;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.UriUtils;
import com.valsaro.minebex.utils.url.UrlHostConfig;
import com.valsaro.beifanli.DebugConfig;
import com.valsaro.beifanli.WxShareConfig;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.beifanli.base.push.PushManager;
import com.valsaro.beifanli.base.push.PushNotifier;
import com.valsaro.beifanli.base.push.PushProcessHolder;
import com.valsaro.beifanli.base.push.PushReceiver;
import com.valsaro.beifanli.base.utils.ActivityLifecycleManager;
import com.valsaro.beifanli.base.utils.AppActivityTracker;
import com.valsaro.minebex.actmgr.ActivityStackManager;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.DebugDevelopManager;
import com.valsaro.beifanli.base.utils.NetClientConfig;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.ad.AdsHelper;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.d.ActivityDialogTrigger;
import com.valsaro.beifanli.compat.model.PushInitializedEvent;
import com.valsaro.beifanli.compat.webview.BdPtrLoadingLayout;
import com.valsaro.beifanli.compat.weex.BeigouRefreshComponent;
import com.valsaro.zxing.ScanTipsConfig;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import de.greenrobot.event.EventBus;

public class ProcessTasks {

    private static final String UPDATE_CHANNEL_KEY = "ANDROIDYYB.UPDATE.BEIDIAN";
    private static final String TAG = "ProcessTasks";
    /**
     * Set in mainProcessTasks and read back in ConfigEventSubscriber.onEvent. onEvent nulls it
     * once the check there passes, so it is non-null only between registration and the first
     * handled config event.
     */
    private static ConfigEventSubscriber eventSubscriber;

    /**
     * 主进程独有的初始化
     */
    public static void mainProcessTasks(Application appContext) {
        // Counts this launch; the personal center's rating prompt waits for more than 3.
        PreferenceUtils.putInt(AppGlobals.getApplication(), "lunch_time", PreferenceUtils.getIntOrDefault(AppGlobals.getApplication(), "lunch_time", 0) + 1);
        // The crash handler (commonLaunchTasks) counts crashes for the fuse; Analyser reports
        // tracked items' events to RtLog.
        FusingManager.init(appContext);
        RtLog.getInstance().init(appContext, new DefaultRtLogFactory());

        // The factory wraps the application-level inflater. On Android an inflater accepts
        // setFactory2 only once and throws if a factory is already set, so this line must run at
        // most once per process.
        LayoutInflater.from(appContext).setFactory2(new ValsaroApplictionInflaterFactory(LayoutInflater.from(appContext)));

        // Must precede the invoke call below, which dispatches through this manager.
        MineBexActionManager.init(appContext, null);
        AdsCoreManager.init(new AdsHelper(AppGlobals.getApplication()));
        initCacheService(appContext);

        // A failure here is only printed and startup goes on without the config listener, though
        // the field still holds the new instance.
        try {
            eventSubscriber = new ConfigEventSubscriber();
            EventBus.getDefault().register(eventSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the subscriber is created, so the config listener is in place before the
        // app_create action is dispatched.
        MineBexActionManager.invoke("beibeiaction://minebex/app_create");
        UserTagManager.getInstance().register();

        try {
            // Both tag names map to the same component class, so pages using either name get the
            // custom refresh. A WXException is printed and does not stop startup.
            WXSDKEngine.registerComponent("refresh", BeigouRefreshComponent.class);
            WXSDKEngine.registerComponent("wx-refresh", BeigouRefreshComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有进程共同的初始化
     */
    public static void commonLaunchTasks(Application appContext) {

        ImageLoader.setCompatEnabled(true);

        org.a.a_2.a(appContext);

        // Read once here and reused for the update agent's channel and for the channel check
        // further down.
        String channel = DeviceInfo.getChannel(AppGlobals.getApplication());

        // Follows whether the build is debuggable. It chooses between the debug and release crash
        // handlers and also gates the preference-driven debug switches below.
        LogUtils.enabled = DeviceInfo.isDebuggable();
        if (LogUtils.enabled) {
            DebugCrashHandler.getInstance().install();
        } else {
            CrashHandler.getInstance().install();
        }
        HttpsGate.init(appContext.getApplicationContext());
        AppLogger.init();
        // Assigns the scheme, app name, package and host globals. In the main process,
        // setupEnvironment has already set them, and this call assigns the same values again.
        configureGlobals();

        HBUpdateAgent.init(appContext);
        HBUpdateConfig.setUpdateUrl("https://au.store.example/api/check_app_update");
        DeviceConfig.setChannel(channel);
        DeviceConfig.setUdid(DeviceInfo.getUdid(appContext));
        appContext.registerActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
        appContext.registerActivityLifecycleCallbacks(AppActivityTracker.getInstance());
        appContext.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        ActivityStackManager.init(appContext);
        SecurityUtils.init(appContext);
        DebugConfig.getInstance().init(appContext);

        if (LogUtils.enabled) {

            // Only debuggable builds reach this block. Each LogUtils switch is paired with the
            // preference key written beside it, not one derived from the field name, so keep each
            // pairing as it stands.
            LogUtils.fileLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "hxbeta");
            LogUtils.traceEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "php_debug");
            LogUtils.logTag = PreferenceUtils.getString(AppGlobals.getApplication(), "hxbeta_num");
            LogUtils.logPrefix = PreferenceUtils.getString(appContext, "dev_ip");
            LogUtils.crashReportEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "local_dns_debug");
            LogUtils.networkLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "dns_debug");
            LogUtils.dbLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "http2");
            LogUtils.performanceLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "IM_debug");
            LogUtils.bridgeLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "config_debug");
            ImageConfig.setHttpEnabled(true);
            ImageLoader.setDebug(true);
            if (DebugConfig.getInstance().getDevelopView()) {
                DebugDevelopManager.install(appContext);
            }
        }

        // The debug setting that closes automatic HTTPS takes priority. Otherwise HTTPS follows
        // ConfigManager's isUseHttps value.
        if (DebugConfig.getInstance().getCloseAutoHttps()) {
            Log.i(TAG, "commonLaunchTasks: ForceHttp");
            HttpsGate.forceTurnHttps(appContext, false);
        } else {
            Log.i(TAG, "commonLaunchTasks: use config https");
            HttpsGate.forceTurnHttps(appContext, ConfigManager.getInstance().isUseHttps());
        }

        NetClient.init(NetClientConfig.create());

        // Unlike the switches above, this one is read in every build.
        LogUtils.hookLogEnabled = PreferenceUtils.getBoolean(AppGlobals.getApplication(), "upload_analyse_debug");

        // Only a channel exactly equal to this literal turns Consts.debugFlag on; any other
        // channel leaves the flag as it was.
        if (TextUtils.equals("google", channel)) {
            Consts.debugFlag = true;
        }

        // Stored in Consts first so ShareConfig is built from the same id that other code reads
        // from Consts.
        Consts.wxAppId = WxShareConfig.getWxAppId();
        ShareConfig.init(ShareConfig.builder().setWxAppId(Consts.wxAppId).setQqAppId("YOUR_QQ_APP_ID"));

        // Takes the current network status before the connectivity receiver below starts reporting
        // changes.
        NetStatusManager.getInstance().refreshStatus(appContext);
        NetLog.getInstance().setLogger(new NetLog.ILog() {
            @Override
            public int print(String tag, String message, int level) {
                // Only INFO and ERROR messages whose tag is one of the two listed reach an
                // AppLogger of the same name. Other levels and tags skip this switch.
                switch (level) {
                    case Log.INFO:
                        if ("network_diagnosis".equals(tag)) {
                            AppLogger.getLogger("network_diagnosis").info(message);
                        } else if ("NetInfo".equals(tag)) {
                            AppLogger.getLogger("NetInfo").info(message);
                        }
                        break;
                    case Log.ERROR:
                        if ("network_diagnosis".equals(tag)) {
                            AppLogger.getLogger("network_diagnosis").error(message);
                        } else if ("NetInfo".equals(tag)) {
                            AppLogger.getLogger("NetInfo").error(message);
                        }
                        break;
                }

                // Runs for every message, whatever its level or tag, after the switch has done any
                // AppLogger writing.
                LogUtils.warn(tag, "SEventListener tag:" + tag + "; msg:" + message);
                return 0;
            }

            @Override
            public boolean isLoggable() {
                return true;
            }
        });

        ScanTipsConfig.setTips(R.drawable.zxing_tips_img, R.string.zxing_tips);

        initHybridLog();

        // 注册网络状态监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context and not unregistered anywhere in this class, so it
        // receives connectivity broadcasts for the life of the process.
        BroadcastReceiver w = new NetWorkChangeReceiver();
        appContext.registerReceiver(w, filter);

        NetClient.init(appContext);
        NetClient.setAppState(new IAppState() {
            @Override
            public int getState() {
                // Returns 2 while AppStateMonitor reports the app asleep and 1 otherwise. Analyser
                // gets the same mapping below.
                return AppStateMonitor.getInstance().isAsleep() ? 2 : 1;
            }
        });
        // The request interceptor is added before the timing interceptor, and both are added
        // before ensureInitialized is called.
        NetClient.addInterceptor(new RequestInterceptor())
                .addInterceptor(new TimingInterceptor())
                .eventListenerFactory(StatisticsEventListener.FACTORY);
        NetClient.ensureInitialized();

        NetClient.setMonitor(new NetLogMonitor());

        // All three timeouts get the same value.
        NetClient.setConnectTimeout(10L);
        NetClient.setReadTimeout(10L);
        NetClient.setWriteTimeout(10L);

        // whiteHosts is declared further down, but static initializers run when the class loads,
        // so the array is already filled when this method runs.
        HttpsGate.addWhiteHosts(AppGlobals.getApplication(), whiteHosts);

        // Each getter runs whenever it is called, so the gateway URL, session and user reflect
        // current config and login state rather than being captured here.
        BaseApiRequest.setBaseApiConfig(new BaseApiRequest.BaseApiConfig() {
            @Override
            public String getGatewayUrl() {
                return ConfigManager.getInstance().getApiUrl();
            }

            @Override
            public String getSessionId() {
                String session = PreferenceUtils.getString(AppGlobals.getApplication(), "minebex_pref_session");
                // Logs only whether a session exists, never its value. An empty or missing
                // preference is returned unchanged.
                Log.i(TAG, "getSession: " + (TextUtils.isEmpty(session) ? "empty" : "set"));
                return session;
            }

            @Override
            public int getUserId() {
                MinebexUserInfo userInfo = AccountManager.getUserInfo();
                if (userInfo != null) {
                    // Falls back to 0 when AccountManager has no user info.
                    return userInfo.mUId;
                }
                return 0;
            }

            @Override
            public String signParams(String params) {
                // Relies on SecurityUtils.init having run earlier in this method.
                return SecurityUtils.md5WithNative(params, true);
            }

            @Override
            public String getAppName() {
                return "beigou";
            }

            @Override
            public boolean isErrorRedirectEnabled() {
                return true;
            }

            @Override
            public BaseApiRequest.ErrorHandler getErrorHandler() {
                return null;
            }
        });


        ImageRequest.defaultPlaceholderRes = R.drawable.layer_list_place_holder;

        // The Analyser is initialized first, then given the same asleep-or-awake state mapping as
        // NetClient.
        Analyser.getInstance().init(appContext, new CompatAnalyseFactory());
        Analyser.setAppStateProvider(new com.minebex.common.analyse.IAppState() {
            @Override
            public int getState() {
                return AppStateMonitor.getInstance().isAsleep() ? 2 : 1;
            }
        });
        DelegatingXLogReporter.getInstance().setDelegate(new IXLogReporter() {
            @Override
            public void report(String tag, String msg) {
                // The XLog tag names the AppLogger logger, and every message is written at info
                // level.
                AppLogger.getLogger(tag).info(msg);
            }
        });

        Reporter.getInstance().init(appContext).register(new ReporterManager(appContext, new LogReporterFactory(appContext)));

        PtrConfig.initialize(PtrConfig.newBuilder().setLoadingLayoutCls(BdPtrLoadingLayout.class));

        initEmpty();
        com.orhanobut.logger.Logger.init("NBLog");
        HBRouter.init();
        // Set after HBRouter.init so the login interceptor is configured on the router.
        LoginInterceptor.setLoginAction("beibeiaction://beidian/ask_login");
        AlarmReceiver.setNotificationInvoker(new AlarmReceiver.NotificationInvoker() {
            @Override
            public void invoke(NotificationModel notificationModel) {
                // Alarm notifications go through PushNotifier, so alarms and push messages share
                // one display path.
                PushNotifier.showNotification(notificationModel);
            }
        });
        // Push channels are set up in every process at launch. ConfigEventSubscriber sets them up
        // again once config arrives in the main process.
        PushProcessHolder.setPushProcess(new PushReceiver());
        PushManager.initPushChannels(appContext);
        LoadedApkHuaWei.hookHuaWeiVerifier(appContext);
        ActivityDialogTrigger.register(appContext);

    }

    private static void initEmpty() {

    }

    /**
     * 其他进程的初始化
     */
    public static void otherProcessTasks(Application appContext) {
        // Beyond the common tasks, other processes get only ads: no action manager, cache service,
        // config subscriber or Weex components.
        AdsCoreManager.init(new AdsHelper(AppGlobals.getApplication()));
        Log.d(TAG, "otherProcessTasks excuete -------");
    }

    /**
     * 注册系统全局配置
     * 全局系统静态变量赋值
     */
    private static void configureGlobals() {

        // Every value is a constant or the package name, so calling this twice leaves the same
        // state.
        UriUtils.setScheme("beigou");
        AppConfig.appName = "beifanli";
        AppConfig.appPackage = AppGlobals.getApplication().getPackageName();
        AppConfig.showAction = AppGlobals.getApplication().getPackageName();
        Consts.appPackageName = AppGlobals.getApplication().getPackageName();
        AppConfig.systemConfigKey = "beifanli_system_config";
        AppConfig.appConfigApi = "beifanli.app.config.get";

        UrlHostConfig.mainHost = "store.example";

        // The pattern starts and ends with .*, so it matches the hosts anywhere inside a URL.
        HBRouter.sCompatURLRegex = ".*(store|static-cdn).example.*";

    }

    public static void setupEnvironment(Application appContext) {
        // MainProcessTask calls this ahead of commonLaunchTasks.
        configureGlobals();
    }


    /**
     * 初始化数据预取服务
     */
    private static void initCacheService(Application appContext) {
        // Called only to create the singleton before the periodic load is scheduled; the returned
        // instance is not kept.
        DelayedTaskManager.getInstance();
        // Runs only from mainProcessTasks, so only the main process schedules the periodic load.
        LoadCacheServcie.schedulePeriodicLoad(appContext);
    }

    /**
     * Handles the first ConfigUpdatedEvent after registration. It sets up push channels and the
     * push SDK with the updated config, passes a PushInitializedEvent to the event bus, then clears
     * the static instance.
     */
    public static class ConfigEventSubscriber {
        /**
         * With greenrobot EventBus, the handler is found by this public onEvent name and its
         * parameter type, so renaming it or changing the parameter stops delivery.
         */
        public void onEvent(ConfigUpdatedEvent event) {
            // 配置更新后初始化推送，之后取消订阅
            PushManager.initPushChannels(AppGlobals.getApplication());
            PushManager.initPushSdk(AppGlobals.getApplication());
            EventBus.getDefault().post(new PushInitializedEvent());
            try {
                // The field is cleared only when this check returns true. Any exception is
                // printed, and the push setup above has already taken effect either way.
                if (EventBus.getDefault().isRegistered(eventSubscriber)) {
                    EventBus.getDefault().unregister(eventSubscriber);
                    eventSubscriber = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public and mutable, but read only once by addWhiteHosts during commonLaunchTasks, so later
     * changes to it don't reach HttpsGate.
     */
    public static String[] whiteHosts = new String[]{
            "api-app.alpha.example", "api.alpha.example", "d1.static-cdn.example", "d3.static-cdn.example",
            "dsapi.alpha.example", "sapi.alpha.example", "d.mall.example", "api.store.example"
    };

    private static void initHybridLog() {
        HybridLog.getInstance().setLogger(new HybridLog.ILog() {
            @Override
            public int print(String tag, String message, int level) {
                // Writes every hybrid log line as a warning to the AppLogger named by its tag; the
                // level argument is ignored and 0 is always returned.
                AppLogger.getLogger(tag).warn(message);
                return 0;
            }
        });
        // Adds two more hosts to HybridDefaults.hosts. This happens on each commonLaunchTasks run,
        // which is once per process.
        HybridDefaults.hosts.add("outlet.example");
        HybridDefaults.hosts.add("share-partner.example");
    }

}
