/*
 * Watches scrolling of the home staggered grid. The listener built here posts a FlagEvent on every
 * scroll, telling whether the first item is at the top. It also posts an ExposureEvent each time
 * the top visible item's id has grown by ten since the last report. The counters live in the
 * companion object, so they are shared by every grid this helper is attached to and persist across
 * attachments.
 */
package com.valsaro.beifanli.home.util

import android.util.Log
import android.widget.ListView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils
import com.valsaro.beifanli.home.event.ExposureEvent
import com.valsaro.beifanli.home.event.FlagEvent
import de.greenrobot.event.EventBus

class ScrollState {
    companion object ScrollStateHelper {
        /**
         * Reused output buffer for findFirstVisibleItemPositions. It must hold at least spanCount
         * entries, since the layout manager rejects a shorter array.
         */
        var firstVisiblePositions = IntArray(2) {1}
        var topNum = 0
        /**
         * Largest earlier value of currentScrollNum.
         */
        var maxScrollNum = 0
        var currentScrollNum = 0
        /**
         * Value of currentScrollNum at the last exposure report.
         */
        var lastScrollNum = 0

        /**
         * The caller must set the returned manager on mRecyclerView, because the listener reads
         * positions from this instance rather than from the view. Each call adds one more
         * listener.
         */
        fun attachStaggeredScrollListener(mRecyclerView: RecyclerView, spanCount: Int, pullToRefreshBase: HomePullToRefreshRecyclerView): StaggeredGridLayoutManager {
            val layoutManager = StaggeredGridLayoutManager(spanCount,RecyclerView.VERTICAL)
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val positions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
                    val event = FlagEvent()
                    // Enabled only when the first span shows adapter position 0; a null result
                    // counts as not at the top.
                    if (positions != null && positions[0] == 0) {
                        event.enabled = true
                        EventBus.getDefault().post(event)
                    } else {
                        event.enabled = false
                        EventBus.getDefault().post(event)
                    }
                    // Within 150 px of the top, span assignments are cleared so items get
                    // reassigned on the next layout.
                    if (recyclerView.computeVerticalScrollOffset() < 150) {
                        layoutManager.invalidateSpanAssignments()
                    }

                    topNum = getItemIdAt(getFirstVisiblePosition(pullToRefreshBase), pullToRefreshBase)
                    // Taken from the previous currentScrollNum before it is overwritten, so it
                    // lags one callback behind.
                    maxScrollNum = if (maxScrollNum > currentScrollNum) maxScrollNum else currentScrollNum
                    currentScrollNum = topNum
                    Log.d("StaggeredGrid","topNum = $topNum, maxScrollNum = $maxScrollNum, currentScrollNum = $currentScrollNum, lastScrollNum = $lastScrollNum")
                    //上报处理
                    if(currentScrollNum >= (lastScrollNum + 10)){
                        // For example, lastScrollNum 0 and currentScrollNum 23 reports 20 and
                        // stores 23. The next report needs 33 or more and reports 30.
                        lastScrollNum = currentScrollNum
                        EventBus.getDefault().post(ExposureEvent(currentScrollNum/10*10, true))
                    }
                }
            })
            return layoutManager
        }

        /**
         * Returns 0 for any view or layout manager kind not handled below.
         */
        private fun getFirstVisiblePosition(view: HomePullToRefreshRecyclerView): Int {
            val refreshableView = view.refreshableView
            if (refreshableView is ListView) {
                return refreshableView.firstVisiblePosition
            } else if (refreshableView is RecyclerView) {
                val layoutManager = refreshableView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    return layoutManager.findFirstVisibleItemPosition()
                } else if (layoutManager is GridLayoutManager) {
                    return layoutManager.findFirstVisibleItemPosition()
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    return LayoutManagerUtils.findFirstVisiblePosition(layoutManager)
                }
            }
            return 0
        }

        /**
         * Maps the position to the adapter's item id, narrowed to Int, so the exposure counters
         * follow ids, not positions. The RecyclerView must have an adapter.
         */
        private fun getItemIdAt(firstPosition: Int, view: HomePullToRefreshRecyclerView): Int {
            val refreshableView = view.refreshableView
            if (refreshableView is ListView) {
                return (refreshableView as ListView).adapter.getItemId(firstPosition).toInt()
            } else if (refreshableView is RecyclerView) {
                return refreshableView.adapter!!.getItemId(firstPosition).toInt()
            }

            return 0
        }
    }
}
