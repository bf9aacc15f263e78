/*
 * Template for showing one privacy document in PrivacyWebViewActivity. execute first asks the
 * subclass whether the policy held by PrivacyManager is usable. If it is not, the policy is
 * reloaded from local storage, stored in PrivacyManager and execute runs again, or the page closes
 * when nothing loads. Once the policy is usable, the title is updated and work passes to the
 * online or offline handler chosen at construction.
 */
package com.valsaro.minebex.privacy.state;

import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.privacy.thread.LoadPrivacyCacheThread;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public abstract class AbstractPrivacyAction implements IPrivacyState {

    /**
     * Fixed at construction; it picks handleOnLine or handleOffLine on every execute.
     */
    private boolean isOnline;
    /**
     * Weak so a pending load does not keep a closed page alive; any read may yield null.
     */
    private WeakReference<PrivacyWebViewActivity> activityRef;

    AbstractPrivacyAction(PrivacyWebViewActivity activity, boolean isOnLine) {
        this.isOnline = isOnLine;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void execute() {
        // Subclasses also capture the policy here, so updateTitle and the handlers rely on checkOk
        // having run first.
        if (!checkOk()) {
            // 内存中的协议数据不可用，尝试从本地缓存重新加载
            Disposable disposable = loadPolicyCache();
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // Handed to the activity so the page holds the subscription; when the page is already
            // gone, nothing holds it.
            activityRef.get().addDisposable(disposable);
            return;
        }

        // 更新界面上的标题
        updateTitle();

        if (isOnline) {
            // 在线
            handleOnLine();
        } else {
            // 离线
            handleOffLine();
        }
    }

    private Disposable loadPolicyCache() {
        return Observable.fromCallable(new Callable<PrivacyPolicy>() {

            @Override
            public PrivacyPolicy call() throws Exception {
                return LoadPrivacyCacheThread.loadPolicy();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PrivacyPolicy>() {
                    @Override
                    public void accept(PrivacyPolicy privacyPolicy) throws Exception {
                        // A null policy is treated the same as a thrown error: the page closes.
                        if (privacyPolicy != null) {
                            onLoadCacheSuccess(privacyPolicy);
                        } else {
                            onLoadCacheFails();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadCacheFails();
                    }
                });
    }

    // 继续加载
    protected void onLoadCacheSuccess(final PrivacyPolicy privacyPolicy) {
        PrivacyManager.getInstance().setPrivacyPolicy(privacyPolicy);
        // A cached policy that still fails checkOk closes the page instead of loading again.
        if (!checkOk()) {
            onLoadCacheFails();
            return;
        }
        // Re-enters execute, which runs checkOk again against the newly stored policy.
        execute();
    }

    // 关闭页面
    protected void onLoadCacheFails() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        activityRef.get().finish();
    }

    protected PrivacyWebViewActivity getActivity() {
        boolean isActivityOK = true;

        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            isActivityOK = false;
        }

        // isDestroyed exists only from API 17; testing !isActivityOK first also keeps a null
        // reference from being dereferenced.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            if (!isActivityOK || activityRef.get().isDestroyed()){
                isActivityOK = false;
            }
        }

        if (isActivityOK) {
            return activityRef.get();
        } else {
            return null;
        }
    }



    /**
     * 解析URL
     */
    String resolveUrl(String url) {
        return PrivacyManager.normalizeUrl(url);
    }


    protected abstract boolean checkOk();

    protected abstract void updateTitle();

    protected abstract void handleOnLine();

    protected abstract void handleOffLine();


}
