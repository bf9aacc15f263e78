/*
 * Builds a vertical staggered grid layout manager and attaches a scroll listener to the given
 * RecyclerView that reports scrolling over EventBus. On each scroll it posts a TopVisibilityEvent,
 * which says whether the first span starts at adapter position 0. Near the top it reassigns spans.
 * It also records the item id at the first visible position. These counters live in the companion
 * object, so all lists built by this helper share them and their values carry over. A
 * ScrollProgressEvent is posted each time that id rises at least 10 above the last reported value.
 */
package com.valsaro.beifanli.home.util

import android.widget.ListView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import shared.lib.base.widget.staggered.StaggeredLayoutHelper
import shared.lib.home.event.scroll.ScrollProgressEvent
import shared.lib.home.event.scroll.TopVisibilityEvent
import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView
import de.greenrobot.event.EventBus

class StaggeredGridLayoutManagerDecorator {

    companion object {
        /**
         * A buffer that findFirstVisibleItemPositions fills on every scroll, with one slot per
         * span.
         */
        var positions = intArrayOf(1,1)
        var currentScrollNum = 0
        /**
         * Set to the previous currentScrollNum before that is overwritten, so it lags one scroll
         * behind.
         */
        var maxScrollNum = 0
        /**
         * The id at which progress was last reported; it starts at 0.
         */
        var lastScrollNum = 0
        var topNum = 0

        /**
         * 获取firstvisiblePosition
         */
        private fun findFirstVisiblePosition(pullToRefreshBase: HomePullToRefreshRecyclerView): Int {
            // Stays 0 when neither the view type nor the layout manager matches.
            var firstVisiblePosition = 0
            val refreshableView = pullToRefreshBase.refreshableView

            if (refreshableView is ListView) {
                firstVisiblePosition = refreshableView.firstVisiblePosition
            } else if (refreshableView is RecyclerView) {
                val lm = refreshableView.layoutManager
                if (lm is LinearLayoutManager) {
                    firstVisiblePosition = lm.findFirstVisibleItemPosition()
                } else if (lm is GridLayoutManager) {
                    firstVisiblePosition = lm.findFirstVisibleItemPosition()
                } else if (lm is StaggeredGridLayoutManager) {
                    firstVisiblePosition = StaggeredLayoutHelper.getFirstVisiblePosition(lm)
                }
            }
            return firstVisiblePosition
        }

        /**
         * 获取某一位置上的数据id
         */
        private fun getItemIdAt(position: Int, pullToRefreshBase: HomePullToRefreshRecyclerView): Int {
            // Stays 0 for other view types; the Long id is truncated to Int on return.
            var itemId: Long = 0
            val refreshableView = pullToRefreshBase.refreshableView
            if (refreshableView is ListView) {
                val adapter = refreshableView.adapter
                itemId = adapter.getItemId(position)
            } else if (refreshableView is RecyclerView) {
                val adapter = refreshableView.adapter
                itemId = adapter!!.getItemId(position)
            }
            return itemId.toInt()
        }


        /**
         * 创建瀑布流布局管理器，并滚动监听方法
         */
        fun getStaggeredGridLayoutManager(mRecyclerView: RecyclerView, column: Int, pullToRefreshBase: HomePullToRefreshRecyclerView): StaggeredGridLayoutManager{
            val manager = StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL)
            // 设置瀑布流不留白份
            manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val firstPositions = manager.findFirstVisibleItemPositions(positions)

                    val topVisibilityEvent = TopVisibilityEvent()
                    if (firstPositions != null && firstPositions[0] == 0) {
                        topVisibilityEvent.isTop = true
                        EventBus.getDefault().post(topVisibilityEvent)
                    } else {
                        topVisibilityEvent.isTop = false
                        EventBus.getDefault().post(topVisibilityEvent)
                    }

                    // When the offset is below 150, span assignments are cleared so items near the
                    // top are laid out again.
                    val offsetY = recyclerView.computeVerticalScrollOffset()
                    // 接近顶部时重新计算span分配
                    if (offsetY < 150) {
                        manager.invalidateSpanAssignments()
                    }

                    topNum = getItemIdAt(findFirstVisiblePosition(pullToRefreshBase), pullToRefreshBase)
                    // Example: with max 25, current 30 and top 32, max becomes 30 and current
                    // becomes 32.
                    maxScrollNum = if (maxScrollNum > currentScrollNum) maxScrollNum else currentScrollNum
                    currentScrollNum = topNum
                    val scrollInfo = "topNum = $topNum, maxScrollNum = $maxScrollNum, currentScrollNum = $currentScrollNum, lastScrollNum = $lastScrollNum"
                    // 当前位置每增加10时发送一次滚动进度事件
                    if (currentScrollNum >= lastScrollNum + 10){
                        lastScrollNum = currentScrollNum
                        EventBus.getDefault().post(ScrollProgressEvent(currentScrollNum/10 * 10, true))
                    }
                }
            })
            return manager
        }
    }
}
