/*
 * Title bar for a combo section, set from a ComboTitleModel. setTitle hides the whole view for a
 * null or invalid model. Otherwise it toggles the gap view and sizes the title frame from the
 * model's 750-based width and height against the screen width. It then fills the promotion icons
 * and places the title text with a vertical offset. The frame's background comes from an image
 * fetched asynchronously, or is white when there is no image.
 */
package com.valsaro.minebex.bizview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.ComboTitleModel;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.IconPromotionView;

public class ComboTitleView extends FrameLayout {
    private View gapView;
    private TextView titleText;
    private FrameLayout titleRoot;
    /**
     * Read once at construction, so setTitle never sees a later change of screen width.
     */
    private int screenWidth;
    private int titleBgColor;
    private IconPromotionView iconPromotionView;

    public ComboTitleView(Context context) {
        this(context, null);
    }

    public ComboTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        screenWidth = CommonUtils.getScreenWidth(getContext());
        titleBgColor = ContextCompat.getColor(getContext(), R.color.white);
    }

    private void initViews() {
        inflate(getContext(), R.layout.biz_free_title, this);

        gapView = findViewById(R.id.view_gap);
        titleRoot = (FrameLayout) findViewById(R.id.fl_title_root);
        titleText = (TextView) findViewById(R.id.tv_title);
        iconPromotionView = (IconPromotionView) findViewById(R.id.icon_promotion_view);
    }

    public void setTitle(final ComboTitleModel title) {
        if (title == null || !title.isValidity()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (title.isShowViewGap) {
            gapView.setVisibility(VISIBLE);
        } else {
            gapView.setVisibility(GONE);
        }

        // Width is scaled from a 750-wide design to the screen and height keeps the model's aspect
        // ratio: mWidth 750 and mHeight 88 on a 1080 px screen give 1080 by 126 px, integer
        // division dropping the fraction.
        int width = title.mWidth * screenWidth / 750;
        int height = title.mHeight * width / title.mWidth;
        // The frame's existing layout params are changed in place.
        titleRoot.getLayoutParams().width = width;
        titleRoot.getLayoutParams().height = height;

        iconPromotionView.setIconPromotionList(title.mIconPromotions);
        setTitleWithOffset(title.mTitle, title.yOffset);

        if (!TextUtils.isEmpty(title.mImg)) {
            ImageLoader.with(getContext()).load(title.mImg).listener(new ImageLoaderListener() {
                @Override
                public void onLoadStarted(View view) {

                }

                @Override
                public void onLoadFailed(View view, String url, String failReason) {

                }

                @Override
                public void onLoadSuccessed(View view, String url, Object resource) {
                    // Only Bitmap results are used; a failed load leaves whatever background the
                    // frame already had.
                    if (!(resource instanceof Bitmap)) {
                        return;
                    }
                    Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) resource);
                    if (Build.VERSION.SDK_INT >= 16) {
                        titleRoot.setBackground(drawable);
                    } else {
                        titleRoot.setBackgroundDrawable(drawable);
                    }
                }
            }).fetch();
        } else {
            // Without an image the background is plain white.
            titleRoot.setBackgroundColor(titleBgColor);
        }
    }

    private void setTitleWithOffset(String title, int offset) {
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(GONE);
            return;
        }

        titleText.setVisibility(VISIBLE);
        titleText.setText(title);

        // New params on each call, so the margin from an earlier offset never carries over.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        int margin = Math.abs(offset);

        // The text stays centered; a positive offset adds a top margin that pushes it down and a
        // negative one a bottom margin that pushes it up, so offset -10 gives a bottom margin of
        // 10.
        if (offset == 0) {
            params.setMargins(0, 0, 0, 0);
        } else if (offset > 0) {
            params.setMargins(0, margin, 0, 0);
        } else {
            params.setMargins(0, 0, 0, margin);
        }

        titleText.setLayoutParams(params);
    }
}
