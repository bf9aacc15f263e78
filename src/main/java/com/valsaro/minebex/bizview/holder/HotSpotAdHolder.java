/*
 * Hot-spot ad of a biz list (type_hotspot_ad): the first ad's image at the screen's width, whose
 * taps HotSpotImageView maps onto the ad's hot spots; without an ad the row is hidden.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.HotSpotImageView;

public class HotSpotAdHolder extends BaseBizHolder {

    private final HotSpotImageView imageView;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        HotSpotImageView view = new HotSpotImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new HotSpotAdHolder(view);
    }

    public HotSpotAdHolder(HotSpotImageView itemView) {
        super(itemView);
        imageView = itemView;
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        if (!(model instanceof BizModel) || ((BizModel) model).hotspotAds == null || ((BizModel) model).hotspotAds.isEmpty()) {
            imageView.setVisibility(View.GONE);
            return;
        }
        Ads ad = ((BizModel) model).hotspotAds.get(0);
        imageView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = CommonUtils.calcResizedHeight(ad.width, ad.height, CommonUtils.getScreenWidth(imageView.getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setData(ad);
        ImageLoader.with(imageView.getContext()).load(ad.img).defaultOptions().into(imageView);
    }
}
