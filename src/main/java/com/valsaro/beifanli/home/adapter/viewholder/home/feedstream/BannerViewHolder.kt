/*
 * Holds a looping ad banner. bindAdInfo fills it with the waterfall ads and starts auto-looping.
 * FlagEvent notifications either resume the loop or record the current slide, so a later bind can
 * return to that slide.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.event.FlagEvent
import com.valsaro.beifanli.home.model.HomeDataokeModelBean
import com.valsaro.beifanli.home.view.BdDataokeAdsHomeLoopView
import de.greenrobot.event.EventBus

class BannerViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
    var loopView: BdDataokeAdsHomeLoopView? = null
    var lastPosition = 0

    init {
        EventBus.getDefault().register(this)
        loopView = rootView.findViewById(R.id.ads_loop_view)
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!EventBus.getDefault().isRegistered(this@BannerViewHolder)) {
                    EventBus.getDefault().register(this@BannerViewHolder)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                EventBus.getDefault().unregister(this@BannerViewHolder)
            }
        })
    }

    fun bindAdInfo(adInfo: HomeDataokeModelBean.AdInfo) {
        loopView?.getCurrentPosition()
        if (loopView != null) {
            loopView!!.setData(adInfo.water_fall_ad)
            loopView!!.startAutoLoop()
        }
        // Restores the slide recorded by the last disabled FlagEvent. A stored 0 counts as nothing
        // recorded, so no restore call is made.
        if (lastPosition != 0) {
            loopView?.let {
                it.setCurrentPosition(lastPosition)
            }
        }
    }

    /**
     * Handler for FlagEvent, named after the event bus's main-thread convention. An enabled event
     * restarts auto-looping. A disabled event only records the current slide and does not stop the
     * loop here.
     */
    fun onEventMainThread(homeLoopViewEvent: FlagEvent) {
        if (homeLoopViewEvent.enabled) {
            loopView?.let {
                it.startAutoLoop()
            }
        } else {
            lastPosition = loopView?.getCurrentPosition() as Int
        }
    }

}
