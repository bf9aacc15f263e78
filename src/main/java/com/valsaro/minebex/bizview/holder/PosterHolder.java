/*
 * Binds a poster-style group-buy item from a BizModel's posterModel into an inflated layout,
 * together with its click handling. The static create methods inflate the layout and call the
 * private constructor, which looks up every child view once. bindData then runs bindBanner,
 * bindTitle, bindPromotionTag and bindSaleState in turn, and each of them writes its own group of
 * views. The holder is reused for many rows, so every branch sets visibility, text and background
 * again rather than relying on what an earlier row left behind.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.model.PosterModel;
import com.valsaro.minebex.bizview.util.ClickTrackUtils;
import com.valsaro.minebex.bizview.util.ViewUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DefaultImages;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.views.CircleImageView;
import com.valsaro.minebex.views.CustomImageView;
import com.valsaro.minebex.views.IconPromotionView;
import com.valsaro.minebex.views.PriceTextView;

import java.util.ArrayList;
import java.util.List;

public class PosterHolder extends BaseBizHolder {

    /**
     * Chosen once, when the class loads, from ImageLoader.supportWebp. It is passed to urlSuffix
     * when the banner loads, so it selects the webp or the jpg form of the same suffix.
     */
    public static final String posterImageSuffix = ImageLoader.supportWebp ? "!750x350.webp" : "!750x350.jpg";

    private Context context;

    private CustomImageView fightImage; //1
    private IconPromotionView promotionIconView; //2
    private CustomImageView fightStatusImage; //3
    private TextView fightNumText;  //4
    private LinearLayout showNumLayout; //4

    private CircleImageView countryIcon; //5
    private TextView countryNameText; //6
    private LinearLayout sellerLabelLayout; //7
    private TextView titleText; //8
    private TextView promotionTagText;  //9
    private TextView promotionDescText; //10
    private LinearLayout promotionLayout;   //11
    private LinearLayout gotoLayout;    //12
    private TextView groupTipText;  //13
    private List<CircleImageView> avatarViews; //14
    private PriceTextView priceText;    //15
    private PriceTextView originPriceText;  //16

    /**
     * Convenience overload that passes a null click listener.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        return create(context, parent, null);
    }


    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches the item view itself.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, OnItemViewClickListener onItemViewClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_poster_holder_view, parent, false);

        return new PosterHolder(context, view, onItemViewClickListener);
    }

    private PosterHolder(Context context, View itemView, OnItemViewClickListener onItemViewClickListener) {
        super(itemView);

        this.context = context;

        {   //bindViews
            fightImage = (CustomImageView) itemView.findViewById(R.id.iv_fight_img);
            promotionIconView = (IconPromotionView) itemView.findViewById(R.id.biz_poster_icon_promotion_view);
            fightStatusImage = (CustomImageView) itemView.findViewById(R.id.biz_poster_iv_fight_status);
            fightNumText = (TextView) itemView.findViewById(R.id.tv_fight_num);
            showNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_show_num);

            countryIcon = (CircleImageView) itemView.findViewById(R.id.iv_fight_country);
            countryNameText = (TextView) itemView.findViewById(R.id.tv_fight_country);
            sellerLabelLayout = (LinearLayout) itemView.findViewById(R.id.ll_seller_label);
            titleText = (TextView) itemView.findViewById(R.id.tv_fight_title);
            promotionTagText = (TextView) itemView.findViewById(R.id.tv_promotion_tag);
            promotionDescText = (TextView) itemView.findViewById(R.id.tv_promotion_desc);
            promotionLayout = (LinearLayout) itemView.findViewById(R.id.ll_promotion);
            gotoLayout = (LinearLayout) itemView.findViewById(R.id.ll_fight_goto_new);
            groupTipText = (TextView) itemView.findViewById(R.id.tv_group_tip_new);
            // Holds exactly two avatar views, so bindSaleState can show at most two avatars
            // however many the model lists.
            avatarViews = new ArrayList<>();
            avatarViews.add((CircleImageView) itemView.findViewById(R.id.iv_avatar1));
            avatarViews.add((CircleImageView) itemView.findViewById(R.id.iv_avatar2));

            priceText = (PriceTextView) itemView.findViewById(R.id.tv_price_new);
            originPriceText = (PriceTextView) itemView.findViewById(R.id.tv_origin_price_new);
        }

    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        // A model of any other type, or null, leaves the views untouched and attaches no click
        // listener.
        if (model == null || !(model instanceof BizModel)){
            return;
        }

        BizModel bizModel = (BizModel) model;

        if (bizModel.posterModel == null){
            return;
        }

        final PosterModel poster = bizModel.posterModel;

        // Each bind step writes a separate group of views, so the order does not change the
        // result.
        bindBanner(poster);
        bindTitle(poster);
        bindPromotionTag(poster);
        bindSaleState(poster);

        // A new listener is set on every bind, so it always refers to the poster of the current
        // row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is skipped when target is empty, but the click is still tracked on
                // the next line.
                if (!TextUtils.isEmpty(poster.target)) {
                    HBRouter.open(context, poster.target);
                }
                ClickTrackUtils.trackItemClick(((BizModel) model).getAnalyseData(), "item", poster.title, poster.target, poster.iid, poster.itemTrackData);
            }
        });

    }

    private void bindSaleState(PosterModel item) {
        // The branches are tested in order: preview first (elapsedSince of beginTime is negative),
        // then ended, then stock 0, then on sale. A not-yet-started item is therefore shown as
        // preview even when its stock is 0.
        if (TimeUtils.elapsedSince(item.beginTime) < 0){
            //预览
            priceText.setTextColor(context.getResources().getColor(R.color.fight_main_green));
            // The label is the formatted begin time followed by fixed text.
            groupTipText.setText(TimeUtils.formatTime(item.beginTime) + "点开抢");
            gotoLayout.setBackgroundResource(R.drawable.biz_poster_btn_preview);
        } else if (TimeUtils.elapsedSince(item.endTime) >= 0){
            // 结束
            priceText.setTextColor(context.getResources().getColor(R.color.fight_main_text_8f));
            gotoLayout.setBackgroundResource(R.drawable.biz_poster_btn_sellout);
            groupTipText.setText("已结束");
        } else if (item.stock == 0){
            //售完
            priceText.setTextColor(context.getResources().getColor(R.color.fight_main_text_8f));
            gotoLayout.setBackgroundResource(R.drawable.biz_poster_btn_sellout);
            groupTipText.setText("已抢光");
        } else {
            priceText.setTextColor(context.getResources().getColor(R.color.fight_main_color));
            gotoLayout.setBackgroundResource(R.drawable.biz_poster_btn_normal);
            groupTipText.setText("去开团");
        }

        // Price and original price are set after the branch, so all four states show them and only
        // the colour differs.
        priceText.setPrice(item.groupPrice);
        originPriceText.setOrigiPrice(item.oriPrice);

        int count = 0;
        if (item.avatars != null) {
            count = item.avatars.size();
        }
        // With avatars present, the button is 94dp wide and the tip text gets a 13dp left margin
        // to make room for them. With none, it is 83dp wide with no margin. Both branches set both
        // values, so a reused view never keeps the earlier layout.
        if (count > 0) {
            gotoLayout.getLayoutParams().width = CommonUtils.dpToPx(94.0F);
            ((ViewGroup.MarginLayoutParams) groupTipText.getLayoutParams()).leftMargin = CommonUtils.dpToPx(13.0F);
        } else {
            gotoLayout.getLayoutParams().width = CommonUtils.dpToPx(83.0F);
            ((ViewGroup.MarginLayoutParams) groupTipText.getLayoutParams()).leftMargin = 0;
        }

        // For example, three avatars gives count 3, so both views load and show and the third URL
        // is never used. One avatar shows the first view and sets the second to GONE.
        for (int i = 0; i < avatarViews.size(); i++) {
            ImageView imageView = avatarViews.get(i);
            if (i < count) {
                ImageLoader.with(context).load(item.avatars.get(i)).placeholder(DefaultImages.AVATAR_LOADING_IMAGE).error(DefaultImages.AVATAR_DEFAULT_BOY).asCircle().into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    private void bindPromotionTag(PosterModel item) {
        // The block appears only when the tag data exists and both tag and desc are non-empty. If
        // either is missing, the whole promotion row is hidden.
        if (item.promotionTagData == null || TextUtils.isEmpty(item.promotionTagData.desc) || TextUtils.isEmpty(item.promotionTagData.tag)) {
            promotionLayout.setVisibility(View.GONE);
        } else {
            promotionLayout.setVisibility(View.VISIBLE);

            promotionTagText.setText(item.promotionTagData.tag);
            promotionDescText.setText(item.promotionTagData.desc);
        }
    }

    private void bindTitle(PosterModel item) {
        ViewUtils.loadImageOrHide(countryIcon, item.countryIcon, context);
        ViewUtils.setTextOrHide(countryNameText, item.countryName);
        // Rebuilt on every bind, because bindTags clears the layout before adding the tags.
        bindTags(sellerLabelLayout, item.titleTags);

        if (TextUtils.isEmpty(item.promotionTxt)) {
            titleText.setText(item.title);
        } else {
            // The promotion text is wrapped in the two bracket characters and placed before the
            // title. Only that prefix is coloured. For promotionTxt "AB" the text is bracket, A,
            // B, bracket, then the title, and the span runs over 0 to 4, which is the text length
            // plus the two brackets.
            SpannableString spannableString = new SpannableString("\u3010" + item.promotionTxt + "\u3011" + item.title);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fight_main_color)), 0, item.promotionTxt.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
        }
    }


    private void bindBanner(PosterModel item) {

        // The placeholder shows while the image loads, and posterImageSuffix is appended to the
        // banner URL.
        ImageLoader.with(context).load(item.bannerImg)
                .placeholder(DefaultImages.BANNER_LOADING_IMAGE)
                .urlSuffix(posterImageSuffix)
                .into(fightImage);
        promotionIconView.setIconPromotionList(item.iconPromotions);

        // The container's visibility follows buyingInfo, and setTextOrHide then handles the text
        // view inside it.
        if (TextUtils.isEmpty(item.buyingInfo)) {
            showNumLayout.setVisibility(View.GONE);
        } else {
            showNumLayout.setVisibility(View.VISIBLE);
        }
        ViewUtils.setTextOrHide(fightNumText, item.buyingInfo);

        // Ended is checked before stock, so an ended item shows the game-over image even when its
        // stock is 0. Items that are on sale, or not yet started and in stock, hide the overlay.
        if (TimeUtils.elapsedSince(item.endTime) >= 0) {
            fightStatusImage.setVisibility(View.VISIBLE);
            fightStatusImage.setImageResource(R.drawable.biz_img_game_over);
        } else if (item.stock == 0) {
            fightStatusImage.setVisibility(View.VISIBLE);
            fightStatusImage.setImageResource(R.drawable.biz_img_poster_sellout);
        } else {
            fightStatusImage.setVisibility(View.GONE);
        }
    }


    /**
     * Receives a raw List, and every element is cast to String when it is used. A null layout is
     * ignored. A null or empty list hides the layout.
     */
    private void bindTags(LinearLayout layout, List tags) {
        if (layout == null) {
            return;
        }
        if (tags == null || tags.size() <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            // Removes the TextViews from the previous bind. Without this, tags would pile up each
            // time the holder is recycled.
            layout.removeAllViews();

            for (int i = 0; i < tags.size(); i++) {
                String tag = (String) tags.get(i);

                // Each tag is a 19dp-high, wrap-content TextView with 8dp horizontal padding, 12sp
                // text and the tag background drawable.
                int pixelHeight = CommonUtils.dpToPx(19.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixelHeight);
                TextView textView = new TextView(context);

                // Every tag after the first gets a 4dp left margin.
                if (i >= 1) {
                    params.setMargins(CommonUtils.dpToPx(4.0F), 0, 0, 0);
                }
                textView.setTextSize(12.0f);
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.biz_poster_texttag_bg));
                textView.setLayoutParams(params);
                textView.setPadding(CommonUtils.dpToPx(8.0F), 0, CommonUtils.dpToPx(8.0F), 0);
                textView.setText(tag);
                textView.setTextColor(context.getResources().getColor(R.color.color_3d3d3d));
                layout.addView(textView);
            }
        }
    }

}
