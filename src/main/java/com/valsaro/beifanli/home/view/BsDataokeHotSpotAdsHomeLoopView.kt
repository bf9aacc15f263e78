/*
 * Home banner carousel built on AdsLoopView, with a coloured background panel and a capsule
 * hotspot image. updateData drives it: it rebuilds the carousel through refreshData from top_loop,
 * then sizes and loads the capsule from bottom_hotspot, then paints the background in the current
 * ad's colour or the spot's. The background is made visible only once a capsule image has loaded,
 * through either load listener posting to the capsule view. Page changes repaint the background in
 * the selected ad's colour.
 */
package com.valsaro.beifanli.home.view

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.valsaro.minebex.ad.Ads
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.minebex.imageloader.ImageLoaderListener
import com.valsaro.minebex.utils.CommonUtils
import com.valsaro.minebex.views.loopview.AdsLoopView
import com.valsaro.minebex.views.loopview.BaseLoopAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.view.BdHotSpotImageView
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.adapter.HotSpotAdsLoopAdapter
import com.valsaro.beifanli.home.model.HomeDataokeModelBean

class BsDataokeHotSpotAdsHomeLoopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdsLoopView(context, attrs, defStyleAttr) {

    /**
     * Panel whose colour follows the current ad; made visible by the image listeners.
     */
    private var hotSpotBackgroundView: View? = null
    /**
     * Capsule hotspot image filled from bottom_hotspot.
     */
    private var capsuleView: BdHotSpotImageView? = null

    override fun initAdapter(): BaseLoopAdapter {
        return HotSpotAdsLoopAdapter(context, mLoopData, mViewPager)
    }

    /**
     * Inflates mLoopLayoutId and binds the pager, dots and hotspot views from it. With no layout
     * id, a default view is added instead.
     */
    override fun initRealView() {
        var view: View? = null
        if (mLoopLayoutId != 0) {
            view = LayoutInflater.from(context).inflate(mLoopLayoutId, null)
            mViewPager = view.findViewById<View>(R.id.loop_view_pager) as ViewPager
            dotsView = view.findViewById<View>(R.id.loop_view_dots) as LinearLayout
            hotSpotBackgroundView = view.findViewById(R.id.hotspot_background_view)
            capsuleView = view.findViewById(R.id.hotspot_capsule_ads)
        }

        if (view == null) {
            addView(createDefaultView())
        } else {
            addView(view)
        }
    }

    /**
     * A null or empty list clears the data and hides the pager and dots without rebuilding.
     * Otherwise the whole view tree is removed and inflated again, so the hotspot fields point at
     * fresh views afterwards.
     */
    override fun refreshData(loopData: List<Ads>?) {
        stopAutoLoop()
        if (loopData == null || loopData.isEmpty()) {
            mLoopData = null
            mViewPager.visibility = View.GONE
            if (dotsView != null) {
                dotsView.visibility = View.GONE
            }
            return
        }
        removeAllViews()
        initRealView()
        mLoopData = loopData
        initLoopViewPager()

        // Each rebuild creates a fresh pager, so this listener is attached once per refresh.
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (mLoopData != null && !mLoopData!!.isEmpty()) {
                    // currentItem can run past the list size in a looping pager, so it is wrapped.
                    // For example, item 7 with 3 ads picks index 1.
                    val ads: Ads  = mLoopData!![mViewPager.currentItem % mLoopData!!.size]
                    if (ads != null) {
                        if (hotSpotBackgroundView != null) {
                            hotSpotBackgroundView!!.setBackgroundColor(ads.backgroundColor)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        invalidate()
    }

    fun updateData(data: HomeDataokeModelBean.HomeHotSpotAds?) {
        hotSpotBackgroundView?.visibility = View.GONE
        // refreshData may replace hotSpotBackgroundView and capsuleView with newly inflated views,
        // so they are read only after this call.
        refreshData(data?.top_loop)
        val spot = data?.bottom_hotspot

        capsuleView?.apply {
            if (spot == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                var layoutParams = this.layoutParams
                if (layoutParams != null) {
                    // Height comes from getResizedHeight on the spot's width and height and the
                    // screen width. It is only changed when the view already has layout params.
                    layoutParams.height = CommonUtils.getResizedHeight(spot.width, spot.height, BdUtils.getScreenWidth(this@BsDataokeHotSpotAdsHomeLoopView.context))
                }
                setLayoutParams(layoutParams)
                setData(spot)
                setSpotClickListener(HotSpotClickTracker())
                // Picks the loader. URLs ending in .gif go through the d.c chain with
                // glideListener; all others, empty ones included, go through ImageLoader with
                // imageListener.
                if (TextUtils.isEmpty(spot.img)) {
                    ImageLoader.with(this@BsDataokeHotSpotAdsHomeLoopView.context)
                        .load(spot.img)
                        .setListener(imageListener)
                        .fetch()
                } else if (spot.img.endsWith(".gif")) {
                    Glide.with(this@BsDataokeHotSpotAdsHomeLoopView.context)
                        .asGif()
                        .load(spot.img)
                        .listener(glideListener)
                        .submit()
                } else {
                    ImageLoader.with(this@BsDataokeHotSpotAdsHomeLoopView.context)
                        .load(spot.img)
                        .setListener(imageListener)
                        .fetch()
                }
            }
        }

        // Initial colour comes from the ad at the wrapped current page when loop ads exist, or
        // else from the spot's own colour. With neither, the colour is left unchanged.
        if (mLoopData != null && !mLoopData!!.isEmpty()) {
            var ads = mLoopData!![mViewPager.currentItem % mLoopData!!.size]
            if (ads != null) {
                hotSpotBackgroundView?.setBackgroundColor(ads.backgroundColor)
            }
        } else if (spot != null) {
            hotSpotBackgroundView?.setBackgroundColor(spot.getBackgroundColor())
        }
    }

    private val glideListener = object : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false leaves the failure to the request's normal handling, and the
            // background is not revealed.
            return false
        }

        private fun revealBackground(target: BsDataokeHotSpotAdsHomeLoopView) {
            target.hotSpotBackgroundView?.visibility = View.VISIBLE
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (resource != null) {
                // A submitted request calls this listener on Glide's background thread, so the
                // image is handed to the view and the background revealed in a post, on the UI thread.
                capsuleView?.post {
                    capsuleView?.setImageDrawable(resource)
                    revealBackground(this@BsDataokeHotSpotAdsHomeLoopView)
                }
            }
            return false
        }
    }

    private val imageListener = object : ImageLoaderListener {
        override fun onLoadFailed(view: View, url: String, msg: String) {}

        override fun onLoadStarted(view: View) {}

        override fun onLoadSuccessed(view: View, url: String, resource: Any?) {
            // Only Bitmap results are used. Anything else is ignored, and the background is not
            // revealed.
            val bitmap = resource as? Bitmap ?: return

            capsuleView?.setImageBitmap(bitmap)
            capsuleView?.post {
                revealBackground(this@BsDataokeHotSpotAdsHomeLoopView)
            }
        }

        private fun revealBackground(target: BsDataokeHotSpotAdsHomeLoopView) {
            target.hotSpotBackgroundView?.visibility = View.VISIBLE
        }
    }

    class HotSpotClickTracker : BdHotSpotImageView.SpotClickListener {
        override fun onSpotClick() {

        }

        override fun onHotspotClick(ads: Ads?) {
            // A null ad or null field is sent as an empty string under activity_name and
            // activity_target.
            val map = HashMap<String, Any>()
            map["activity_name"] = ads?.title ?: ""
            map["activity_target"] = ads?.target ?: ""
            PageTracker.getInstance()
                .sendGlobalEvent("bs_home_main_activity_click", map)
        }
    }
}
