/*
 * Builds the home icon section as ViewPager pages, each a two-row, sideways-scrolling grid of icon
 * ads. The constructor reorders the ads once so that the grid, which fills each column top cell
 * first, shows them row by row. It also decides from the category list whether to page. With two
 * or more categories, each page gets a slice of ten icons in an IconPage. Otherwise a single
 * RollIconPage holds every icon and, past ten, a scroll indicator whose thumb follows the grid's
 * offset. The page helpers are not stored; their constructors wire the views, and only the views
 * go back to the pager.
 */
package com.valsaro.beifanli.home.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.model.HomeDataokeModelBean

/**
 * 首页栏目icon适配器
 */
class HomeIconTabAdapter(
    private var context: Context?,
    private val adInfo: HomeDataokeModelBean.AdInfo,
    private val rollStyle: HomeDataokeModelBean.RollStyle?
 ) : PagerAdapter() {

    private val icons =  mutableListOf<HomeDataokeModelBean.HomeIconAds>()

    private var paged = 0   // 0是单页，1是分页

    init {
        icons.clear()
        adInfo.icon_ad?.let { icons.addAll(arrangeIcons(it)) }
        // A null category list leaves paging off, and so does an empty or one-element list, so
        // paging needs at least two categories.
        adInfo.icon_category_list?.let { paged = if (it.isEmpty() || it.size == 1) 0 else 1 }
    }

    override fun getCount(): Int {
        return if(paged == 1) {
            // There is one page per category, while icons are sliced by ten, so a page whose slice
            // starts past the last icon shows empty.
            adInfo.icon_category_list.size
        } else {
            1
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val  itemView = LayoutInflater.from(context).inflate(R.layout.home_icon_tab_item_layout, container, false)
        if (paged == 1) {
            // Page p gets icons p*10 up to p*10+10, cut at the end. With 23 icons, page 2 holds
            // 20–22, and page 3 starts at 30 and gets an empty list.
            val subList = if(position * 10 > icons.size) {
                mutableListOf()
            }  else {
                if ((position * 10 + 10) > icons.size)
                    icons.subList(position * 10, icons.size)
                else
                    icons.subList(position * 10, position * 10 + 10)
            }
            IconPage(context, itemView, subList)
        } else {
            RollIconPage(context, itemView, icons, rollStyle)
        }
        // The inflated view itself is the page key, matched by isViewFromObject and removed by
        // destroyItem.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }

    /**
     * 优化ICON的展示，两个一组插～～～～
     */
    private fun arrangeIcons(icons: List<HomeDataokeModelBean.HomeIconAds>): List<HomeDataokeModelBean.HomeIconAds> {
        val iconSize = icons.size
        // Ten or fewer icons fill at most five columns of two rows, so they are only interleaved.
        if(iconSize <= 10) {
            return interleaveIcons(icons)
        }
        // Rows of five are cut (the ceiling of size / 5), and even-numbered rows are queued before
        // odd ones. For example, with 20 icons, rows A=0–4, B=5–9, C=10–14 and D=15–19 become A,
        // C, B, D. After interleaving, the grid's top row reads 0–4, 10–14 above 5–9, 15–19, which
        // is the input read row by row, five columns at a time.
        var pageSize = iconSize / 5
        if(iconSize % 5 != 0){
            pageSize += 1
        }
        val pagedIcons = mutableListOf<List<HomeDataokeModelBean.HomeIconAds>>()
        for (i in 0 until pageSize) {
            val startIndex = i * 5
            var endIndex = (i+1) * 5
            if (endIndex > iconSize) {
                endIndex = iconSize
            }
            pagedIcons.add(icons.subList(startIndex, endIndex))
        }
        val aggregationIcons = mutableListOf<HomeDataokeModelBean.HomeIconAds>()
        for ( i in  0 until pagedIcons.size step 2) {
            aggregationIcons.addAll(pagedIcons.get(i))
        }
        for ( i in  1 until pagedIcons.size step 2) {
            aggregationIcons.addAll(pagedIcons.get(i))
        }
        return interleaveIcons(aggregationIcons)
    }

    private fun interleaveIcons(icons: List<HomeDataokeModelBean.HomeIconAds>):List<HomeDataokeModelBean.HomeIconAds> {
        // The first half, rounded up, stays in order, and each element of the second half is
        // inserted after its partner at positions 1, 3, 5 and so on. This is valid because the
        // second half is never longer. For example, 10 icons give 0,5,1,6,2,7,3,8,4,9, and 5 icons
        // give 0,3,1,4,2.
        var size = icons.size / 2
        if(icons.size % 2 != 0) {
            size += 1
        }
        val before = icons.subList(0, size)
        val after = icons.subList(size, icons.size)

        val newIcons = before.toMutableList()
        var position = 1
        after.forEach {
            newIcons.add(position, it)
            position += 2
        }
        return newIcons
    }


    class IconPage(context: Context?, itemView: View, ads: List<HomeDataokeModelBean.HomeIconAds>) {

        private val iconList: RecyclerView = itemView.findViewById(R.id.rv_icons_list)
        private val iconsAdapter: HomeDataokeIconsAdapter = HomeDataokeIconsAdapter(context)
        private val layoutManager = GridLayoutManager(context, 2)

        /**
         * GridLayoutManager extends LinearLayoutManager, so the cast succeeds and the two spans
         * become two rows scrolling sideways.
         */
        init {
            iconsAdapter.addItems(ads)
            (layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.HORIZONTAL
            iconList.layoutManager = layoutManager
            iconList.adapter = iconsAdapter
        }
    }

    class RollIconPage(context: Context?, val itemView: View, ads: List<HomeDataokeModelBean.HomeIconAds>, rollStyle: HomeDataokeModelBean.RollStyle?)  {

        private val iconList: RecyclerView = itemView.findViewById(R.id.rv_icons_list)
        private val iconLineLayout: RelativeLayout = itemView.findViewById(R.id.rl_icon_line)
        private val iconLine: View = itemView.findViewById(R.id.icon_line_view)
        private val rollLineBg: View = itemView.findViewById(R.id.vRollLineBg)

        private val iconsAdapter: HomeDataokeIconsAdapter = HomeDataokeIconsAdapter(context)
        private val layoutManager = GridLayoutManager(context, 2)

        init {
            iconsAdapter.addItems(ads)
            (layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.HORIZONTAL
            iconList.layoutManager = layoutManager
            iconList.adapter = iconsAdapter

            // Ten icons or fewer need no scrolling, so the indicator is hidden and the grid takes
            // the bottom spacing instead.
            if (ads.size <= 10) {
                iconLineLayout.visibility = View.GONE
                iconList.setPadding(0, 0, 0, BdUtils.dpToPxFloat(16f))
            } else {
                // Roll colors are applied only when both strings are non-empty; otherwise the
                // layout's own colors stay. Color.parseColor throws IllegalArgumentException for a
                // string it cannot parse.
                if (rollStyle != null && !TextUtils.isEmpty(rollStyle.base_color) && !TextUtils.isEmpty(rollStyle.roll_color)) {
                    iconLine.setBackgroundColor(Color.parseColor(rollStyle.roll_color))
                    rollLineBg.setBackgroundColor(Color.parseColor(rollStyle!!.base_color))
                }
                iconLineLayout.visibility = View.VISIBLE
                iconList.setPadding(0, 0, 0, 0)
                setupRollLine(ads.size)
            }
        }

        private fun setupRollLine(i: Int) {
            var dataCount = i
            // An odd count is rounded up to the next even number, because the last icon still
            // takes a whole two-row column.
            if (i % 2 != 0) {
                dataCount = i + 1
            }
            // The thumb's share of the 54 dp track is ten icons out of all of them. For example,
            // 16 icons give 10/16 × 54 = 33.75 dp.
            val ratio = (10f / dataCount)
            var params = iconLine.layoutParams as RelativeLayout.LayoutParams
            params.width = (BdUtils.dpToPxFloat(54f) * ratio).toInt()
            iconLine.layoutParams = params

            // Posted so the first update runs after layout. Before layout, findViewByPosition has
            // no child, and updateIndicator returns without moving the thumb.
            iconList.post { updateIndicator(dataCount) }

            iconList.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    updateIndicator(dataCount)
                }
            })
        }

        private fun updateIndicator(dataCount: Int) {
            // 获取第一个可见Item的位置
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // 获取第一个Item
            val firstVisibleItemView: View = layoutManager.findViewByPosition(firstVisibleItemPosition) ?: return
            val itemWidth: Int = firstVisibleItemView.width
            // All values are integer pixels. maxScrollWidth is the whole content width of
            // dataCount / 2 columns.
            val maxScrollWidth = (dataCount * itemWidth) / 2

            // 已经滚动过的Item的Left之和的负值
            val scrolledLeft = firstVisibleItemPosition * itemWidth / 2
            // Columns scrolled past plus the hidden part of the first visible item. For example,
            // with 200 px items and position 4 first at left −50: (400 + 50) / 1600 = 0.28, which
            // moves the thumb 15.2 dp.
            val hasScrolledInFirstVisibleItem = -firstVisibleItemView.left
            val totalScrolledWidth = scrolledLeft + hasScrolledInFirstVisibleItem
            val ratio = totalScrolledWidth / maxScrollWidth.toFloat()

            val params = iconLine.layoutParams as RelativeLayout.LayoutParams
            // If five columns fill the view, full scroll gives a ratio of (columns − 5) / columns,
            // which puts the thumb's right edge exactly at the end of the 54 dp track.
            val indicatorLeftMargins: Float = BdUtils.dpToPxFloat(54f) * ratio
            params.leftMargin = indicatorLeftMargins.toInt()
            iconLine.layoutParams = params
        }

    }


}
