/*
 * Binds a row of icon ads from HomeDataokeModelBean into RecyclerView cells, all using one layout
 * and one holder type. Each cell shows the ad title in a checked color and the ad image, and its
 * width is set to a fifth of the screen width less a fixed margin. A tap opens the ad through
 * Router, then sends the global event "bs_home_icon_click" with the title. The items come from
 * mData, which is inherited from BaseRecyclerViewAdapter.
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
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeDataokeModelBean;

import java.util.HashMap;
import java.util.Map;

/***
 * 图标列表
 */
public class HomeDataokeIconsAdapter extends BaseRecyclerViewAdapter<HomeDataokeModelBean.HomeIconAds> {

    public HomeDataokeIconsAdapter(Context context) {
        super(context,null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_home_dataoke_icons_item, parent, false);
        return new FunctionHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, final int position) {
        // mData must hold an entry at this position; the holder check only guards the cast, not
        // the lookup.
        final HomeDataokeModelBean.HomeIconAds  ads = mData.get(position);
        if (baseViewHolder instanceof FunctionHolder) {
            FunctionHolder holder = (FunctionHolder) baseViewHolder;
            holder.titleView.setText(ads.title);
            // A color without a leading "#" gets one added. After that, only length 7 (#RRGGBB) or
            // length 9 (#AARRGGBB) is passed to Color.parseColor. For example, "FF4119" becomes
            // "#FF4119" and is used, while "FFF" becomes "#FFF" (length 4) and falls back to
            // text_black. Both fallback branches set the color explicitly so a recycled holder
            // never keeps an earlier ad's color.
            if(!TextUtils.isEmpty(ads.mTitleColor)){
                String color = ads.mTitleColor;
                if (!color.startsWith("#"))
                    color = "#" + color;
                if (color.length() != 7 && color.length() != 9) {
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.text_black));
                } else {
                    holder.titleView.setTextColor(Color.parseColor(color));
                }
            }else{
                holder.titleView.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
            // Only a non-empty URL ending in ".gif" goes through the Glide chain; an empty or null
            // img always takes the ImageLoader path.
            if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) { //gif
                com.bumptech.glide.Glide.with(mContext)
                        .asGif()
                        .load(ads.img)
                        .apply(com.bumptech.glide.request.RequestOptions.centerInsideTransform())
                        .into(holder.iconView);
            } else {
                ImageLoader.with(mContext).load(ads.img).applyDefaults().into(holder.iconView);
            }
            // The listener is replaced on every bind, so a recycled view always opens the ad it is
            // currently showing.
            holder.itemView.setOnClickListener(view -> HomeDataokeIconsAdapter.this.onAdClick(ads,view));
            // The container's parent in the item layout must be a RelativeLayout, or this cast
            // fails. Example: on a 1080 px screen where 16 dp is 48 px, each cell is (1080 - 48) /
            // 5 = 206 px wide, with the remainder dropped.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            layoutParams.width = (BdUtils.getScreenWidth(mContext) - BdUtils.dpToPxFloat(16f))/5;
            holder.container.setLayoutParams(layoutParams);
        }
    }

    /**
     * Navigation runs before tracking, and the event map carries only the title.
     */
    private void onAdClick(HomeDataokeModelBean.HomeIconAds ads,View view){
        Router.openAds(mContext,ads);
        HashMap<String,Object> map = new HashMap<>();
        map.put("title",ads.title);
        PageTracker.getInstance().sendGlobalEvent("bs_home_icon_click",map);
    }

    @Override
    public int getBaseItemViewType(int i) {
        return 0;
    }

    @Override
    public int getBaseItemCount() {
        // A null mData counts as zero items, so nothing is bound before data arrives.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the icon, the title and the LinearLayout container whose width is rewritten on every
     * bind.
     */
    public static class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        private final LinearLayout container;

        public FunctionHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_func_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_func_title);
            container = itemView.findViewById(R.id.ll_item_container);
         }
    }

    /**
     * Sends an ad-click through PageTracker.sendAdClick under eName, passing null as the first
     * argument and router, rid, position and target in the map.
     */
    public void trackEvent(String router,String eName,int rid,int position,String target){
        Map<String,Object> eventMap = new HashMap<>();
        eventMap.put("router", router);
        eventMap.put("rid",rid);
        eventMap.put("position",position);
        eventMap.put("target",target);
        PageTracker.getInstance().sendAdClick(null,eName,eventMap);
    }
}
