/*
 * Renders the home feed as a mixed RecyclerView list of product rows, two-column product cards,
 * feed ads, section titles and a limited-time flash-sale block. getItemType maps each data
 * object's class (and, for ProductBean, its mStyleType) to a view type, and onCreateItemViewHolder
 * inflates the matching holder. onBindItemViewHolder then fills that holder from the same object.
 * The hasSecKill flag, set by the owner, shifts the positions reported to click analytics and the
 * exposure tracker. A single CountDownHelper owned by the adapter drives the flash-sale countdown
 * text.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.beifanli.base.analyse.ListExposureTracker;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.CountDownHelper;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.view.BdHotSpotImageView;
import com.valsaro.beifanli.base.view.PromotionLayout;
import com.valsaro.beifanli.base.view.RoundCornerLayout;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeHotportTitleBean;
import com.valsaro.beifanli.home.model.HomeModelBean;
import com.valsaro.beifanli.home.model.HomeRecoTitleBean;
import com.valsaro.beifanli.home.model.HomeSeckillBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends PageRecyclerViewAdapter<Object> {

    private static final String TAG = "HomeAdapter";
    /**
     * View-type ids returned by getItemType; any object that matches no known class falls back to
     * TYPE_DEFAULT and is shown as an empty InvalidViewHolder.
     */
    private static final int TYPE_DEFAULT = 10;
    private static final int TYPE_PRODUCT = 11;
    private static final int TYPE_HOT_PORT_TITLE = 12;
    private static final int TYPE_RECO_TITLE = 13;
    //限时秒杀
    private static final int TYPE_SECKILL = 14;
    /**
     * Chosen when a ProductBean has mStyleType 2; such items are laid out as two-column cards,
     * with left or right margins picked from ProductBean.isLeft.
     */
    public static final int TYPE_PRODUCT_DOUBLE = 15;
    /**
     * Chosen when a ProductBean has mStyleType 16; the bean's hotFeedAd list supplies the ad
     * instead of product fields.
     */
    public static final int TYPE_FEED_AD = 16;//投放广告
    public static final int COLUMN_COUNT = 2; // 列数
    public static boolean ENABLED = true;
    private static final int COUNTDOWN_INTERVAL = 100;
    private static final float PADDING_SMALL_DP = 8.0f;
    private static final float PADDING_LARGE_DP = 12.0f;
    //头部是否有限时秒杀模块
    private boolean hasSecKill;

    /**
     * Side length in pixels of the square product image, fixed at 40% of the screen width in the
     * constructor; on a 1080 px screen that is 432.
     */
    private int productImageSize;

    /**
     * Optional exposure tracker; when set, every bound product row is queued on it with the same
     * shifted position used for click events.
     */
    private ListExposureTracker recommendListShowListener;

    /**
     * 倒计时
     */
    public CountDownHelper countDownHelper = new CountDownHelper();

    /**
     * Returns the adapter itself so the call can be chained right after construction.
     */
    public HomeAdapter setRecommendListShowListener(ListExposureTracker recommendListShowListener) {
        this.recommendListShowListener = recommendListShowListener;
        return this;
    }

    public HomeAdapter(Fragment fragment, List<Object> data) {
        super(fragment, data);
        // Computed once, before any holder exists, because every ProductViewHolder constructor
        // reads it to size its image.
        productImageSize = (int) (BdUtils.getScreenWidth(context) * 0.4f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_PRODUCT) {
            return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_product, parent, false));
        }

        if (viewType == TYPE_PRODUCT_DOUBLE) {
            return new HomeProductDoubleHolder(LayoutInflater.from(context).inflate(R.layout.home_item_reco_b, parent, false));
        }
        if(viewType == TYPE_FEED_AD){
            return new FeedAdViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_home_fead_ad, parent, false));
        }
        if (viewType == TYPE_HOT_PORT_TITLE) {
            return new HotPortTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.home_hotport_title, parent, false));

        } else if (viewType == TYPE_RECO_TITLE) {
            return new RecoTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.home_hot_reco_title, parent, false));

        } else if (viewType == TYPE_SECKILL) {
            return new SecKillViewHolder(context, LayoutInflater.from(context).inflate(R.layout.layout_home_second_kill, parent, false));
        } else {
            // Fallback for TYPE_DEFAULT: a bare TextView that onBindItemViewHolder never fills, so
            // unknown items take up an empty row.
            return new InvalidViewHolder(new TextView(context));
        }
    }

    @Override
    public int getItemType(int position) {
        Object object = getItem(position);

        // The ProductBean checks run in order, so mStyleType 2 wins over 16, and every other style
        // value becomes a plain product row.
        if (object instanceof ProductBean) {
            ProductBean bean = (ProductBean) object;
            if (bean.mStyleType == 2) {
                return TYPE_PRODUCT_DOUBLE;
            }
            if(bean.mStyleType == TYPE_FEED_AD){
                return TYPE_FEED_AD;
            }
            return TYPE_PRODUCT;

        } else if (object instanceof HomeHotportTitleBean) {
            return TYPE_HOT_PORT_TITLE;

        } else if (object instanceof HomeRecoTitleBean) {
            return TYPE_RECO_TITLE;

        }else if(object instanceof HomeSeckillBean) {
            return TYPE_SECKILL;
        }

        return TYPE_DEFAULT;

    }

    /**
     * Collects up to 10 ProductBeans by walking the data backwards, so the result lists the newest
     * items first and skips titles, flash-sale and other non-product entries. For example, with 25
     * products it returns products 25 down to 16. A null or empty data list yields an empty list,
     * never null.
     */
    public ArrayList<ProductBean> getRecentProducts() {
        ArrayList<ProductBean> recentProducts = new ArrayList<>();
        if (data == null || data.size() == 0)
            return recentProducts;

        for (int i = data.size() - 1; i >= 0; i--) {
            Object object = data.get(i);
            if (object instanceof ProductBean) {
                recentProducts.add((ProductBean) object);
            }
            // The check runs after each add, so the loop stops as soon as the tenth product is
            // collected rather than scanning the rest of the list.
            if (recentProducts.size() >= 10) {
                break;
            }
        }
        return recentProducts;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder baseViewHolder, final int position) {
        Object object = getItem(position);

        // Each branch checks both the holder class and the item class, so a recycled holder paired
        // with the wrong item type is left untouched instead of throwing a ClassCastException.
        if (baseViewHolder instanceof ProductViewHolder && object instanceof ProductBean) {
            ProductViewHolder holder = (ProductViewHolder) baseViewHolder;
            final ProductBean product = (ProductBean) data.get(position);
            if (product == null) {
                return;
            }

            // Taobao products load without a placeholder, while all others load with one.
            if (product.isTaobao()) {
                ImageLoadUtils.loadImage(context, product.itemPicUrl, holder.icon);
            } else {
                ImageLoadUtils.loadImageWithPlaceholder(context, product.itemPicUrl, holder.icon);
            }
            // With a titleTag the title is drawn with an inline icon of the tag's size; otherwise
            // only plain text is set.
            if (product.titleTag != null) {
                BdUtils.setTextWithIcon(holder.title, product.itemTitle, product.titleTag.url, product.titleTag.width, product.titleTag.height);
            } else
                holder.title.setText(product.itemTitle);

            if (product.coupon != null) {
                holder.couponText.setText(BdUtils.buildYenPrice(product.coupon.couponMoney).toString());
                holder.couponLayout.setVisibility(View.VISIBLE);

            } else {
                holder.couponLayout.setVisibility(View.GONE);
            }

            // The new-user bonus is appended only when nonzero, and it is shown only inside the
            // cash-back label. If shareProfit is 0, the label is hidden even when newUserWelfare
            // is nonzero.
            String benefit = product.newUserWelfare != 0 ? "+" + BdUtils.buildYenPrice(product.newUserWelfare) : "";

            if (product.shareProfit == 0){
                holder.moneyBackText.setVisibility(View.GONE);

            } else {
                holder.moneyBackText.setText("返" + BdUtils.buildYenPrice(product.shareProfit) + benefit);
                holder.moneyBackText.setVisibility(View.VISIBLE);
            }

            holder.solidText.setText(product.itemSaleDesc);
            // The yen sign and the discount price are drawn in two text sizes, 19 and 14, through
            // BdUtils.buildTwoSizePriceSpan.
            holder.afterCouponPrice.setText(BdUtils.buildTwoSizePriceSpan("¥", product.itemDiscountPrice, 19, 14));

            // An empty or null pricePrefix falls back to the default after-coupon label so the
            // field is never blank.
            if (!TextUtils.isEmpty(product.pricePrefix)) {
                holder.afterCouponText.setText(product.pricePrefix);
            } else {
                holder.afterCouponText.setText("券后");
            }
            // Width left for promotion tags beside the image: screen width minus 16 dp and 31 dp
            // of insets minus the 40% image. On a 1080 px screen at density 3 that is 1080 − 48 −
            // 93 − 432 = 507 px.
            int iconWidth = BdUtils.getScreenWidth(context) - BdUtils.dpToPxFloat(16) - BdUtils.dpToPxFloat(31) - (int) (BdUtils.getScreenWidth(context) * 0.4f);
            holder.promotionLayout.setMaxLimitSize(iconWidth);
            holder.promotionLayout.updateData(product.tags);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            // Special products get a top-edge background, no top margin and no top padding. Other
            // products get 4 dp of top margin and 8 dp of top padding, so the rows separate
            // visually.
            if (product.isSpecial) {
                holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_home_pdt_item_normal_top));
                layoutParams.topMargin = 0;
                holder.container.setPadding(BdUtils.dpToPxFloat(8), BdUtils.dpToPxFloat(0), BdUtils.dpToPxFloat(12), BdUtils.dpToPxFloat(8));
            } else {
                holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_home_pdt_item_normal));
                layoutParams.topMargin = BdUtils.dpToPxFloat(4);
                holder.container.setPadding(BdUtils.dpToPxFloat(8), BdUtils.dpToPxFloat(8), BdUtils.dpToPxFloat(12), BdUtils.dpToPxFloat(8));
            }
            // Layout params are fetched, changed and set back so the new margin takes effect on
            // the recycled view.
            holder.container.setLayoutParams(layoutParams);
            // With no recommendTarget the whole row opens product.target. Otherwise the row opens
            // recommendTarget and only the buy-now button opens target; both paths send the same
            // click event.
            holder.buyNowText.setOnClickListener(null);
            holder.buyNowText.setClickable(false);
            if (TextUtils.isEmpty(product.recommendTarget))
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.open(context, product.target);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("router", "bfl/mart/home");
                        // position is the final bind-time position captured by the listener,
                        // shifted by 2 or 1 depending on hasSecKill, as the inline comment on
                        // whether the index starts at 0 hints.
                        map.put("position", hasSecKill ? position - 2 : position - 1);//下标是否从0开始
                        map.put("item_id", product.itemId);
                        Analyser.peekInstance().trackEventWithParams("首页feed流_商品点击", map);
                    }
                });
            else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.open(context, product.recommendTarget);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("router", "bfl/mart/home");
                        map.put("position", hasSecKill ? position - 2 : position - 1);
                        map.put("item_id", product.itemId);
                        Analyser.peekInstance().trackEventWithParams("首页feed流_商品点击", map);
                    }
                });
                holder.buyNowText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.open(context, product.target);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("router", "bfl/mart/home");
                        map.put("position", hasSecKill ? position - 2 : position - 1);
                        map.put("item_id", product.itemId);
                        Analyser.peekInstance().trackEventWithParams("首页feed流_商品点击", map);
                    }
                });
            }

            if (recommendListShowListener != null) {
                // Queued on every bind, so a row that scrolls back into view is queued again.
                recommendListShowListener.addPendingItem(product, hasSecKill ? position - 2 : position - 1);
            }

        } else if (baseViewHolder instanceof HotPortTitleViewHolder && object instanceof HomeHotportTitleBean) {
            HotPortTitleViewHolder holder = (HotPortTitleViewHolder) baseViewHolder;
            HomeHotportTitleBean bean = (HomeHotportTitleBean) object;
            holder.title.setText(bean.title);
            HomeModelBean.HotTitleImg hotTitleImg = bean.hotTitleImg;

            // Title row height and left image width come from design sizes in the bean, converted
            // to pixels by BdUtils.designSizeToPx.
            ViewGroup.LayoutParams lp = holder.titleLayout.getLayoutParams();
            lp.height = BdUtils.designSizeToPx(hotTitleImg.imgHeight);
            holder.titleLayout.setLayoutParams(lp);


            ViewGroup.LayoutParams lp1 = holder.leftImage.getLayoutParams();
            lp1.width = BdUtils.designSizeToPx(hotTitleImg.leftImgWidth);
            holder.leftImage.setLayoutParams(lp1);

            ImageLoader.with(context).load(hotTitleImg.leftImg).into(holder.leftImage);
            ImageLoader.with(context).load(hotTitleImg.rightImg).into(holder.rightImage);

            // Color.parseColor throws on a missing or malformed color string; the exception is
            // caught and printed, so the title keeps whatever color it already had.
            try {
                holder.title.setTextColor(Color.parseColor(hotTitleImg.textColor));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (baseViewHolder instanceof RecoTitleViewHolder && object instanceof HomeRecoTitleBean){
            RecoTitleViewHolder holder = (RecoTitleViewHolder) baseViewHolder;
            HomeRecoTitleBean recoTitle = (HomeRecoTitleBean) object;
            holder.title.setText(recoTitle.title);
            holder.desc.setText(recoTitle.desc);

        }else if (baseViewHolder instanceof SecKillViewHolder && object instanceof HomeSeckillBean) {
            SecKillViewHolder holder = (SecKillViewHolder) baseViewHolder;
            HomeSeckillBean skillBean = (HomeSeckillBean) object;
            // Every flash-sale bind shares the adapter's single countDownHelper, so only one
            // countdown runs for the list.
            holder.bindData(countDownHelper,skillBean);

        }
        else if(baseViewHolder instanceof HomeProductDoubleHolder && object instanceof ProductBean){
            final HomeProductDoubleHolder holder = (HomeProductDoubleHolder) baseViewHolder;
            final ProductBean bean = (ProductBean) object;

            holder.bind(bean);
        }
        else if(baseViewHolder instanceof FeedAdViewHolder){
            FeedAdViewHolder holder = (FeedAdViewHolder) baseViewHolder;
            ProductBean bean = (ProductBean) object;
            ArrayList<Ads> hotFeedAd = bean.hotFeedAd;
            if(hotFeedAd != null && hotFeedAd.size() > 0) {
                // Only the first ad in hotFeedAd is shown; a null list, an empty list or a null
                // first ad hides the ad container.
                Ads ads = hotFeedAd.get(0);
                if (ads != null) {
                    ViewGroup.LayoutParams adLayoutParams = holder.adImage.getLayoutParams();

                    // The image height is derived by CommonUtils.getResizedHeight from the ad's
                    // own width and height and the full screen width, and set before loading so
                    // the row has its size before the image arrives.
                    int height = CommonUtils.getResizedHeight(ads.width, ads.height, BdUtils.getScreenWidth(context));
                    adLayoutParams.height = height;
                    holder.adImage.setLayoutParams(adLayoutParams);
                    holder.adImage.setData(ads);

                    // Image URLs ending in .gif go through a separate Glide call chain, while
                    // every other URL loads through ImageLoader as a static bitmap.
                    if(!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif"))
                    {
                        com.bumptech.glide.Glide.with(context).asGif().load(ads.img).into(holder.adImage);
                    } else {
                        ImageLoader.with(context).load(ads.img).asBitmap().into(holder.adImage);
                    }
                    holder.adContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.adContainer.setVisibility(View.GONE);
                }

            } else {
                holder.adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be set before rows are bound, since click listeners and exposure positions read it when
     * each row is bound or clicked.
     */
    public void setHasSecKill(boolean hasSecKill) {
        this.hasSecKill = hasSecKill;
    }

    public void clearHeader() {
        // Clears the inherited header field and refreshes the whole list so the header row
        // disappears.
        mHeaderView = null;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the adapter position, so it changes whenever items are inserted or removed
        // above a row.
        return position;
    }

    public class InvalidViewHolder extends RecyclerView.ViewHolder {
        public InvalidViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView couponText;
        private LinearLayout couponLayout;
        private TextView solidText;
        private TextView afterCouponText;
        private TextView afterCouponPrice;
        private TextView moneyBackText;
        private RelativeLayout container;
        private TextView buyNowText;
        private final PromotionLayout promotionLayout;

        /**
         * The image is forced square at productImageSize when that size is positive; otherwise the
         * layout's own size stays.
         */
        ProductViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            couponLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
            couponText = (TextView) itemView.findViewById(R.id.tvCoupon);
            solidText = (TextView) itemView.findViewById(R.id.tv_solid);
            afterCouponPrice = (TextView) itemView.findViewById(R.id.tv_after_coupon_price);
            afterCouponText = (TextView) itemView.findViewById(R.id.tv_after_coupon);
            moneyBackText = (TextView) itemView.findViewById(R.id.tv_money_back);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            buyNowText = (TextView) itemView.findViewById(R.id.tv_buy_now);
            promotionLayout = (PromotionLayout) itemView.findViewById(R.id.promotion_container);
            if(productImageSize > 0){
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.width = productImageSize;
                layoutParams.height = productImageSize;
                icon.setLayoutParams(layoutParams);
            }
        }
    }

    static class HotPortTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView leftImage;
        private final ImageView rightImage;
        private final View titleLayout;

        public HotPortTitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            leftImage = (ImageView) itemView.findViewById(R.id.iv_img_left);
            rightImage = (ImageView) itemView.findViewById(R.id.iv_img_right);
            titleLayout = itemView.findViewById(R.id.cl_hot_port_title);
        }
    }

    static class RecoTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView desc;

        public RecoTitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_rec_title);
            desc = (TextView) itemView.findViewById(R.id.tv_rec_desc);
        }
    }

    static class SecKillViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout outContainer;
        private final ImageView tabIcon;
        private final TextView title;
        private final LinearLayout timeContainer;
        private final TextView hourText;
        private final TextView minuteText;
        private final TextView secondText;
        private final RecyclerView timeRecycler;
        private final HomeSkillTimeAdapter timeAdapter;
        private final RecyclerView productRecycler;
        private final HomeSkillProductAdapter productAdapter;
        public Context context;

        /**
         * Splits the remaining milliseconds into hours, minutes and tenths of seconds. For
         * 3,725,000 ms: sec is 3725, min is 62, h is 1, min becomes 2, and sec1 is 5.0, shown as
         * "01", "02" and "5.0". Hours are not capped at 24, and seconds below 10 have no leading
         * zero because "%02.1f" already yields three characters.
         */
        private CountDownHelper.OnCountDownListener countDownListener = new CountDownHelper.OnCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // 时分秒转化
                long sec = millisUntilFinished / 1000;
                long min = sec / 60;
                int h = (int) (min / 60);
                min = (int) (min - h * 60);

                float sec1 = (millisUntilFinished / 1000.0f) % 60;

                // Locale.CHINA fixes ASCII digits and a dot decimal separator whatever the device
                // locale is.
                hourText.setText(String.format(Locale.CHINA, "%02d", h));
                minuteText.setText(String.format(Locale.CHINA, "%02d", min));
                secondText.setText(String.format(Locale.CHINA, "%02.1f", sec1));
            }

            @Override
            public void onFinish() {
            }
        };

        public SecKillViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            outContainer = (LinearLayout) itemView.findViewById(R.id.ll_out_container);
            tabIcon = (ImageView) itemView.findViewById(R.id.iv_tab_second);
            title = (TextView) itemView.findViewById(R.id.tv_seskill_title);
            timeContainer = (LinearLayout) itemView.findViewById(R.id.ll_time_container);
            hourText = (TextView) itemView.findViewById(R.id.tv_countdown_houer);
            minuteText = (TextView) itemView.findViewById(R.id.tv_countdown_minute);
            secondText = (TextView) itemView.findViewById(R.id.tv_countdown_second);
            timeRecycler = (RecyclerView) itemView.findViewById(R.id.time_recycler);
            productRecycler = (RecyclerView) itemView.findViewById(R.id.secskill_product_recycler);

            // Two horizontal lists: time slots across the top and the products of the selected
            // slot below them, each with its own adapter created once per holder.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            timeRecycler.setLayoutManager(layoutManager);
            timeAdapter = new HomeSkillTimeAdapter(context);
            timeRecycler.setAdapter(timeAdapter);

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            productRecycler.setLayoutManager(layoutManager1);
            productAdapter = new HomeSkillProductAdapter(context);
            productRecycler.setAdapter(productAdapter);
        }

        /**
         * A null bean returns before any view changes, leaving the holder's previous content in
         * place.
         */
        public void bindData(CountDownHelper countDownHelper, final HomeSeckillBean bean) {

            if (bean == null)
                return;

            if (!TextUtils.isEmpty(bean.icon)) {
                ImageLoadUtils.loadImageWithPlaceholder(context, bean.icon, tabIcon);
            }

            title.setText(bean.title);
            // The countdown starts, ticking every 100 ms to match the single decimal of seconds,
            // only while TimeUtils.getTimeLeft reports time remaining. Otherwise the time row is
            // hidden and no countdown is started.
            long delTime = TimeUtils.getTimeLeft(bean.gmtEnd);
            if (delTime > 0) {
                countDownHelper.setEndTime(bean.gmtEnd).setCountDownListener(countDownListener).start(100);
                timeContainer.setVisibility(View.VISIBLE);
            } else {
                timeContainer.setVisibility(View.GONE);
            }

            // A null or empty timeSlotList hides the whole flash-sale block, including title and
            // countdown.
            if (bean.timeSlotList != null && bean.timeSlotList.size() > 0) {
                timeAdapter.setSelectedTimeSlot(bean.currentTimeSlot);
                timeAdapter.setTimeNotes(bean.timeSlotList);
                // Loads the products of the first non-null slot whose timeSlot equals
                // currentTimeSlot; if none matches, the product adapter keeps its earlier list.
                for (HomeSeckillBean.SkillTimeNote timeNote : bean.timeSlotList) {
                    if (timeNote == null)
                        continue;
                    if (timeNote.timeSlot == bean.currentTimeSlot) {
                        productAdapter.updateProducts(timeNote.productList, timeNote.timeDesc);
                        break;
                    }
                }

                // A tap stores the chosen slot back on the bean, so a later rebind restores the
                // same selection. It then refreshes the slot highlight, swaps in that slot's
                // products and scrolls the product list back to the start.
                timeAdapter.setOnTimeNodeClickListener(new HomeSkillTimeAdapter.OnTimeNodeClickListener() {
                    @Override
                    public void onTimeNodeClick(long timeSlot) {
                        bean.currentTimeSlot = timeSlot;
                        timeAdapter.setSelectedTimeSlot(bean.currentTimeSlot);
                        timeAdapter.notifyDataSetChanged();
                        for (HomeSeckillBean.SkillTimeNote timeNote : bean.timeSlotList) {
                            if (timeNote == null)
                                continue;
                            if (timeNote.timeSlot == bean.currentTimeSlot) {
                                productAdapter.updateProducts(timeNote.productList, timeNote.timeDesc);
                                productRecycler.scrollToPosition(0);
                                break;
                            }
                        }
                    }
                });
                // Sends one exposure event for the selected slot on each bind, with the slot
                // description and its product ids joined by commas; ids 11, 22 and 33 give
                // "11,22,33", and a null product list gives an empty string.
                for (HomeSeckillBean.SkillTimeNote timeNote : bean.timeSlotList) {
                    if (timeNote == null)
                        continue;

                    if (timeNote.timeSlot == bean.currentTimeSlot) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("e_name", "首页限时秒杀_曝光");
                        data.put("tab", timeNote.timeDesc);
                        StringBuilder builder = new StringBuilder();
                        if (timeNote.productList != null) {
                            for (int i = 0; i < timeNote.productList.size(); i++) {
                                if (i == timeNote.productList.size() - 1) {
                                    builder.append(timeNote.productList.get(i).itemId);
                                } else {
                                    builder.append(timeNote.productList.get(i).itemId + ",");
                                }
                            }
                        }
                        data.put("id", builder.toString());
                        PageTracker.getInstance().sendGlobalEvent("target_show", data);
                        break;
                    }
                }
                outContainer.setVisibility(View.VISIBLE);
            } else {
                outContainer.setVisibility(View.GONE);
            }
        }
    }

    public class HomeProductDoubleHolder extends RecyclerView.ViewHolder {

        private final RoundCornerLayout cornerContainer;
        //容器
        private final LinearLayout container;
        //宝贝图片
        private final ImageView image;
        //宝贝标题
        private final TextView title;
        //宝贝价格
        private final TextView price;
        private final TextView originPrice;
        private final LinearLayout promotionContainer;
        private final LinearLayout couponLayout;
        private final TextView couponText;
        private final TextView moneyBackText;
        private final TextView afterCouponText;

        public HomeProductDoubleHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            cornerContainer = (RoundCornerLayout) itemView.findViewById(R.id.corner_container);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            originPrice = (TextView) itemView.findViewById(R.id.tv_origin_price);
            promotionContainer = (LinearLayout) itemView.findViewById(R.id.ll_promotion_container);
            couponLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
            couponText = (TextView) itemView.findViewById(R.id.tvCoupon);
            moneyBackText = (TextView) itemView.findViewById(R.id.tv_money_back);
            afterCouponText = (TextView) itemView.findViewById(R.id.tv_after_coupon);

        }

        /**
         * A null product returns early and leaves the recycled card showing its old data.
         */
        public void bind(final ProductBean product) {
            if (product == null)
                return;
            if (!TextUtils.isEmpty(product.itemPicUrl)) {
                ImageLoadUtils.loadImageWithPlaceholder(context, product.itemPicUrl, image);
            }
            // The title gets the source-platform image as a fixed 34 by 34 inline icon.
            BdUtils.setTextWithIcon(title, product.itemTitle, product.sourcePlatformImg, 34, 34);
            price.setText(BdUtils.buildYenPriceSpan(product.itemDiscountPrice, 17));
            BdUtils.setStrikePriceOrBlank(originPrice, "", product.itemPrice);


            if (product.coupon != null) {
                couponText.setText(BdUtils.buildYenPrice(product.coupon.couponMoney).toString());
                couponLayout.setVisibility(View.VISIBLE);

            } else {
                couponLayout.setVisibility(View.GONE);
            }

            String benefit = product.newUserWelfare != 0 ? "+" + BdUtils.buildYenPrice(product.newUserWelfare) : "";

            if (product.shareProfit == 0){
                moneyBackText.setVisibility(View.GONE);

            } else {
                moneyBackText.setText("返" + BdUtils.buildYenPrice(product.shareProfit) + benefit);
                moneyBackText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(product.pricePrefix)) {
                afterCouponText.setText(product.pricePrefix);
            } else {
                afterCouponText.setText("券后");
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            // Left cards get 8 dp outside and 4 dp inside, right cards the mirror, so both screen
            // edges get 8 dp and the gap between columns totals 8 dp.
            if (product.isLeft) {
                layoutParams.leftMargin = BdUtils.dpToPxFloat(8);
                layoutParams.rightMargin = BdUtils.dpToPxFloat(4);
            } else {
                layoutParams.leftMargin = BdUtils.dpToPxFloat(4);
                layoutParams.rightMargin = BdUtils.dpToPxFloat(8);
            }
            container.setLayoutParams(layoutParams);
            //imageview高度适应
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) cornerContainer.getLayoutParams();
            // The image frame height is half the screen width minus 12 dp; on a 1080 px screen at
            // density 3 that is 540 − 36 = 504 px.
            imageParams.height = BdUtils.getScreenWidth(context) / 2 - BdUtils.dpToPxFloat(12);
            cornerContainer.setLayoutParams(imageParams);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Unlike product rows, this click event sends the item id under "iid" and
                    // carries no position.
                    Router.open(context, product.target);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("router", "bfl/mart/home");
                    map.put("iid", product.itemId);
                    Analyser.peekInstance().trackEventWithParams("推荐商品点击", map);
                }
            });

        }
    }

    class FeedAdViewHolder extends RecyclerView.ViewHolder{

        /**
         * Image view that takes the Ads object through setData and displays its picture; the
         * container around it is hidden when there is no ad to show.
         */
        private BdHotSpotImageView adImage;
        private RoundCornerLayout adContainer;

        FeedAdViewHolder(View itemView) {
            super(itemView);

            adImage = (BdHotSpotImageView) itemView.findViewById(R.id.bSIV);
            adContainer = (RoundCornerLayout) itemView.findViewById(R.id.rCLFeedAd);
        }
    }
}
