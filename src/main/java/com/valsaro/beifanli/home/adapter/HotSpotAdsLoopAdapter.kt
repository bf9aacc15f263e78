/*
 * Produces the pages of a looping ViewPager banner of hotspot ads. Each page is inflated fresh,
 * sized from the ad's own dimensions against the screen width, and loaded with the ad image. It is
 * also handed the ad so its hotspots can be tapped. Hotspot taps are reported as a global tracking
 * event carrying the ad's title and target.
 */
package com.valsaro.beifanli.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.valsaro.minebex.ad.Ads
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.minebex.utils.CommonUtils
import com.valsaro.minebex.views.loopview.BaseLoopAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.view.BdHotSpotImageView
import com.valsaro.beifanli.home.R

class HotSpotAdsLoopAdapter(
    private val context: Context,
    ads: List<Ads>?,
    viewpager: ViewPager
) : BaseLoopAdapter(context, ads, viewpager) {

    /**
     * create view for the assigned position
     *
     * @param data     data
     * @param position with base count
     * @return view for assigned position
     */
    override fun createItemView(data: String?, position: Int): View {
        val itemView = View.inflate(context, R.layout.hotspot_loop_item, null)
        val capsuleAds = itemView.findViewById<BdHotSpotImageView>(R.id.hotspot_capsule_ads)
        // The ad is looked up by position in the base adapter's loopData.
        val hotspotAd = loopData[position]
        // 按比例调整宽高
        val params = capsuleAds.layoutParams
        // Height is derived from the ad's width and height together with the screen width.
        params.height = CommonUtils.getResizedHeight(hotspotAd.width, hotspotAd.height, BdUtils.getScreenWidth(context))
        capsuleAds.layoutParams = params
        capsuleAds.setData(hotspotAd)
        if (!TextUtils.isEmpty(hotspotAd.img)) {
            val photo = hotspotAd.img
            // Only image URLs ending in .gif go through Glide. Every other value, including an
            // empty one, goes to ImageLoader with its default options.
            if (photo.endsWith(".gif")) {
                Glide.with(context).asGif()
                        .load(hotspotAd.img)
                        .into(capsuleAds as ImageView);
            } else {
                ImageLoader.with(context).load(hotspotAd.img).applyDefaults().into(capsuleAds)
            }
        } else
            ImageLoader.with(context).load(hotspotAd.img).applyDefaults().into(capsuleAds)
        capsuleAds?.setSpotClickListener(ActivityClickTracker())
        return itemView
    }

    class ActivityClickTracker internal constructor() : BdHotSpotImageView.SpotClickListener {
        /**
         * This does nothing; only hotspot taps are tracked.
         */
        override fun onSpotClick() {

        }

        override fun onHotspotClick(ads: Ads?) {
            // 首页热点活动点击埋点
            val map = HashMap<String, Any>()
            // A missing title or target is sent as an empty string, so the event always carries
            // both keys.
            map["activity_name"] = ads?.title ?: ""
            map["activity_target"] = if (ads?.target == null) "" else ads.target
            PageTracker.getInstance().sendGlobalEvent("bs_home_main_activity_click", map)
        }
    }
}
