/*
 * Spawns short-lived icons that rise from the bottom center of the layout along a random cubic
 * Bezier curve and then remove themselves. addHeart picks a random drawable from the array given
 * to setDrawables, adds a sized ImageView, and starts a 500 ms fade-and-grow phase followed by a
 * 3000 ms path phase. The path depends on the viewWidth and viewHeight captured in onMeasure, so
 * nothing spawns before the layout is measured and setDrawables is called. Each icon's own
 * listeners move it, fade it and finally detach it.
 */
package com.valsaro.minebex.bizview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.utils.CommonUtils;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {
    /**
     * Eleven bubble drawable ids of the kind setDrawables accepts; addHeart itself reads only the
     * drawables field.
     */
    public static int[] ANIM_HEART_DRAWABLES = {
            R.drawable.img_live_bubble1,
            R.drawable.img_live_bubble2,
            R.drawable.img_live_bubble3,
            R.drawable.img_live_bubble4,
            R.drawable.img_live_bubble5,
            R.drawable.img_live_bubble6,
            R.drawable.img_live_bubble7,
            R.drawable.img_live_bubble8,
            R.drawable.img_live_bubble9,
            R.drawable.img_live_bubble10,
            R.drawable.img_live_bubble11
    };

    private int[] drawables;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Filled by initInterpolators from every constructor; createHeartAnimator indexes it with
     * random.nextInt(4), so it must hold exactly four entries.
     */
    private Interpolator[] interpolators;

    private Random random = new Random();
    private int viewWidth;
    private int viewHeight;
    /**
     * Icon edge length in dp, converted with CommonUtils.dpToPx both for the icon's layout size
     * and for the horizontal margin in randomPoint.
     */
    private float iconSize = 20;

    public PeriscopeLayout(Context context) {
        super(context);
        initInterpolators();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInterpolators();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInterpolators();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInterpolators();
    }

    public void setDrawables(int[] drawables){
        this.drawables = drawables;
    }

    private void initInterpolators() {
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached on every measure pass; a zero width or height makes addHeart return early, and
        // both values fix the start, end and control points of each path.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setIconSize(float iconSize) {
        this.iconSize = iconSize;
    }

    public void addHeart() {
        if (drawables == null){
            return;
        }
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(drawables[random.nextInt(drawables.length)]);
        LayoutParams lp = new LayoutParams(CommonUtils.dpToPx(iconSize), CommonUtils.dpToPx(iconSize));
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        iv.setLayoutParams(lp);
        addView(iv);
        Animator animator = createHeartAnimator(iv);
        // Removes the icon once the whole sequence ends, so finished icons do not pile up as
        // children.
        animator.addListener(new HeartRemoveListener(iv));
        animator.start();
    }

    /**
     * 创建点赞View的动画
     */
    private Animator createHeartAnimator(View target) {
        AnimatorSet alphaScaleAnim = createAlphaScaleAnimator(target);
        Animator bezierValueAnimator = createPathAnimator(target);

        AnimatorSet set = new AnimatorSet();
        // Scale-in first, then the curve; the randomly chosen interpolator is set on the whole
        // set, so icons differ in speed profile.
        set.playSequentially(alphaScaleAnim, bezierValueAnimator);
        set.setInterpolator(interpolators[random.nextInt(4)]);
        set.setTarget(target);
        return set;
    }

    /**
     * 创建缩放、透明度动画
     */
    private AnimatorSet createAlphaScaleAnimator(View target) {
        // Alpha and both scales go from 0.2 to 1 together, so the icon pops in at its
        // bottom-center spot before it moves.
        Animator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, new float[]{0.2f, 1f});
        Animator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, new float[]{0.2f, 1f});
        Animator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, new float[]{0.2f, 1f});
        AnimatorSet scaleInAnimatorSet = new AnimatorSet();
        scaleInAnimatorSet.setDuration(500);
        scaleInAnimatorSet.setInterpolator(new LinearInterpolator());
        scaleInAnimatorSet.playTogether(alpha, scaleX, scaleY);
        scaleInAnimatorSet.setTarget(target);
        return scaleInAnimatorSet;
    }

    /**
     * 创建贝塞尔曲线动画
     */
    private ValueAnimator createPathAnimator(View target) {
        // 初始化一个BezierEvaluator
        PointF pointF1 = randomPoint(2);
        // pointF1 comes from the top half of the height (fold 2) and pointF2 from the full height
        // (fold 1), so every icon bends differently.
        PointF pointF2 = randomPoint(1);
        BezierEvaluator evaluator = new BezierEvaluator(pointF1, pointF2);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Start and end share x = (viewWidth - lp.width) / 2, which centers the icon; y runs from
        // viewHeight - lp.height to 0. Example: a 300 x 600 view with a 60 px icon moves from
        // (120, 540) to (120, 0).
        ValueAnimator objectAnimator = ValueAnimator.ofObject(evaluator,
                new PointF((viewWidth - lp.width) / 2,
                        viewHeight - lp.height),
                new PointF((viewWidth - lp.width) / 2,
                        0));
        objectAnimator.addUpdateListener(new HeartPositionListener(target));
        objectAnimator.setTarget(target);
        objectAnimator.setDuration(3000);
        return objectAnimator;
    }

    private PointF randomPoint(int fold) {
        PointF pointF = new PointF();
        // Half the icon in px is the smallest x allowed: x is random in [0, viewWidth -
        // difference) and then raised to at least difference. Example: width 300 with a 60 px icon
        // gives x in [30, 270).
        int difference = CommonUtils.dpToPx(iconSize) / 2;
        int x = (viewWidth - difference) > 0 ? random.nextInt((viewWidth - difference)) : 0;
        pointF.x = x >= difference ? x : difference;
        // y is random in [0, viewHeight / fold), so a fold of 2 keeps the point in the upper half.
        pointF.y = viewHeight > 0 ? random.nextInt(viewHeight / fold) : 0;
        return pointF;
    }

    /**
     * 点赞位置改变
     */
    private class HeartPositionListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public HeartPositionListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF pointF = (PointF) valueAnimator.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Fades from 1 to 0 over the path phase using the animated fraction, so the icon is
            // invisible when it reaches the top.
            target.setAlpha(1 - valueAnimator.getAnimatedFraction());
        }
    }

    /**
     * 点赞动画结束，将view移除
     */
    private class HeartRemoveListener extends AnimatorListenerAdapter {
        private View view;

        public HeartRemoveListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(view);
        }
    }
}
