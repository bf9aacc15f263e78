/*
 * Builds a share menu from a platform string and presents it as a bottom-anchored dialog with a
 * grid, as a hand-built view with four items per row, or inside a caller's GridView. Every public
 * entry point first calls loadShareItems, which replaces the parallel labels and icons arrays. The
 * presenting code then reads those arrays, so they always reflect the most recent call.
 * customTopView, headerView and columnCount are read only while the dialog is being built, so they
 * must be set before it is shown. Item clicks and dialog dismissal are reported through
 * OnShareDialogListener.
 */
package com.minebex.common.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.common.share.R;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareResources;
import com.minebex.common.share.view.ShareDialogAdapter.OnShareDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享菜单对话框
 */
public class ShareMenuDialog {

    //分享Label列表
    private Integer[] labels;
    //分享图标列表
    private Integer[] icons;

    /**
     * When set, showDialog inflates the custom dialog layout and places this view in its top
     * container, where a tap dismisses the dialog.
     */
    private View customTopView;
    /**
     * Added to the header area in place of the default inflated header. It stays null until a
     * non-null view is given.
     */
    private View headerView;

    /**
     * Column count for the dialog grid. Zero or less lets showDialog choose 6 columns in landscape
     * and 4 in portrait.
     */
    private int columnCount;

    private int getItemCount() {
        // Reports 0 before any platform list has been loaded.
        return labels == null ? 0 : labels.length;
    }

    /**
     * 显示分享对话框
     *
     * @param context  上下文
     * @param platform 支持分享的平台 all 表示全部，qzone_qq_weixin_timeline_weibo_copy_home
     * @param listener 分享item点击事件
     */
    public void showShareDialog(Context context, String platform, OnShareDialogListener listener) {
        // Loading must come first, because showDialog hands the freshly built labels and icons to
        // the adapter.
        loadShareItems(platform);
        showDialog(context, listener);
    }

    /**
     * Takes effect on the next dialog shown. Pass 0 or less to return to the orientation-based
     * default.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * 显示对话框
     *
     * @param context  上下文
     * @param listener 分享对话框事件
     */
    private void showDialog(Context context, OnShareDialogListener listener) {
        // This one instance is captured by the click and dismiss listeners below, so each of them
        // can close it or report on it.
        final Dialog dialog = new Dialog(context, R.style.dialog_dim);
        View dialogLayout;
        if (customTopView != null) {
            // The custom layout is chosen whenever a top view is set, because the ll_top_custom
            // container is looked up in it next.
            dialogLayout = LayoutInflater.from(context).inflate(ShareResources.getInstance().getDialogCustomLayout(), null);
        } else {
            dialogLayout = LayoutInflater.from(context).inflate(ShareResources.getInstance().getDialogLayout(), null);
        }
        LinearLayout llHeader = (LinearLayout) dialogLayout.findViewById(R.id.ll_header);
        if (customTopView != null) {
            LinearLayout ll = (LinearLayout) dialogLayout.findViewById(R.id.ll_top_custom);
            // Taps on the top container dismiss the dialog, which in turn fires the dismiss
            // listener set below.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (customTopView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customTopView.getParent()).removeView(customTopView);
            }
            ll.addView(customTopView);
        }
        View view;
        // A caller-supplied header wins; otherwise a fresh default header is inflated for every
        // dialog shown.
        if (headerView != null) {
            view = headerView;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            llHeader.addView(view);
        } else {
            view = createDefaultHeader(context);
            llHeader.addView(view);
        }
        GridView gv = (GridView) dialogLayout.findViewById(R.id.gv_dialog_share); // 分享区域
        // The content is exactly as wide as the screen in pixels and only as tall as it needs.
        // Together with bottom gravity, this makes a full-width sheet along the bottom edge.
        dialog.setContentView(dialogLayout, new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();

        int h = context.getResources().getDisplayMetrics().heightPixels;
        int w = context.getResources().getDisplayMetrics().widthPixels;

        // Example: on a 1920x1080 screen, h=1080 is less than w=1920, so with no column count set
        // the grid gets 6 columns. On a 1080x1920 screen it gets 4.
        if (columnCount > 0) {
            gv.setNumColumns(columnCount);
        } else {
            if (h < w) {//横屏
                gv.setNumColumns(6);
            } else {
                gv.setNumColumns(4);
            }
        }

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.WindowDialogAnimation);
        // The adapter gets the arrays just loaded, in the same order, so position i pairs
        // labels[i] with icons[i].
        gv.setAdapter(new ShareDialogAdapter(dialog, labels, icons, listener));
        dialogLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Every way of closing ends here, including the cancel button and the top-area tap, so
        // onShareDialogDismiss is reported once per dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShareDialogDismiss();
                }
            }
        });
        // A non-Activity context always shows the dialog. For an Activity, showing is skipped
        // while it is finishing, so no window is attached to an Activity that is going away. In
        // that case the dismiss listener is never called.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) { // 显示分享对话框
            dialog.show();
        }
    }

    private View createDefaultHeader(Context context) {
        return LayoutInflater.from(context).inflate(ShareResources.getInstance().getHeaderLayout(), null);
    }


    /**
     * Read at show time. Passing null switches back to the standard dialog layout.
     */
    public void setCustomTopView(View customTopView) {
        this.customTopView = customTopView;
    }

    public void setHeaderView(View headerView) {
        // Null is ignored, so once a header view is set it cannot be cleared through this setter.
        if (headerView == null) {
            return;
        }
        this.headerView = headerView;
    }

    /**
     * 直接分享或者显示对话框
     *
     * @param context  上下文
     * @param platform 分享平台
     * @param listener 分享监听
     * @return 返回直接分享平台，为0表示显示分享对话框
     */
    public int shareOrShowDialog(Context context, String platform, OnShareDialogListener listener) {
        loadShareItems(platform);
        // With exactly one item the dialog is skipped, and the caller gets that item's platform
        // type to share directly. For example, platform "weibo" yields one label and returns its
        // type. With zero or several items the dialog is shown and 0 is returned. Zero items
        // happens when every token is unknown or filtered out, such as "qq_qzone" while
        // ShareConfig is enabled.
        if (labels.length == 1) { // 配置支持的场景只有一个时，则直向相关平台分享
            return ShareDialogAdapter.getPlatformType(labels[0]);
        } else {
            showDialog(context, listener);
            return 0;
        }
    }

    /**
     * 创建分享菜单列表
     *
     * @param context  上下文
     * @param platform 分享平台，为空时表示全部平台
     * @param listener 分享Item监听
     * @return 分享列表view
     */
    public View createMenuView(Context context, String platform, final OnShareDialogListener listener) {
        loadShareItems(platform);
        // Items are laid out four per row, so row k holds items 4k to 4k+3.
        int divideLinearCount = 4; // 对Label 4分隔
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.hbshare_view, null, false);
        LinearLayout.LayoutParams lp = null;
        LinearLayout trLayout = null;
        // 10dp 转换为像素
        int linearDivide = (int) (context.getResources().getDisplayMetrics().density * 10 + 0.5f);
        ViewGroup llView = (ViewGroup) rootView;
        // Clears whatever the hbshare_view layout contains, so only the generated rows remain.
        llView.removeAllViews();
        int count = labels.length;
        for (int i = 0; i < count; i++) {
            // A fixed copy of i for the click handler, since i itself keeps changing.
            final int index = i;
            // Column 0 of each group of four starts a new horizontal row.
            if (i % divideLinearCount == 0) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 除第一行外，每行与上一行留出间隔
                if (trLayout != null) {
                    lp.setMargins(0, linearDivide, 0, 0);
                }
                trLayout = new LinearLayout(context);
                trLayout.setOrientation(LinearLayout.HORIZONTAL);
                // 分行，把每一行按每4个平均分布的空间进行布局，并居中对齐
                llView.addView(trLayout, lp);

                // Each row starts with two zero-width, weight-1 spacers, and items are inserted
                // between them. A row with n items therefore always has n + 1 equal spacers, so a
                // short last row stays centered.
                LinearLayout.LayoutParams divideLayoutParams = new LinearLayout.LayoutParams(0, 1, 1);

                View view = new View(context);
                trLayout.addView(view, divideLayoutParams);
                view = new View(context);
                trLayout.addView(view, divideLayoutParams);
            }

            // Inflated with the row as parent only to get row-appropriate layout params. It is
            // attached below at a computed index.
            View shareView = inflater.inflate(R.layout.hbshare_item, trLayout, false);
            if (i < labels.length) {
                ImageView iconIv = (ImageView) shareView.findViewById(R.id.iv_dialog_share);
                iconIv.setImageResource(icons[i]);
                TextView labelTv = (TextView) shareView.findViewById(R.id.tv_dialog_share);
                labelTv.setText(labels[i]);
                final Integer label = labels[i];
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击分享事件
                        if (listener != null) {
                            // Reports the platform type of the item's own label, captured when
                            // the item was built.
                            listener.onShareDialogClick(ShareDialogAdapter.getPlatformType(label));
                        }
                    }
                });
            }

            View view = null;
            // Trace for one row: it starts as [S,S]. Column 0 inserts the item at 1, giving
            // [S,I0,S]. Column 1 inserts a spacer at 2 and the item at 3, giving [S,I0,S,I1,S].
            // Column 2 gives [S,I0,S,I1,S,I2,S]. Column 0 needs no spacer because the row already
            // begins with two.
            if (i % divideLinearCount != 0) {
                LinearLayout.LayoutParams divideLayoutParams = new LinearLayout.LayoutParams(0, 1, 1);
                view = new View(context);
                trLayout.addView(view, (i % divideLinearCount) * 2, divideLayoutParams);
            }
            trLayout.addView(shareView, (i % divideLinearCount) * 2 + 1);
        }

        // The returned root holds only the generated rows, and each item already has its click
        // handler wired.
        return rootView;
    }

    /**
     * 绑定到GRidView中，适用于embedded
     *
     * @param gridView gridView
     * @param platform 平台
     * @param listener 点击监听
     */
    public void bindToGridView(GridView gridView, String platform, final OnShareDialogListener listener) {
        loadShareItems(platform);
        // Only the adapter is replaced, built with the grid's own context. The grid keeps its
        // existing column settings.
        ShareDialogAdapter adapter = new ShareDialogAdapter(gridView.getContext(), labels, icons, listener);
        gridView.setAdapter(adapter);
    }

    /**
     * 读取分享资源
     *
     * @param platform 支持分享的平台
     */
    private void loadShareItems(String platform) {
        // When ShareConfig is enabled, qzone and qq are left out of every list built below.
        boolean useWeixinPolicy = ShareConfig.get().isEnabled();
        //如果平台为空，则加载全部分享模式
        if (TextUtils.isEmpty(platform)) {
            // An empty or null platform gives the fullest fixed list, which includes copy but not
            // home.
            if (useWeixinPolicy) {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_weibo,
                        R.string.share_menu_copy};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getWeiboIcon(), ShareResources.getInstance().getCopyIcon()};
            } else {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_qzone,
                        R.string.share_menu_qq, R.string.share_menu_weibo, R.string.share_menu_copy};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getQzoneIcon(), ShareResources.getInstance().getQqIcon(),
                        ShareResources.getInstance().getWeiboIcon(), ShareResources.getInstance().getCopyIcon()};
            }
        } else if (TextUtils.equals(platform, "all")) {
            // "all" gives the same list as the empty case, minus copy.
            if (useWeixinPolicy) {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_weibo};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getWeiboIcon()};
            } else {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_qzone,
                        R.string.share_menu_qq, R.string.share_menu_weibo};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getQzoneIcon(), ShareResources.getInstance().getQqIcon(),
                        ShareResources.getInstance().getWeiboIcon()};
            }
        } else if (TextUtils.equals(platform, "all_home")) {
            // "all_home" gives the empty-case list with home appended.
            if (useWeixinPolicy) {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_weibo,
                        R.string.share_menu_copy, R.string.share_menu_home};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getWeiboIcon(), ShareResources.getInstance().getCopyIcon(),
                        ShareResources.getInstance().getHomeIcon()};
            } else {
                labels = new Integer[]{R.string.share_menu_timeline, R.string.share_menu_weixin, R.string.share_menu_qzone,
                        R.string.share_menu_qq, R.string.share_menu_weibo, R.string.share_menu_copy,
                        R.string.share_menu_home};
                icons = new Integer[]{ShareResources.getInstance().getTimelineIcon(),
                        ShareResources.getInstance().getWeixinIcon(),
                        ShareResources.getInstance().getQzoneIcon(), ShareResources.getInstance().getQqIcon(),
                        ShareResources.getInstance().getWeiboIcon(), ShareResources.getInstance().getCopyIcon(),
                        ShareResources.getInstance().getHomeIcon()};
            }

        } else {
            // Any other string is read as underscore-separated tokens, each trimmed and mapped in
            // the order given. Unknown tokens add nothing, and repeated tokens add repeated items.
            // Example: "weibo_qq_copy" with ShareConfig enabled yields weibo then copy.
            List<Integer> iconsList = new ArrayList<>();
            List<Integer> labelsList = new ArrayList<>();
            String[] platfromList = platform.split("_");
            for (String s : platfromList) {
                s = s.trim();
                if (s.equals("timeline")) {
                    labelsList.add(R.string.share_menu_timeline);
                    iconsList.add(ShareResources.getInstance().getTimelineIcon());
                } else if (s.equals("weixin")) {
                    labelsList.add(R.string.share_menu_weixin);
                    iconsList.add(ShareResources.getInstance().getWeixinIcon());
                } else if (s.equals("qzone") && !useWeixinPolicy) {
                    labelsList.add(R.string.share_menu_qzone);
                    iconsList.add(ShareResources.getInstance().getQzoneIcon());
                } else if (s.equals("qq") && !useWeixinPolicy) {
                    labelsList.add(R.string.share_menu_qq);
                    iconsList.add(ShareResources.getInstance().getQqIcon());
                } else if (s.equals("weibo")) {
                    labelsList.add(R.string.share_menu_weibo);
                    iconsList.add(ShareResources.getInstance().getWeiboIcon());
                } else if (s.equals("copy")) {
                    labelsList.add(R.string.share_menu_copy);
                    iconsList.add(ShareResources.getInstance().getCopyIcon());
                } else if (s.equals("home")) {
                    labelsList.add(R.string.share_menu_home);
                    iconsList.add(ShareResources.getInstance().getHomeIcon());
                } else if (s.equals("sms")) {
                    labelsList.add(R.string.share_menu_message);
                    iconsList.add(ShareResources.getInstance().getMessageIcon());
                } else if (s.equals("erweima")) {
                    labelsList.add(R.string.share_menu_erweima);
                    iconsList.add(ShareResources.getInstance().getQrIcon());
                } else if (s.equals("saveimage")) {
                    labelsList.add(R.string.share_menu_savepicture);
                    iconsList.add(ShareResources.getInstance().getSaveIcon());
                } else if (s.equals("miniprogram")) {
                    labelsList.add(R.string.share_menu_weixinxiaochengxu);
                    iconsList.add(ShareResources.getInstance().getMiniprogramIcon());
                } else if (s.equals("openwx")) {
                    // Reuses the weixin icon under its own label.
                    labelsList.add(R.string.share_menu_open_wechat);
                    iconsList.add(ShareResources.getInstance().getWeixinIcon());
                } else if (s.equals("longcapture")) {
                    labelsList.add(R.string.share_menu_long_screenshoot);
                    iconsList.add(ShareResources.getInstance().getCaptureIcon());
                }
            }
            // Both lists gain exactly one entry per matched token, so the two arrays stay the same
            // length and stay aligned.
            labels = labelsList.toArray(new Integer[labelsList.size()]);
            icons = iconsList.toArray(new Integer[iconsList.size()]);
        }

    }
}
