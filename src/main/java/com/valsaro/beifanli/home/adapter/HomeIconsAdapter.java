/*
 * Fills icon cells from HomeModelBean ads in a single view type. Each bind sets the title and its
 * color, loads the image, sizes the cell to a fifth of the screen width less 16 dp, and installs a
 * tap handler. The tap handler navigates through Router and reports a detailed "ad_click" event
 * through Analyser. The constructor takes an Activity, which is stored as the base adapter's
 * mContext.
 */
package com.valsaro.beifanli.home.adapter;

import android.app.Activity;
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

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.HomeModelBean;

import java.util.HashMap;
import java.util.Map;

/***
 * 图标列表
 */
public class HomeIconsAdapter extends BaseRecyclerViewAdapter<HomeModelBean.HomeIconAds> {

    public HomeIconsAdapter(Activity context) {
        super(context,null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_home_icons_item, parent, false);
        return new FunctionHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, final int position) {
        // The position is captured here and reused by the click handler as the reported position.
        final HomeModelBean.HomeIconAds  ads = mData.get(position);
        if (baseViewHolder instanceof FunctionHolder) {
            FunctionHolder holder = (FunctionHolder) baseViewHolder;
            holder.title.setText(ads.title);
            // titleColor is normalised with a leading "#" and accepted only at length 7 or 9. For
            // example, "333333" becomes "#333333" and is applied, while "#12345" (length 6) falls
            // back to text_black. An empty value also resets to text_black so recycled cells don't
            // keep a stale color.
            if(!TextUtils.isEmpty(ads.titleColor)){
                String color = ads.titleColor;
                if (!color.startsWith("#"))
                    color = "#" + color;
                if (color.length() != 7 && color.length() != 9) {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
                } else {
                    holder.title.setTextColor(Color.parseColor(color));
                }
            }else{
                holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
            // A non-empty img ending in ".gif" uses the Glide chain; every other value, including
            // empty, goes to ImageLoader with its defaults.
            if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) { //gif
                com.bumptech.glide.Glide.with(mContext)
                        .asGif()
                        .load(ads.img)
                        .apply(com.bumptech.glide.request.RequestOptions.centerInsideTransform())
                        .into(holder.icon);
            } else {
                ImageLoader.with(mContext).load(ads.img).applyDefaults().into(holder.icon);
            }
            // On tap, the ad is opened first. Then "ad_click" is sent with the fixed router
            // "bfl/mart/home", the ad's e_name, rid, target and title, and the position from bind
            // time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.openAds(mContext,ads);
                    HashMap<String,Object> eventMap = new HashMap<>();
                        eventMap.put("e_name",ads.e_name);
                        eventMap.put("router", "bfl/mart/home");
                        eventMap.put("rid",ads.rid);
                        eventMap.put("position",position);
                        eventMap.put("target",ads.target);
                        eventMap.put("title",ads.title);
                    Analyser.peekInstance().onEventWithParams("ad_click",eventMap);
                }
            });
            // The cast requires the container to sit inside a RelativeLayout. Width example:
            // screen 720 px with 16 dp as 32 px gives (720 - 32) / 5 = 137 px, using integer
            // division.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            layoutParams.width = (BdUtils.getScreenWidth(mContext) - BdUtils.dpToPxFloat(16))/5;
            holder.container.setLayoutParams(layoutParams);
        }
    }



    @Override
    public int getBaseItemViewType(int i) {
        return 0;
    }

    @Override
    public int getBaseItemCount() {
        // With no data set yet, mData is null and the adapter reports zero items.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Holder for the icon, the title and the width-controlled container; all three are looked up
     * once when the holder is created.
     */
    public static class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        private final LinearLayout container;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_func_icon);
            title = (TextView) itemView.findViewById(R.id.tv_func_title);
            container = itemView.findViewById(R.id.ll_item_container);
         }
    }

    /**
     * Sends an ad-click through PageTracker.sendAdClick with a null first argument and router,
     * rid, position and target; the ad's title is not included.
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
