/*
 * Renders the lower sections of a product detail page from one mixed list. Integer markers become
 * section titles, String entries become detail images and ProductBean entries become product
 * cards. getViewType maps each entry to a type constant, onCreateItemViewHolder inflates the
 * matching layout, and onBindItemViewHolder binds by holder class. Detail images stay unloaded
 * until the image-detail title is tapped, which sets showImgDetail and rebinds every row.
 * displayType applies to all product entries at once, so one adapter shows either hot-product
 * cards in a two-column grid or full-width similar cards.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.home.R;

import java.util.HashMap;
import java.util.List;

public class PdtDetailAdapter extends PageRecyclerViewAdapter<Object> {

    /**
     * View type codes returned by getViewType. The title codes 0, 2 and 4 equal the Integer
     * markers stored in the list, and typeHotProduct doubles as the displayType value that
     * switches product cards to the hot layout.
     */
    public static final int typeImgDetailTitle = 0;
    public static final int typeImgDetail = 1;
    public static final int typeSimilarTitle = 2;
    public static final int typeSimilar = 3;
    public static final int typeEveryoneBuyTitle = 4;//大家都在买
    public static final int typeHotProduct = 5;
    /**
     * Returned for unknown markers such as 1, 3 or 5 and for unexpected objects; those rows get an
     * empty TextView holder.
     */
    public static final int typeInvalid = -1;

    /**
     * False until the image-detail title is tapped; while false, image rows bind nothing and only
     * show their inflated layout.
     */
    private boolean showImgDetail;
    /**
     * Receives product card taps; when it is null, taps are ignored.
     */
    public OnItemClickListener listener;
    /**
     * Zero by default, so product entries render as similar cards unless this is set to
     * typeHotProduct.
     */
    private int displayType;


    /**
     * Guards the everyone-buys exposure event so it is sent at most once per adapter instance,
     * however often the title row is rebound.
     */
    private boolean everyoneBuyShown = false;

    public PdtDetailAdapter(Context context, List<Object> datas) {
        super(context, datas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect for every ProductBean row at its next bind; rows already on screen keep their
     * layout until rebound.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Appends a section title row; getViewType reads 0 as the image-detail title, 2 as the similar
     * products title and 4 as the "everyone buys" title.
     */
    public void setItemType(int itemType) {
        addItem(itemType);
    }

    // 热卖商品每行两个,其余类型占满整行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The cast requires a GridLayoutManager to be set before the adapter is attached, and
        // returning 2 fills a row only when its span count is 2.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                if (type == typeHotProduct) {
                    return 1;
                }
                return 2;

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewType(int position) {
        // Title markers are matched by value rather than position, so a title can sit anywhere in
        // the list.
        Object object = getItem(position);
        if (object instanceof Integer) {
            int value = (int) object;
            if (value == 0) {
                return typeImgDetailTitle;
            }
            if (value == 2) {
                return typeSimilarTitle;
            }
            if (value == 4) {
                return typeEveryoneBuyTitle;
            }
            return typeInvalid;
        }
        if (object instanceof String) {
            return typeImgDetail;
        }
        // Every ProductBean maps to the same type, chosen by displayType, so similar and hot cards
        // cannot mix in one list.
        if (object instanceof ProductBean) {
            if (displayType == typeHotProduct) {
                return typeHotProduct;
            } else {
                return typeSimilar;
            }
        }

        return typeInvalid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeImgDetailTitle) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pdt_img_detail_title, parent, false);
            return new ImgDetailTitleVH(view);
        }
        if (viewType == typeImgDetail) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_img_detail, parent, false);
            return new ImgDetailVH(view);
        }
        if (viewType == typeSimilarTitle) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pdt_similar_title, parent, false);
            return new SimilarTitleVH(view, typeSimilarTitle);
        }
        if (viewType == typeEveryoneBuyTitle) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_pdt_everyone_buy_title, parent, false);
            return new SimilarTitleVH(view, typeEveryoneBuyTitle);
        }
        // Similar and hot cards inflate different layouts but share SimilarVH, so both layouts
        // need the same view ids; binding then branches on displayType.
        if (viewType == typeSimilar) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_similar_product, parent, false);
            return new SimilarVH(view);
        }
        if (viewType == typeHotProduct) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_product, parent, false);
            return new SimilarVH(view);
        }
        // The fallback keeps RecyclerView from receiving a null holder; onBindItemViewHolder
        // matches no branch for it, so it stays empty.
        return new InvalidViewHolder(new TextView(mContext));
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, final int position) {
        if (baseViewHolder == null) {
            return;
        }
        if (baseViewHolder instanceof ImgDetailTitleVH) {
            final ImgDetailTitleVH holder = (ImgDetailTitleVH) baseViewHolder;
            // The tap works only once: the listener removes itself and hides the prompt text
            // before revealing the images.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.container.setOnClickListener(null);
                    holder.titleText.setVisibility(View.GONE);
                    showImgDetail = true;
                    // A full rebind is needed because the image rows were bound earlier with
                    // nothing loaded; on this pass they take the loading branch below.
                    PdtDetailAdapter.this.notifyDataSetChanged();
                    // Sends the click tracking event together with the product detail router.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("e_name", "查看图文详情_点击");
                    params.put("router", "bfl/product/detail");
                    PageTracker.getInstance().sendGlobalEvent("event_click", params);
                }
            });
        } else if (baseViewHolder instanceof ImgDetailVH) {
            // Until the images are revealed, image rows are left untouched.
            if (!showImgDetail) {
                return;
            }
            final ImgDetailVH holder = (ImgDetailVH) baseViewHolder;
            // getViewType returns typeImgDetail only for String entries, so this cast holds.
            final String imgUrl = (String) getData().get(position);
            // 图片加载完成前先保留最小高度
            holder.imageView.setMinimumHeight(BdUtils.dpToPxFloat(400));
            // A case-sensitive ".gif" suffix selects Glide's GIF decoder so the image animates;
            // other URLs load as plain drawables. Both listeners return false so Glide still
            // applies the result or error to the view itself. Only success clears the 400dp
            // minimum, so a failed image keeps its reserved height.
            if (imgUrl.endsWith(".gif")) {
                Glide.with(mContext).asGif().load(imgUrl).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.imageView.setMinimumHeight(0);
                        return false;
                    }
                }).into(holder.imageView);
            } else {
                Glide.with(mContext).load(imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.imageView.setMinimumHeight(0);
                        return false;
                    }
                }).into(holder.imageView);
            }
        } else if (baseViewHolder instanceof SimilarTitleVH) {
            // Both title types share this holder. Only the everyone-buys title triggers tracking,
            // and the similar title needs no binding.
            SimilarTitleVH holder = (SimilarTitleVH) baseViewHolder;
            // 统计大家都在买模块曝光
            if (holder.viewType == typeEveryoneBuyTitle && !everyoneBuyShown) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("e_name", "商祥大家都在买_模块曝光");
                params.put("router", "bfl/product/detail");
                PageTracker.getInstance().sendGlobalEvent("target_show", params);
                everyoneBuyShown = true;
            }
        } else if (baseViewHolder instanceof SimilarVH) {
            SimilarVH holder = (SimilarVH) baseViewHolder;
            // getViewType returns a product type only for ProductBean entries, so this cast holds.
            final ProductBean bean = (ProductBean) mData.get(position);
            //标题
            BdUtils.setTextWithIcon(holder.nameText, bean.itemTitle, bean.sourcePlatformImg, 32, 32);
            if (displayType == typeHotProduct) {
                // Hot cards split the discount price into two text sizes, 17 and 13, through
                // buildTwoSizePriceSpan; similar cards use a single concatenated price text.
                int bigPriceSize = 17;
                int smallPriceSize = 13;
                holder.couponPriceText.setText(
                        BdUtils.buildTwoSizePriceSpan("", bean.itemDiscountPrice, bigPriceSize, smallPriceSize));
            } else {
                holder.couponPriceText.setText(BdUtils.concatPriceText("", bean.itemDiscountPrice));
            }
            holder.beforeCouponPriceText.setText(BdUtils.buildYenPrice(bean.itemPrice));
            // Draws the pre-coupon price struck through.
            holder.beforeCouponPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            //券后返
            if (bean.shareProfit == 0) {
                // Only a profit of exactly 0 hides the label; any other value, including a
                // negative one, is shown.
                holder.couponBackText.setVisibility(View.GONE);
            } else {
                holder.couponBackText.setVisibility(View.VISIBLE);
                holder.couponBackText.setText("" + BdUtils.buildYenPrice(bean.shareProfit));
            }

            //优惠券
            if (bean.coupon != null) {
                // The coupon block is hidden only when there is no coupon object, not when the
                // amount is zero.
                holder.couponText.setText(BdUtils.buildYenPrice(bean.coupon.couponMoney));
                holder.couponLayout.setVisibility(View.VISIBLE);
            } else {
                holder.couponLayout.setVisibility(View.GONE);
            }

            // Taobao items load without a placeholder, and all others load with one.
            if (bean.isTaobao()) {
                ImageLoadUtils.loadImage(mContext, bean.itemPicUrl, holder.imageView);
            } else {
                ImageLoadUtils.loadImageWithPlaceholder(mContext, bean.itemPicUrl, holder.imageView);
            }

            // The listener keeps the position and bean from bind time, and does nothing while no
            // OnItemClickListener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, bean);
                    }
                }
            });
            // Hot cards get a fully rounded background, and the cast needs contentView's parent to
            // be a LinearLayout. similarPositionType 1 gets 8dp on the left and 4dp on the right,
            // and any other value gets the mirror image. A pair with one of each shows 8dp on the
            // outer edges and 4 + 4dp between the cards; every card has 8dp below.
            if (displayType == typeHotProduct) {
                holder.contentView.setBackgroundResource(R.drawable.bg_shape_radius_4dp_white);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
                if (bean.similarPositionType == 1) {
                    layoutParams.setMargins(BdUtils.dpToPxFloat(8), 0, BdUtils.dpToPxFloat(4), BdUtils.dpToPxFloat(8));
                } else {
                    layoutParams.setMargins(BdUtils.dpToPxFloat(4), 0, BdUtils.dpToPxFloat(8), BdUtils.dpToPxFloat(8));
                }

                holder.contentView.setLayoutParams(layoutParams);
            } else {
                // Similar cards stack into one white block. MODE_TOP rounds the top corners and
                // adds 12dp top padding, MODE_BOTTOM does the same at the bottom, MODE_ALL at both
                // ends, and MODE_NONE sets a plain white background. Only the padding on the named
                // edge is changed; the other edges keep their current values.
                if (bean.similarPositionType == SimilarVH.MODE_TOP) {
                    holder.contentView.setBackgroundResource(R.drawable.bg_shape_radius_4dp_top_white);
                    holder.contentView.setPadding(holder.contentView.getPaddingLeft(), BdUtils.dpToPxFloat(12),
                            holder.contentView.getPaddingRight(), holder.contentView.getPaddingBottom());
                } else if (bean.similarPositionType == SimilarVH.MODE_BOTTOM) {
                    holder.contentView.setBackgroundResource(R.drawable.bg_shape_radius_4dp_bottom_white);
                    holder.contentView.setPadding(holder.contentView.getPaddingLeft(), holder.contentView.getPaddingTop(),
                            holder.contentView.getPaddingRight(), BdUtils.dpToPxFloat(12));
                } else if (bean.similarPositionType == SimilarVH.MODE_ALL) {
                    holder.contentView.setBackgroundResource(R.drawable.bg_shape_radius_4dp_white);
                    holder.contentView.setPadding(holder.contentView.getPaddingLeft(), BdUtils.dpToPxFloat(12),
                            holder.contentView.getPaddingRight(), BdUtils.dpToPxFloat(12));
                } else if (bean.similarPositionType == SimilarVH.MODE_NONE) {
                    holder.contentView.setBackgroundResource(R.color.white);
                }
            }

        }

    }

    public class ImgDetailVH extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImgDetailVH(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivPic);
        }
    }

    /**
     * Holds the tappable title container and the prompt text that is hidden once the images are
     * revealed.
     */
    public class ImgDetailTitleVH extends RecyclerView.ViewHolder {

        private TextView titleText;
        private LinearLayout container;

        public ImgDetailTitleVH(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvShowImgDetail);
            container = (LinearLayout) view.findViewById(R.id.llImgDetail);
        }
    }

    public class SimilarTitleVH extends RecyclerView.ViewHolder {
        /**
         * Set at creation to typeSimilarTitle or typeEveryoneBuyTitle so binding can tell the two
         * titles apart.
         */
        public int viewType;

        public SimilarTitleVH(View view, int viewType) {
            super(view);

            this.viewType = viewType;
        }
    }

    public static class SimilarVH extends RecyclerView.ViewHolder {
        /**
         * Values of ProductBean.similarPositionType for similar cards; each names which corners of
         * the card background are rounded.
         */
        public static final int MODE_NONE = 0;
        public static final int MODE_TOP = 1;
        public static final int MODE_BOTTOM = 2;
        public static final int MODE_ALL = 3;

        private ImageView imageView;
        private TextView nameText;
        private TextView couponText;
        private TextView couponPriceText;
        private TextView beforeCouponPriceText;
        private TextView couponBackText;
        private View contentView;
        private LinearLayout couponLayout;

        public SimilarVH(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            couponText = (TextView) itemView.findViewById(R.id.tvCoupon);
            couponPriceText = (TextView) itemView.findViewById(R.id.tvCouponPrice);
            beforeCouponPriceText = (TextView) itemView.findViewById(R.id.tvBeforeCouponPrice);
            couponBackText = (TextView) itemView.findViewById(R.id.tvCouponBack);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            contentView = itemView.findViewById(R.id.llContent);
            couponLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
        }
    }

    public class InvalidViewHolder extends RecyclerView.ViewHolder {

        public InvalidViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped card's adapter position and its product.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ProductBean bean);
    }
}
