/*
 * Row of circular avatars built once from XML attributes. initAttrs creates maxSize
 * CircleImageViews chained with RelativeLayout rules, left to right or, when reversed, right to
 * left. setCircleImg then fills them in order from a URL list and hides the ones without a URL.
 * The number of views is fixed at construction, so later lists can only fill or hide them.
 */
package com.valsaro.minebex.bizview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.DefaultImages;
import com.valsaro.minebex.views.CircleImageView;

import java.util.List;

public class HorizontalAvatarsView extends RelativeLayout {

    private int maxSize;// 最大显示数量
    private CircleImageView[] avatarViews;

    private int gap = 0;

    private int borderWidth = 0;
    private int borderColor;
    /**
     * Holds 21 as the dp default until initAttrs overwrites it with the diameter in px.
     */
    private int circleDiameter = 21;
    private boolean reverse;

    public HorizontalAvatarsView(Context context) {
        this(context, null);
    }

    public HorizontalAvatarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalAvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float gapDef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
        float diameterDef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleDiameter, displayMetrics);
        float borderWidthDef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
        borderColor = ContextCompat.getColor(context, R.color.white);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAvatarsView);
        // Defaults: two avatars, 21dp diameter, no gap, no border, white border color, left to
        // right.
        maxSize = ta.getInt(R.styleable.HorizontalAvatarsView_horAvatars_max_size, 2);
        gap = ta.getDimensionPixelSize(R.styleable.HorizontalAvatarsView_horAvatars_gap, (int) gapDef);
        circleDiameter = ta.getDimensionPixelSize(R.styleable.HorizontalAvatarsView_horAvatars_circle_dia, (int) diameterDef);
        borderWidth = ta.getDimensionPixelSize(R.styleable.HorizontalAvatarsView_horAvatars_border_width, (int) borderWidthDef);
        borderColor = ta.getColor(R.styleable.HorizontalAvatarsView_horAvatars_border_color, borderColor);
        reverse = ta.getBoolean(R.styleable.HorizontalAvatarsView_horAvatars_reverse, false);
        ta.recycle();
        // 初始化CircleImageView
        avatarViews = new CircleImageView[maxSize];
        for (int i = 0; i < maxSize; i++) {
            CircleImageView civ;
            civ = new CircleImageView(getContext());
            // Ids start at 1, so each view has a positive id that the next view's LEFT_OF or
            // RIGHT_OF rule can point to.
            civ.setId(i + 1);
            civ.setBorderWidth(borderWidth);
            civ.setBorderColor(borderColor);
            LayoutParams params = new LayoutParams(circleDiameter, circleDiameter);
            // Reversed, the first view sits at the right edge and each next one goes left of the
            // previous with gap as its right margin; otherwise the first sits at the left and each
            // next one goes right of the previous with gap as its left margin.
            if (reverse) {
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.setMargins(0, 0, gap, 0);
                    params.addRule(RelativeLayout.LEFT_OF, avatarViews[i - 1].getId());
                }
            } else {
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(gap, 0, 0, 0);
                    params.addRule(RelativeLayout.RIGHT_OF, avatarViews[i - 1].getId());
                }
            }
            civ.setLayoutParams(params);
            addView(civ);
            avatarViews[i] = civ;
        }
    }

    public void setCircleImg(List<String> imgs) {
        for (int i = 0; i < avatarViews.length; i++) {
            // imgs must not be null; URLs beyond maxSize are ignored and views past the list's end
            // are GONE, so two views and one URL show a single avatar.
            if (i >= imgs.size()) {
                avatarViews[i].setVisibility(GONE);
            } else {
                avatarViews[i].setVisibility(VISIBLE);
                // Each load shows the avatar placeholder first and center-crops into the circle
                // view.
                ImageLoader.with(getContext()).load(imgs.get(i)).placeholder(DefaultImages.AVATAR_LOADING_IMAGE).centerCrop().into(avatarViews[i]);
            }
        }
    }
}
