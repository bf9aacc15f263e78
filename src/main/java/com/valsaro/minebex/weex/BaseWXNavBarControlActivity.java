/*
 * Sets up the native top bar around a Weex page, using launch extras for the initial layout and
 * the hybrid navigation interfaces for later runtime changes. onCreate inflates the layout and
 * binds mTopbar, and every other method here reads that field. initNavBar copies app_-prefixed
 * query parameters of the launch url into the extras, then picks the status bar and nav bar
 * settings from them. Text/icon callers hide one top bar slot and show the other, so a side never
 * shows both at once. Background, hide and scroll calls are handed to NavBarStyler or
 * ScrollTopHelper along with views looked up from the shared layout.
 */
package com.valsaro.minebex.weex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.interfaces.HybridNavBarListener;
import com.valsaro.minebex.navbar.NavBarStyler;
import com.valsaro.minebex.navbar.listener.NavBarContextListener;
import com.valsaro.minebex.navbar.listener.OnNavBarButtonClickListener;
import com.valsaro.minebex.navbar.model.NavBarBackgroundModel;
import com.valsaro.minebex.navbar.model.NavBarButtonModel;
import com.valsaro.minebex.navbar.model.NavBarTitleModel;
import com.valsaro.minebex.scroll.IContextScroll;
import com.valsaro.minebex.scroll.ScrollTopHelper;
import com.valsaro.minebex.scroll.model.ScrollTopModel;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.weex.utils.TopbarImageProvider;
import com.taobao.weex.WXSDKInstance;

import java.util.List;
import java.util.Set;

public abstract class BaseWXNavBarControlActivity extends AbstractDevActivity implements
        HybridContextListener, HybridNavBarListener, NavBarContextListener, IContextScroll {

    protected HBTopbar mTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and mTopbar must be assigned before
        // initNavBar, because initNavBar reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex_develop);

        mTopbar = (HBTopbar) findViewById(R.id.weex_top_bar);
        mTopbar.registerImageProvider(TopbarImageProvider.class);

        initNavBar();

        // The refresh icon is added after initNavBar and only when logging is enabled, so normal
        // runs have no right icon until a page adds one.
        if (LogUtils.enabled) {
            mTopbar.setRightIcon(R.drawable.ic_weex_refresh, new HBTopbar.OnClickListener() {
                @Override
                public void onTopbarClick(View view) {
                    // 重新加载
                    hybridRefresh();
                }
            });
        }
    }

    /**
     * Does nothing when the intent has no extras, so the top bar then keeps its default state and
     * gets no back button.
     */
    protected void initNavBar() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                Uri uri = Uri.parse(bundle.getString("url"));
                Set<String> names = uri.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    for (String name : names) {
                        // app_前缀参数转意
                        if (name.startsWith("app_")) {
                            // Since the name starts with "app_", the first match is the prefix
                            // itself, so only that prefix is removed.
                            String key = name.replaceFirst("app_", "");
                            // An extra that is already set, non-empty, wins over the url parameter
                            // with the same name.
                            if (TextUtils.isEmpty(bundle.getString(key))) {
                                bundle.putString(key, uri.getQueryParameter(name));
                            }
                        }
                    }
                }
            }

            // These three values are read only after the url parameters are merged, so a url
            // parameter can supply them.
            String statusBarHidden = bundle.getString("statusBarHidden");
            String statusBarStyle = bundle.getString("statusBarStyle");
            String navigationBarHidden = bundle.getString("navigationBarHidden");

            // 兼容旧的参数名
            if (TextUtils.isEmpty(statusBarHidden)) {
                statusBarHidden = bundle.getString("hide_status_view");
            }

            if (TextUtils.isEmpty(statusBarStyle)) {
                statusBarStyle = bundle.getString("status_bar_style");
            }

            if (TextUtils.isEmpty(navigationBarHidden)) {
                navigationBarHidden = bundle.getString("hide_nav_bar");
            }

            // Hidden is true for "true" or "1". The style flag is true only for "0", and a missing
            // value counts as false. A failure here is only logged, so the top bar setup below
            // still runs.
            try {
                // 设置状态栏的隐藏与样式
                StatusBarHelper.setStatusBarStyle(this, "true".equals(statusBarHidden) || "1".equals(statusBarHidden), "0".equals(statusBarStyle));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only "1" hides the nav bar; "true" or any other value keeps it and installs the back
            // button.
            if ("1".equals(navigationBarHidden)) {
                mTopbar.setVisibility(View.GONE);
            } else {
                mTopbar.setLeftIcon(R.drawable.ic_actbar_back, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Pairs with addCenterLogoByUrl: the title uses middle slot 1 and the logo slot 2, and each
     * call shows its own slot and hides the other.
     */
    @Override
    public void setCenterTitle(String title) {
        if (mTopbar != null){

            // 设置网页title文字
            mTopbar.setTitle(title);

            // 如果此时中部logo已经显示，则隐藏logo
            controlTopbar(Layout.MIDDLE, 1, true);
            controlTopbar(Layout.MIDDLE, 2, false);
        }

    }

    @Override
    public void addCenterLogoByUrl(CharSequence url) {
        if (mTopbar != null) {

            // 设置logo链接
            mTopbar.setMiddleIcon(url, 0);

            // 调整logo尺寸为mTopbar的尺寸
            View topbarView = this.mTopbar.getTopbarView(Layout.MIDDLE, 2);
            // The logo view's height is set to the top bar's current height, so it fills the bar
            // vertically.
            ViewGroup.LayoutParams layoutParams = topbarView.getLayoutParams();
            layoutParams.height = mTopbar.getHeight();
            topbarView.setLayoutParams(layoutParams);

            // 如果此时已经显示了title，则需要隐藏掉title
            controlTopbar(Layout.MIDDLE, 1, false);
            controlTopbar(Layout.MIDDLE, 2, true);
        }
    }

    /**
     * 修改自定义的TopBar显示与隐藏
     */
    protected void controlTopbar(Layout area, int type, boolean show) {
        // Unknown area/type pairs return null and are ignored, so callers may toggle slots that
        // were never filled.
        View theWantedVoew = this.mTopbar.getTopbarView(area, type);
        if (theWantedVoew != null) {
            theWantedVoew.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An empty or null title means the icon form is used; any other title becomes a text button.
     * Both forms pass the click on to the same listener.
     */
    @Override
    public void showCustomMenuItem(final String title, final View.OnClickListener customMenuItemOnClickLister) {
        if (mTopbar != null){
            if (TextUtils.isEmpty(title)) {
                mTopbar.setRightIcon(R.drawable.ic_navibar_share, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        customMenuItemOnClickLister.onClick(view);
                    }
                });

                // 判断是否此时有文字按钮，如果有则隐藏掉文字显示图标
                controlTopbar(Layout.RIGHT, 1, false);
                controlTopbar(Layout.RIGHT, 2, true);
            }
            else {
                mTopbar.setRightSubTitle(title, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        customMenuItemOnClickLister.onClick(view);
                    }
                });

                // 判断是否此时有图标按钮，如果有则隐藏掉图标按钮显示文字
                controlTopbar(Layout.RIGHT, 1, true);
                controlTopbar(Layout.RIGHT, 2, false);
            }
        }
    }

    /**
     * Both right-hand slots get the same visibility, whichever one currently holds the button.
     */
    @Override
    public void setMenuGroupVisible(boolean visible) {

        // 为了方便，不区分是文字右按钮还是图标右按钮
        controlTopbar(Layout.RIGHT, 2, visible);
        controlTopbar(Layout.RIGHT, 1, visible);
    }

    /**
     * Mirrors showCustomMenuItem on the left side; an empty title puts back the standard back
     * icon, but clicks go to the caller's listener, not onBackPressed.
     */
    @Override
    public void showLeftCustomMenuItem(final String title, final View.OnClickListener customMenuItemOnClickLister) {
        if (mTopbar != null) {
            if (TextUtils.isEmpty(title)) {
                mTopbar.setLeftIcon(R.drawable.ic_actbar_back, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        customMenuItemOnClickLister.onClick(view);
                    }
                });

                // 判断是否此时有文字按钮，如果有则隐藏掉文字显示图标
                controlTopbar(Layout.LEFT, 1, false);
                controlTopbar(Layout.LEFT, 2, true);
            }
            else {
                mTopbar.setLeftSubTitle(title, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        customMenuItemOnClickLister.onClick(view);
                    }
                });

                // 判断是否此时有图标按钮，如果有则隐藏掉图标按钮显示文字
                controlTopbar(Layout.LEFT, 1, true);
                controlTopbar(Layout.LEFT, 2, false);
            }
        }
    }

    /**
     * Both left-hand slots get the same visibility, whichever one currently holds the button.
     */
    @Override
    public void setLeftMenuGroupVisible(boolean visible) {

        // 为了方便，不区分是文字左按钮还是图标左按钮
        controlTopbar(Layout.LEFT, 2, visible);
        controlTopbar(Layout.LEFT, 1, visible);
    }

    /**
     * @param outerFlag true时隐藏TopBar,false时显示
     */
    @Override
    public void updateNavBarStatus(boolean outerFlag) {

        // 不为true的时候反转为可见
        if (mTopbar != null){
            // Only the top bar view changes here; hideTopBar also passes the status content view
            // to NavBarStyler.
            mTopbar.setVisibility(outerFlag ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTopBarTitle(NavBarTitleModel navTitle) {
        NavBarStyler.applyTitle(mTopbar, navTitle);
    }

    /**
     * The status holder and the fl_container renderer are passed in so the styler can treat the
     * areas around the page as well as the bar.
     */
    @Override
    public void setTopBarBackgroundColor(final NavBarBackgroundModel navBg, final WXSDKInstance currentInstance) {
        View statusHolder = findViewById(R.id.weex_status_content);
        View renderer = findViewById(R.id.fl_container);
        NavBarStyler.applyBackground(this, mTopbar, navBg, currentInstance, statusHolder, renderer);
    }

    @Override
    public void setTopBarLeftButtons(List<NavBarButtonModel> buttons, final OnNavBarButtonClickListener clickListener) {
        NavBarStyler.setLeftButtons(this, mTopbar, buttons, clickListener);
    }

    @Override
    public void setTopBarRightButtons(List<NavBarButtonModel> buttons, final OnNavBarButtonClickListener clickListener) {
        NavBarStyler.setRightButtons(this, mTopbar, buttons, clickListener);
    }

    @Override
    public void removeTopBarLeftButtons() {
        NavBarStyler.hideLeftView(mTopbar);
    }

    @Override
    public void removeTopBarRightButtons() {
        NavBarStyler.hideRightView(mTopbar);
    }

    @Override
    public void showTopBar() {
        NavBarStyler.showTopbar(mTopbar);
    }

    @Override
    public void hideTopBar() {
        // weex_status_content is the same view that setTopBarBackgroundColor passes as the status
        // holder.
        View content = findViewById(R.id.weex_status_content);
        NavBarStyler.hideTopbar(mTopbar, content);
    }

    @Override
    public void listScrollToTop(ScrollTopModel scrollTopModel) {
        // fl_container is the view that the subclass uses as the Weex render container, so
        // scrolling acts on the rendered page.
        View scrollable = findViewById(R.id.fl_container);
        ScrollTopHelper.scrollToTop(scrollable, scrollTopModel);
    }
}
