/*
 * Inflates a layout holding an icon, a price, a divider and a cost-down text into a horizontal
 * row, and bindData fills or hides each part from a VipPriceInfo. A null info hides the whole
 * view. The showCostDown attribute, true by default, keeps the divider and cost-down text hidden
 * even when the data has them.
 */
package com.valsaro.minebex.bizview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.VipPriceInfo;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.PriceTextView;

public class VipPriceInfoView extends LinearLayout {
    private boolean showCostDown;
    /**
     * Icon height in dp; the icon width is scaled from it.
     */
    private static final float iconHeight = 14;
    ImageView mIcon;
    PriceTextView mPriceTextView;
    View mDivider;
    TextView mCostDown;
    private Context context;

    public VipPriceInfoView(Context context) {
        this(context, null);
    }

    public VipPriceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipPriceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.biz_vip_price_info_view);
        showCostDown = typedArray.getBoolean(R.styleable.biz_vip_price_info_view_vipPriceInfoShowCostDown, true);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View view = inflate(context, R.layout.biz_vip_price_info_view, this);
        mIcon = (ImageView) view.findViewById(R.id.vip_price_info_icon);
        mPriceTextView = (PriceTextView) view.findViewById(R.id.vip_price_info_price);
        mDivider = view.findViewById(R.id.vip_price_info_divider);
        mCostDown = (TextView) view.findViewById(R.id.vip_price_info_cost_down);
    }

    public void bindData(VipPriceInfo info) {
        if (info != null) {
            setVisibility(VISIBLE);
            if (info.icon != null && !TextUtils.isEmpty(info.icon.img)) {
                mIcon.setVisibility(VISIBLE);
                int iconWidth = CommonUtils.dpToPx(context, iconHeight);
                // Keeps the image's aspect ratio from its reported width and height. Example: at
                // 3x density 14 dp is 42 px, and an 80 x 40 icon gives 42 * 80 / 40 = 84 px wide;
                // integer math truncates any remainder.
                if (info.icon.height > 0) {
                    iconWidth = iconWidth * info.icon.width / info.icon.height;
                }
                ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
                lp.width = iconWidth;
                lp.height = CommonUtils.dpToPx(context, iconHeight);
                mIcon.setLayoutParams(lp);
                ImageLoader.with(context).load(info.icon.img).dontAnimate().into(mIcon);
            } else {
                mIcon.setVisibility(GONE);
            }
            // The price is set whenever info is non-null, with no check of its value.
            mPriceTextView.setPrice(info.price);
            // The divider and cost-down text are toggled together, so the divider never shows
            // without text after it.
            if (showCostDown && !TextUtils.isEmpty(info.costDown)) {
                mDivider.setVisibility(VISIBLE);
                mCostDown.setVisibility(VISIBLE);
                mCostDown.setText(info.costDown);
            } else {
                mDivider.setVisibility(GONE);
                mCostDown.setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }
}
