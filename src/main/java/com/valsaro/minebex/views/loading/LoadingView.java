/*
 * Builds a centred loading indicator from an image with a CircleView stacked on it in a
 * FrameLayout. Values are applied in three layers, each overriding the last: dip defaults, then
 * XML attributes when attrs is given, then any set field of the global LoadingViewConfig. The
 * global config therefore wins over per-view XML. The public setters forward to the image or
 * circle for changes at runtime.
 */
package com.valsaro.minebex.views.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.imageloader.ImageLoader;

public class LoadingView extends FrameLayout {
    private final CircleView circleView;
    private ImageView imageView;
    private static final int DEFAULT_CIRCLE_COLOR = 0xFFFF1A1A;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults are 22dp for the image, 44dp for the circle and 2dp for the stroke. At density
        // 2.0 these become 44, 88 and 4 pixels, and the sizes are truncated to int for the layout
        // params.
        float defaultImgSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                22F,
                getResources().getDisplayMetrics());

        float defaultCircleDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                44F,
                getResources().getDisplayMetrics());

        float defaultStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2F,
                getResources().getDisplayMetrics());

        LayoutParams params = new LayoutParams((int) defaultImgSize, (int) defaultImgSize);
        params.gravity = Gravity.CENTER;
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_loading_bei);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // FrameLayout draws children in the order they were added, so the circle added next is
        // drawn over the image.
        addView(imageView, params);


        LayoutParams circleParams = new LayoutParams((int) defaultCircleDiameter, (int) defaultCircleDiameter);
        circleParams.gravity = Gravity.CENTER;
        circleView = new CircleView(context);
        addView(circleView, circleParams);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.LoadingView);
            // Each attribute falls back to the constructor default when it is absent from the XML.
            int color = array.getInt(R.styleable.LoadingView_loading_circle_color, DEFAULT_CIRCLE_COLOR);
            float diameter = array.getDimension(R.styleable.LoadingView_loading_circle_diameter, defaultCircleDiameter);
            float strokeWidth = array.getDimension(R.styleable.LoadingView_loading_stroke_width, defaultStrokeWidth);


            circleView.setColor(color);
            circleView.setDiameter(diameter);
            circleView.setStrokeWidth(strokeWidth);

            float imgSize = array.getDimension(
                    R.styleable.LoadingView_loading_img_size, defaultImgSize);
            setImgSize(imgSize);
            int imgRes = array.getResourceId(
                    R.styleable.LoadingView_loading_img_src, R.drawable.ic_loading_bei);
            setImgResource(imgRes);
            // The TypedArray must be recycled after reading and must not be used afterwards.
            array.recycle();
        }

        // A value of -1 (0 for the colour, as -1 is opaque white) marks an unset field, and unset
        // fields keep the XML or default values.
        if (LoadingViewConfig.getInstance().imageResource != -1)
            setImgResource(LoadingViewConfig.getInstance().imageResource);
        if (LoadingViewConfig.getInstance().imageSize != -1)
            setImgSize(LoadingViewConfig.getInstance().imageSize);
        // Visibility is always applied, unlike the other fields, so the global flag decides it for
        // every new view.
        circleView.setVisibility(LoadingViewConfig.getInstance().circleVisible ? View.VISIBLE : View.GONE);

        if (LoadingViewConfig.getInstance().circleColor != 0)
            circleView.setColor(LoadingViewConfig.getInstance().circleColor);
        if (LoadingViewConfig.getInstance().strokeWidth != -1)
            circleView.setStrokeWidth(LoadingViewConfig.getInstance().strokeWidth);
        if (LoadingViewConfig.getInstance().diameter != -1)
            circleView.setDiameter(LoadingViewConfig.getInstance().diameter);
    }


    public void setColor(int color) {
        circleView.setColor(color);
    }

    /**
     * @param imgSize In pixel
     */
    public void setImgSize(float imgSize) {
        // Replaces the params with new ones and keeps centre gravity; fractional pixels are
        // truncated.
        LayoutParams imgParams = new LayoutParams(
                (int) imgSize, (int) imgSize);
        imgParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgParams);
    }

    public void setImgResource(int resId) {
        // Loading goes through ImageLoader and replaces the drawable set in the constructor.
        ImageLoader.with(
                getContext()).loadResource(resId).into(imageView);
    }

    public void setDiameter(float pxDiameter) {
        circleView.setDiameter(pxDiameter);
    }

    public void setStrokeWidth(float pxWidth) {
        circleView.setStrokeWidth(pxWidth);
    }
}
