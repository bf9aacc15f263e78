/*
 * Runs the app's main screen: a row of bottom tabs built from HomeTabConfigData, where each tab
 * swaps in a fragment through FragmentSwitcher, and a countdown overlay whose content is fetched
 * from the server. onCreate builds the tab views first, then selects tab 0, registers for EventBus
 * events and routes the launching intent, so selectTab finds tabViews already built. Choosing a
 * tab runs showTab, then updateTabSelection, then startTabFragment. startTabFragment resolves a
 * fragment class from an action string and caches its name per tab index in tabClassNames.
 * EventBus events reload, hide or rebuild parts of the screen. A second back press within two
 * seconds posts AppExitEvent and finishes the activity.
 */
package com.valsaro.beifanli.compat.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.minebex.common.analyse.Analyser;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.uranus.RomDetector;
import com.valsaro.android.uranus.Uranus;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountExitEvent;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.event.RefreshEvent;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.FragmentSwitcher;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.dialogcenter.DialogCenter;
import com.valsaro.beifanli.base.event.AppExitEvent;
import com.valsaro.beifanli.base.event.NewerTaskCloseEvent;
import com.valsaro.beifanli.base.event.NewerTaskRefreshEvent;
import com.valsaro.beifanli.base.event.PayloadHolder;
import com.valsaro.beifanli.base.push.PushReceiver;
import com.valsaro.beifanli.base.utils.CountDownHelper;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.highlight.HighlightState;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.activity.home.HomeTabConfigLoader;
import com.valsaro.beifanli.compat.model.HomeNewerTaskStateResponse;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.compat.model.HomeTabConfigModel;
import com.valsaro.beifanli.compat.model.PushChannelEvent;
import com.valsaro.beifanli.compat.model.RebateJumpUrlGetModel;
import com.valsaro.beifanli.compat.request.HomeNewerTaskStateRequest;
import com.valsaro.beifanli.compat.request.RebateJumpUrlGet;
import com.valsaro.beifanli.compat.c.SplashAdCache;
import com.valsaro.beifanli.compat.stub.CompatHolder;
import com.valsaro.beifanli.compat.stub.CompatMarker;
import com.valsaro.beifanli.compat.view.HomeTabView;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App首页
 */

public class HomeActivity extends BaseBeigouActivity implements View.OnClickListener, HybridContextListener {

    private static final String TAG = "HomeActivity";

    //主tab
    private static final int TAB_TYPE_0 = 0;
    private static final int TAB_TYPE_1 = 1;
    private static final int TAB_TYPE_2 = 2;
    private static final int TAB_TYPE_3 = 3;
    // 全部tab的个数
    public static final int tabCount = 4;

    //tab，Fragment管理
    private FragmentSwitcher tabManager;
    // Tab key , value 为 fragment 名
    private HashMap<Integer, String> tabClassNames = new HashMap<Integer, String>();

    //当前tab
    private int currentTabIndex;

    //tab item views
    private HomeTabView[] tabViews;
    private View mainLayout;

    private LinearLayout bottomLayout;
    private ImageView bottomBgImage;
    //双击退出应用时间戳
    private long lastBackPressTime;

    //打开APP后首页赚钱浮层
    private RelativeLayout newerTaskLayout;
    //首页赚钱浮层图标
    private ImageView taskIconView;
    //首页赚钱浮层标题
    private TextView taskTitleView;
    //首页赚钱浮层结束时间文案
    private TextView taskEndTimeView;
    //首页赚钱浮层按钮
    private TextView startTaskButton;
    //首页 新手浮层赚钱时界面结束时间
    private CountDownHelper countDownHelper;
    //底部tab背景
    private HomeTabConfigLoader backgroundLoader;

    /**
     * Set when a loaded task has a changeStatusTime still in the future. The countdown's onTick
     * clears it and reloads the task state once that moment passes, so each load triggers at most
     * one such reload.
     */
    private boolean needRefreshStatus = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews because the background image callback in initBottomTabs calls
        // fitBitmapToBottom on this loader.
        backgroundLoader = new HomeTabConfigLoader();

        // Must run before selectTab: updateTabSelection walks tabViews, and only initBottomTabs
        // creates that array.
        initViews();
        // tabManager must exist before any tab is shown, since startTabFragment hands every
        // fragment to it.
        tabManager = new FragmentSwitcher(this);
        selectTab(0);//默认选中首页tab

        registerEventbus();

        handleIntent();//统一处理intent

        reportPushStatus();

        //更新Bugly 上报用户ID
        String uid = PreferenceUtils.getStringOrMigrate(AppGlobals.getApplication(), "CURRENT_USER_ID", "");
        // An empty or missing stored id leaves the crash reporter's user id unchanged.
        if (!TextUtils.isEmpty(uid)) {
            CrashReport.setUserId(uid);
        }

        int channel = Uranus.detectChannel();
        // The channel is created only for this one detected channel constant, and only on API 26
        // or newer, where NotificationChannel exists.
        if (channel == Uranus.CHANNEL_OPPO) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createPushChannel("beigou_oppo_message","消息推送", NotificationManager.IMPORTANCE_HIGH);
            }
        }

        MineBexActionManager.getFirstResult("beibeiaction://minebex/update_user_info");

        //取新手任务浮层状态
        loadNewerTaskState();
        // The first tab's image view is passed when at least one tab exists. With an empty config
        // list, null is passed instead, so tabViews[0] is never read.
        if (tabViews != null && tabViews.length > 0) {
            backgroundLoader.loadTabConfig(this, bottomBgImage, tabViews[0].getHomeTabImg());
        } else {
            backgroundLoader.loadTabConfig(this, bottomBgImage, null);
        }

        initStartupChecks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected tab index is the only state this activity saves; onRestoreInstanceState
        // reads it back under the same key.
        outState.putInt("home_tab_index", currentTabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt yields 0 when the key is absent, so restoring falls back to the first tab.
        // selectTab then shows that tab's fragment again.
        int tab = savedInstanceState.getInt("home_tab_index");
        selectTab(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics are flushed on both resume and pause. Any exception from the cast or the flush
        // is printed and swallowed, so the lifecycle call still completes.
        try {
            ((Analyser) Analyser.peekInstance()).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            ((Analyser) Analyser.peekInstance()).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 8.0后 推送消息需要指定channel
     */
    private void createPushChannel(String id, String name,int importance) {
        // Runs on every onCreate that passes the checks. The platform accepts an id that already
        // exists and does not add a second channel for it.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 新intent到达
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the onEventMainThread handlers from touching views after destroy.
        // The countdown is cancelled so its ticks no longer update taskEndTimeView.
        unregisterEventbus();
        if(countDownHelper!=null){
            countDownHelper.cancel();
        }

    }

    private void initViews() {
        mainLayout = findViewById(R.id.ll_main);
        //新手浮层
        newerTaskLayout = (RelativeLayout) findViewById(R.id.llNewerTask);
        // 浮层图标
        taskIconView = (ImageView) findViewById(R.id.ivTaskIcon);
        // 浮层标题
        taskTitleView = (TextView) findViewById(R.id.tvTaskTitle);
        // 浮层结束时间
        taskEndTimeView = (TextView) findViewById(R.id.tvTaskEndTime);
        // 浮层按钮
        startTaskButton = (TextView) findViewById(R.id.tvStartTask);
        // Builds the tab row last. It also assigns bottomBgImage and tabViews, which onCreate uses
        // right after initViews returns.
        initBottomTabs();
    }

    private void initBottomTabs() {
        bottomLayout = findViewById(R.id.home_bottom);
        bottomBgImage = findViewById(R.id.iv_bottom_bg);
        // Emptying the row first lets this method run again on a CompatHolder event without
        // doubling the tabs.
        bottomLayout.removeAllViews();
        final HomeTabConfigData homeTabConfigData = HomeTabConfigData.getInstance(this);
        // With neither a colour nor an image configured, the view is hidden. Otherwise the colour
        // is applied, and then the image, if any, is loaded, so both may apply.
        if (TextUtils.isEmpty(homeTabConfigData.background_color) && TextUtils.isEmpty(homeTabConfigData.background_img)) {
            bottomBgImage.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(homeTabConfigData.background_color)) {
                // Color.parseColor expects a string such as "#RRGGBB" or "#AARRGGBB".
                bottomBgImage.setBackgroundColor(Color.parseColor(homeTabConfigData.background_color));
            }
            if (!TextUtils.isEmpty(homeTabConfigData.background_img)) {
                ImageLoadUtils.loadIntoTarget(mContext, homeTabConfigData.background_img,
                        new SimpleTarget() {

                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                // The untyped SimpleTarget delivers an Object, which is cast to
                                // Bitmap here. A null bitmap is ignored in applyBitmap.
                                applyBitmap((Bitmap) resource, transition);
                            }

                            void applyBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    backgroundLoader.fitBitmapToBottom(HomeActivity.this, bottomBgImage, resource);
                                }
                            }
                        });
            }
        }

        // One HomeTabView is made per config entry, so view indices match positions in
        // HomeTabConfigData.configs, which showTab relies on.
        tabViews = new HomeTabView[homeTabConfigData.configs.size()];
        for (int i = 0; i < homeTabConfigData.configs.size(); i++) {
            HomeTabView homeTabView = HomeTabView.createHomeTab(this, homeTabConfigData.configs.get(i));
            tabViews[i] = homeTabView;
            bottomLayout.addView(homeTabView);
            // Copied into a final local so each click listener keeps its own index.
            final int tabIndex = i;
            homeTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While HighlightState reports not clickable, tab clicks are ignored entirely.
                    if (!HighlightState.INSTANCE.isClickable())
                        return;

                    // Computed before selectTab, which overwrites currentTabIndex.
                    // DialogCenter.showImmediately runs only when the tab really changes, not when
                    // the current tab is tapped again.
                    boolean changed = (currentTabIndex != tabIndex);
                    selectTab(tabIndex);
                    if (changed) {
                        DialogCenter.INSTANCE.showImmediately(mContext);
                    }
                }
            });
        }
    }

    public void onEventMainThread(PushChannelEvent m) {
        // Acts only when detectChannel returns the same constant that is then started; for any
        // other channel the event does nothing.
        if (Uranus.detectChannel() == Uranus.CHANNEL_HUAWEI) {
            Uranus.startChannel(HomeActivity.this, Uranus.CHANNEL_HUAWEI);
        }
    }

    public void onEventMainThread(AccountExitEvent event) {
        // Leaving the account closes the home screen.
        finish();
    }

    public void onEventMainThread(NewerTaskCloseEvent event) {
        // Hiding the overlay and cancelling the countdown together keep later ticks from rewriting
        // the end-time text.
        newerTaskLayout.setVisibility(View.GONE);
        if(countDownHelper!=null){
            countDownHelper.cancel();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // Both refresh events request the task state again. Each successful load replaces any
        // running countdown.
        loadNewerTaskState();
    }

    public void onEventMainThread(NewerTaskRefreshEvent event) {
        loadNewerTaskState();
    }

    public void onEventMainThread(CompatMarker event) {
        // Each CompatMarker event sends one request for the rebate jump link.
        loadRebateJumpUrl();
    }

    public void onEventMainThread(CompatHolder event) {
        try {
            // 清除所有Tab 信息，重新选择当前tab
            tabClassNames.clear();
            // Cached class names and fragments are dropped, and the config data cleared, before
            // initBottomTabs rebuilds the views. That way selectTab(currentTabIndex) resolves
            // fragments against the new configuration. If the new config has fewer tabs, no tab
            // view is highlighted and no fragment opens.
            tabManager.clearAllFragments();
            HomeTabConfigData.clearData();
            initBottomTabs();
            selectTab(currentTabIndex);
        } catch (Exception e) {
            // Any failure during the rebuild is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 默认选择某个tab
     *
     * @param type
     *            Tab类型．
     */
    private void selectTab(int type) {
        // Passes null extras; showTab replaces them with an empty Bundle.
        showTab(type, null);
    }


    private void reportPushStatus(){
        // Event params hold the notification-enabled state as one of two labels, plus Build.MODEL,
        // or an empty string when the model is empty.
        Map<String, Object> params = new HashMap<>();
        params.put("e_name", "推送通知_展示");
        boolean notificationEnable = NotificationManagerCompat.from(AppGlobals.getApplication()).areNotificationsEnabled();
        params.put("push_status", notificationEnable ? "推送状态_开启" : "推送状态_关闭");
        String device = Build.MODEL;
        params.put("phone_model",TextUtils.isEmpty(device) ? "" : device);
        PageTracker.getInstance().sendGlobalEvent("push_status",params);
    }

    /**
     * 首页赚钱浮层是否显示
     */
    private void loadNewerTaskState() {
        // Only a successful result is handled. Errors and completion are ignored, so a failed
        // request leaves the overlay as it was.
        final HomeNewerTaskStateRequest request = new HomeNewerTaskStateRequest();
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                handleTaskState((HomeNewerTaskStateResponse) result);
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onComplete() {

            }

            void handleTaskState(HomeNewerTaskStateResponse m) {
                // The overlay is shown only for a successful response that carries data. Otherwise
                // nothing changes, so an overlay shown earlier stays visible.
                if (m != null && m.success) {
                    if (m.data != null) {
                        newerTaskLayout.setVisibility(View.VISIBLE);
                        //本地埋点
                        final HomeNewerTaskStateResponse.HomeNewerTaskStateBean task = m.data;
                        HashMap<String, Object> eventParams = new HashMap<String, Object>();
                        // taskStatus 1, 2 and 3 each pick an exposure event name. Any other value
                        // still sends float_start, but with empty params.
                        if (task.taskStatus == 1) {//看视频领现金浮层曝光
                            eventParams.put("e_name", "看视频领现金浮层曝光");
                        } else if (task.taskStatus == 2) {//奖励到账去提现曝光
                            eventParams.put("e_name", "奖励到账去提现曝光");
                        } else if (task.taskStatus == 3) {//新人0元购浮层曝光
                            eventParams.put("e_name", "新人0元购浮层曝光");
                        }
                        PageTracker.getInstance().sendGlobalEvent("float_start",eventParams);

                        if (TimeUtils.getLeftTime(task.changeStatusTime) > 0) {
                            // 需要刷新开始接口
                            LogUtils.debug("CountDownHelper", "需要更新状态");
                            needRefreshStatus = true;
                        } else {
                            LogUtils.debug("CountDownHelper", "不需要更新状态");
                        }
                        ImageLoadUtils.loadImageDefault(mContext, task.taskIcon, taskIconView);
                        // taskTitle goes through Html.fromHtml, so markup in it appears as styled
                        // text.
                        taskTitleView.setText(Html.fromHtml(task.taskTitle));
                        startTaskButton.setText(task.buttonText);
                        // The listener captures this load's task. After a reload, the new listener
                        // replaces this one with the new target and status.
                        startTaskButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Router.open(mContext, task.buttonTarget);
                                if (task.taskStatus == 1) {//看视频领现金 “去领取”点击
                                    PageTracker.getInstance().sendEvent("看视频领现金浮层_去领取", null);
                                } else if (task.taskStatus == 2) {//奖励到账  “去提现”点击
                                    PageTracker.getInstance().sendEvent("奖励到账浮层_去提现", null);
                                } else if (task.taskStatus == 3) {//新人0元购 “去下单”点击
                                    PageTracker.getInstance().sendEvent("新人0元购浮层_去下单", null);
                                }
                            }
                        });

                        // A zero taskEndTime skips the countdown entirely. For this load, no
                        // end-time text is set, onFinish never hides the overlay and the pending
                        // status reload never runs, since onTick is its only trigger.
                        if (task.taskEndTime == 0) {
                            return;
                        }
                        // Any countdown from a previous load is cancelled before a new one starts,
                        // so only one timer updates the views.
                        if (countDownHelper != null) {
                            countDownHelper.cancel();
                        }
                        countDownHelper = new CountDownHelper();
                        countDownHelper.setEndTime(task.taskEndTime)
                                .setCountDownListener(new CountDownHelper.OnCountDownListener() {
                                    @Override
                                    public void onTick(long timeMillis) {
                                        // On the first tick at or after changeStatusTime, the flag
                                        // is cleared before reloading, so later ticks of this
                                        // timer do not request again.
                                        if (needRefreshStatus && TimeUtils.getLeftTime(task.changeStatusTime) <= 0) {
                                            // 倒计时刚结束的时候，更新开局接口状态
                                            needRefreshStatus = false;
                                            LogUtils.debug("CountDownHelper", "重新请求更新状态");
                                            loadNewerTaskState();
                                        }
                                        // Splits the remaining millis into hours (not capped at
                                        // 24), minutes within the hour and seconds within the
                                        // minute. For example, 3,725,000 ms gives hour 1, minutes
                                        // 62 - 60 = 2 and seconds 3725 % 60 = 5, shown as
                                        // "01:02:05 后结束".
                                        int hour = (int) (timeMillis / (1000 * 60 * 60));
                                        int minutes = (int) (timeMillis / 1000 / 60) - hour * 60;
                                        int seconds = (int) (timeMillis / 1000 % 60);
                                        String countDownDate = String.format(Locale.CHINA, "%02d", hour) + ":"
                                                + String.format(Locale.CHINA, "%02d", minutes) + ":"
                                                + String.format(Locale.CHINA, "%02d", seconds) + " 后结束";
                                        taskEndTimeView.setText(countDownDate);
                                    }

                                    @Override
                                    public void onFinish() {
                                        newerTaskLayout.setVisibility(View.GONE);
                                    }
                                }).start(1000L);
                    }
                }
            }
        });
        NetClient.enqueue(request);
    }

    /**
     * @param type 发现界面显示tab类型
     */
    private void showTab(int type, Bundle extra) {
        // Highlighting and currentTabIndex update before the bounds check, so an index past the
        // config list deselects every tab view and opens nothing.
        updateTabSelection(type);
        currentTabIndex = type;

        if (type >= HomeTabConfigData.getInstance(this).configs.size()) {
            return;
        }

        if (extra == null) extra = new Bundle();
        final HomeTabConfigModel homeTabConfig = HomeTabConfigData.getInstance(this).configs.get(type);

        // Each switch applies the tab's own config for hiding the status bar and for dark status
        // bar styling.
        StatusBarHelper.setStatusBarStyle(this, homeTabConfig.hide_status_bar, homeTabConfig.is_status_bar_black);
        // The config's target type picks the fragment action. Weex and hybrid tabs pass target as
        // url. Native tabs open a fragment only for target bfl/mart/home, and any other native
        // target or type opens nothing.
        if (homeTabConfig.configTargetType() == HomeTabConfigModel.TARGET_TYPE_WEEX) {
            // weex的情况
            extra.putBoolean("show_loading", true);
            extra.putBoolean("hide_status_bar", homeTabConfig.hide_status_bar);
            extra.putString("disable_cache", "0");
            extra.putString("url", homeTabConfig.target);
            extra.putString("analyse_target", "bb/base/weex");
            startTabFragment(type, "beibeiaction://minebex/weex_fragment", extra);
        } else if (homeTabConfig.configTargetType() == HomeTabConfigModel.TARGET_TYPE_HYBRID) {
            // h5的情况
            extra.putBoolean("statusBarHidden", homeTabConfig.hide_status_bar);//顶部状态栏是否隐藏
            extra.putString("url", homeTabConfig.target);
            extra.putString("analyse_target", "bfl/mart/home");
            startTabFragment(type, "beibeiaction://minebex/hybrid_fragment", extra);
        } else if (homeTabConfig.configTargetType() == HomeTabConfigModel.TARGET_TYPE_TARGET){
            // native的情况
            if ("bfl/mart/home".equals(homeTabConfig.target)) {
                //首页
                extra.putString("analyse_target", "bfl/mart/home");
                startTabFragment(type, "beibeiaction://minebex/home_fragment", extra);
            }
        }
    }


    /**
     * 改变tab ui选中状态
     */
    private void updateTabSelection(int selectType) {
        // Exactly the view at selectType ends up selected, or none if selectType is out of range.
        for (int m = 0; m < tabViews.length; m++) {
            if (m == selectType) {
                tabViews[m].setSelected(true);
            } else {
                tabViews[m].setSelected(false);
            }
        }
    }

    /**
     * 使用 FragmentSwitcher 开启相应的Fragment
     */
    private void startTabFragment(int type, String action, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }
        // The class name is looked up once per tab index and cached. If the action yields null,
        // nothing is cached, so the tab stays unopened and the lookup is retried on its next
        // selection.
        if (!tabClassNames.containsKey(type)) {
            Class fragmentClass = (Class) MineBexActionManager.getFirstResult(action);
            if (fragmentClass != null) {
                tabClassNames.put(type, fragmentClass.getName());
            }
        }
        if (tabClassNames.get(type) != null) {
            // The tab index as a string serves as the fragment's key in FragmentSwitcher.
            tabManager.showTabFragment("" + type, tabClassNames.get(type), extra);
        }
    }

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * These HybridContextListener callbacks have no effect here; only the loading dialog methods
     * above do anything.
     */
    @Override
    public void hybridRefresh() {
    }

    @Override
    public void enablePullToRefresh() {
    }

    @Override
    public void disablePullToRefresh() {
    }

    @Override
    public void setMenuGroupVisible(boolean visible) {

    }

    @Override
    public void showCustomMenuItem(String title, View.OnClickListener customMenuItemOnClickLister) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // a tapped vendor push carries its payload: turn it into the routing extras read below
        new PushReceiver().handlePushIntent(intent);
        //处理router
        Uri data = intent.getData();
        if (data != null) {
            String url = data.toString();
            if (Router.open(this, Uri.parse(url.replace("beifanliapp://", "beifanli://")).buildUpon().build().toString())) {
                return;
            }
        }

        Bundle data2 = intent.getExtras();
        if (data2 != null) {
            // Extras with router_target bfl/base/main pick a tab. index is a decimal string, and a
            // missing or empty value means tab 0. All extras are passed on to that tab's fragment.
            if (TextUtils.equals("bfl/base/main", intent.getStringExtra("router_target"))) {
                // 默认选中Tab
                String tabIndex = data2.getString("index");
                int position = 0;
                if (!TextUtils.isEmpty(tabIndex)) {
                    position = Integer.parseInt(data2.getString("index"));
                }
                showTab(position, intent.getExtras());
                // Only for the first tab, the category extra, possibly null, is posted as a
                // PayloadHolder to EventBus subscribers.
                if (position == TAB_TYPE_0) {
                    PayloadHolder payload = new PayloadHolder();
                    payload.text = intent.getStringExtra("category");
                    EventBus.getDefault().post(payload);
                }
            } else if ("webview".equals(intent.getStringExtra("aactivity"))) {
                //跳转对应H5页
                Router.open(this, intent.getExtras().getString("url"));
            }
        }
    }

    /**
     * 获取返利跳转链接并打开
     */
    private void loadRebateJumpUrl() {
        // On success, the only effect is opening the returned jump URL through Router. An error,
        // an empty response or an empty URL does nothing.
        final RebateJumpUrlGet request = new RebateJumpUrlGet();
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                handleJumpUrl((RebateJumpUrlGetModel) result);
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onComplete() {

            }

            void handleJumpUrl(RebateJumpUrlGetModel m) {
                if (m != null && m.getData() != null && !TextUtils.isEmpty(m.getData().getJumpUrl())) {
                    Router.open(mContext, m.getData().getJumpUrl());
                }
            }
        });
        NetClient.enqueue(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Back is always consumed here. lastBackPressTime starts at 0, so the first press
            // shows the hint. For example, presses at 10,000 and 11,500 ms differ by 1,500, so the
            // app exits. Presses at 10,000 and 12,500 ms show the hint again and restart the
            // window.
            if ((currentTime - lastBackPressTime) > 2000) {
                showToast("再按一次退出应用");
                lastBackPressTime = System.currentTimeMillis();
            } else {//两次点考虑需要关闭应用的需求
                //统计时长
                try {
                    ((Analyser) Analyser.peekInstance()).flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //完全退出应用发消息
                EventBus.getDefault().post(new AppExitEvent());
                // Cleared on exit so the next HomeTabConfigData.getInstance call starts from a
                // fresh state.
                HomeTabConfigData.clearData(); // 清除Tab配置缓存
                if (RomDetector.detectRomType() == 7)
                    clearBadge();
                if (!isFinishing()) {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearBadge() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", "com.valsaro.beifanli");
            bundle.putString("class", "com.valsaro.beifanli.compat.activity.SplashActivity");
            bundle.putInt("badgenumber", 0);
            // Sets the badge count for the splash activity component to 0 through a
            // content-provider call. Any exception, such as the provider being absent, is printed
            // and ignored.
            this.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化启动检查
     */
    private void initStartupChecks() {
        SplashAdCache.prefetchSplashAd(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // lifeCycles is inherited and may be null, in which case nothing is forwarded. Only
        // entries that implement OnRequestPermissionsResultListener receive the result; others are
        // skipped.
        if (lifeCycles != null) {
            for (LifeCycle l : lifeCycles.values()) {
                if (l instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener)l).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
