/*
 * Hosts a bottom tab bar in which each tab shows either a Weex page (WXDevFragment) or a web page
 * (BaseWebFragment). onCreate reads the method, cid and utm_source extras and calls loadTabConfig,
 * whose success path stores tabData and starts loadTabImages. That task fetches the icons off the
 * main thread, then renderTabs builds the tab views and calls switchTab with the index extra.
 * switchTab drives showFragment, the selected state and the status-bar style, and is reached again
 * from tab clicks and TabSwitch events. Hybrid pages register LifeCycle listeners here, and
 * onResume and onActivityResult are forwarded to them.
 */
package com.valsaro.minebex.tab;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.fragment.BaseWebFragment;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.model.TabSwitch;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.utils.StatusBarUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.R;
import com.valsaro.minebex.weex.WXDevFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持Weex、Web页面的Tab模块
 *
 */
@PageTag("WeexWeb容器")
public class WeexAndWebTabActivity extends BaseSwipeBackActivity implements LifeCycleListener, HybridContextListener {

    /**
     * Keyed by the listener's class name, so a second listener of the same class replaces the
     * first; stays null until the first addListener.
     */
    private Map<String, LifeCycle> listeners;//生命周期监听

    private LinearLayout bottomLayout;
    private EmptyView emptyView;

    /**
     * Tag of the fragment now shown, null before the first switch; showFragment uses it to hide
     * the old page and to skip a repeat switch.
     */
    private String currentFragmentTag;
    /**
     * Position i holds the view for tabData.configs.get(i), and the click listener relies on that
     * match.
     */
    private List<View> tabViews = new ArrayList();

    private View bottomBgView;
    private View bottomBgDefaultView;

    /**
     * Set only by a successful config response; renderTabs, switchTab and updateStatusBar all
     * assume it is non-null.
     */
    private TabResult.TabData tabData;

    private String utmSource;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        setContentView(R.layout.activity_weex_tab);

        EventBus.getDefault().register(this);
        // init
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_all);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        bottomBgView = findViewById(R.id.iv_bottom_bg);
        bottomBgDefaultView = findViewById(R.id.iv_bottom_bg_default);

        // data
        String apiMethod = getIntent().getStringExtra("method");
        // The API method is required, since there is no other way to fetch the tab config; without
        // it the page closes.
        if (TextUtils.isEmpty(apiMethod)) {
            ToastUtils.showShort("页面配置异常");
            finish();
            return;
        }
        // cid and utm_source are sent with the request, reported with tab-click analytics and
        // returned from getExtMapInfo.
        utmSource = getIntent().getStringExtra("utm_source");
        cid = getIntent().getStringExtra("cid");
        loadTabConfig(apiMethod);
    }

    private void loadTabConfig(String apiMethod) {
        TabConfigRequest request = new TabConfigRequest(apiMethod);
        request.withCid(cid);
        request.withUtmSource(utmSource);
        request.setRequestListener(new ApiRequestListener<TabResult>() {
            @Override
            public void onSuccess(TabResult result) {
                // On success, result.data is assumed to be present; a failure shows the server
                // message and closes the page, as a network error does.
                if (result.success) {
                    tabData = result.data;
                    loadTabImages();
                } else {
                    ToastUtils.showShort(result.message);
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                HandlerExceptionUtils.handleException(e);
                finish();
            }

            @Override
            public void onComplete() {
            }
        });
        addRequestToQueue(request);
    }

    /**
     * Each call builds a new task, so the retry button can run the whole load again after a
     * failure.
     */
    private void loadTabImages() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void,
                Boolean>() {

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The result is handled on the main thread; on success the tabs are drawn and the
                // empty view hidden, otherwise the empty view offers a retry.
                if (aBoolean) {
                    renderTabs();
                    emptyView.setVisibility(View.GONE);
                } else {
                    ToastUtils.showShort("页面加载失败，请退出重试");
                    emptyView.resetAsFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTabImages();
                        }
                    });
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // TabBg
                if (!TextUtils.isEmpty(tabData.tabBg)) {
                    tabData.tabBgDrawable = (BitmapDrawable) ImageLoader.with(mContext).load(tabData.tabBg).getSync();
                }
                // tab.icons
                for (TabConfigItem item : tabData.configs) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ImageLoader.with(mContext).load(item.normalIconUrl).getSync();
                    if (bitmapDrawable == null) {
                        return false;
                    }
                    item.normalIcon = bitmapDrawable;
                    bitmapDrawable = (BitmapDrawable) ImageLoader.with(mContext).load(item.selectedIconUrl).getSync();
                    if (bitmapDrawable == null) {
                        return false;
                    }
                    item.selectedIcon = bitmapDrawable;
                }
                return true;
            }
        };
        task.execute();
    }

    private void renderTabs() {
        // Exactly one of the two background views is visible: the downloaded image, or the default
        // view when no image exists.
        if (tabData.tabBgDrawable == null) {
            bottomBgView.setVisibility(View.GONE);
            bottomBgDefaultView.setVisibility(View.VISIBLE);
        } else {
            bottomBgView.setBackgroundDrawable(tabData.tabBgDrawable);
            bottomBgView.setVisibility(View.VISIBLE);
            bottomBgDefaultView.setVisibility(View.GONE);
        }

        tabViews.clear();
        for (int i = 0; i < tabData.configs.size(); i++) {
            TabConfigItem config = tabData.configs.get(i);
            View tabView = LayoutInflater.from(mContext).inflate(R.layout.layout_weex_tab_item,
                    bottomLayout, false);
            LinearLayout.LayoutParams tabViewLP = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            tabViewLP.weight = 1.0f;
            tabViewLP.gravity = Gravity.CENTER_HORIZONTAL;
            tabView.setLayoutParams(tabViewLP);
            // The tab's position is stored on the view so the shared click listener can tell which
            // tab was tapped.
            tabView.setTag(R.id.tab_index, Integer.valueOf(i));

            //  title
            TextView tv = (TextView) tabView.findViewById(R.id.tv_title);
            // Order matters: the first matching state wins, so the selected entry must come before
            // the empty catch-all set. Both color strings must be parseable by Color.parseColor,
            // which throws otherwise.
            int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
            ColorStateList csl = new ColorStateList(states, new int[]{Color.parseColor(config.selectedColor), Color.parseColor(config.normalColor)});
            tv.setTextColor(csl);
            tv.setText(config.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            //  img
            ImageView iv = (ImageView) tabView.findViewById(R.id.iv_icon);
            // Same ordering rule as the text colors: the selected icon is listed first, the normal
            // icon last as the default.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, config.selectedIcon);
            stateListDrawable.addState(new int[]{}, config.normalIcon);
            iv.setImageDrawable(stateListDrawable);

            // tabBottom
            bottomLayout.addView(tabView);
            tabViews.add(tabView);

            tabView.setOnClickListener(tabClickListener);
        }
        // The index extra picks the first tab shown; an index outside tabData.configs falls back
        // to the first tab.
        String indexStr = getIntent().getStringExtra("index");
        int tabIndex = CommonUtils.parseIntSafe(indexStr);
        if (tabIndex < 0 || tabIndex >= tabData.configs.size()) {
            tabIndex = 0;
        }
        switchTab(tabIndex);
    }

    /**
     * Called from renderTabs, tab clicks and TabSwitch events. The fragment tag includes the
     * index, so each tab keeps its own fragment instance across switches.
     */
    private void switchTab(int index) {
        Bundle args = new Bundle();
        args.putString("url", tabData.configs.get(index).url);
        args.putString("fallback_url", "http://www.fallback.example/");
        args.putBoolean("show_loading", true);
        // Only Weex pages receive the hide_status_bar flag; web tabs get the same url,
        // fallback_url and show_loading arguments without it.
        if (tabData.configs.get(index).weex) {
            args.putBoolean("hide_status_bar", tabData.configs.get(index).hideStatusBar);
            showFragment(WXDevFragment.class.getName(), WXDevFragment.class.getName() + "_" + index, args);
        } else {
            showFragment(BaseWebFragment.class.getName(), BaseWebFragment.class.getName() + "_" + index, args);
        }
        // Selection and status bar are updated even when showFragment returns early because the
        // tab is already shown.
        updateTabSelection(index);
        updateStatusBar(index);
    }

    /**
     * 更新 Tab 选中状态
     */
    private void updateTabSelection(int tabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == tabIndex) {
                tabViews.get(tabIndex).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * Integer.MIN_VALUE marks the color as not yet computed; it is worked out once on the first
     * updateStatusBar and reused for every tab.
     */
    private int statusBarColor = Integer.MIN_VALUE;

    private void updateStatusBar(int index) {
        if (statusBarColor == Integer.MIN_VALUE) {
            // Where dark status-bar icons are supported, the bar is transparent; otherwise a fixed
            // color is used. Each tab's darkStatusBar flag only chooses the icon style.
            if (supportsDarkStatusBar()) {
                statusBarColor = Color.TRANSPARENT;
            } else {
                statusBarColor = Color.parseColor("#757575");
            }
        }
        if (tabData.configs.get(index).darkStatusBar) {
            StatusBarUtils.setStatusBar(this, statusBarColor, true);
        } else {
            StatusBarUtils.setStatusBar(this, statusBarColor, false);
        }
    }

    public static boolean supportsDarkStatusBar() {
        // True on API 23 and above, or on a preview build whose codename is MNC.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || "MNC".equals(Build.VERSION.CODENAME);
    }


    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in renderTabs gives the index. After switchTab the tapped view is
            // selected, so the analytics event fires for each tap, with empty strings in place of
            // a missing utm_source or cid.
            int index = (Integer) v.getTag(R.id.tab_index);
            switchTab(index);
            View tabView = tabViews.get(index);
            // 埋点
            if (tabView != null && tabView.isSelected()) {
                Map<String, String> params = new HashMap<>();
                String title = ((TextView) tabView.findViewById(R.id.tv_title)).getText().toString();
                params.put("title", title);
                params.put("utm_source", (TextUtils.isEmpty(utmSource) ? "" : utmSource));
                params.put("cid", (!TextUtils.isEmpty(cid) ? cid : ""));
                analyse("tabContainer容器底部导航_按钮", params);
            }
        }
    };

    /**
     * 显示指定tag的Fragment，并隐藏当前的Fragment
     */
    private void showFragment(String className, String tag, Bundle args) {
        // Any missing input, or a tag equal to the current one, ends the call without touching the
        // fragment stack.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(tag) || args == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null) {
            return;
        }
        if (currentFragmentTag != null && TextUtils.equals(currentFragmentTag, tag)) {
            return;
        }

        // Fragments are hidden and shown instead of replaced, so each tab's page keeps its state.
        // Example: going from tab 0 to tab 1 hides the tab 0 fragment and adds a new tab 1
        // fragment to ll_main; going back to 0 finds it by tag and shows it again. args only reach
        // a newly created fragment, and an existing one keeps the arguments it was created with.
        Fragment fragment = null;
        try {
            fragment = manager.findFragmentByTag(tag);
            boolean newlyAdded = false;
            if (fragment == null) {
                newlyAdded = true;
                fragment = Fragment.instantiate(AppGlobals.getApplication(), className, args);
            }
            if (fragment == null) {
                return;
            }
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            if (fragmentTransaction == null) {
                return;
            }
            boolean hide = currentFragmentTag != null && manager.findFragmentByTag(currentFragmentTag) != null;
            if (hide) {
                fragmentTransaction.hide(manager.findFragmentByTag(currentFragmentTag));
            }
            if (newlyAdded) {
                if (fragment != null) {
                    fragmentTransaction.add(R.id.ll_main, fragment, tag);
                }
            } else {
                fragmentTransaction.show(fragment);
            }
            // The current tag is updated before the commit; if the commit throws, the catch only
            // logs and the tag still points to the new fragment.
            currentFragmentTag = tag;// 记录当前的Fragment
            // commitAllowingStateLoss lets a switch go through even after the activity state has
            // been saved, and executePendingTransactions applies it at once, so the next
            // findFragmentByTag sees the change.
            fragmentTransaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addListener(LifeCycle listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(getListenerKey(listener), listener);
    }

    private String getListenerKey(LifeCycle listener) {
        return listener.getClass().getName();
    }

    @Override
    public void removeListener(final LifeCycle listener) {
        // Removal is posted to the main looper, so a listener that removes itself while onResume
        // or onActivityResult is iterating the map does not change it mid-loop.
        if (listeners != null) {
            // 通过主线程Handler延后移除监听
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(getListenerKey(listener));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listeners != null) {
            // Only listeners that implement OnResumeListener are called; the others are skipped.
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) entry.getValue()).onResume(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listeners != null) {
            // The request and result codes are passed unchanged to every listener that implements
            // OnActivityResultListener.
            for (Map.Entry<String, LifeCycle> entry : listeners.entrySet()) {
                if (entry.getValue() instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) entry.getValue()).onActivityResult
                      (requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the EventBus call in onCreate, before the base class tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showLoading(String s) {
        showLoadingDialog(s);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public HashMap<String, Object> getExtMapInfo() {
        // Returns null only when both values are empty; otherwise the map may hold a null value
        // for whichever one is missing.
        if (TextUtils.isEmpty(utmSource) && TextUtils.isEmpty(cid)) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("utm_source", utmSource);
        params.put("cid", cid);
        return params;
    }

    /**
     * Pull-to-refresh, refresh, menu and file-chooser requests from hybrid pages are accepted here
     * but have no effect in this container.
     */
    @Override
    public void disablePullToRefresh() {

    }

    @Override
    public void enablePullToRefresh() {

    }

    @Override
    public void hybridRefresh() {

    }

    @Override
    public void setMenuGroupVisible(boolean visible) {//菜单组显示隐藏

    }

    @Override
    public void showCustomMenuItem(String text, View.OnClickListener clickListener) {//自定义菜单项

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile) {

    }

    /**
     * Events that arrive before the tabs are rendered find tabViews empty and are ignored, as are
     * null events and indexes outside 0 to size - 1.
     */
    public void onEventMainThread(TabSwitch tabSwitch) {
        if (tabSwitch == null || tabViews == null || tabViews.size() == 0 ||
          tabSwitch.tabIndex < 0 || tabSwitch.tabIndex >= tabViews.size()) {
            return;
        }
        switchTab(tabSwitch.tabIndex);
    }

}
