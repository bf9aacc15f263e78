/*
 * A configurable title bar that arranges children in three horizontal zones: a left zone (left or
 * back icon, left subtitle), a right zone (right icon, right subtitle) and a centred zone (middle
 * icon, title). A full-size background view and a bottom divider sit beneath them. The constructor
 * reads styled attributes and creates the built-in views through the same setters callers use.
 * Each built-in view enters through addInternalView as PLACEMENT_INNER, and caller views enter
 * through addLayoutView as PLACEMENT_OUTER; both are tagged with a Layout gravity. onMeasure sizes
 * inner views, then fixed outer views, then gives fill views the leftover width. onLayout packs
 * the left zone rightward, the right zone leftward and fits middle views between them, and clicks
 * on built-ins fall back to a shared listener.
 */
package com.minebex.android.hbview.topbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.IntDef;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util.ViewSizeUtils;

import com.minebex.android.hbview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * a universal topbar
 * </p>
 */
public class HBTopbar extends ViewGroup implements TopBarProvider {

    /**
     * Log tag for the error messages written when a click or image load has nowhere to go.
     */
    private static final String TAG = "HBTopbar";

    /**
     * Type codes used by getTopbarView to pick a built-in view and by bindClickListener as view
     * ids; ICON and LEFT_ICON share the value 2, so passing either gives the same result
     * everywhere.
     */
    public static final int TITLE = 1;
    public static final int ICON = 2;
    public static final int LEFT_ICON = 2;
    public static final int RIGHT_ICON = 3;
    public static final int LEFT_SUB_TITLE = 4;
    public static final int RIGHT_SUB_TITLE = 5;

    /**
     * Used as loop starts, as zero sizes and as the two placement codes in LayoutParams.
     */
    private static final int ZERO_VALUE = 0;
    private static final int ONE_VALUE = 1;
    /**
     * Recomputed on every onLayout as half the width and height; every layout helper centres
     * children vertically on centerY.
     */
    private int centerX, centerY;

    /**
     * Built-in views stay null until their setter first runs with usable input; only
     * backgroundView is always created, by the constructor.
     */
    private TextView titleView;
    private ImageView leftIconView;
    private ImageView rightIconView;
    private TextView rightSubTitleView;
    private TextView leftSubTitleView;
    private ImageView middleIconView;
    private View backgroundView;
    private View dividerView;

    /**
     * Kept for creating views, for finishing an Activity on back and for routing clicks when the
     * context implements OnClickListener.
     */
    private Context context;

    /**
     * text appearances of the title and the sub titles
     */
    private int titleAppearance, subTitleAppearance;

    /**
     * Shared fallback for built-in views bound without their own listener; bindClickListener reads
     * it at click time, so setting it after the views exist still works.
     */
    private OnClickListener clickListener;
    /**
     * HBTopbar's height
     */
    private int topbarHeight;
    /**
     * HBTopbar's icon width and height
     */
    private int iconSize;
    /***
     * HBTopbar's icon padding
     */
    private int iconPadding;
    /**
     * HBTopbar's horizontal padding
     */
    private int horizontalPadding;


    /**
     * Delegates with no attributes, so every dimension stays 0 and icons end up 0 by 0 unless
     * setters are given sizes.
     */
    public HBTopbar(Context context) {
        this(context, null);
    }

    /**
     * Delegates with defStyle 0.
     */
    public HBTopbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background is created first so that it is child 0 and is drawn beneath everything added
     * later. The optional parts are then created in a fixed order: title, middle icon, subtitles,
     * left icon or back arrow, right icon and divider. This order is also the child order used by
     * the measure and layout loops.
     */
    public HBTopbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HBTopbar, defStyle, 0);

        CharSequence title = a.getText(R.styleable.HBTopbar_topbar_text_title);
        CharSequence leftSubTitle = a.getText(R.styleable.HBTopbar_topbar_text_left_sub_title);
        CharSequence rightSubTitle = a.getText(R.styleable.HBTopbar_topbar_text_right_sub_title);
        int subIcon = a.getResourceId(R.styleable.HBTopbar_topbar_icon_middle, 0);
        int leftIconRes = a.getResourceId(R.styleable.HBTopbar_topbar_icon_left, 0);
        int rightIconRes = a.getResourceId(R.styleable.HBTopbar_topbar_icon_right, 0);
        // The default is opaque white; a colour of exactly 0 leaves the background view with no
        // colour at all.
        int backgroundColor = a.getColor(R.styleable.HBTopbar_topbarBackground, 0xFFFFFFFF);
        int backArrow = a.getResourceId(R.styleable.HBTopbar_topbarDefaultBackIcon, R.drawable.ic_navibar_backarrow);
        // The divider is added unless the attribute turns it off.
        boolean addLine = a.getBoolean(R.styleable.HBTopbar_topbar_add_divide_line, true);

        boolean showBackArrow = a.getBoolean(R.styleable.HBTopbar_topbarWithBackIcon, false);
        titleAppearance = a.getResourceId(R.styleable.HBTopbar_topbar_appearance_title, 0);
        subTitleAppearance = a.getResourceId(R.styleable.HBTopbar_topbar_appearance_sub_title, 0);

        // The float pixel sizes are truncated to int; a missing attribute gives 0, and a
        // topbarHeight of 0 means the height from the parent's params is kept.
        topbarHeight = (int) a.getDimension(R.styleable.HBTopbar_topbarSize, 0);
        iconSize = (int) a.getDimension(R.styleable.HBTopbar_topbarIconSize, 0);
        iconPadding = (int) a.getDimension(R.styleable.HBTopbar_topbarIconPadding, 0);
        horizontalPadding = (int) a.getDimension(R.styleable.HBTopbar_topbarPadding, 0);

        // All values have been copied out above, so the array can be recycled before the setters
        // run.
        a.recycle();
        setBackgroundView(backgroundColor);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (subIcon != 0) {
            setMiddleIcon(subIcon);
        }

        if (!TextUtils.isEmpty(leftSubTitle)) {
            setLeftSubTitle(leftSubTitle, null);
        }
        if (!TextUtils.isEmpty(rightSubTitle)) {
            setRightSubTitle(rightSubTitle, null);
        }

        // An explicit left icon takes priority, and the back arrow is only used when no left icon
        // is given and topbarWithBackIcon is true.
        if (leftIconRes != 0) {
            setLeftIcon(leftIconRes, null);
        } else if (showBackArrow) {
            setLeftIcon(backArrow, new OnClickListener() {
                @Override
                public void onTopbarClick(View view) {
                    // The back arrow can only finish an Activity; any other context gets a logged
                    // error and nothing else happens.
                    if (HBTopbar.this.context instanceof Activity) {
                        ((Activity) HBTopbar.this.context).finish();
                    } else {
                        Log.e(TAG, "onTopbarClick: only support the activity back!   the more: " +
                                "http://git.example/android_sdk/HBView/wikis/hbtopbar");

                    }
                }
            });
        }
        if (rightIconRes != 0) {
            setRightIcon(rightIconRes, null);
        }
        if (addLine) {
            setDiviedLine(addLine);
        }
    }

    @Override
    public void setStyle(int style) {
    }

    /**
     * All background setters are redirected to backgroundView, so the topbar itself never gets a
     * background and setBgAlpha can fade it without fading the children; before the constructor
     * creates backgroundView these calls do nothing.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(resId);
        }
    }

    /**
     * Uses the older drawable setter, which exists on every API level, to forward the drawable to
     * the background layer.
     */
    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("NewApi")
    public void setBackground(Drawable background) {
        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(d);
        }
    }

    /**
     * Replaces the height in the parent-supplied params with topbarHeight when that attribute was
     * set, since onMeasure never derives a height from its children.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (topbarHeight > 0) {
            getLayoutParams().height = topbarHeight;
        }
    }

    /**
     * Children inflated from XML get HBTopbar params, with gravity and fill read from the
     * layout_gravity and layout_fill attributes.
     */
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    /**
     * Keeps an existing HBTopbar params object or its margins where the source type has them, so
     * the casts in onMeasure and onLayout find this class.
     */
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams
                ? new LayoutParams((LayoutParams) p)
                : p instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    /**
     * Views added with no params are sized to wrap their content.
     */
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The topbar's own size comes only from super.onMeasure, so from the incoming specs and never
     * from the children. rightPadding starts at 2 * horizontalPadding and adds each measured
     * child's width plus its margins. For example, with width 1080, horizontalPadding 30, left
     * icon 72, title 300 and right subtitle 150, 612 is used and a fill view gets 468. The three
     * passes run in a set order: inner views, then outer views without fill, then outer fill
     * views. This order is needed because fill width is what remains after everything else.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int rightPadding = horizontalPadding * 2;
        final int count = getChildCount();
        // measure the inner views first
        for (int i = ZERO_VALUE; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Only built-in views in this pass.
            if (lp.placement != LayoutParams.PLACEMENT_INNER) {
                continue;
            }

            if (isLayoutChild(child) == false) {
                continue;
            }
            // Reserves the horizontal padding on both sides, so a MATCH_PARENT child gets the
            // width minus 2 * horizontalPadding.
            final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding * 2, lp.width);
            final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, ZERO_VALUE, lp.height);

            // A middle view may only use the width left after twice the wider side, so it can stay
            // centred without crossing either side. With left 102 and right 180, 360 is reserved
            // and a 1080-wide bar leaves at most 720 minus margins. The side widths are the
            // current measured widths, so side views later in child order contribute the size from
            // their last measure, or zero before their first.
            if (Layout.valueOf(lp.gravity) == Layout.MIDDLE) {
                measureChildWithMargins(child, widthMeasureSpec, Math.max(getLeftWidth(), getRightWidth()) * 2,
                        heightMeasureSpec, ZERO_VALUE);
            } else {
                child.measure(childWidthSpec, childHeightSpec);
            }
            // The divider and background span the whole bar and are not counted as used width.
            if (dividerView != null && dividerView.equals(child)) {

            } else if (backgroundView != null && backgroundView.equals(child)) {

            } else {
                rightPadding = rightPadding + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }


        // Second pass: caller-added views that do not fill, measured at their own requested size.
        for (int i = ZERO_VALUE; i < count; i++) {
            View child = getChildAt(i);
            if (isLayoutChild(child) == false) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.fill == true || lp.placement == LayoutParams.PLACEMENT_INNER) {
                continue;
            }
            final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding * 2, lp.width);
            final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, ZERO_VALUE, lp.height);

            child.measure(childWidthSpec, childHeightSpec);
            rightPadding = rightPadding + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        // Whatever width the first two passes did not use.
        final int fillWidth = getMeasuredWidth() - rightPadding;
        for (int i = ZERO_VALUE; i < count; i++) {
            View child = getChildAt(i);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.fill == false || lp.placement == LayoutParams.PLACEMENT_INNER) {
                continue;
            }

            if (isLayoutChild(child) == false) {
                continue;
            }

            // When nothing is left, fill views are not remeasured and keep their previous measured
            // size.
            if (fillWidth > 0) {
                // The assignment stays in the child's params, so later passes measure the view at
                // exactly this width until it is replaced.
                lp.width = fillWidth;

                final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding * 2, lp.width);
                final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, ZERO_VALUE, lp.height);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    /**
     * Reserved width of the left zone: horizontalPadding plus the attached, visible left icon and
     * left subtitle with their margins. Views added with addLeftView are not counted; this is used
     * only to limit middle views in onMeasure.
     */
    public int getLeftWidth() {
        int result = horizontalPadding;
        if (isAttachedVisible(leftIconView)) {
            LayoutParams lp = (LayoutParams) leftIconView.getLayoutParams();
            result = result + leftIconView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }


        if (isAttachedVisible(leftSubTitleView)) {
            LayoutParams lp = (LayoutParams) leftSubTitleView.getLayoutParams();
            result = result + leftSubTitleView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        return result;
    }

    /**
     * Mirror of getLeftWidth for the right icon and right subtitle.
     */
    public int getRightWidth() {
        int result = horizontalPadding;
        if (isAttachedVisible(rightIconView)) {
            LayoutParams lp = (LayoutParams) rightIconView.getLayoutParams();
            result = result + rightIconView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        if (isAttachedVisible(rightSubTitleView)) {
            LayoutParams lp = (LayoutParams) rightSubTitleView.getLayoutParams();
            result = result + rightSubTitleView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        return result;
    }

    /**
     * Accepts attached, non-GONE children whose gravity maps to a known Layout; the divider is
     * accepted by identity even though its gravity is UNKNOWN.
     */
    private boolean isLayoutChild(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        return child != null
                && child.getParent() == this
                && child.getVisibility() != GONE && (Layout.valueOf(params.gravity) != Layout.UNKNOWN || child.equals(dividerView));
    }

    /**
     * The left and right built-ins are placed first and return the inner edges of their zones. The
     * middle built-ins are then fitted between those edges. Outer views are appended after the
     * built-ins on each side, so a view from addLeftView sits to the right of the left icon and
     * subtitle. Example: width 1080, padding 30 and a 72-wide left icon make leftTitleStart go
     * from 30 to 102. Built-in middle views are fitted before the outer side views are placed, so
     * they only allow for the built-in sides.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = getWidth();
        int bottom = getHeight();
        centerX = right / 2;
        centerY = bottom / 2;
        int topbarCount = getChildCount();

        int leftTitleStart = horizontalPadding;
        int rightTitleEnd = right - horizontalPadding;
        int[] middleMargin = new int[2];
        middleMargin[0] = centerX;
        middleMargin[1] = centerX;
        leftTitleStart = layoutLeftViews(leftTitleStart);
        rightTitleEnd = layoutRightViews(rightTitleEnd);

        middleMargin = layoutCenterViews(middleMargin, leftTitleStart, rightTitleEnd);//中央布局

        // The divider and background ignore the zones and span the full width.
        layoutDividerLine(bottom, right);
        layoutBackground(bottom, right);
        // layout left to right
        for (int i = ZERO_VALUE; i < topbarCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (lp.placement == LayoutParams.PLACEMENT_INNER || child.getVisibility() == GONE) {
                continue;
            }

            if (Layout.LEFT == Layout.valueOf(lp.gravity)) {
                leftTitleStart = layoutLeftAligned(child, leftTitleStart);
            }
        }

        // layout right to left
        for (int i = ZERO_VALUE; i < topbarCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (lp.placement == LayoutParams.PLACEMENT_INNER || child.getVisibility() == GONE) {
                continue;
            }

            if (Layout.RIGHT == Layout.valueOf(lp.gravity)) {
                rightTitleEnd = layoutRightAligned(child, rightTitleEnd);
            }
        }
        // layout middle views
        for (int j = ZERO_VALUE; j < topbarCount; j++) {
            View child = getChildAt(j);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (lp.placement == LayoutParams.PLACEMENT_INNER) {
                continue;
            }

            if (Layout.MIDDLE == Layout.valueOf(lp.gravity)) {
                middleMargin = layoutCenterView(child, middleMargin, leftTitleStart, rightTitleEnd);
            }
        }
    }

    /**
     * Runs once; the background uses MATCH_PARENT params but is positioned explicitly by
     * layoutBackground.
     */
    private void setBackgroundView(int backgroundColor) {
        if (backgroundView == null) {
            backgroundView = new View(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(layoutParams);
            if (backgroundColor != 0) {
                backgroundView.setBackgroundColor(backgroundColor);
            }
            addInternalView(backgroundView, Layout.BACKGROUND);
        }
    }


    /**
     * 布局左边的内容,例如leftIconView, leftSubTitle
     */
    private int layoutLeftViews(int leftTitleStart) {
        if (isAttachedVisible(leftIconView)) {
            leftTitleStart = layoutLeftAligned(leftIconView, leftTitleStart);
        }
        if (isAttachedVisible(leftSubTitleView)) {
            leftTitleStart = layoutLeftAligned(leftSubTitleView, leftTitleStart);
        }
        return leftTitleStart;
    }

    /**
     * 布局右边的内容,例如rightIconView, rightSubTitle
     */
    private int layoutRightViews(int rightTitleEnd) {
        if (isAttachedVisible(rightIconView)) {
            rightTitleEnd = layoutRightAligned(rightIconView, rightTitleEnd);
        }
        if (isAttachedVisible(rightSubTitleView)) {
            rightTitleEnd = layoutRightAligned(rightSubTitleView, rightTitleEnd);
        }
        return rightTitleEnd;
    }

    /**
     * 布局center的内容
     * 例如: SubIcon, Title
     */
    private int[] layoutCenterViews(int[] middleMargin, int leftTitleStart, int rightTitleEnd) {
        if (isAttachedVisible(middleIconView)) {
            middleMargin = layoutCenterView(middleIconView, middleMargin, leftTitleStart,
                    rightTitleEnd);
        }

        if (isAttachedVisible(titleView)) {
            middleMargin = layoutCenterView(titleView, middleMargin, leftTitleStart,
                    rightTitleEnd);
        }
        return middleMargin;
    }

    /**
     * 布局右边的内容，自右而左。返回右边布局view的左边的边界
     */
    private int layoutRightAligned(View v, int marginFinish) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        final int vh = v.getMeasuredHeight();
        final int vw = v.getMeasuredWidth();
        marginFinish -= Math.max(0, lp.rightMargin);
        final int left = marginFinish - vw;
        final int top = centerY - vh / 2;
        v.layout(left, top, marginFinish, centerY + vh / 2);
        marginFinish = marginFinish - (vw + lp.leftMargin);
        return marginFinish;
    }

    /**
     * 布局middle的内容
     */
    private int[] layoutCenterView(View v, int[] middleMargin, int leftTitleStart, int rightTitleEnd) {

        final int vh = v.getMeasuredHeight();
        final int vw = v.getMeasuredWidth();
        LayoutParams lp = (LayoutParams) v.getLayoutParams();

        // A fill view stretches between the side zones, inset by its margins.
        if (lp.fill) {
            middleMargin[0] = leftTitleStart + lp.leftMargin;
            middleMargin[1] = rightTitleEnd - lp.rightMargin;
        } else if (leftTitleStart > centerX - vw / 2 - lp.leftMargin) {
            if (leftTitleStart + lp.leftMargin > getWidth() - rightTitleEnd + lp.rightMargin) {
                middleMargin[0] = leftTitleStart + lp.leftMargin;
                middleMargin[1] = middleMargin[0] + vw;
            } else {
                int right = rightTitleEnd - lp.rightMargin;
                middleMargin[0] = right - vw;
                middleMargin[1] = right;
            }
        } else if (rightTitleEnd < centerX + vw / 2 + lp.rightMargin) {
            int right = rightTitleEnd - lp.rightMargin;
            middleMargin[0] = right - vw;
            middleMargin[1] = right;
        } else {
            // There is room on both sides, so the view is centred exactly on centerX.
            middleMargin[0] = centerX - vw / 2;
            middleMargin[1] = centerX + vw / 2;
        }
        final int top = centerY - vh / 2;
        v.layout(middleMargin[0], top, middleMargin[1], centerY + vh / 2);

        return middleMargin;
    }

    /**
     * 布局左侧的内容，自左而右。返回左侧布局是右边的边界
     */
    private int layoutLeftAligned(View v, int marginStart) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        final int vh = v.getMeasuredHeight();
        final int vw = v.getMeasuredWidth();
        marginStart += Math.max(0, lp.leftMargin);
        final int top = centerY - vh / 2;
        v.layout(marginStart, top, marginStart + vw, centerY + vh / 2);
        marginStart = marginStart + (vw + lp.rightMargin);

        return marginStart;
    }


    /**
     * The divider takes a strip at the bottom edge as tall as its own measured height.
     */
    private void layoutDividerLine(int bottom, int right) {
        if (isAttachedVisible(dividerView)) {
            dividerView.layout(0, bottom - dividerView.getMeasuredHeight(), right, bottom);
        }
    }

    private void layoutBackground(int bottom, int right) {
        if (isAttachedVisible(backgroundView)) {
            backgroundView.layout(0, ZERO_VALUE, right, bottom);
        }
    }

    /**
     * 增加内部绑定的view
     *
     * @param child 添加的View
     */
    private void addInternalView(View child, Layout layout) {
        LayoutParams params;
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            params = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            params = generateLayoutParams(lp);
        } else {
            params = (LayoutParams) lp;
        }
        params.placement = LayoutParams.PLACEMENT_INNER;
        params.gravity = layout.value();
        addView(child, params);
    }

    /**
     * 判断view是否存在且真是可以显示的
     */
    private boolean isAttachedVisible(View child) {
        return child != null
                && child.getParent() == this
                && child.getVisibility() != GONE;
    }

    /**
     * bind the view click listener
     *
     * @param child    目标view
     * @param listener 点击事件的监听
     * @param type     点击view的类型
     */
    private void bindClickListener(View child, final OnClickListener listener,
                                   final int type) {
        if (child == null) {
            return;
        }
        if (listener != null) {
            child.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopbarClick(v);
                }
            });
        } else {
            child.setId(type);
            child.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTopbarClick(v);
                    } else if (HBTopbar.this.context instanceof OnClickListener) {
                        ((OnClickListener) context).onTopbarClick(v);
                    } else {
                        Log.e(TAG, "onClick: you need to  set a OnClickListener!   the more: " +
                                "http://git.example/android_sdk/HBView/wikis/hbtopbar");
                    }
                }
            });
        }
    }

    /**
     * add a new view to HBTopbar, unless it already has a parent
     *
     * @return this topbar
     */
    private HBTopbar addLayoutView(View view, Layout layout) {
        if (view.getParent() != null) {
            return this;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        LayoutParams params;
        if (lp == null) {
            params = generateDefaultLayoutParams();
        } else if (!(lp instanceof LayoutParams)) {
            params = generateLayoutParams(lp);
        } else {
            params = (LayoutParams) lp;
        }
        params.placement = LayoutParams.PLACEMENT_OUTER;
        params.gravity = layout.value();
        addView(view, params);
        return this;
    }


    /**
     * 在父布局中添加需要的内容
     *
     * @param view 目标view
     */
    @Override
    public HBTopbar addRightView(View view) {
        return addLayoutView(view, Layout.RIGHT);
    }

    @Override
    public HBTopbar addLeftView(View view) {
        return addLayoutView(view, Layout.LEFT);
    }

    @Override
    public HBTopbar addMiddelView(View view) {
        return addLayoutView(view, Layout.MIDDLE);
    }

    @Override
    public HBTopbar replaceRightView(View view) {
        // Clears every child with RIGHT gravity, including the built-in right icon and subtitle,
        // before adding the new view.
        removeViewFromLayout(Layout.RIGHT);
        return addLayoutView(view, Layout.RIGHT);
    }

    @Override
    public HBTopbar replaceLeftView(View view) {
        removeViewFromLayout(Layout.LEFT);
        return addLayoutView(view, Layout.LEFT);
    }


    @Override
    public HBTopbar removeViewFromLayout(Layout type) {
        int cnt = getChildCount();
        List<View> innerView = new ArrayList<View>();
        for (int i = 0; i < cnt; i++) {
            View v = getChildAt(i);
            if(v.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                if (lp.gravity == type.value()) {
                    innerView.add(v);
                }
            }
        }

        if (innerView.size() > 0) {
            for (View v : innerView) {
                removeView(v);
                titleView = v == titleView ? null : titleView;
                leftIconView = v == leftIconView ? null : leftIconView;
                rightIconView = v == rightIconView ? null : rightIconView;
                rightSubTitleView = v == rightSubTitleView ? null : rightSubTitleView;
                leftSubTitleView = v == leftSubTitleView ? null : leftSubTitleView;
                middleIconView = v == middleIconView ? null : middleIconView;
                dividerView = v == dividerView ? null : dividerView;
            }
        }
        return this;
    }

    @Override
    public HBTopbar setBgColor(int color) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * Only the background layer fades and the children keep their own alpha; input is clamped to
     * the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
     */
    @Override
    public HBTopbar setBgAlpha(float alpha) {
        if (backgroundView != null) {
            if (alpha < ZERO_VALUE) {
                alpha = ZERO_VALUE;
            }

            if (alpha > 1) {
                alpha = 1;
            }

            backgroundView.setAlpha(alpha);
        }
        return this;
    }

    @Override
    public HBTopbar setTitle(CharSequence title) {
        // Applies only the text; colour and size stay as the text appearance set them.
        setTitleInternal(title, 0, 0, false);
        return this;
    }

    @Override
    public HBTopbar setTitle(CharSequence title, int color, int size) {
        // The size is in pixels, so setTitle(t, color, 36) gives 36px text; a colour of 0 makes
        // the text fully transparent.
        setTitleInternal(title, color, size, true);
        return this;
    }

    private void setTitleInternal(CharSequence title, int color, int size, boolean isStyled) {
        // An empty or null title does nothing, so the title can't be cleared through this method.
        if (!TextUtils.isEmpty(title)) {

            if (titleView == null) {
                // The static delegate is asked only when a title view is first created; a view it
                // returns skips the single-line, ellipsis and appearance setup below.
                if (topBarTitleDelegate != null) {
                    titleView = topBarTitleDelegate.createTitleView(context);
                }

                if ( titleView == null) {
                    titleView = new TextView(context);
                    titleView.setSingleLine();
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    if (titleAppearance != 0) {
                        titleView.setTextAppearance(context, titleAppearance);
                    } else {
                        titleView.setTextAppearance(context, R.style.DefaultToparText);
                    }
                }

                addInternalView(titleView, Layout.MIDDLE);
            }

            if (isStyled) {
                titleView.setTextColor(color);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            titleView.setText(title);
        }
    }

    @Override
    public HBTopbar setRightSubTitle(CharSequence subtitle, final OnClickListener listener) {
        // An empty subtitle is ignored entirely, which also leaves the click binding unchanged.
        // Otherwise the listener is rebound on every call, and null means fallback routing.
        if (!TextUtils.isEmpty(subtitle)) {
            if (rightSubTitleView == null) {
                rightSubTitleView = new TextView(context);
                rightSubTitleView.setSingleLine();
                rightSubTitleView.setEllipsize(TextUtils.TruncateAt.END);
                if (subTitleAppearance != 0) {
                    rightSubTitleView.setTextAppearance(context, subTitleAppearance);
                } else {
                    rightSubTitleView.setTextAppearance(context, R.style.DefaultToparText);
                }
                addInternalView(rightSubTitleView, Layout.RIGHT);
            }

            rightSubTitleView.setText(subtitle);
            bindClickListener(rightSubTitleView, listener, RIGHT_SUB_TITLE);
        }
        return this;
    }


    @Override
    public HBTopbar setLeftSubTitle(CharSequence subtitle, final OnClickListener listener) {
        if (!TextUtils.isEmpty(subtitle)) {
            if (leftSubTitleView == null) {
                leftSubTitleView = new TextView(context);
                leftSubTitleView.setSingleLine();
                leftSubTitleView.setEllipsize(TextUtils.TruncateAt.END);
                if (subTitleAppearance != 0) {
                    leftSubTitleView.setTextAppearance(context, subTitleAppearance);
                } else {
                    leftSubTitleView.setTextAppearance(context, R.style.DefaultToparText);
                }
                addInternalView(leftSubTitleView, Layout.LEFT);
            }

            leftSubTitleView.setText(subtitle);
            bindClickListener(leftSubTitleView, listener, LEFT_SUB_TITLE);
        }
        return this;
    }


    @Override
    public HBTopbar setMiddleIcon(int type) {
        // Keeps the current size of an existing middle icon and uses wrap content on first
        // creation.
        return setMiddleIcon(type, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public HBTopbar setMiddleIcon(int type, int wdith, int height) {
        // Resource 0 is ignored. New size params are written only when at least one dimension is
        // not WRAP_CONTENT, so passing WRAP_CONTENT for both after a custom size keeps the old
        // size.
        if (type != 0) {
            if (middleIconView == null) {
                middleIconView = new ImageView(context);
                middleIconView.setScaleType(ImageView.ScaleType.FIT_XY);
                addInternalView(middleIconView, Layout.MIDDLE);
            }

            if (wdith != ViewGroup.LayoutParams.WRAP_CONTENT
                    || height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                LayoutParams lp = (LayoutParams) middleIconView.getLayoutParams();
                lp.width = wdith;
                lp.height = height;
            }

            middleIconView.setImageDrawable(context.getResources().getDrawable(type));
        }
        return this;
    }


    @Override
    public HBTopbar setMiddleIcon(CharSequence image, int defaultRes) {
        setMiddleIcon(image, defaultRes, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    @Override
    public HBTopbar setMiddleIcon(CharSequence image, int defaultRes, int width, int height) {
        if (middleIconView == null) {
            middleIconView = new ImageView(context);
            middleIconView.setScaleType(ImageView.ScaleType.FIT_XY);

            if (width != ViewGroup.LayoutParams.WRAP_CONTENT
                    || height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                LayoutParams lp = new LayoutParams(width, height);
                middleIconView.setLayoutParams(lp);
            }

            addInternalView(middleIconView, Layout.MIDDLE);

        }

        ImageProvider provider = getImageProvider();
        if (provider == null) {
            Log.e(TAG, "setMiddleIcon: you must register the imageProvider first!   the more: " +
                    "http://git.example/android_sdk/HBView/wikis/hbtopbar");
        } else {
            provider.loadMiddleIcon(context, image.toString(), defaultRes, middleIconView);
        }

        return this;
    }

    @Override
    public HBTopbar setRightIcon(int resRight, final OnClickListener listener) {
        if (resRight != 0) {
            if (rightIconView == null) {
                rightIconView = new ImageView(context);
                rightIconView.setScaleType(ImageView.ScaleType.FIT_XY);

                int imageMaxHeight = iconSize + iconPadding * 2;
                LayoutParams lp = new LayoutParams(imageMaxHeight, imageMaxHeight);
                rightIconView.setLayoutParams(lp);
                rightIconView.setPadding(iconPadding * 2, iconPadding, ZERO_VALUE, iconPadding);

                addInternalView(rightIconView, Layout.RIGHT);
            } else {

                int imageMaxHeight = iconSize + iconPadding * 2;
                ViewSizeUtils.setSize(rightIconView, imageMaxHeight, imageMaxHeight);
            }

            rightIconView.setImageDrawable(context.getResources().getDrawable(resRight));
            bindClickListener(rightIconView, listener, RIGHT_ICON);
        }
        return this;
    }


    /**
     * The bitmap must be non-null. The slot height matches the resource version, and the width
     * follows the bitmap's aspect ratio: a 200x100 bitmap at height 72 gives a 144x72 slot.
     */
    @Override
    public HBTopbar setRightIcon(Bitmap bitmap, final OnClickListener listener) {

        if (rightIconView == null) {
            rightIconView = new ImageView(context);
            rightIconView.setScaleType(ImageView.ScaleType.FIT_XY);

            int imageMaxHeight = iconSize + iconPadding * 2;
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            int imageMaxWidth = (int) (ratio * imageMaxHeight);
            LayoutParams lp = new LayoutParams(imageMaxWidth, imageMaxHeight);
            rightIconView.setLayoutParams(lp);
            rightIconView.setPadding(iconPadding * 2, iconPadding, ZERO_VALUE, iconPadding);

            addInternalView(rightIconView, Layout.RIGHT);
        } else {

            int imageMaxHeight = iconSize + iconPadding * 2;
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            int imageMaxWidth = (int) (ratio * imageMaxHeight);

            ViewSizeUtils.setSize(rightIconView, imageMaxWidth, imageMaxHeight);
        }

        rightIconView.setImageBitmap(bitmap);
        bindClickListener(rightIconView, listener, RIGHT_ICON);
        return this;
    }

    /**
     * Mirror of setRightIcon with the double padding on the right side, towards the centre. Unlike
     * the right icon, an existing left icon is not resized. Resource 0 changes nothing, including
     * the click binding.
     */
    @Override
    public HBTopbar setLeftIcon(int resLeft, final OnClickListener listener) {
        if (resLeft != 0) {
            if (leftIconView == null) {
                leftIconView = new ImageView(context);
                leftIconView.setScaleType(ImageView.ScaleType.FIT_XY);

                int imageMaxHeight = iconSize + iconPadding * 2;
                LayoutParams lp = new LayoutParams(imageMaxHeight, imageMaxHeight);
                leftIconView.setLayoutParams(lp);
                leftIconView.setPadding(ZERO_VALUE, iconPadding, iconPadding * 2, iconPadding);
                addInternalView(leftIconView, Layout.LEFT);
            }
            leftIconView.setImageDrawable(context.getResources().getDrawable(resLeft));
            bindClickListener(leftIconView, listener, LEFT_ICON);
        }
        return this;
    }


    @Override
    public HBTopbar setDiviedLine(boolean add) {
        if (dividerView != null) {
            if (add) {
                dividerView.setVisibility(VISIBLE);
            } else {
                dividerView.setVisibility(GONE);
            }
        } else {
            if (add) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating against this topbar without attaching gives the divider HBTopbar
                // params built from the layout's XML sizes.
                dividerView = inflater.inflate(R.layout.topbar_divide_line, this, false);
                addInternalView(dividerView, Layout.UNKNOWN);
            }
        }
        return this;
    }


    @Override
    public <T extends View> T getTopbarView(Layout gravity, int type) {
        View v = null;
        switch (Layout.valueOf(gravity.value())) {
            case LEFT:
                if (type == HBTopbar.LEFT_ICON) {
                    v = leftIconView;
                } else {
                    v = leftSubTitleView;
                }
                break;
            case RIGHT:
                if (type == HBTopbar.ICON || type == HBTopbar.RIGHT_ICON) {
                    v = rightIconView;
                } else {
                    v = rightSubTitleView;
                }
                break;
            case MIDDLE:
                if (type == HBTopbar.ICON) {
                    v = middleIconView;
                } else {
                    v = titleView;
                }
                break;
            default:
                v = null;
                break;
        }

        return (T) v;
    }


    /**
     * This is an overload taking HBTopbar.OnClickListener, not View's click setter. It only
     * affects built-in views bound without their own listener; clicks on the topbar itself are
     * untouched.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }


    /**
     * The provider is built lazily from this class through its no-arg constructor and then cached,
     * so registering a different class after the first use has no effect.
     */
    private Class<? extends ImageProvider> imageProviderClass;
    private ImageProvider imageProvider;

    @Override
    public void registerImageProvider(Class<? extends ImageProvider> klass) {
        imageProviderClass = klass;
    }

    /**
     * A failed instantiation is printed and null is returned; imageProvider stays null, so the
     * next call tries again.
     */
    private ImageProvider getImageProvider() {
        if (imageProvider == null && imageProviderClass != null) {
            try {
                imageProvider = imageProviderClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imageProvider;
    }


    @IntDef({TITLE, ICON, LEFT_ICON, RIGHT_ICON, LEFT_SUB_TITLE, RIGHT_SUB_TITLE})
    public @interface Type {
    }


    /**
     * Carries the zone gravity, the fill flag and whether the child is built-in (INNER) or
     * caller-added (OUTER); every child of the topbar must hold this type because onMeasure and
     * onLayout cast to it.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public static final int PLACEMENT_INNER = ZERO_VALUE;
        public static final int PLACEMENT_OUTER = ONE_VALUE;

        public boolean fill = false;
        /**
         * A value of -1 means no gravity was given, either in XML or by addInternalView or
         * addLayoutView.
         */
        public int gravity = -1;
        public int placement = PLACEMENT_OUTER;


        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Reads layout_gravity and layout_fill from the HBTopbar styleable on the child's XML tag.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            final TypedArray a = c.obtainStyledAttributes(attrs,
                    R.styleable.HBTopbar);
            gravity = a.getInt(R.styleable.HBTopbar_layout_gravity, -1);
            fill = a.getBoolean(R.styleable.HBTopbar_layout_fill, false);

            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams p) {
            super(p);
        }

        /**
         * Only placement is copied from source; gravity and fill start at their defaults of -1 and
         * false.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            placement = source.placement;
        }
    }

    /**
     * Receives the clicked built-in child view, which bindClickListener may have given a type code
     * as its id.
     */
    public interface OnClickListener {
        void onTopbarClick(View v);
    }

    /**
     * Static and so shared by every topbar in the process; each topbar consults it only once, when
     * its title view is first created.
     */
    public static  TopBarTitleDelegate topBarTitleDelegate;

    public interface  TopBarTitleDelegate{
        TextView createTitleView(Context context);
    }
}
