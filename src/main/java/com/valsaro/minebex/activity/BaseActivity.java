/*
 * Base activity that other screens extend, tying the window, toolbar, network requests, loading
 * dialog, sharing and analytics to the activity lifecycle. onCreate registers the activity on
 * ActivityStackManager, creates the handler and permission-listener list, and reads launch flags
 * from the intent through handleIntent, which onNewIntent runs again. Both setContentView
 * overloads go through initToolbar, which either wraps the layout in a ToolbarContainer or looks
 * up an R.id.toolbar inside it, and the centre title and logo helpers need that toolbar. Each
 * lifecycle callback is forwarded to registered OnActivityLifecycleListener objects. onDestroy
 * finishes tracked requests, unregisters from EventBus and drops the listeners.
 */
package com.valsaro.minebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.analyse.strategy.StopPageListener;
import com.minebex.common.share.platform.ShareManager;
import com.minebex.common.share.util.ShareHelper;
import com.minebex.common.share.view.ShareDialogAdapter;
import com.minebex.common.share.view.ShareMenuDialog;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.ad.AdsLifecycleListener;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.push.PushBindHelper;
import com.valsaro.minebex.utils.ActivityStackManager;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.ToolbarContainer;
import com.valsaro.minebex.utils.TypefaceUtils;
import com.valsaro.minebex.views.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基类Activity
 * 网络请求, 分享，
 */
public class BaseActivity extends AnalyseActivity implements StopPageListener, ShareDialogAdapter.OnShareDialogListener, NoLeakHandler.MessageHandler {
    /**
     * Only this exact string in the from_service_v2 extra sets mFromServiceV2; any other value,
     * including null or empty, leaves it false.
     */
    private static final String JUMP_FROM_SERVICE = "1";
    /**
     * Marks "no layout id" in initToolbar, which then uses the passed View instead.
     */
    private static final int INVALID_LAYOUT_ID = 0;

    /**
     * Set to this in onCreate, so it is null during construction and before super.onCreate
     * returns.
     */
    protected AppCompatActivity mContext;
    /**
     * Reported to the StopPageListener through stopEventType; the share methods set it to "share"
     * and onResume resets it to null, so it names what the page was doing when it last stopped.
     */
    protected String stopType;
    /**
     * Created in onCreate with this activity as its MessageHandler; onDestroy removes all its
     * pending callbacks and messages.
     */
    protected NoLeakHandler mNLHandler;
    protected String mSource;//外部传来的参数h5_source
    /**
     * Read only by initToolbar, so useToolBarHelper must be called before the first setContentView
     * to have any effect.
     */
    private boolean mUseToolBarHelper = true;
    protected ToolbarContainer mToolBarHelper;
    protected Toolbar mToolBar;
    protected TextView mTitleView;
    protected ActionBar mActionBar;
    protected ImageView mLogoView;

    /**
     * Started in onStart and released and set to null in onDestroy; it is null before onCreate and
     * after onDestroy.
     */
    public AdsLifecycleListener mAdsProcessor;
    /**
     * Computed from the keep_stack extra by handleIntent each time an intent is handled.
     */
    public boolean mIsKeepStack = false;
    private boolean mIsCursor = false;
    /**
     * False after onResume and true after onPause.
     */
    public boolean isPause = false;
    @Deprecated
    protected boolean useMyOwnGesture;
    /**
     * Set from the from_service boolean extra; together with mFromServiceV2 it makes finish open
     * the persistent webview screen.
     */
    private boolean mFromService;
    private boolean mFromServiceV2;

    /**
     * Requests sent through addRequestToQueue and not yet finished; clearRequest finishes whatever
     * is left when the activity is destroyed.
     */
    private List<BaseApiRequest> mRequests = new ArrayList<>();
    private LoadingDialog mLoadingDialog;
    /**
     * Message of the dialog that is showing now, so a second call with the same text does not
     * rebuild the dialog.
     */
    private String mLastMsg = null;
    /**
     * Created lazily by registerActivityLifecycleListener and set to null in onDestroy, so every
     * forwarding loop checks it for null first.
     */
    protected ArrayList<OnActivityLifecycleListener> mLifecycleListenerList;
    /**
     * onCreate replaces this with a synchronized list, so a listener registered before onCreate is
     * dropped.
     */
    protected List<OnRequestPermissionsResultListener> mRequestPermissionsResultListenerList;

    /**
     * Cached by getDelegate so that the choice made by autoTrack is taken once and the same
     * delegate is returned for the rest of the activity's life.
     */
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, which is why this
        // comes before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        // A subclass that returns true from isFinishTwoAndMoreSameActivity is pushed through
        // pushUniqueActivity instead of pushActivity.
        if (isFinishTwoAndMoreSameActivity())
            ActivityStackManager.pushUniqueActivity(this);
        else
            ActivityStackManager.pushActivity(this);

        // Only listeners registered before this point, such as those added in a constructor or
        // field initialiser, receive onActivityCreated.
        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityCreated(this);
            }
        }

        mNLHandler = new NoLeakHandler(this);
        mRequestPermissionsResultListenerList = Collections.synchronizedList(new ArrayList<OnRequestPermissionsResultListener>());

        StatusBarHelper.initStatusBar(this);

        mContext = this;
        mAdsProcessor = new AdsLifecycleListener(this);

        // Runs before the login check so that the push and service flags are recorded even when
        // the activity finishes at once.
        handleIntent();

        // The login check runs only when a subclass overrides shouldCheckLogin to return true; the
        // activity finishes when IntentHelper.requireLogin reports true.
        if (shouldCheckLogin() && IntentHelper.requireLogin(mContext)){
            finish();
        }
    }

    public Handler getHandler() {
        return mNLHandler;
    }

    /**
     * Empty by default; subclasses override it to handle messages for the handler returned by
     * getHandler.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 是否启用自动打点
     */
    protected boolean autoTrack() {
        return com.valsaro.minebex.config.HBConfigManager.getInstance().isAutoDataSwitchOn();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // When auto tracking is on, the delegate is created with this activity as its callback
            // rather than taken from the superclass.
            if (autoTrack()) {
                // auto-tracking views come from the app-wide inflater factory (ProcessTasks)
                mDelegate = AppCompatDelegate.create(this, this);
            } else {
                mDelegate = super.getDelegate();
            }
        }
        return mDelegate;
    }

    /**
     * 子类如果想自行启用ToolBar，调用此方法
     *
     * @param toolBar TRUE:使用ToolBarHelper
     */
    protected void useToolBarHelper(boolean toolBar) {
        mUseToolBarHelper = toolBar;
    }

    /**
     * Both setContentView overrides call this; it puts the layout on screen and sets mToolBar,
     * mActionBar and the back icon.
     */
    protected void initToolbar(int layoutResID, View view) {
        // Once a toolbar has been found, later setContentView calls are ignored; if none was
        // found, a later call runs the whole method again.
        if (mToolBar != null)
            return;

        // Without the helper the layout is set directly and must contain its own view with id
        // toolbar, or mToolBar stays null.
        if (!mUseToolBarHelper) {
            if (layoutResID == INVALID_LAYOUT_ID) {
                super.setContentView(view);
            } else {
                super.setContentView(layoutResID);
            }
            mToolBar = (Toolbar) this.findViewById(R.id.toolbar);
        } else {
            // With the helper, ToolbarContainer builds a container holding both a toolbar and the
            // given layout, and that container becomes the content view.
            if (layoutResID == INVALID_LAYOUT_ID) {
                mToolBarHelper = new ToolbarContainer(this, view);
            } else {
                mToolBarHelper = new ToolbarContainer(this, layoutResID);
            }
            mToolBar = mToolBarHelper.getToolbar();
            super.setContentView(mToolBarHelper.getContainer());
        }

        // The action bar and navigation icon are set up only when a toolbar exists; mActionBar
        // stays null otherwise.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            mActionBar = getSupportActionBar();
            mToolBar.setNavigationIcon(R.drawable.ic_actbar_back);

        }
    }

    /**
     * Adds one logo ImageView, 44dp tall and centred, to the toolbar and clears the action bar
     * title so that the two do not overlap; repeat calls reuse the same view.
     */
    private void initLogoView() {
        if (mToolBar == null) {
            return;
        }

        if (mLogoView == null) {
            mLogoView = new ImageView(mContext);
            mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Toolbar.LayoutParams param = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(44.0F));
            param.gravity = Gravity.CENTER;
            mToolBar.addView(mLogoView, param);
            mActionBar.setTitle(null);
        }
    }

    /**
     * 添加中间的logo
     */
    public void addCenterLogo(int resid) {
        // Does nothing when there is no toolbar, since initLogoView returns early and mLogoView
        // stays null.
        initLogoView();

        if (mLogoView != null) {
            mLogoView.setImageResource(resid);
        }
    }

    /**
     * 添加中间的logo
     */
    public void addCenterLogoByUrl(CharSequence param) {
        initLogoView();

        if (mLogoView != null) {
            ImageLoader.with(this).load(param.toString()).into(mLogoView);
        }
    }

    /**
     * 设置居中的标题
     */
    public void setCenterTitle(int resid) {
        setCenterTitle(getResources().getString(resid));
    }

    /**
     * 设置居中的标题
     */
    public void setCenterTitle(String text) {
        // Needs both the toolbar and the action bar; otherwise the call is silently ignored. The
        // TextView is created once and then only has its text replaced.
        if (mToolBar != null) {
            if (mActionBar != null) {
                if (mTitleView == null) {
                    mTitleView = new TextView(mContext);
                    mTitleView.setTypeface(TypefaceUtils.getDefaultTypeface(getResources()));
                    mTitleView.setTextAppearance(mContext, R.style.Fonts_Cn_NaviBar1);
                    mTitleView.setGravity(Gravity.CENTER);
                    mTitleView.setSingleLine();
                    mTitleView.setEllipsize(TextUtils.TruncateAt.END);
                    Toolbar.LayoutParams param = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
                    param.gravity = Gravity.CENTER;
                    mToolBar.addView(mTitleView, param);
                    // Clears the built-in title so that only the centred TextView shows.
                    mActionBar.setTitle(null);
                }
                mTitleView.setText(text);
            }
        }
    }

    /**
     * Removes the logo from the toolbar but keeps the reference, so a later addCenterLogo sets the
     * image on a view that is no longer shown.
     */
    public void removeCenterLogo() {
        if (mToolBar != null && mLogoView != null) {
            mToolBar.removeView(mLogoView);
        }
    }


    /**
     * Routed through initToolbar so that every subclass layout gets the toolbar setup.
     */
    @Override
    public void setContentView(int layoutResID) {
        initToolbar(layoutResID, null);
    }

    @Override
    public void setContentView(View view) {
        initToolbar(INVALID_LAYOUT_ID, view);
    }

    /**
     * Finishes every tracked request and empties the list; called from onDestroy.
     */
    private void clearRequest() {
        for (BaseApiRequest request : mRequests) {
            request.finish();
        }
        mRequests.clear();
    }

    /**
     * Tracks the request before dispatching it, so a request still running when the activity is
     * destroyed is finished by clearRequest.
     */
    protected void addRequestToQueue(final BaseApiRequest request) {
        mRequests.add(request);
        ApiDispatcher.dispatch(request);
    }

    /**
     * Null is ignored; otherwise the request is finished and no longer tracked.
     */
    protected void finishRequest(BaseApiRequest request) {
        if (request == null)
            return;
        request.finish();
        mRequests.remove(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent comes first because handleIntent reads getIntent().
        setIntent(intent);
        handleIntent();
        ShareManager.onNewIntent(intent);
    }

    /**
     * Reads launch extras into fields and analytics state; called from onCreate and onNewIntent,
     * so the fields always match the latest intent.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean isFromPush = intent.getBooleanExtra("from_push", false);
        if (isFromPush) {
            // Falls back to the label_labour_push string when no source extra is given.
            String scheme = intent.getStringExtra("source");
            if (scheme == null)
                scheme = getString(R.string.label_labour_push);
            AppGlobals.markFromPush(true);
            AppGlobals.versionName = scheme;
            // A stored counter of push launches; for example, the fifth launch reads 4, stores 5
            // and takes the middle branch. Counts other than 1, 5 and 11 only update the counter.
            int clicks = PreferenceUtils.getIntOrDefault(this, "push_clicks", 0) + 1;
            if (clicks == 1) {
                PushBindHelper.setPushTag(this, "");
            } else if (clicks == 5) {
                PushBindHelper.setPushTag(this, "");
                PushBindHelper.clearPushTag(this, "");
            } else if (clicks == 11) {
                PushBindHelper.setPushTag(this, "");
                PushBindHelper.clearPushTag(this, "");
            }
            PreferenceUtils.putInt(this, "push_clicks", clicks);
        }

        // This event is sent only for intents carrying the uranus_push_click flag.
        boolean pushClick = intent.getBooleanExtra("uranus_push_click", false);
        if (pushClick) {// 只对push的点击事件进行打点
            // Any error while reading the model or logging, including a missing parcelable, is
            // swallowed, so the activity still opens.
            try {
                NotificationModel model = intent.getParcelableExtra("uranus_push_model");
                Map<String, Object> kvs = new HashMap<>();
                kvs.put("target", model.target);
                kvs.put("push_id", model.mPushId);
                kvs.put("title", model.title);
                kvs.put("type", model.mPushType);
                kvs.put("desc", model.desc);
                kvs.put("e_name", "");
                Analyser.peekInstance().onEventWithParams("event_click", kvs);
            } catch (Throwable e) {
            }
        }

        mFromService = intent.getBooleanExtra("from_service", false);
        String fromServiceV2 = intent.getStringExtra("from_service_v2");

        // True only when the extra equals JUMP_FROM_SERVICE exactly.
        if (TextUtils.isEmpty(fromServiceV2) || !JUMP_FROM_SERVICE.equals(fromServiceV2)) {
            mFromServiceV2 = false;
        } else {
            mFromServiceV2 = true;
        }

        mSource = intent.getStringExtra("h5_source");
        String isKeepStack = intent.getStringExtra("keep_stack");

        // The string form of keep_stack wins: "0" gives false and any other non-empty string gives
        // true; when it is absent or empty the int extra is used, so 0 gives false and 2 gives
        // true.
        if(TextUtils.isEmpty(isKeepStack)){
            mIsKeepStack = intent.getIntExtra("keep_stack", 0)!=0;
        }else if(!"0".equals(isKeepStack)){
            mIsKeepStack = true;
        }else{
            mIsKeepStack = false;
        }

    }

    /**
     * 将intent的h5来源添加到intent的参数中
     *
     * @param intent
     */
    protected void appendH5Source(Intent intent) {
        // Copies h5_source onto an outgoing intent only when this activity received a non-empty
        // one.
        if (!TextUtils.isEmpty(mSource)) {
            intent.putExtra("h5_source", mSource);
        }
    }

    public void setIsCursor(boolean is) {
        mIsCursor = is;
    }

    public boolean isCursor() {
        return mIsCursor;
    }

    /**
     * After the normal finish, an activity opened from the service starts the persistent webview
     * screen in its place.
     */
    @Override
    public void finish() {
        super.finish();
        if (mFromService || mFromServiceV2) {
            startActivity(IntentHelper.getPersistWebviewIntent((Context) this));
        }
    }

    /**
     * 异常处理
     */
    public void handleException(Exception e) {
        HandlerExceptionUtils.handleException(e);
    }

    /**
     * The toolbar back arrow acts like the back key; any other item is left unhandled by returning
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Compared by exact class name, so only these two classes skip the call, not their
        // subclasses.
        if (!TextUtils.equals(getClass().getName(), "com.valsaro.minebex.activity.SplashActivity")
                && !TextUtils.equals(getClass().getName(), "com.valsaro.minebex.activity.VideoShowActivity")) {
            MineBexActionManager.getFirstResult(String.format("beibeiaction://minebex/get_command_dialog?need_show=false"));
        }
    }

    /**
     * Returns false here; subclasses return true to make onCreate require login.
     */
    public boolean shouldCheckLogin(){
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityStarted(this);
            }
        }

        // Ads start and the analytics resume is recorded at onStart rather than onResume.
        mAdsProcessor.startAds();
        Analyser.peekInstance().onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityResumed(this);
            }
        }

        // Clears the reason left by a share, so a later stop without a share reports null.
        stopType = null;
        pageOnResume();
        isPause = false;
    }

    /**
     * Builds a link whose query value is a JSON-like object with the router target and every
     * extra; Bundle.getString gives null for non-string values. For example, target "a" and extra
     * k="v" give {"target":"a","k":"v"}.
     */
    public String copyActivityInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("http://www.shop.example?beibeiapp_info={\"target\":\"" + HBRouter.getTarget(this).get(0) + "\"");
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                sb.append(",\"" + key + "\":\"" + bundle.getString(key) + "\"");
            }
            sb.append("}");
            return sb.toString();
        }
        return "http://www.shop.example?beibeiapp_info={\"target\":" + HBRouter.getTarget(this).get(0) + "\"}";
    }

    /**
     * Builds one text of top activity, router target and extras, logs it at debug level and
     * returns the same text.
     */
    public String getActivityDebugInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String s = "page:" + AppGlobals.getTopActivity() + "\nRouter:" + HBRouter.getTarget(this) + "\ndata:" + bundle.toString();
            LogUtils.debug("", "page:" + AppGlobals.getTopActivity() + "\nRouter:" + HBRouter.getTarget(this) + "\ndata:" + bundle.toString());
            return s;
        }
        LogUtils.debug("", "page:" + AppGlobals.getTopActivity() + "\nRouter:" + HBRouter.getTarget(this));
        return "page:" + AppGlobals.getTopActivity() + "\nRouter:" + HBRouter.getTarget(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityPaused(this);
            }
        }
        pageOnPause();
        isPause = true;
    }

    @Deprecated
    protected void pageOnResume() {
    }

    @Deprecated
    protected void pageOnPause() {
    }

    /**
     * The overloads fill in defaults of the loading_message string and cancelable true.
     */
    public void showLoadingDialog() {
        showLoadingDialog(R.string.loading_message);
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId), true);
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, true);
    }

    public void showLoadingDialog(int resId, boolean cancelable) {
        showLoadingDialog(getString(resId), cancelable);
    }

    /**
     * Nothing is shown once the activity is finishing, since a dialog on a finishing window cannot
     * be shown.
     */
    public void showLoadingDialog(String msg, boolean cancelable) {
        if (isFinishing())
            return;

        // TextUtils.equals treats two nulls as equal, so a null message that is already showing is
        // also not shown again.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && TextUtils.equals(msg, mLastMsg)) {
            return;
        }
        // Any other dialog is closed before a new one takes its place, so at most one is held.
        dismissLoadingDialog();

        mLastMsg = msg;
        mLoadingDialog = new LoadingDialog(this, msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }


    /**
     * The reference is cleared only when the dialog was showing; a dialog already dismissed stays
     * referenced until the next show replaces it.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public String stopEventType() {
        return stopType;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityStopped(this);
            }
        }
        Intent intent = getIntent();
        // Resets the push flag on the held intent, so later reads of getIntent() in this instance
        // no longer report a push launch.
        if (intent.hasExtra("from_push")) {
            intent.putExtra("from_push", false);
        }

        Analyser.peekInstance().onActivityPause(this);

        // Cancels any pending toast so that it does not stay on screen after the page stops.
        ToastUtils.cancel();
    }

    @Override
    protected void onDestroy() {
        // Clean-up runs before super.onDestroy; mAdsProcessor is null afterwards, so no later
        // callback may use it.
        ShareManager.clear();
        mAdsProcessor.requestAll();
        mAdsProcessor = null;

        clearRequest();

        // Unregisters only when registered, so subclasses that never register with EventBus are
        // left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoadingDialog();
        if (mNLHandler != null)
            mNLHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ActivityStackManager.removeActivity(this);

        // Listeners hear onActivityDestroyed after the activity has left the stack, and then the
        // list is dropped.
        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityDestroyed(this);
            }
            mLifecycleListenerList = null;
        }

        // Removes the data ViewBindHelper holds for this activity, last of all.
        ViewBindHelper.removeBindData(this);
    }

    /**
     * 子类在Finish之前处理逻辑
     */
    protected boolean onPreFinish() {
        // Return true to take over the back key; onBackPressed then returns without finishing or
        // animating.
        return false;
    }

    /**
     * Subclasses return true to make onCreate use ActivityStackManager.pushUniqueActivity.
     */
    protected boolean isFinishTwoAndMoreSameActivity(){
        return false;
    }

    @Override
    public void onBackPressed() {
        if (onPreFinish())
            return;

        // super.onBackPressed can throw IllegalStateException, for example after the state has
        // been saved; the activity is then finished directly.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
        // Runs on both the normal path and the fallback path.
        overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
    }

    @Override
    public void onShareDialogClick(int which) {

    }

    @Override
    public void onShareDialogDismiss() {

    }

    /**
     * 显示分享对话框
     */
    public int showShareDialog(Context context, String from, int maxRowCount) {
        ShareMenuDialog shareMenuDialog = new ShareMenuDialog();
        shareMenuDialog.setColumnCount(maxRowCount);
        return shareMenuDialog.shareOrShowDialog(context, from, this);
    }

    /**
     * 显示分享对话框
     */
    public int showShareDialog(Context context, String from) {
        // Passes -1 as the column count and leaves its meaning to ShareMenuDialog.
        return showShareDialog(context, from, -1);
    }


    /**
     * 显示分享对话框
     */
    protected int showShareDialog(Context context, String from, View view) {
        ShareMenuDialog shareMenuDialog = new ShareMenuDialog();
        shareMenuDialog.setCustomTopView(view);
        return shareMenuDialog.shareOrShowDialog(context, from, this);
    }

    /**
     * Unlike the other share dialogs, this one calls showShareDialog and always returns 0.
     */
    protected int showShareDialogWithHeader(Context context, String from, View headerView, int maxRowCount) {
        ShareMenuDialog shareMenuDialog = new ShareMenuDialog();
        shareMenuDialog.setHeaderView(headerView);
        shareMenuDialog.setColumnCount(maxRowCount);
        shareMenuDialog.showShareDialog(context, from, this);
        return 0;
    }

    protected int showShareDialogWithHeader(Context context, String from, View headerView) {
        return showShareDialogWithHeader(context, from, headerView, -1);
    }

    /**
     * Each shorter overload fills one default and calls the next: bitmap null, pageTitle null,
     * showOrangeText true, kv null, pageId and pageUrl empty, isIndet false and mpShareType 0.
     */
    protected void shareToPlatform(int type, String desc, String link, String imgUrl,
                                   String title, String activityName, int activityId) {
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, null);
    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, Bitmap bitmap) {
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, null);
    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, Bitmap bitmap, String pageTitle) {
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, pageTitle, true);

    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, Bitmap bitmap, String pageTitle, boolean showOrangeText) {
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, pageTitle, showOrangeText, null);
    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, Bitmap bitmap, String pageTitle, boolean showOrangeText, Map kv) {
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, pageTitle, showOrangeText, kv, "","");
    }

    /**
     * Sets stopType first, so the stop that follows when the share screen opens is reported as
     * "share".
     */
    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, Bitmap bitmap, String pageTitle, boolean showOrangeText,
                                Map kv, String pageId, String pageUrl, boolean isIndet) {
        stopType = "share";
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, pageTitle, showOrangeText, kv, pageId, pageUrl, 0, isIndet);
    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, final Bitmap bitmap, String pageTitle, boolean showOrangeText,
                                Map kv, String pageId, String pageUrl) {
        stopType = "share";
        shareToPlatform(type, desc, link, imgUrl, title, activityName, activityId, bitmap, pageTitle, showOrangeText, kv, pageId, pageUrl, false);
    }

    public void shareToPlatform(int type, String desc, String link, String imgUrl,
                                String title, String activityName, int activityId, final Bitmap bitmap, String pageTitle, boolean showOrangeText,
                                Map kv, String pageId, String pageUrl, int mpShareType, boolean isIndet) {
        stopType = "share";
        // One ShareBuilder is filled from the arguments and its result shares for the given
        // platform type, with activityId and kv passed to doShare.
        new ShareHelper.ShareBuilder().
                setDescription(desc).
                setLink(link).
                setImageUrl(imgUrl).
                setTitle(title).
                setName(activityName).
                setImage(bitmap).
                setPageTitle(pageTitle).
                setPageUrl(pageId).
                setPageId(pageUrl).
                setPageType(mpShareType).
                setHideTitle(isIndet).
                build().
                doShare(this, type, activityId, kv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareManager sees the result before the lifecycle listeners do.
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.onActivityResult(requestCode, resultCode, data);

        if (mLifecycleListenerList != null) {
            for (OnActivityLifecycleListener listener : mLifecycleListenerList) {
                listener.onActivityResultReceived(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every registered listener gets the same arrays before the superclass handles the result.
        for (OnRequestPermissionsResultListener listener : mRequestPermissionsResultListenerList) {
            listener.onPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 添加延迟深度链接打点数据
     */
    @Override
    public HashMap<String, Object> getExtMapInfo() {
        Intent mIntent = getIntent();
        // The extra map is given only for a deep_link launch and the flag is then cleared, so it
        // is attached once per intent; other cases use the superclass map.
        if (mIntent != null && mIntent.getBooleanExtra("deep_link", false)) {
            HashMap<String, Object> attaMap = new HashMap<>();
            attaMap.put("e_name", "延迟深度链接_定向页面启动");
            attaMap.put("", mIntent.getStringExtra(""));
            attaMap.put("channel_id", DeviceInfo.getChannel(this));
            mIntent.putExtra("deep_link", false);
            return attaMap;
        }
        return super.getExtMapInfo();
    }

    /**
     * Listeners registered after a lifecycle step only receive later steps; after onDestroy a new
     * list is started.
     */
    public void registerActivityLifecycleListener(OnActivityLifecycleListener listener) {
        if (mLifecycleListenerList == null) {
            mLifecycleListenerList = new ArrayList<OnActivityLifecycleListener>();
        }
        mLifecycleListenerList.add(listener);
    }

    /**
     * After onCreate the list is the synchronized one; before it a plain list is created, which
     * onCreate then replaces.
     */
    public void registerRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        if (mRequestPermissionsResultListenerList == null) {
            mRequestPermissionsResultListenerList = new ArrayList<OnRequestPermissionsResultListener>();
        }
        mRequestPermissionsResultListenerList.add(listener);
    }

    /**
     * Does nothing when there is no list.
     */
    public void unregisterRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        if (mRequestPermissionsResultListenerList == null) {
            return;
        }
        mRequestPermissionsResultListenerList.remove(listener);
    }

    /**
     * Callbacks forwarded from onActivityResult, onCreate, onStart, onResume, onPause, onStop and
     * onDestroy, each with this activity or the result values.
     */
    public interface OnActivityLifecycleListener {
        public void onActivityResultReceived(int requestCode, int resultCode, Intent data);

        public void onActivityCreated(Activity activity);

        public void onActivityStarted(Activity activity);

        public void onActivityResumed(Activity activity);

        public void onActivityPaused(Activity activity);

        public void onActivityStopped(Activity activity);

        public void onActivityDestroyed(Activity activity);
    }

    /**
     * Receives every onRequestPermissionsResult of the activity, with no filtering by request
     * code.
     */
    public interface OnRequestPermissionsResultListener {
        public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
