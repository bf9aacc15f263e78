/*
 * Process-wide overrides that LoadingView reads once in its constructor, after its XML attributes.
 * A value of -1 in a numeric field (0 in circleColor, since -1 is opaque white) means the view keeps
 * its own value. Setters chain on the single instance. Only views built after a change see it.
 * Sizes are in pixels, because LoadingView passes them straight to its pixel setters.
 */
package com.valsaro.minebex.views.loading;

/**
 * 全局控制LoadingView的属性
 */
public class LoadingViewConfig {
    int imageResource = -1;
    float imageSize = -1;

    int circleColor = 0;
    float strokeWidth = -1;
    float diameter = -1;
    /**
     * Always applied, so false hides the circle on every new view.
     */
    boolean circleVisible = true;

    private LoadingViewConfig() {

    }

    public LoadingViewConfig setImageResource(int imageResource) {
        this.imageResource = imageResource;
        return this;
    }

    public LoadingViewConfig setImageSize(float imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public LoadingViewConfig setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    public LoadingViewConfig setDiameter(float diameter) {
        this.diameter = diameter;
        return this;
    }

    public LoadingViewConfig setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public LoadingViewConfig setCircleVisible(boolean circleVisible) {
        this.circleVisible = circleVisible;
        return this;
    }

    /**
     * 单例
     */
    private static class LoadingConfigHolder { static LoadingViewConfig INSTANCE = new LoadingViewConfig(); }

    /**
     * @return 单例
     */
    public static LoadingViewConfig getInstance() {
        // The holder is loaded on the first call, so the instance is created once and lazily.
        return LoadingConfigHolder.INSTANCE;
    }
}
