/*
 * Applies navigation-bar models to an HBTopbar and a separate status-bar view. It can set the
 * title as text or an image, set a background colour with an optional fade driven by scrolling,
 * and build rows of left or right buttons that report their list index to a click listener. All
 * methods are static and return early on null arguments, and each styling call also makes the
 * topbar visible. applyBackground defers its work with post. When both alpha bounds and a positive
 * offset are given, it also hooks a scroll listener onto the WXRecyclerView found under the Weex
 * instance's root view, so the topbar and status bar fade together.
 */
package com.valsaro.minebex.navbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.navbar.listener.OnNavBarButtonClickListener;
import com.valsaro.minebex.navbar.model.NavBarBackgroundModel;
import com.valsaro.minebex.navbar.model.NavBarButtonModel;
import com.valsaro.minebex.navbar.model.NavBarTitleModel;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.weex.R;
import com.valsaro.minebex.weex.utils.NavBarUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.view.listview.WXRecyclerView;

import java.util.List;

/**
 * 解析并设置导航条样式
 */
public final class NavBarStyler {

    /**
     * Gap in dp between neighbouring buttons, converted with CommonUtils.dpToPx each time it is
     * applied.
     */
    private static final int BUTTON_MARGIN = 12;

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private NavBarStyler() {
    }

    /**
     * 设置导航条标题
     *
     * @param topbar
     * @param titleModel
     */
    public static void applyTitle(HBTopbar topbar, NavBarTitleModel titleModel) {
        if (topbar == null || titleModel == null) {
            return;
        }

        topbar.setVisibility(View.VISIBLE);

        //如果有图片,显示图片,否则默认文字
        if (titleModel.isImage()) {
            // Width and height go through NavBarUtils.getNavBarRealPx before use, and
            // R.drawable.default_80_80 is passed along with the image.
            topbar.setMiddleIcon(titleModel.image, R.drawable.default_80_80, NavBarUtils.getNavBarRealPx(titleModel.width), NavBarUtils.getNavBarRealPx(titleModel.height));
            // The two middle views are toggled in opposite ways, so only one of them stays visible
            // whichever branch runs.
            setViewVisibility(topbar, Layout.MIDDLE, 1, false);
            setViewVisibility(topbar, Layout.MIDDLE, 2, true);
        } else {
            topbar.setTitle(titleModel.text, NavBarUtils.getTitleTextColor(titleModel.textColor),
                    NavBarUtils.getTitleTextSize(titleModel.fontSize));
            setViewVisibility(topbar, Layout.MIDDLE, 1, true);
            setViewVisibility(topbar, Layout.MIDDLE, 2, false);
        }
    }

    /**
     * 设置导航条背景,并在列表滚动时渐变透明度
     */
    public static void applyBackground(final Activity activity, final HBTopbar topbar, final NavBarBackgroundModel backgroundModel,
                                       final WXSDKInstance instance,
                                       final View statusBar,
                                       final View contentView) {
        // Unlike the other methods, a null contentView is allowed here; only the margin step is
        // skipped for it.
        if (topbar == null || backgroundModel == null || instance == null || statusBar == null) {
            return;
        }

        topbar.setVisibility(View.VISIBLE);
        // The divider line is hidden whenever a background colour is applied.
        topbar.setDiviedLine(false);  //切换底色时不显示分割线
        // Posting runs the work on the UI thread after pending layout, so topbar.getHeight() below
        // returns the measured height instead of zero.
        topbar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int statusBarHeight = 0;
                    // Below API 23 the status bar is not sized and statusBarHeight stays 0, so the
                    // margin below covers only the topbar.
                    if (Build.VERSION.SDK_INT >= 23 && statusBar != null) {
                        statusBarHeight = NavBarUtils.getStatusBarHeight();
                        statusBar.getLayoutParams().height = statusBarHeight;
                        statusBar.setVisibility(View.VISIBLE);
                        StatusBarHelper.setStatusBarStyle(activity, true, false);
                    }

                    if (contentView != null && backgroundModel.alphaEnd != -1) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                        // The negative margin pulls the content up under the status bar and
                        // topbar. For example, a 60 px status bar and a 120 px topbar give a
                        // margin of -180. contentView must sit in a RelativeLayout, or the cast
                        // throws and the outer catch skips the rest of the styling.
                        lp.topMargin = 0 - (statusBarHeight + topbar.getHeight());
                    }

                    int bgColor;
                    try {
                        bgColor = Color.parseColor(backgroundModel.color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable colour string falls back to white for both the topbar and
                        // the status bar.
                        bgColor = Color.parseColor("#ffffff");
                    }
                    topbar.setBgColor(bgColor);
                    statusBar.setBackgroundColor(bgColor);
                    // An alphaStart of -1 means no starting alpha, and the current alpha is left
                    // as it is.
                    if (backgroundModel.alphaStart != -1) {
                        topbar.setBgAlpha(backgroundModel.alphaStart);
                        statusBar.setAlpha(backgroundModel.alphaStart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //判断是否需要变化颜色
                if (backgroundModel.alphaStart != -1 && backgroundModel.alphaEnd != -1 && backgroundModel.alphaOffset > 0) {
                    View rootView = instance.getRootView();
                    if (rootView instanceof ViewGroup) {
                        WXRecyclerView listView = NavBarUtils.getListView((ViewGroup) rootView);
                        if (listView != null) {
                            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                // Running total of vertical scroll in pixels for this listener,
                                // built from the dy deltas because RecyclerView reports no
                                // absolute position here.
                                int scrollOffset = 0;

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                }

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    scrollOffset += dy;
                                    if (scrollOffset <= backgroundModel.alphaOffset) {
                                        // The alpha is a straight-line mix from alphaStart to
                                        // alphaEnd over the first alphaOffset pixels. With
                                        // alphaStart 0, alphaEnd 1 and alphaOffset 200, an offset
                                        // of 0 gives 0 and an offset of 200 gives 1. Scrolling
                                        // back up lowers the offset and the alpha again.
                                        float alpha = (scrollOffset * (backgroundModel.alphaEnd - backgroundModel.alphaStart) / backgroundModel.alphaOffset) + backgroundModel.alphaStart;
                                        topbar.setBgAlpha(alpha);
                                        statusBar.setAlpha(alpha);
                                    } else if (statusBar.getAlpha() != backgroundModel.alphaEnd) {
                                        topbar.setBgAlpha(backgroundModel.alphaEnd);
                                        statusBar.setAlpha(backgroundModel.alphaEnd);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置左边按钮
     *
     * @param context
     * @param topbar
     * @param buttonBeans
     * @param clickListener
     */
    public static void setLeftButtons(Context context, HBTopbar topbar, List<NavBarButtonModel> buttonBeans,
                                      final OnNavBarButtonClickListener clickListener) {
        // An empty list returns before anything is built, so any existing left view stays in
        // place.
        if (context == null || topbar == null || buttonBeans == null || buttonBeans.size() == 0) {
            return;
        }
        topbar.setVisibility(View.VISIBLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // Items are appended in list order, so the first model is the leftmost button.
        for (int i = 0; i < buttonBeans.size(); i++) {
            final NavBarButtonModel buttonBean = buttonBeans.get(i);
            View item;
            //判断图片消息
            if (buttonBean.isImage()) {
                ImageView imageView = new ImageView(context);
                // Image buttons get their size up front; text buttons receive layout params only
                // when addView generates them.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(NavBarUtils.getNavBarRealPx(buttonBean.width), NavBarUtils.getNavBarRealPx(buttonBean.height)));
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                ImageLoader.with(context).load(buttonBean.image).withDefaults().into(imageView);

                item = imageView;
            } else {
                TextView textView = new TextView(context);
                textView.setTextColor(NavBarUtils.getTitleTextColor(buttonBean.textColor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NavBarUtils.getTitleTextSize(buttonBean.fontSize));
                textView.setText(buttonBean.text);

                item = textView;
            }

            // Margins are set after addView because a TextView has no LayoutParams until the
            // LinearLayout supplies defaults.
            layout.addView(item);
            // Every button except the first gets a 12 dp gap from the button to its left.
            if (i != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (params != null)
                    params.leftMargin = CommonUtils.dpToPx(BUTTON_MARGIN);
            }
            // The listener receives the button's index in buttonBeans, not its position in the
            // view, and a null listener makes clicks do nothing.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(index);
                }
            });
        }

        // The whole row replaces the topbar's left view at once.
        topbar.replaceLeftView(layout);
    }

    /**
     * 设置右边按钮
     *
     * @param context
     * @param topbar
     * @param buttonBeans
     * @param clickListener
     */
    public static void setRightButtons(Context context, HBTopbar topbar, List<NavBarButtonModel> buttonBeans,
                                       final OnNavBarButtonClickListener clickListener) {
        // An empty list returns early and leaves the current right view in place.
        if (context == null || topbar == null || buttonBeans == null || buttonBeans.size() == 0) {
            return;
        }
        topbar.setVisibility(View.VISIBLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        for (int i = 0; i < buttonBeans.size(); i++) {
            final NavBarButtonModel buttonBean = buttonBeans.get(i);
            View item;
            //判断图片消息
            if (buttonBean.isImage()) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(NavBarUtils.getNavBarRealPx(buttonBean.width), NavBarUtils.getNavBarRealPx(buttonBean.height)));
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                ImageLoader.with(context).load(buttonBean.image).withDefaults().into(imageView);

                item = imageView;
            } else {
                TextView textView = new TextView(context);
                textView.setTextColor(NavBarUtils.getTitleTextColor(buttonBean.textColor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NavBarUtils.getTitleTextSize(buttonBean.fontSize));
                textView.setText(buttonBean.text);

                item = textView;
            }

            // Inserting at index 0 reverses the order. For models A, B and C the row reads C B A,
            // so the first model ends up rightmost, next to the edge.
            layout.addView(item, 0);
            // Each later button sits to the left of the one before it, so its rightMargin makes
            // the 12 dp gap; in C B A, both C and B get the margin.
            if (i != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (params != null)
                    params.rightMargin = CommonUtils.dpToPx(BUTTON_MARGIN);
            }
            // The index reported is still the list position, so C in the example reports 2 even
            // though it is drawn first.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(index);
                }
            });
        }

        // The finished row replaces the topbar's right view.
        topbar.replaceRightView(layout);
    }

    /**
     * 设置导航条: 左边部分不显示
     *
     * @param topbar
     */
    public static void hideLeftView(HBTopbar topbar) {
        if (topbar == null) {
            return;
        }

        // The left part is removed from the topbar, not just hidden.
        topbar.removeViewFromLayout(Layout.LEFT);
    }

    /**
     * 设置导航条: 右边部分不显示
     *
     * @param topbar
     */
    public static void hideRightView(HBTopbar topbar) {
        if (topbar == null) {
            return;
        }

        // The right part is removed the same way; adding buttons again goes through
        // setRightButtons.
        topbar.removeViewFromLayout(Layout.RIGHT);
    }

    /**
     * 设置导航条: 展示导航条
     *
     * @param topbar
     */
    public static void showTopbar(HBTopbar topbar) {
        if (topbar == null) {
            return;
        }

        // Only the topbar is shown here; a status-bar view hidden by hideTopbar stays gone.
        topbar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置导航条: 隐藏导航条
     *
     * @param topbar
     */
    public static void hideTopbar(HBTopbar topbar, View statusBar) {
        // The two views are checked separately, so either one may be null.
        if (topbar != null)
            topbar.setVisibility(View.GONE);

        if (statusBar != null)
            statusBar.setVisibility(View.GONE);
    }

    /**
     * 设置导航条指定布局的显示隐藏
     *
     * @param topbar
     * @param params1
     * @param params2
     * @param visible
     */
    private static void setViewVisibility(HBTopbar topbar, Layout params1, int params2, boolean visible) {
        if (topbar == null) {
            return;
        }

        // params1 picks the topbar area and params2 picks the view inside it. If no view exists
        // there, nothing changes.
        View topbarView = topbar.getTopbarView(params1, params2);
        if (topbarView != null) {
            topbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
