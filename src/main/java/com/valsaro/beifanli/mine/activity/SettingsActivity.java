/*
 * Shows the settings screen, whose rows come from the server on every resume and fall back to a
 * bundled JSON list when the request fails. Each row's click is dispatched by its key: some keys
 * run a local action such as clearing caches, checking for updates or scanning a QR code, and
 * others open a confirm dialog that sends a request and then reloads the list. Other rows navigate
 * to their target URL. onCreate binds the static views and installs a static QR scanner hook,
 * which onDestroy clears along with the EventBus registration and update listener. Logout and
 * cache clearing run separate cleanup sequences.
 */
package com.valsaro.beifanli.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.ad.AdsRequestFacade;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.core.GsonUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.im.MsgServiceManager;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.QRCodeHelper;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.DebugConfig;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.beifanli.base.dialog.DecisionDialog;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PushStatusUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.RouterIntents;
import com.valsaro.beifanli.base.utils.UpdateUtils;
import com.valsaro.beifanli.base.utils.alibc.AliBcSDKUtils;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.model.CommonResponse;
import com.valsaro.beifanli.mine.account.request.CancelTBAuthRequest;
import com.valsaro.beifanli.mine.account.request.UpdatePrivacyGrantRequest;
import com.valsaro.beifanli.mine.settings.model.SettingDatasModel;
import com.valsaro.beifanli.mine.settings.model.SettingModel;
import com.valsaro.beifanli.mine.settings.request.GetSettingInfoRequest;
import com.valsaro.beifanli.mine.settings.view.CommonSettingView;
import com.valsaro.im.xmppsdk.db.DBHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PageTag("设置")
public class SettingsActivity extends BaseBeigouActivity implements View.OnClickListener {

    /**
     * Visible only on debuggable builds or when DebugConfig enables QR scanning; its click starts
     * a scan.
     */
    View scanView;
    /**
     * Container that loadSettings empties and refills with one CommonSettingView per setting row.
     */
    LinearLayout settingContainer;
    private int unusedCount = 0;
    private String hexKey = "YOUR_KEY_HERE";

    private static final String BUILD_FILE_NAME = "build.txt";
    private static final String BEIDIAN_BUILD_FILE_NAME = "BeidianApp_build.txt";
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Row keys that onSettingItemClick compares against SettingDatasModel.key to choose a local
     * action.
     */
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICK = "nick";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_TAOBAO_GRANT = "taobaoGrant";
    public static final String KEY_NOTICE = "notice";
    public static final String KEY_CACHE = "cache";
    public static final String KEY_VERSION = "version";
    public static final String KEY_CHECK_UPDATE = "checkUpdate";
    public static final String KEY_SCAN = "scan";
    public static final String KEY_SECURITY = "security";
    public static final String KEY_SCREENSHOT = "screenshot";
    public static final String KEY_PRIVACY_GRANT = "privacyGrant";

    private static final String TAG5 = "SettingsActivity";

    /**
     * Fallback used by onError: it parses to seven rows (profile, security, notice, grant, check
     * update, cache, about), and the last has an empty key, so it only navigates to its target.
     */
    public static final String DEFAULT_SETTINGS_JSON = "{\"code\":200,\"data\":{\"settingData\":[{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"个人资料\",\"key\":\"avatar\",\"desc\":\"\",\"target\":\"beifanli://bfl/user/profile\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"账号与安全\",\"key\":\"security\",\"desc\":\"\",\"target\":\"beifanli://bfl/user/account_security\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"推送通知\",\"key\":\"notice\",\"desc\":\"\",\"target\":\"\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"解锁高返利与海量超值券\",\"avatar\":\"\",\"title\":\"淘宝授权\",\"key\":\"taobaoGrant\",\"desc\":\"\",\"target\":\"\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"检查更新\",\"key\":\"checkUpdate\",\"desc\":\"\",\"target\":\"\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"清除缓存\",\"key\":\"cache\",\"desc\":\"\",\"target\":\"\",\"granted\":false},{\"descColor\":\"#9B9B9B\",\"subTitle\":\"\",\"avatar\":\"\",\"title\":\"关于我们\",\"key\":\"\",\"desc\":\"\",\"target\":\"beifanli://bfl/user/about_us\",\"granted\":false}]},\"success\":true}";

    private QRCodeHelper qrCodeHelper;
    /**
     * Preference flag that clearCache resets to false as soon as cache clearing starts.
     */
    public static final String KEY_ADS_CACHE_SUCCESS = "ads_cache_success";


    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check prevents registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setCenterTitle("设置");
        // Binds the logout button, the settings container and the scan entry; it must run before
        // loadSettings, which onResume calls and which uses settingContainer.
        onCountDownFinish();

        initQRCodeScanner();
    }

    private void onCountDownFinish() {
        findViewById(R.id.tv_logout).setOnClickListener(logoutClickListener);
        settingContainer = ((LinearLayout) findViewById(R.id.other_setting));
        scanView = this.findViewById(R.id.ll_scan);
        scanView.setOnClickListener(this);
        if ((DeviceInfo.isDebuggable() || DebugConfig.getInstance().getQrScan())) {
            scanView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The static hook holds an anonymous class that captures this activity, so clearing it
        // keeps the destroyed activity from being retained.
        QRCodeHelper.qrActivityHandler = null;
        qrCodeHelper = null;
        HBUpdateAgent.getInstance().setUpdateListener(null);
    }

    /**
     * In greenrobot EventBus 2.x, register needs at least one public onEvent method on the
     * subscriber, and this empty handler provides one.
     */
    public void onEventMainThread(String msg){

    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }

    private void openTarget(String target) {
        HBRouter.open(this, target);
    }

    /**
     * Runs on every onResume, so changes made on other screens or by grant toggles show up when
     * the user returns.
     */
    private void loadSettings() {
        Log.i(TAG5, "initOtherSetting: ");
        GetSettingInfoRequest request = new GetSettingInfoRequest();
        request.setRequestListener(new ApiRequestListener<SettingModel>() {
            @Override
            public void onSuccess(SettingModel result) {
                applySettings(result);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            // Rebuilds the list from scratch, adding only entries that are SettingDatasModel and
            // keeping their server order; a null or empty list leaves the container empty.
            public void applySettings(SettingModel result) {
                settingContainer.removeAllViews();
                if (result.getSettingList() != null && result.getSettingList().size() > 0) {
                    for (int i = 0; i < result.getSettingList().size(); i++) {
                        if ((result.getSettingList().get(i) instanceof SettingDatasModel)) {
                            addSettingItem(result, i);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On any error, the bundled default JSON builds the same kind of list, so the
                // screen is never left without rows.
                SettingModel model = GsonUtils.fromJson(DEFAULT_SETTINGS_JSON, SettingModel.class);
                Log.i("settings", "onError: " + model);
                settingContainer.removeAllViews();
                if (model.getSettingList() != null && model.getSettingList().size() > 0) {
                    for (int i = 0; i < model.getSettingList().size(); i++) {
                        if ((model.getSettingList().get(i) instanceof SettingDatasModel)) {
                            addSettingItem(model, i);
                        }
                    }
                }
            }
        });
        ApiDispatcher.dispatch(request);
    }

    private void addSettingItem(SettingModel result, int i) {
        // The item is final so the click listener can capture it; each row's listener is tied to
        // its own model.
        final SettingDatasModel item = (SettingDatasModel) result.getSettingList().get(i);
        CommonSettingView view = new CommonSettingView(this);
        view.setData(item);
        settingContainer.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingItemClick(item);
            }
        });
    }

    private void onSettingItemClick(SettingDatasModel datasModel) {
        // A tracking event is sent first, for every row that carries a non-empty event name,
        // before any action runs.
        if (datasModel.mEventInfo != null && !TextUtils.isEmpty(datasModel.mEventInfo.mEName)) {
            PageTracker.getInstance().sendEvent(datasModel.mEventInfo.mEName, null);
        }
        // These five keys run a local action and return, so their target is never opened by the
        // navigation code at the end.
        if (TextUtils.equals(datasModel.key, KEY_NOTICE)) {
            PushStatusUtils.openNotificationSettings(this);
            return;
        } else if (TextUtils.equals(datasModel.key, KEY_CACHE)) {
            clearCache();
            return;
        } else if (TextUtils.equals(datasModel.key, KEY_VERSION)) {
            openTarget(datasModel.target);
            return;
        } else if (TextUtils.equals(datasModel.key, KEY_CHECK_UPDATE)) {
            checkForUpdate(this, true);
            return;
        } else if (TextUtils.equals(datasModel.key, KEY_SCAN)) {
            startQRScan();
            return;
        } else if (TextUtils.equals(datasModel.key, KEY_TAOBAO_GRANT)) {
            // The granted flag picks the dialog: when granted, confirming sends an unbind request;
            // when not granted, a dialog leads the user to authorize.
            if (datasModel.granted) {
                showDialogSafely(new DecisionDialog(mContext, "是否确认解绑当前淘宝账号", "解绑后仍可点击前往授权", "取消", "确定", new DecisionDialog.DecisionListener() {
                    @Override
                    public void onCancel(DecisionDialog dialog) {
                        dismissDialog();
                    }

                    @Override
                    public void onConfirm(DecisionDialog dialog) {
                        CancelTBAuthRequest request = new CancelTBAuthRequest();
                        AliBcSDKUtils.Companion.getInstance().initialize();
                        request.setRequestListener(new ApiRequestListener<CommonResponse>() {
                            @Override
                            public void onSuccess(CommonResponse result) {
                                // A null response and success=false are both treated as failures,
                                // and the dialog stays open so the user can retry or cancel.
                                if (result == null) {
                                    showToast("请求失败");
                                    return;
                                }
                                if (!result.success) {
                                    showToast("请求失败，" + result.message);
                                    return;
                                }
                                showToast("解绑成功");
                                // Reloading refreshes the row's granted flag from the server; the
                                // stored auth URL is then cleared so a later authorization starts
                                // fresh.
                                loadSettings();
                                AliBcSDKUtils.Companion.getInstance().clearAuthUrl();
                                dismissDialog();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("请求失败");
                            }
                        });
                        NetClient.enqueue2(request);
                        showLoadingDialog();
                    }
                }));
            } else {
                showDialogSafely(new ConfirmGoTaoBaoDialog(mContext));
            }
            return;
        }
        // The grant-related keys also return once their dialog is shown, so the target navigation
        // below is not reached for them.
        if (TextUtils.equals(datasModel.key, KEY_PRIVACY_GRANT)) {
            // All three texts follow the current state; with granted=true, the title, the message
            // and the success toast all describe turning the recommendation off.
            String title = datasModel.granted ? "是否确认关闭个性化推荐" : "是否确认开启个性化推荐";
            String message = datasModel.granted ? "关闭后仍可点击开启" : "开启后仍可点击关闭";
            String toast = datasModel.granted ? "关闭成功" : "开启成功";
            showDialogSafely(new DecisionDialog(mContext, title, message, "取消", "确定", new DecisionDialog.DecisionListener() {
                @Override
                public void onCancel(DecisionDialog dialog) {
                    dismissDialog();
                }

                @Override
                public void onConfirm(DecisionDialog dialog) {
                    UpdatePrivacyGrantRequest request = new UpdatePrivacyGrantRequest();
                    request.setRequestListener(new ApiRequestListener<CommonResponse>() {
                        @Override
                        public void onSuccess(CommonResponse result) {
                            if (result == null) {
                                showToast("请求失败");
                                return;
                            }
                            if (!result.success) {
                                showToast("请求失败，" + result.message);
                                return;
                            }
                            // On success the list is reloaded, so the row's granted state and
                            // texts flip for the next click.
                            showToast(toast);
                            loadSettings();
                            dismissDialog();
                        }

                        @Override
                        public void onComplete() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("请求失败");
                        }
                    });
                    NetClient.enqueue2(request);
                    showLoadingDialog();
                }
            }));
            return;
        }

        // A target starting with "http" opens the web view activity that BdUtils resolves, and the
        // URL goes in as the "url" extra; any other target goes to HBRouter, with the row's desc
        // passed as "item_desc".
        if (datasModel.target.startsWith("http")) {
            Intent intent = new Intent();
            intent.setClass(this, BdUtils.getActivityClass("bb/base/webview"));
            intent.putExtra("url", datasModel.target);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("item_desc", datasModel.desc);
            HBRouter.open(this, datasModel.target, bundle);
        }


    }

    /**
     * Does nothing in sandbox mode, or when the configured update type is not 0; only type 0 uses
     * UpdateUtils, with showToast controlling the toast.
     */
    private void checkForUpdate(final Activity activity, final boolean showToast) {
        if (Consts.sandboxEnabled) {
            return;
        }
        final int updateType = ConfigManager.getInstance().getUpdateType();
        if (updateType == 0) {
            UpdateUtils.checkUpdate(this, showToast);
        }
    }

    /**
     * The id check keeps this listener tied to the logout button. Confirming closes the dialog
     * before logout, then resets the stored auth URL and re-initializes the SDK helper.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_logout) {
                DecisionDialog dialog = new DecisionDialog(mContext, "提示", "确认退出登录", "取消", "确认退出", new DecisionDialog.DecisionListener() {
                    @Override
                    public void onCancel(DecisionDialog dialog) {
                        dismissDialog();
                    }

                    @Override
                    public void onConfirm(DecisionDialog dialog) {
                        dismissDialog();
                        logout();

                        AliBcSDKUtils.Companion.getInstance().clearAuthUrl();
                        AliBcSDKUtils.Companion.getInstance().initialize();
                    }
                });
                showDialogSafely(dialog);
            }
        }
    };

    /**
     * Any exception stops the remaining steps and is only printed, so on failure the activity
     * stays open and the login screen is not opened.
     */
    private void logout() {
        try {
            // Called before AccountManager.logout so the event reads the session and uid while the
            // account is still logged in.
            reportLogout();
            AccountManager.logout();

            AdsRequestFacade.clearAds();
            // Ads are cleared and then preloaded again, so the next screens do not show ads cached
            // for the previous account.
            AdsRequestFacade.preloadAds();

            PreferenceUtils.removeKey(AppGlobals.context, "key_material_publish_save_data");
            PreferenceUtils.removeKey(AppGlobals.context, "key_kaoshi");
            DBHelper.delectAllIMData(AppGlobals.context);

            // IM logout runs on its own thread, so the login screen opens without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    MsgServiceManager.getInstance().logout();
                }
            }.start();
            HBRouter.open(mContext, BdUtils.routerUrl("bfl/user/login"));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the saved session string and the current uid and sends them as a "logout" analytics
     * event.
     */
    private void reportLogout() {
        String session = PreferenceUtils.getString(AppGlobals.getApplication(), "minebex_pref_session");
        Map<String, Object> map = new HashMap<>();
        map.put("sesson", session);
        map.put("uid", AccountManager.getUserInfo().mUId);
        Analyser.peekInstance().trackEvent("logout", map);
    }

    private void initQRCodeScanner() {
        // Installs the static hook that QRCodeHelper calls to start scanning. The scan activity is
        // loaded by class name, and when the activity is null, the fragment's context and a
        // fragment result are used instead.
        QRCodeHelper.qrActivityHandler = new QRCodeHelper.IQRActivity() {
            @Override
            public void launchScanner(Fragment fragment, Activity activity, Object starter) {
                try {
                    Class scanClass = Class.forName("com.valsaro.beifanli.compat.activity.QRCodeScanActivity");
                    Intent intent = new Intent(activity == null ? fragment.getContext() : activity, scanClass);
                    if (activity == null) {
                        // Masking with 65535 keeps the request code within the 16 bits that
                        // androidx result APIs accept; for example, a hashCode of 0x12345678 gives
                        // 0x5678, which is 22136.
                        RouterIntents.safeStartFragmentForResult(fragment, intent, starter.hashCode() & 65535);
                    } else {
                        RouterIntents.safeStartActivityForResult(activity, intent, starter.hashCode() & 65535);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void startQRScan() {
        // A new helper is created for each scan, and it launches only after CAMERA is granted; a
        // denial does nothing here.
        qrCodeHelper = new QRCodeHelper(this);
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean b) {
                qrCodeHelper.launchScan();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every RESULT_OK result goes to handleScanResult, whatever its requestCode.
        if (resultCode == RESULT_OK) {
            handleScanResult(requestCode, data);
        }
    }

    public boolean handleScanResult(int requestCode, Intent data) {
        String result = data.getStringExtra("result");
        // A result containing both the fixed host string and "apk" is opened with ACTION_VIEW.
        // Otherwise Router.handleUrl gets it, and if neither handles it, a toast is shown and
        // false is returned.
        if (result.contains("apollo.minebex.com") && result.contains("apk")) {
            Uri uri = Uri.parse(result);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else if (Router.handleUrl(this, result)) {
            return true;
        } else {
            ToastUtil.show(this, "无法的识别的二维码");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_scan) {
            startQRScan();
        }
    }

    private void clearCache() {
        // The task runs on the shared thread pool, and the ads-cache flag is reset right away
        // instead of after the deletion finishes.
        new ClearCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        PreferenceUtils.putBoolean(AppGlobals.getApplication(), KEY_ADS_CACHE_SUCCESS, false);
    }

    // Deletes a file, or the contents of a directory (the directory itself is kept);
    // returns the result of the last deletion.
    public static boolean deleteRecursively(File file) {
        boolean error = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    error = deleteRecursively(f);
                }
            } else {
                error = file.delete();
            }
        }
        return error;
    }

    /**
     * A static nested class, so the running task holds no reference to the activity, and
     * clearCache can return before it finishes.
     */
    public static class ClearCacheTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ToastUtils.showShort("正在清理缓存...");
            // onPreExecute runs on the UI thread before doInBackground, so both image-loader
            // caches are cleared here.
            ImageLoader.clearMemoryCache(AppGlobals.context);
            ImageLoader.clearDiskCache(AppGlobals.context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Deletes the web cache, the contents of the app cache directory, and the okhttp and
            // glide folders in the external cache; any exception is logged, and the remaining
            // deletions are skipped.
            try {
                WebCacheUtils.clearCache();
                SettingsActivity.deleteRecursively(AppGlobals.context.getCacheDir());
                SettingsActivity.deleteRecursively(new File(AppGlobals.context.getExternalCacheDir(), "okhttp"));
                SettingsActivity.deleteRecursively(new File(AppGlobals.context.getExternalCacheDir(), "glide"));
            } catch (Exception e) {
                LogUtils.errorWithStack("setting: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs even when doInBackground caught an exception, so this toast does not confirm
            // that every deletion succeeded.
            ToastUtils.showShort("缓存清除完成");
        }
    }
}
