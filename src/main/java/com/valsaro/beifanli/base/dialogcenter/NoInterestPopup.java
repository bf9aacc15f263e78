/*
 * Builds a full-screen popup of not-interested options anchored to a list item's close icon, using
 * the static currentData and popupWidth set beforehand. The icon's screen position decides whether
 * an up or down arrow layout is used, where the arrow sits, and whether popupWidth is widened so
 * the title fits on one line. Choosing an option hands a PositionedOption holding the item's
 * position and the option to EventBus post. Every close path clears the RecyclerView's touch
 * listener, and popupWidth keeps any widening for later popups.
 */
package com.valsaro.beifanli.base.dialogcenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.event.PositionedOption;
import com.valsaro.beifanli.base.model.DataModel;
import com.valsaro.beifanli.base.model.OptionsModel;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class NoInterestPopup extends PopupWindow {
    /**
     * Must be set before construction; null makes the constructor bail out early.
     */
    public static DataModel currentData;
    /**
     * Static width of the option container; it starts as the layout's wrap_content, is only ever
     * widened here and is never reset.
     */
    public static int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public NoInterestPopup(final Context context, final RecyclerView recyclerView, ImageView ivClose, final int position) {
        super(context);
        // Without data no view is built; the touch listener is cleared on a later loop pass
        // through a weakly held task.
        if (currentData == null) {
            dismiss();
            recyclerView.post(new TouchListenerClearTask(recyclerView));
            return;
        }
        int[] location = new int[2];
        ivClose.getLocationOnScreen(location);

        int screenWidth = BdUtils.getScreenWidth(context);
        int screenHeight = BdUtils.getScreenHeight(context);

        LayoutInflater inflat = (LayoutInflater) AppGlobals.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        LinearLayout llContainer;
        TextView tvTitle;
        RelativeLayout rlContainer;
        RelativeLayout.LayoutParams layoutParams;

        // 获取title的长度、然后根据情况设定左右位置
        Paint mPaint = new Paint();
        // The width comes from a Paint at tvTitle's 14 sp text size, plus 24 dp of padding.
        mPaint.setTextSize(BdUtils.spToPx(14));
        float width = mPaint.measureText(currentData.getTitle());
        int llContainerWidth = (int) width + BdUtils.dpToPxFloat(24);
        int iconMarginLeft = 0;//距离左边
        int guideMarginTop = 0;
        // The icon counts as right-side when its left edge is past mid-screen, e.g. x 900 on a
        // 1080 px screen.
        boolean isRightSide = location[0] > screenWidth / 2;
        // dialog目标iv在屏幕右侧
        if (isRightSide) {
            // The arrow x is fixed from the screen's right edge; with 3 px per dp that gives 1080
            // - 81 = 999.
            iconMarginLeft = screenWidth - BdUtils.dpToPxFloat(27);
            // 特殊情况，如果计算出的宽度不够，重新设置
            if (popupWidth < llContainerWidth) {
                // 现当前的宽度 = 屏幕宽度 - (iv左侧位置 - 容器最左端位置)
                int lastWidth = screenWidth - (iconMarginLeft - screenWidth / 2);
                // 如果title刚好一行的话
                if (llContainerWidth <= lastWidth - BdUtils.dpToPxFloat(6)) {
                    popupWidth = lastWidth;
                }
            }
        } else {
            // Left side, 3 px per dp: arrow x = 540 - 69 = 471, lastWidth = 609; if the title
            // fits, popupWidth = 609 - 18 + 24 = 615.
            iconMarginLeft = screenWidth / 2 - BdUtils.dpToPxFloat(23);
            // 特殊情况，如果计算出的宽度不够，重新设置
            if (popupWidth < llContainerWidth) {
                // 现当前的宽度 = 屏幕宽度 - iv左侧位置
                int lastWidth = screenWidth - iconMarginLeft;
                // 如果title刚好一行的话
                if (llContainerWidth <= lastWidth - BdUtils.dpToPxFloat(6)) {
                    popupWidth = lastWidth - BdUtils.dpToPxFloat(6) + BdUtils.dpToPxFloat(8);
                }
            }
        }

        // The icon's tag picks the arrow offset: anything other than "close" shifts the arrow 2.5
        // dp left, and 5 dp down in the upper layout.
        String tag = (String) ivClose.getTag();

        // dialog目标iv在上半屏
        if (location[1] < screenHeight / 2) {
            view = inflat.inflate(R.layout.popup_home_noiterest_up, null);
            llContainer = view.findViewById(R.id.llContainer);
            tvTitle = view.findViewById(R.id.tvTitle);
            rlContainer = view.findViewById(R.id.rlContainer);
            ImageView ivArrow = view.findViewById(R.id.ivArrowUp);
            // 距离top
            guideMarginTop = location[1] - getStatusBarHeight(context) + BdUtils.dpToPxFloat(17);
            if (!TextUtils.equals("close", tag)) {
                guideMarginTop += BdUtils.dpToPxFloat(5);
                iconMarginLeft -= BdUtils.dpToPxFloat(2.5f);
            }
            layoutParams = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
            layoutParams.setMargins(iconMarginLeft, guideMarginTop, 0, 0);
            ivArrow.setLayoutParams(layoutParams);
        } else {
            view = inflat.inflate(R.layout.popup_home_noiterest_down, null);
            llContainer = view.findViewById(R.id.llContainer);
            tvTitle = view.findViewById(R.id.tvTitle);
            rlContainer = view.findViewById(R.id.rlContainer);
            ImageView ivArrow = view.findViewById(R.id.ivArrowDown);
            layoutParams = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
            guideMarginTop = 0;
            int guideMarginBottom = 0;
            // The context is cast to Activity here, so a lower-half anchor needs an Activity
            // context.
            if (hasNavigationBar((Activity) context)) {
                // E.g. screenHeight 1920, icon y 1500 and bar 144 gives 276, then 282 after the 2
                // dp (3 px per dp) added below.
                guideMarginBottom = (screenHeight - location[1]) - getNavigationBarHeight(context);
            } else {
                guideMarginBottom = screenHeight - location[1];
            }
            guideMarginBottom += BdUtils.dpToPxFloat(2);
            if (!TextUtils.equals("close", tag)) {
                iconMarginLeft -= BdUtils.dpToPxFloat(2.5f);
            }
            layoutParams.setMargins(iconMarginLeft, guideMarginTop, 0, guideMarginBottom);
            ivArrow.setLayoutParams(layoutParams);
        }
        tvTitle.setText(currentData.getTitle());

        // One inflated row per option, added in list order; getOptions() is iterated without a
        // null check.
        for (final OptionsModel option : currentData.getOptions()) {
            View itemView = inflat.inflate(R.layout.popup_item_home_nointerest, null);
            llContainer.addView(itemView);
            ImageView ivPic = (ImageView) itemView.findViewById(R.id.ivPic);
            TextView tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            tvSubTitle.setText(option.getSubtitle());
            ImageLoadUtils.loadImageWithDiskCache(context, option.getImg(), ivPic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses, clears the list's touch listener, then sends the event, so
                    // listeners see the popup already closed.
                    NoInterestPopup.this.dismiss();
                    if (recyclerView != null) {
                        recyclerView.setOnTouchListener(null);
                    }
                    EventBus.getDefault().post(new PositionedOption(position, option));
                }
            });
        }

        // Tapping the backdrop container also dismisses and clears the touch listener.
        rlContainer.setOnClickListener(view1 -> dismissAndClearTouch(recyclerView, view1));
        layoutParams = (RelativeLayout.LayoutParams) llContainer.getLayoutParams();
        // The static width is applied here; the 6 dp right margin matches the 6 dp slack used in
        // the width checks.
        layoutParams.width = popupWidth;
        layoutParams.setMargins(0, 0, BdUtils.dpToPxFloat(6), 0);
        llContainer.setLayoutParams(layoutParams);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Being focusable, the popup also closes on the back key, which passes none of the clicks
        // above, so the dismiss itself clears the list's touch listener too.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (recyclerView != null) {
                    recyclerView.setOnTouchListener(null);
                }
            }
        });
        ColorDrawable dw = new ColorDrawable(0x66000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
        this.setOutsideTouchable(false);
    }

    private void dismissAndClearTouch(RecyclerView recyclerView, View view) {
        dismiss();
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(null);
        }
    }

    /**
     * Reads the status bar height through reflection on the internal dimen class; any failure is
     * printed and gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object dimens;
        Field field;
        int resourceId, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            dimens = c.newInstance();
            field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimens).toString());
            sbar = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * On API 17+ a bar is assumed when the real display height differs from the usable height;
     * older devices count as having one when they lack both a permanent menu key and a back key.
     */
    public boolean hasNavigationBar(Activity context) {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            hasNavigationBar = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    /**
     * Holds the RecyclerView weakly so a pending post does not keep it alive, and drops the
     * reference after running once.
     */
    private static class TouchListenerClearTask implements Runnable {
        private WeakReference<RecyclerView> recyclerRef;

        public TouchListenerClearTask(RecyclerView recyclerView) {
            recyclerRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void run() {
            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView != null) {
                recyclerView.setOnTouchListener(null);
            }
            recyclerRef = null;
        }
    }
}
