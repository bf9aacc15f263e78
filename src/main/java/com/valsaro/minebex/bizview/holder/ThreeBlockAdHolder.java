/*
 * Shows three advertisement images side by side, taken from a BizModel's threeBlockAds list.
 * bindData hides the whole container unless the model holds at least three ads. When it does, each
 * image view is sized from the screen width, loaded and given a click listener that passes its ad
 * to AdsHandlerChain.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import java.util.ArrayList;
import java.util.List;

public class ThreeBlockAdHolder extends BaseBizHolder {

    /**
     * Number of image views found in the constructor, which is also the minimum list size that
     * gets the block shown.
     */
    private static final int PIC_NUM  = 3;

    private final Context context;

    private LinearLayout containerLayout;
    private List<ImageView> blockImages;

    public ThreeBlockAdHolder(Context context, View itemView, OnItemViewClickListener onItemViewClickListener) {
        super(itemView);
        blockImages = new ArrayList<>();
        this.context = context;
        this.containerLayout = (LinearLayout) itemView.findViewById(R.id.biz_three_block_container);
        this.blockImages.add((ImageView) itemView.findViewById(R.id.biz_three_block_iv_one));
        this.blockImages.add((ImageView) itemView.findViewById(R.id.biz_three_block_iv_two));
        this.blockImages.add((ImageView) itemView.findViewById(R.id.biz_three_block_iv_three));
    }

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        return create(context, parent, null);
    }

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, OnItemViewClickListener onItemViewClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_three_block_ad_holder_view, parent, false);
        return new ThreeBlockAdHolder(context, view, onItemViewClickListener);
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        // A model of the wrong type or a null list hides the block, so a recycled holder never
        // shows ads from an earlier row.
        if (model == null || !(model instanceof BizModel) || ((BizModel) model).threeBlockAds == null){
            containerLayout.setVisibility(View.GONE);
            return;
        }

        List<Ads> threeBlockLIst = ((BizModel) model).threeBlockAds;

        // With fewer than three ads the block is hidden rather than partly filled. Ads after the
        // third are ignored.
        if (threeBlockLIst.size() < PIC_NUM) {
            containerLayout.setVisibility(View.GONE);
            return;
        }
        containerLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < PIC_NUM; i++) {
            final Ads ad = threeBlockLIst.get(i);
            ViewGroup.LayoutParams layoutParams = this.blockImages.get(i).getLayoutParams();
            // Both sides scale with the screen width divided by 750 and are truncated to int. On a
            // 1080px screen the height is 256 × 1080 / 750 = 368.64, so 368, and the width is 222
            // × 1080 / 750 = 319.68, so 319.
            layoutParams.height = (int) (256 * CommonUtils.getScreenWidth(this.context) / 750.0f);
            layoutParams.width = (int) (222 * CommonUtils.getScreenWidth(this.context) / 750.0f);

            blockImages.get(i).setLayoutParams(layoutParams);

            ImageLoader.with(this.context).load(ad.img).defaultOptions().into(this.blockImages.get(i));
            // Each listener captures its own final ad, so each image passes the matching ad to
            // AdsHandlerChain.
            this.blockImages.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsHandlerChain.handle(ad, context);
                }
            });
        }



    }
}
