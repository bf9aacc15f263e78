/*
 * Binds a ProductBizModel into a product card and handles taps on it. The constructor sizes the
 * image container to half the screen width, looks up the child views once and sets the
 * strike-through flag on the original-price text. bindData loads the image, promotion icons,
 * sold-out mask, title and price, then chooses between a VIP text line and a struck original
 * price. A tap opens the model's target, tracks the click and then notifies the optional listener.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.model.ProductBizModel;
import com.valsaro.minebex.bizview.util.BizViewUtils;
import com.valsaro.minebex.bizview.util.ViewUtils;
import com.valsaro.minebex.bizview.view.VipPriceInfoView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LabelUtils;
import com.valsaro.minebex.views.IconPromotionView;
import com.valsaro.minebex.views.PriceTextView;

public class ProductViewHolder extends BaseBizHolder {
    /**
     * Text sizes used by bindData: the two sizes for the VIP line, and the size that the non-VIP
     * branch sets again on each bind.
     */
    private static int vipTextSizeSmall = 12;
    private static int vipTextSizeLarge = 13;
    private static int originPriceTextSize = 13;

    /**
     * Optional callback, run after routing and tracking when the item view is tapped.
     */
    interface OnItemViewClickListener {
        void onItemClick( View view);
    }

    private Context context;

    private IconPromotionView iconPromotionView; //1
    private ImageView productImage; //2
    private ImageView productImageMask; //3
    private TextView titleText; //4
    private PriceTextView priceText; //5
    private TextView originPriceText;   //7
    private TextView rightBottomInfoText;   //8
    private LinearLayout priceContainer;    //9
    private VipPriceInfoView vipPriceInfoView; //10

    private ProductViewHolder.OnItemViewClickListener listener;


    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        return create(context, parent, null);
    }

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, ProductViewHolder.OnItemViewClickListener onItemViewClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_product_holder_view, parent, false);

        return new ProductViewHolder(context, view, onItemViewClickListener);
    }

    private ProductViewHolder(Context context, View itemView, ProductViewHolder.OnItemViewClickListener listener) {
        super(itemView);

        this.context = context;
        this.listener = listener;
        FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.fl_product_img_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // The container height is half the screen width. For a 1080px-wide screen that is 540px,
        // set before any image loads.
        layoutParams.height = CommonUtils.getScreenWidth(this.context) / 2;

        {
            //bindViews
            iconPromotionView = (IconPromotionView) itemView.findViewById(R.id.iv_product_left_top_icon);
            productImage = (ImageView) itemView.findViewById(R.id.iv_product_img);
            productImageMask = (ImageView) itemView.findViewById(R.id.iv_product_img_mask);
            titleText = (TextView) itemView.findViewById(R.id.tv_product_title);
            priceText = (PriceTextView) itemView.findViewById(R.id.tv_product_price);
            originPriceText = (TextView) itemView.findViewById(R.id.tv_product_price_ori);
            // Starts with strike-through on. The VIP branch in bindData replaces the flags with
            // anti-alias only, and the other branch calls setStrikePrice again.
            originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            rightBottomInfoText = (TextView) itemView.findViewById(R.id.tv_product_right_bottom_info);
            priceContainer = (LinearLayout) itemView.findViewById(R.id.ll_product_price_container);
            vipPriceInfoView = (VipPriceInfoView) itemView.findViewById(R.id.vip_price_info);
        }
    }


    @Override
    public void bindData(IBaseBizModel model, int position) {
        // Models that are not a ProductBizModel, or null, are ignored, and no click listener is
        // set.
        if (model == null || !(model instanceof ProductBizModel)){
            return;
        }

        final ProductBizModel productModel = (ProductBizModel) model;

        ImageLoader.with(this.context).defaultOptions().fitCenter().load(productModel.productImg).into(productImage);

        iconPromotionView.setIconPromotionList(productModel.iconPromotions);

        // The mask covers the image when stock is 0 or negative.
        productImageMask.setVisibility(productModel.stock > 0 ? View.GONE : View.VISIBLE);

        ViewUtils.setTextOrHide(titleText, productModel.title);
        // Runs after setTextOrHide, so the text from this call, with the self icon, is what stays
        // in the title.
        LabelUtils.setTextWithIcon(titleText, productModel.title, productModel.mProductSelfIcon);

        priceText.setPrice(productModel.price);

        // VIP items show the prefix and description in two sizes, 12 and 13, instead of a struck
        // original price. The flags are reset here because the holder may earlier have bound a
        // non-VIP item that had strike-through.
        if (productModel.isVip()){
            SpannableStringBuilder stringBuilder = BizViewUtils.buildTwoSizeText(vipTextSizeSmall, vipTextSizeLarge, productModel.mCmsPreFix, productModel.mCmsDesc);
            originPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            originPriceText.setText(stringBuilder);
        }else {
            // Sets the size back here, because a VIP bind may have left different text on this
            // reused view.
            originPriceText.setTextSize(originPriceTextSize);
            BizViewUtils.setStrikePrice(originPriceText, productModel.originPrice);
        }

        ViewUtils.setTextOrHide(rightBottomInfoText, productModel.saleTip);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing and tracking run before the external listener, so the listener is always
                // called last.
                HBRouter.open(context, productModel.target);
                BizViewUtils.trackClick(productModel.eventClick);
                if (listener != null) {
                    listener.onItemClick(view);
                }
            }
        });

        // When VIP price info is present it takes the place of the normal price row. The VIP view
        // is still bound even when the info is null.
        if (productModel.vipPriceInfo == null) {
            priceContainer.setVisibility(View.VISIBLE);
        }else {
            priceContainer.setVisibility(View.GONE);
        }
        vipPriceInfoView.bindData(productModel.vipPriceInfo);

    }
}
