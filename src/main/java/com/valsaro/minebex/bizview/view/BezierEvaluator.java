/*
 * Evaluates a cubic Bezier curve for a ValueAnimator: the animated start and end values are the
 * endpoints, and the two points given to the constructor are the control points.
 */
package com.valsaro.minebex.bizview.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 使用属性动画之TypeEvaluator 实现贝塞尔曲线动画
 */
public class BezierEvaluator implements TypeEvaluator {

    // 贝塞尔曲线中间过程的点的坐标

    private PointF pointF1;
    private PointF pointF2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;
        return interpolate(fraction, startPoint, endPoint);
    }

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    /**
     * Cubic form with f = 1 - t; at t = 0.5 the four weights are 1/8, 3/8, 3/8 and 1/8, so the
     * point leans equally toward both control points.
     */
    public PointF interpolate(float t, PointF startPointF, PointF endPointF) {
        float f = (float) (1.0 - t);
        PointF localPointF = new PointF();
        localPointF.x = (startPointF.x * f * f * f + 3.0f * pointF1.x * t * f * f + 3.0f * pointF2.x
                * t * t * f + endPointF.x * t * t * t);
        localPointF.y = (startPointF.y * f * f * f + 3.0f * pointF1.y * t * f * f + 3.0f * pointF2.y
                * t * t * f + endPointF.y * t * t * t);
        return localPointF;
    }
}
