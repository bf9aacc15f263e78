/*
 * Image banner of a biz list (type_img_banner): the image at the screen's width and the height of
 * its aspect ratio; a tap opens the banner's target.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.model.ImageBannerModel;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.CommonUtils;

public class ImageBannerHolder extends BaseBizHolder {

    private final ImageView imageView;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ImageBannerHolder(view);
    }

    public ImageBannerHolder(ImageView itemView) {
        super(itemView);
        imageView = itemView;
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
        if (!(model instanceof BizModel) || ((BizModel) model).imageBannerModel == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        final ImageBannerModel banner = ((BizModel) model).imageBannerModel;
        imageView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = CommonUtils.calcResizedHeight(banner.mWidth, banner.mHeight,
                CommonUtils.getScreenWidth(imageView.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        ImageLoader.with(imageView.getContext()).load(banner.mImg).defaultOptions().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HBRouter.open(v.getContext(), banner.mTarget);
            }
        });
    }
}
