/*
 * Web-page activity base that drives an HBTopbar from launch data and from hybrid page callbacks.
 * onCreate inflates getLayout(), reads getData() (intent extras plus app_ url parameters), then
 * styles the status bar and builds the topbar from that Bundle. After that, the listener methods
 * rewrite titles, icons, click handlers and visibility at runtime. Each topbar side has two slots
 * switched by updateTopbarStatus: slot 1 holds text and slot 2 an icon, and each setter shows one
 * and hides the other. Subclasses supply the left and share click actions and may change the
 * layout or the default right-button visibility.
 */
package com.valsaro.minebex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.interfaces.HybridContextV2Listener;
import com.valsaro.minebex.interfaces.HybridNavBarListener;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.utils.TopBarImageProvider;

public abstract class BaseWebNavBarControlActivity extends WebBaseActivity implements HybridContextV2Listener,
        HybridNavBarListener {

    /**
     * 是否隐藏分享按钮
     */
    protected static final String KEY_HIDE_RIGHT_BUTTON = "hideRightButton";
    @Deprecated
    protected static final String KEY_HIDE_SHARE_OLD = "hide_share";

    protected static final String VALUE_TRUE = "true";
    protected static final String VALUE_ONE = "1";

    /**
     * 关闭按钮显示
     * True - 显示关闭按钮，False - 显示返回按钮
     */
    protected static final String KEY_SHOW_CLOSE_BUTTON = "showCloseButton";
    protected static final String VALUE_TRUE_ALT = "true";
    protected static final String VALUE_ONE_ALT = "1";

    /**
     * 刷新控制
     */
    public static final String KEY_REFRESH_UNABLE = "refreshUnable";

    /**
     * webView的title
     */
    public static final String KEY_TITLE = "title";

    /**
     * 加载链接url
     */
    public final static String KEY_URL = "url";

    /**
     * html_data
     */
    public final static String KEY_HTML_DATA = "html_data";

    /**
     * Null until initTopbar runs; most runtime setters skip their work while it is null.
     */
    protected HBTopbar topbar;
    /**
     * Taken from hideRightButton, else the old hide_share key, else
     * isRightButtonHiddenByDefault(); stays false when the nav bar is hidden.
     */
    protected boolean rightButtonHidden;//是否隐藏右侧按钮，不显示右侧按钮，不影响左侧
    /**
     * showLeftCustomMenuItem reuses this flag to pick the close or back icon when it restores the
     * left icon.
     */
    protected boolean closeButtonShown;//是否显示关闭按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        // The layout must be set before initTopbar, which looks up R.id.webview_top_bar in it.
        setContentView(getLayout());
        // getData never returns null and already includes app_-prefixed url parameters, so a page
        // url can set these bar options itself.
        Bundle data = getData();
        initStatusBar(data);
        initTopbar(data);
    }

    protected void initStatusBar(Bundle data) {
        String isHidden;
        String isLight;
        if (data != null) {
            isHidden = data.getString(KEY_HIDDEN_STATUS_BAR);
            isLight = data.getString(KEY_STATUS_BAR_BLACK_ICON);
            // The bar hides for statusBarHidden "true" or "1", and icons are dark only for
            // statusBarStyle "0"; missing keys pass false for both flags.
            StatusBarHelper.setStatusBarStyle(this, VALUE_HIDDEN_STATUS_BAR.equals(isHidden) || VALUE_HIDDEN_STATUS_BAR_2.equals(isHidden), VALUE_STATUS_BAR_BLACK_ICON.equals(isLight));
        }
    }

    protected void initTopbar(Bundle data) {
        topbar = (HBTopbar) findViewById(R.id.webview_top_bar);
        String isHidden = data.getString(KEY_HIDDEN_NAV_BAR);
        // A hidden nav bar returns before any button or listener is set, so rightButtonHidden and
        // closeButtonShown keep their false defaults.
        if (VALUE_HIDDEN_NAV_BAR.equals(isHidden) || VALUE_HIDDEN_NAV_BAR_2.equals(isHidden)) {
            topbar.setVisibility(View.GONE);
            return;
        }
        String rightShareHiddenHybridValue = data.getString(KEY_HIDE_RIGHT_BUTTON);
        // The old hide_share key may hold a String or a Boolean; a Boolean true becomes "true" and
        // so matches VALUE_TRUE below, and other types are ignored.
        if (TextUtils.isEmpty(rightShareHiddenHybridValue)) {
            //兼容老的hide_share
            Object hideShare = data.get(KEY_HIDE_SHARE_OLD);
            if (hideShare instanceof String) {
                rightShareHiddenHybridValue = (String) hideShare;
            } else if (hideShare instanceof Boolean) {
                rightShareHiddenHybridValue = hideShare.toString();
            }
        }
        // Example: hideRightButton "1" hides the right button, "0" or "yes" shows it, and no value
        // from either key falls back to isRightButtonHiddenByDefault().
        if (TextUtils.isEmpty(rightShareHiddenHybridValue)) {
            rightButtonHidden = isRightButtonHiddenByDefault();
        } else {
            rightButtonHidden = TextUtils.equals(rightShareHiddenHybridValue, VALUE_TRUE) || TextUtils.equals(rightShareHiddenHybridValue, VALUE_ONE);
        }

        String showCloseValue = data.getString(KEY_SHOW_CLOSE_BUTTON);
        // A missing key gives null, which matches neither value, so the back icon is used.
        closeButtonShown = TextUtils.equals(showCloseValue, VALUE_TRUE_ALT) || TextUtils.equals(showCloseValue, VALUE_ONE_ALT);

        // 左侧关闭或返回按钮
        topbar.setLeftIcon(closeButtonShown ? R.drawable.ic_actbar_close : R.drawable.ic_actbar_back,
                new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        onLeftButtonClick();
                    }
                });

        //左侧文字隐藏，图标显示
        updateTopbarStatus(Layout.LEFT, 1, false);
        updateTopbarStatus(Layout.LEFT, 2, true);

        //点击右侧分享按钮
        topbar.setRightIcon(R.drawable.ic_actbar_share, new HBTopbar.OnClickListener() {
            @Override
            public void onTopbarClick(View view) {
                // 点击分享
                onShareButtonClick();
            }
        });

        // 右侧按钮
        if (rightButtonHidden) {
            updateTopbarStatus(Layout.RIGHT, 1, false);
            updateTopbarStatus(Layout.RIGHT, 2, false);
        } else {
            //右侧文字子菜单tag
            updateTopbarStatus(Layout.RIGHT, 1, false);
            //右侧按钮
            updateTopbarStatus(Layout.RIGHT, 2, true);
        }

    }

    /**
     * Shows or hides the view at position i on one side; a missing view is skipped, but topbar
     * must already be set or this throws NullPointerException.
     */
    protected void updateTopbarStatus(Layout layout, int i, boolean visible) {
        View view = topbar.getTopbarView(layout, i);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 默认是否隐藏右侧按钮，只影响到右侧按钮，不影响左侧按钮
     * false:显示
     * true:不显示
     */
    public boolean isRightButtonHiddenByDefault() {
        return false;
    }

    /**
     * 点击左侧关闭按钮
     */
    public abstract void onLeftButtonClick();

    /**
     * 点击右侧分享按钮
     */
    public abstract void onShareButtonClick();

    /**
     * 设置中心的文字标题
     */
    @Override
    public void setCenterTitle(String title) {
        // Shows the text in middle slot 1 and hides logo slot 2, the reverse of
        // addCenterLogoByUrl.
        if (topbar != null) {
            topbar.setTitle(title);
            updateTopbarStatus(Layout.MIDDLE, 1, true);
            updateTopbarStatus(Layout.MIDDLE, 2, false);
        }
    }

    /**
     * A subclass may return another layout, but it must contain an HBTopbar with id
     * webview_top_bar because initTopbar casts that view.
     */
    protected int getLayout() {
        return R.layout.activity_webview_page;
    }

    /**
     * 设置中间的图片
     */
    @Override
    public void addCenterLogoByUrl(CharSequence url) {
        if (topbar != null) {
            topbar.registerImageProvider(TopBarImageProvider.class);
            topbar.setMiddleIcon(url, 0);
            // The logo view is stretched to the topbar's current height; before the topbar is laid
            // out, getHeight() returns 0.
            View centerView = topbar.getTopbarView(Layout.MIDDLE, 2);
            ViewGroup.LayoutParams layoutParams = centerView.getLayoutParams();
            layoutParams.height = topbar.getHeight();
            centerView.setLayoutParams(layoutParams);
            updateTopbarStatus(Layout.MIDDLE, 1, false);
            updateTopbarStatus(Layout.MIDDLE, 2, true);
        }
    }

    /**
     * 设置右侧子标题（文字）以及点击的事件
     */
    @Override
    public void showCustomMenuItem(String subtitle, final View.OnClickListener clickListener) {
        if (topbar != null) {
            // Without text the share icon returns, but its click goes to clickListener instead of
            // onShareButtonClick; a null listener makes the click do nothing.
            if (TextUtils.isEmpty(subtitle)) {
                topbar.setRightIcon(R.drawable.ic_actbar_share, new HBTopbar.OnClickListener() {

                    @Override
                    public void onTopbarClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    }
                });
                updateTopbarStatus(Layout.RIGHT, 1, false);
                updateTopbarStatus(Layout.RIGHT, 2, true);
            } else {
                topbar.setRightSubTitle(subtitle, new HBTopbar.OnClickListener() {

                    @Override
                    public void onTopbarClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    }
                });
                updateTopbarStatus(Layout.RIGHT, 1, true);
                updateTopbarStatus(Layout.RIGHT, 2, false);
            }
        }
    }

    @Override
    /**
     * 设置右侧自定义按钮控件的显示和隐藏
     * @param visiable 如果为真就显示，否则为隐藏
     */
    public void setMenuGroupVisible(boolean visiable) {
        // Both slots get the same visibility, so showing the group also shows whichever slot a
        // setter had hidden; topbar must already be set.
        updateTopbarStatus(Layout.RIGHT, 2, visiable);
        updateTopbarStatus(Layout.RIGHT, 1, visiable);
    }

    @Override
    /**
     * 设置左侧子标题（文字）以及点击的事件，无文字时显示图标
     */
    public void showLeftCustomMenuItem(String subtitle, final View.OnClickListener clickListener) {
        if (topbar != null) {
            // Without text the icon again follows closeButtonShown, but clicks go to clickListener
            // rather than onLeftButtonClick.
            if (TextUtils.isEmpty(subtitle)) {
                topbar.setLeftIcon(closeButtonShown ? R.drawable.ic_actbar_close : R.drawable.ic_actbar_back,
                        new HBTopbar.OnClickListener() {
                            @Override
                            public void onTopbarClick(View view) {
                                if (clickListener != null) {
                                    clickListener.onClick(view);
                                }
                            }
                        });
                updateTopbarStatus(Layout.LEFT, 1, false);
                updateTopbarStatus(Layout.LEFT, 2, true);
            } else {
                topbar.setLeftSubTitle(subtitle, new HBTopbar.OnClickListener() {
                    @Override
                    public void onTopbarClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    }
                });
                updateTopbarStatus(Layout.LEFT, 1, true);
                updateTopbarStatus(Layout.LEFT, 2, false);
            }
        }
    }

    /**
     * 设置左侧自定义按钮控件的显示和隐藏
     */
    @Override
    public void setLeftMenuGroupVisible(boolean visiable) {
        // Like setMenuGroupVisible, this needs topbar set and switches both left slots together.
        updateTopbarStatus(Layout.LEFT, 2, visiable);
        updateTopbarStatus(Layout.LEFT, 1, visiable);
    }

    @Override
    public void updateNavBarStatus(boolean navBarHidden) {
        if (topbar != null) {
            // Hides or shows the whole bar; the visibility of slots inside it is left as it was.
            topbar.setVisibility(navBarHidden ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    /**
     * 右侧自定义按钮 可能是icon
     */
    public void showCustomMenuIcon(String icon, final View.OnClickListener clickListener) {
        if (topbar != null) {
            // An empty icon only hides the right icon slot and leaves the text slot unchanged.
            if (TextUtils.isEmpty(icon)) {
                updateTopbarStatus(Layout.RIGHT, 2, false);
            } else {
                // The icon loads asynchronously; the right icon and listener change only when the
                // result is a Bitmap, and any other result or a failure hides the icon slot.
                ImageLoader.with(mContext).load(icon).listener(new ImageLoaderListener() {
                    @Override
                    public void onLoadStarted(View view) {
                    }

                    @Override
                    public void onLoadSuccessed(View view, String url, Object result) {
                        if (result instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) result;
                            topbar.setRightIcon(bitmap, new HBTopbar.OnClickListener() {
                                @Override
                                public void onTopbarClick(View view) {
                                    if (clickListener != null) {
                                        clickListener.onClick(view);
                                    }
                                }
                            });
                            updateTopbarStatus(Layout.RIGHT, 1, false);
                            updateTopbarStatus(Layout.RIGHT, 2, true);
                        } else {
                            updateTopbarStatus(Layout.RIGHT, 2, false);
                        }
                    }

                    @Override
                    public void onLoadFailed(View view, String url, String failReason) {
                        updateTopbarStatus(Layout.RIGHT, 2, false);
                    }
                }).fetch();
            }
        }
    }
}
