/*
 * Shows seckill products as fixed-size cards. The owner pushes a product list and the current
 * time-node label through updateProducts, which replaces this adapter's own list and refreshes
 * every row. Each bind loads the image, shows or hides the promotion tag, colors price and unit
 * from priceColor with a default, formats both prices through BdUtils, and sizes the card to a
 * third of the screen width. A tap opens the product target and logs a click that includes the
 * stored label as the tab.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.view.RoundCornerLayout;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeSeckillBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeSkillProductAdapter extends RecyclerView.Adapter<HomeSkillProductAdapter.ProductHolder>{
    /**
     * The adapter keeps its own list and copies entries into it, so later changes to the caller's
     * list appear only after another updateProducts call.
     */
    private ArrayList<HomeSeckillBean.SeckillProduct> products = new ArrayList<>();
    private Context context;
    /**
     * Label of the time node the products belong to; it is read when a card is tapped, not when
     * the card is bound.
     */
    private String timeDesc;

    public HomeSkillProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * 刷新商品列表和当前时间节点描述
     */
    public void updateProducts(ArrayList<HomeSeckillBean.SeckillProduct> products, String timeDesc){
        // Null or empty input leaves the list empty, giving zero rows. timeDesc is stored after
        // the refresh is requested, and click handlers read it at tap time, so they see the value
        // set here.
        this.products.clear();
        if(products!=null && products.size()>0)
            this.products.addAll(products);
        notifyDataSetChanged();
        this.timeDesc = timeDesc;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored because every row uses the same card layout.
        return createProductHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(ProductHolder productHolder, int i) {
        bindProductHolder(productHolder,i);
    }

    public ProductHolder createProductHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_productskill, viewGroup, false);
        return new ProductHolder(view);
    }
    public void bindProductHolder(ProductHolder productHolder, final int position){
        final HomeSeckillBean.SeckillProduct product = products.get(position);
        // A null entry skips all content binding, but the sizing code below still runs for it.
        if(product !=null){
            // An empty image URL clears the view so a recycled card shows no earlier image.
            if(!TextUtils.isEmpty(product.image)){
                com.bumptech.glide.Glide.with(context).load(product.image).into(productHolder.productImage);
            }else{
                com.bumptech.glide.Glide.with(context).load((String) null).into(productHolder.productImage);
            }
            // Visibility is set in both branches so recycled cards don't carry over a tag.
            if(!TextUtils.isEmpty(product.promotionText)){
                productHolder.promotionTag.setText(product.promotionText);
                productHolder.promotionTag.setVisibility(View.VISIBLE);
            }else{
                productHolder.promotionTag.setVisibility(View.GONE);
            }
            productHolder.titleText.setText(product.title);
            // Only a value starting with "#" reaches Color.parseColor; anything else, including
            // null or a value that fails to parse, makes both price and unit use the fixed
            // default #FFFF4119.
            if(!TextUtils.isEmpty(product.priceColor) && product.priceColor.startsWith("#")){
                try{
                    productHolder.priceText.setTextColor(Color.parseColor(product.priceColor));
                    productHolder.unitText.setTextColor(Color.parseColor(product.priceColor));
                }catch(IllegalArgumentException e){
                    productHolder.priceText.setTextColor(Color.parseColor("#FFFF4119"));
                    productHolder.unitText.setTextColor(Color.parseColor("#FFFF4119"));
                }
            }else{
                productHolder.priceText.setTextColor(Color.parseColor("#FFFF4119"));
                productHolder.unitText.setTextColor(Color.parseColor("#FFFF4119"));
            }
            // An empty prefix is passed to both price helpers, so the currency unit comes only
            // from unitText.
            productHolder.priceText.setText(BdUtils.concatPriceText("",product.price));
            BdUtils.setStrikePriceText(productHolder.originPriceText,"",product.originPrice);
            productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler captures this product and position at bind time, and reads
                    // timeDesc when the tap happens.
                    Router.openTarget(context,product.target);
                    Map<String, Object> eventParamsMap = new HashMap<>();
                    eventParamsMap.put("position", position);
                    eventParamsMap.put("item_id", product.itemId);
                    eventParamsMap.put("tab", timeDesc);
                    PageTracker.getInstance().sendEvent("首页限时秒杀_商品点击", eventParamsMap);
                }
            });
        }
        // Example: on a 1080 px screen where 24 dp is 72 px and 8 dp is 24 px, (1080 - 72) / 3 =
        // 336, and 336 - 24 = 312 px per card.
        int itemWidth = (BdUtils.getScreenWidth(context) - BdUtils.dpToPxFloat(24f))/3 -BdUtils.dpToPxFloat(8f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productHolder.container.getLayoutParams();
        layoutParams.width = itemWidth;
        productHolder.container.setLayoutParams(layoutParams);
        // Setting the height equal to the width keeps the image frame square. This cast requires
        // cornerLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) productHolder.cornerLayout.getLayoutParams();
        layoutParams2.height = itemWidth;
        productHolder.cornerLayout.setLayoutParams(layoutParams2);
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches every view a card binds, including the container and the rounded frame that are
     * resized on each bind.
     */
    static class ProductHolder extends RecyclerView.ViewHolder{
        private final ImageView productImage;
        private final TextView promotionTag;
        private final TextView titleText;
        private final TextView unitText;
        private final TextView priceText;
        private final TextView originPriceText;
        private final LinearLayout container;
        private final RoundCornerLayout cornerLayout;

        public ProductHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            cornerLayout = itemView.findViewById(R.id.rl_corner);
            productImage = itemView.findViewById(R.id.iv_product);
            promotionTag = itemView.findViewById(R.id.tv_promotion_tag);
            titleText = itemView.findViewById(R.id.tv_title);
            unitText = itemView.findViewById(R.id.tv_unit);
            priceText = itemView.findViewById(R.id.tv_price);
            originPriceText = itemView.findViewById(R.id.tv_price_origin);
        }
    }
}
