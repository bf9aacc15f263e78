/*
 * Controls privacy consent at startup. It loads the cached policy on a background thread, shows
 * the consent dialog or starts the dependent SDKs at once, and then refreshes the policy from the
 * server. The singleton's policy and listener fields are shared by the startup check, the network
 * callback and the getters. After a fetch, a changed version rewrites the cached JSON and raises
 * the show-dialog flag for the next launch, while a changed MD5 only rewrites the cache; either
 * change also downloads the affected HTML document.
 */
package com.valsaro.minebex.privacy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.minebex.android.reporter.Reporter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.config.ConfigManager;
import com.valsaro.minebex.privacy.bean.PrivacyBean;
import com.valsaro.minebex.privacy.bean.PrivacyDialogBean;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.privacy.bean.PrivacyProtocolBean;
import com.valsaro.minebex.privacy.dialog.PrivacyAlertDialog;
import com.valsaro.minebex.privacy.thread.LoadPrivacyCacheThread;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

/*
    整体流程控制
    1.启动时从缓存读取隐私政策 {@link #checkPrivacy(BaseActivity,IPrivacyListener)}
        缓存合法且首次安装或需要展示时，展示隐私政策弹窗；否则直接初始化sdk
    2.从服务器获取隐私政策，与缓存比较后更新缓存并下载协议页面 {@link PrivacyManager#fetchPrivacyPolicy(Context)}
    缓存 {@link PrivacyPolicy}
 */


public final class PrivacyManager {

    /*
      用户同意隐私协议，才会去初始化SDK， 第一次并且需要就展示隐私dialog
      true：第一次启动
    */
    public static final String KEY_FIRST_INSTALL = "HBSDK_KEY_FIRST_INSTALL";
    /** 当用户隐私政策更新时标记，控制隐私政策弹框弹出 */
    public static final String KEY_NEED_SHOW_DIALOG = "HBSDK_KEY_NEED_SHOW_DIALOG";
    /** 隐私政策信息 {@link PrivacyBean} 中的 "data" 字段 */
    public static final String KEY_PRIVACY_POLICY = "HBSDK_KEY_PRIVACY_POLICY";

    /**
     * Event name reported when showing the dialog or starting the cache load throws.
     */
    private static final String TAG_DIALOG_INIT = "TAG_PRIVACY_DIALOG_INIT";

    //defines the name of the file containing the privacy version.
    private static final  String PRIVACY_VERSION_FILE   = "privacy_version.json";
    //Singleton instance.
    private static final PrivacyManager INSTANCE = new PrivacyManager();
    //Private instance variable to store a PrivacyPolicy object.
    private PrivacyPolicy privacyPolicy;
    //private variable to store a listener for privacy policy updates.
    private IPrivacyListener listener;

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    private PrivacyManager(){

    }

    /**
     * Checks for privacy.
     * @param activity The activity to be checked.
     * @param privacyListener The privacy listener to be used.
     */
    public void checkPrivacy(final BaseActivity activity,IPrivacyListener privacyListener){
        try {
            // Stored before the thread starts; onPostExecute reads this field, not the argument.
            listener = privacyListener;
            new LoadPrivacyCacheThread() {
                @Override
                protected void onPostExecute(PrivacyPolicy cachePrivacyPolicy) {
                    privacyPolicy = cachePrivacyPolicy;//从缓存中获取隐私政策
                    // The dialog appears only when a cached policy exists, isIllegal is false and
                    // needShowDialog holds, so a fresh install with no cache initialises SDKs
                    // directly and relies on the fetch below to fill the cache.
                    if (privacyPolicy != null && !privacyPolicy.isIllegal() && needShowDialog()) {//缓存合法且需要展示时，展示对话框
                        try {
                            BaseActivity baseActivityRef = activity;
                            // Same liveness test as AbstractPrivacyListener.isOK; a finishing or
                            // destroyed activity cannot host a dialog, so the SDKs start without
                            // consent UI instead.
                            boolean isOk = (baseActivityRef != null && !activity.isFinishing());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isOk = isOk ? (!activity.isDestroyed()) : false;
                            }
                            if (isOk){
                                PrivacyAlertDialog.showPrivacyDialog(baseActivityRef, listener);//展示隐私政策对话框.
                            }else{
                                proceedWithoutDialog(activity.getApplicationContext());
                            }
                        } catch (Exception ex) {
                            // A failure while showing still falls through to SDK initialisation,
                            // so a dialog that never appeared does not leave the SDKs off.
                            ex.printStackTrace();
                            DelegatingXLogReporter.getInstance().report(TAG_DIALOG_INIT, ex.getMessage());
                            proceedWithoutDialog(activity.getApplicationContext());
                        }
                    } else {
                        proceedWithoutDialog(activity.getApplicationContext());
                    }
                    // Runs after every branch, so on each launch the server copy is compared
                    // against the cache read above, whether or not the dialog was shown.
                    fetchPrivacyPolicy(AppGlobals.getApplication());
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            DelegatingXLogReporter.getInstance().report(TAG_DIALOG_INIT, e.getMessage());
            // Reached if creating or starting the load thread throws; startup then continues as if
            // no dialog were needed.
            proceedWithoutDialog(activity.getApplicationContext());
        }
    }

    /**
     * Path taken whenever no dialog is shown: SDKs start at once and the listener gets onDismiss
     * as if a dialog had closed.
     */
    private void proceedWithoutDialog(Context context) {
        initSdks(context); // 直接初始化
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Initializes sdks.
     * 初始化所有依赖sdk
     * @param context The context to be initialized.
     */
    public void initSdks(Context context){
        Analyser.getInstance().enableReporter(context);
        Reporter.getInstance().enable(context);
        ConfigManager.getInstance().start();
    }

    /**
     * Fetches the privacy policy.
     * @param context The context to be used.
     */
    private void fetchPrivacyPolicy(final Context context){
        // A new presenter per fetch, so nothing earlier is cancelled; only onSuccess does any
        // work, and errors leave the cache and flags untouched.
        new PrivacyPresenter().requestPrivacy(context, new PrivacyPresenter.IPrivacyView() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onSuccess(PrivacyBean res) {
                // res is used without a null check; the presenter calls onSuccess only with a
                // non-null, successful bean.
                if (res.getData() != null) {
                    PrivacyPolicy cachePrivacyPolicy = res.getData();
                    // The field is not replaced by the server copy here, so getPrivacyPolicy
                    // returns the startup copy for the rest of this run.
                    PrivacyPolicy originPrivacyPolicy = privacyPolicy;
                    // 判断服务器的隐私协议与本地的隐私协议是否一致，并给相应标记
                    if (cachePrivacyPolicy != null) {
                        boolean updateVersionUpdate = false;
                        boolean updateMd5Update = false;
                        boolean privacyVersionUpdate = false;
                        boolean privacyMd5Update = false;
                        boolean userAgreementVersionUpdate = false;
                        boolean userAgreementMd5Update = false;
                        // A flag is set only when both copies have the section and the server
                        // field is non-null; a section missing on either side counts as unchanged,
                        // except for the agreement version below.
                        if (originPrivacyPolicy != null) {
                            PrivacyDialogBean updateDialog = cachePrivacyPolicy.getUpdate();
                            PrivacyDialogBean cacheUpdateDialog = originPrivacyPolicy.getUpdate();
                            // 检查更新对话框是否存在，如果存在，则继续检查版本和MD5
                            if (updateDialog != null && cacheUpdateDialog != null) {
                                if (updateDialog.getVersion() != null) {
                                    updateVersionUpdate = !updateDialog.getVersion().equals(cacheUpdateDialog.getVersion());
                                }
                                if (updateDialog.getMd5() != null) {
                                    updateMd5Update = !updateDialog.getMd5().equals(cacheUpdateDialog.getMd5());
                                }
                            }
                            // 检查隐私对话框是否存在，如果存在，则继续检查版本和MD5
                            PrivacyProtocolBean privacyDialog = cachePrivacyPolicy.getPrivacyWord();
                            PrivacyProtocolBean cachePrivacyDialog = originPrivacyPolicy.getPrivacyWord();
                            if (privacyDialog != null && cachePrivacyDialog != null) {
                                if (privacyDialog.getVersion() != null) {
                                    privacyVersionUpdate = !privacyDialog.getVersion().equals(cachePrivacyDialog.getVersion());
                                }
                                if (privacyDialog.getMd5() != null) {
                                    privacyMd5Update = !privacyDialog.getMd5().equals(cachePrivacyDialog.getMd5());
                                }
                            }
                            // 检查用户协议对话框是否存在，如果存在，则继续检查版本和MD5
                            PrivacyProtocolBean userAgreementDialog = cachePrivacyPolicy.getUserAgreement();
                            PrivacyProtocolBean cacheUserAgreementDialog = originPrivacyPolicy.getUserAgreement();
                            // Here the cached version must be non-empty and the comparison starts
                            // from the cached side, so a cached version "2" against a server
                            // agreement with no version still counts as changed.
                            if (cacheUserAgreementDialog != null && !TextUtils.isEmpty(cacheUserAgreementDialog.getVersion())) {
                                if (userAgreementDialog != null) {
                                    userAgreementVersionUpdate = !cacheUserAgreementDialog.getVersion().equals(userAgreementDialog.getVersion());
                                }
                            }
                            if (userAgreementDialog != null && cacheUserAgreementDialog != null) {
                                if (userAgreementDialog.getMd5() != null) {
                                    userAgreementMd5Update = !userAgreementDialog.getMd5().equals(cacheUserAgreementDialog.getMd5());
                                }
                            }
                        } else {
                            // 本地没有缓存，全部视为有更新
                            updateMd5Update = true;
                            // With nothing cached every flag is true, so the server policy is
                            // saved, the show-dialog flag is raised and both documents are
                            // downloaded when their URLs are present.
                            privacyVersionUpdate = true;
                            privacyMd5Update = true;
                            userAgreementVersionUpdate = true;
                            userAgreementMd5Update = true;
                        }
                        // 判断是否存在数据更新，如果存在，则确定更新类型
                        if (userAgreementVersionUpdate || privacyVersionUpdate || updateVersionUpdate) {
                            // 根据版本更新隐私政策机制
                            PreferenceUtils.putSecureString(AppGlobals.getApplication(), KEY_PRIVACY_POLICY, GsonUtils.toJson(cachePrivacyPolicy));
                            // 根据版本更新隐私政策机制
                            PreferenceUtils.putBoolean(AppGlobals.getApplication(), KEY_NEED_SHOW_DIALOG, true);
                        } else if (updateMd5Update || privacyMd5Update || userAgreementMd5Update) {
                            // 根据md5更新隐私政策机制
                            PreferenceUtils.putSecureString(AppGlobals.getApplication(), KEY_PRIVACY_POLICY, GsonUtils.toJson(cachePrivacyPolicy));
                        }
                        // 尝试远程下载更新
                        if ((privacyMd5Update || privacyVersionUpdate) && cachePrivacyPolicy.getPrivacyWord() != null && cachePrivacyPolicy.getPrivacyWord().getUrl() != null) {
                            // Example: the privacy MD5 differs but versions match; the cache JSON
                            // was rewritten above without raising KEY_NEED_SHOW_DIALOG, and the
                            // privacy HTML is still fetched into the policy cache file.
                            PrivacyCache.downloadPolicy(PrivacyManager.normalizeUrl(cachePrivacyPolicy.getPrivacyWord().getUrl()));
                        }
                        if ((userAgreementMd5Update || userAgreementVersionUpdate) && cachePrivacyPolicy.getUserAgreement() != null && cachePrivacyPolicy.getUserAgreement().getUrl() != null) {
                            PrivacyCache.downloadUserAgreement(PrivacyManager.normalizeUrl(cachePrivacyPolicy.getUserAgreement().getUrl()));
                        }
                    }

                }
            }

            // Fetch failures are ignored, so the next launch decides from the same cached data and
            // flags.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public static  String normalizeUrl(String url) {
        // Round-trips the string through Uri parsing and rebuilding without changing any
        // component; callers here pass only non-null URLs.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        return builder.build().toString();
    }

    public static boolean isFirstInstall() {
        // This class never writes KEY_FIRST_INSTALL; while it is absent the result is true.
        return PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), KEY_FIRST_INSTALL, true);
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(PrivacyPolicy cachePrivacyPolicy) {
        this.privacyPolicy = cachePrivacyPolicy;
    }

    public IPrivacyListener getListener() {
        return listener;
    }

    /**
     * Also affects a check still loading, since onPostExecute reads the field when it runs.
     */
    public void setListener(IPrivacyListener privacyListener) {
        this.listener = privacyListener;
    }

    private static boolean needShowDialog() {
        // On a first install the result is always true; otherwise it is true only after a version
        // change has stored KEY_NEED_SHOW_DIALOG as true, and it defaults to false.
        return PrivacyManager.isFirstInstall() ?   true: PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), KEY_NEED_SHOW_DIALOG, false);
    }
}
