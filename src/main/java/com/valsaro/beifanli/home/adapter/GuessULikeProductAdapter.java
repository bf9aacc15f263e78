/*
 * Binds products into cells of a two-column grid inside a paged adapter that also has header and
 * footer rows. Each cell shows the title with a platform icon, the discounted price, the
 * struck-through original price, an optional rebate and an optional coupon, and forwards taps to
 * OnItemClickListener. The span lookup makes header and footer rows take both columns while
 * products take one.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.home.R;

import java.util.Collection;
import java.util.List;

public class GuessULikeProductAdapter extends PageRecyclerViewAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, ProductBean productBean);
    }

    public OnItemClickListener itemClickListener;

    /**
     * Items must be ProductBean; anything else fails the cast.
     */
    @Override
    public boolean addItem(Object object) {
        return addProduct((ProductBean) object);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public GuessULikeProductAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 2 is the full grid width, so header and footer fill a row while each product
                // fills half of one.
                return GuessULikeProductAdapter.this.isHeaderPosition(position) || GuessULikeProductAdapter.this.isFooterPosition(position) ? 2 : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_guess_u_like_product, parent, false);
        VH vh = new VH(view);

        vh.titleView = view.findViewById(R.id.tvName);
        vh.couponView = view.findViewById(R.id.tvCoupon);
        vh.couponPriceView = view.findViewById(R.id.tvCouponPrice);
        vh.originalPriceView = view.findViewById(R.id.tvBeforeCouponPrice);
        vh.couponBackView = view.findViewById(R.id.tvCouponBack);
        vh.imageView = view.findViewById(R.id.ivImage);
        vh.couponHintView = view.findViewById(R.id.tvCouponHint2);
        vh.couponLayout = view.findViewById(R.id.ll_coupon);

        return vh;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        VH baseHolder = (VH) holder;
        final ProductBean product = (ProductBean) items.get(position);
        // title文本添加平台icon
        BdUtils.setTextWithIcon(baseHolder.titleView, product.itemTitle, product.sourcePlatformImg, 34, 34);

        // The discounted price is drawn at 17 and the original price is struck through beside it.
        baseHolder.couponPriceView.setText(BdUtils.buildYenPriceSpan(product.itemDiscountPrice, 17.0F));
        baseHolder.originalPriceView.setText(BdUtils.buildYenPrice(product.itemPrice));
        baseHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        //返利
        if (product.shareProfit == 0) {
            baseHolder.couponBackView.setVisibility(View.GONE);
        } else {
            baseHolder.couponBackView.setText("返" + BdUtils.buildYenPrice(product.shareProfit));
            baseHolder.couponBackView.setVisibility(View.VISIBLE);
        }

        //优惠券
        if (product.coupon != null) {
            baseHolder.couponView.setText(BdUtils.buildYenPrice(product.coupon.couponMoney));
            baseHolder.couponLayout.setVisibility(View.VISIBLE);
        } else {
            baseHolder.couponLayout.setVisibility(View.GONE);
        }
        // Taobao images load without a placeholder; all others load with one.
        if (product.isTaobao()) {
            ImageLoadUtils.loadImage(context, product.itemPicUrl, baseHolder.imageView);
        } else {
            ImageLoadUtils.loadImageWithPlaceholder(context, product.itemPicUrl, baseHolder.imageView);
        }

        // The listener keeps the position and product it was bound with, and does nothing while no
        // item listener is set.
        baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, product);
                }
            }
        });
    }

    @Override
    public int getDataItemViewType(int position) {
        // Every product row uses the same single view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null item list counts as zero products.
        return items == null ? 0 : items.size();
    }


    public boolean addProduct(ProductBean object) {
        return super.addItem(object);
    }

    @Override
    public boolean addAll(Collection collection) {
        return super.addAll(collection);
    }

    /**
     * Drops the completed footer and redraws; the product items themselves are left in place.
     */
    public void resetProducts() {
        completedFooter = null;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView couponView;
        private TextView couponPriceView;
        private TextView originalPriceView;
        private TextView couponBackView;
        private ImageView imageView;
        private View couponHintView;
        private LinearLayout couponLayout;

        /**
         * The child views are filled in by createItemViewHolder right after construction.
         */
        public VH(View view) {
            super(view);
        }
    }
}
