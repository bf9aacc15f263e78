/*
 * Drives a tabbed ViewPager from a list of category beans. Each tab's title comes from its bean,
 * and each page is a new feed-stream fragment that receives the tab's position and bean as
 * arguments. replaceTabs swaps the list contents, and because getItemPosition reports every page
 * as changed, the pager then rebuilds all pages.
 */
package com.valsaro.beifanli.home.adapter.page.home.feedstream

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.valsaro.minebex.analyse.BaseFragmentStateAdapter
import com.valsaro.minebex.fragment.BaseFragment
import com.valsaro.minebex.model2.TabImage
import com.valsaro.minebex.views.PagerSlidingPictureTabStrip
import com.valsaro.beifanli.home.fragment.home.HomeFeedStreamFragment
import com.valsaro.beifanli.home.model.CategoryDataokeBean
import com.valsaro.beifanli.home.model.CategorysBean

class HomeViewPageAdapter : BaseFragmentStateAdapter, PagerSlidingPictureTabStrip.PromotionIconTabProvider {

    var tabs: MutableList<CategoryDataokeBean>

    constructor(fm: FragmentManager, tabs: MutableList<CategoryDataokeBean>) : super(fm) {
        this.tabs = tabs
    }

    /**
     * 获得滑动条标题
     */
    override fun getPageTitle(position: Int): CharSequence? {
        // A null title becomes an empty string, so the tab strip always gets a CharSequence.
        return if (tabs[position].title == null) "" else tabs[position].title
    }

    /**
     * The state adapter calls this whenever a page must be created, and every call builds a fresh
     * fragment. The bundle carries the index under "position" and the bean as a Parcelable under
     * "category".
     */
    override fun getItem(position: Int): Fragment {
        val bean = tabs[position]
        val bundle = Bundle()
        val fragment: BaseFragment = HomeFeedStreamFragment()

        fragment.setTab(bean.title)
        bundle.putInt("position", position)
        bundle.putParcelable("category", bean)
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return tabs.size
    }

    /**
     * The new tabs are copied into the held list in place rather than replacing the reference, and
     * then the pager is notified.
     */
    fun replaceTabs(tabs: List<CategoryDataokeBean>) {
        if (this.tabs == null) this.tabs = ArrayList()
        this.tabs.clear()
        this.tabs.addAll(tabs)
        notifyDataSetChanged()
    }

    fun createFragment(categorysBean: CategorysBean): BaseFragment {
        return BaseFragment()
    }

    /**
     * 查找精选页面的正确下标，保证在正确下标展示精选页面
     *
     * @return position
     */
    fun findJingxuanPosition(): Int {
        if (tabs == null) {
            return 0
        }
        val size = tabs!!.size
        // Returns the first index whose nameEn equals "jingxuan". TextUtils.equals accepts a null
        // nameEn. When nothing matches or the list is empty, the result falls back to 0.
        for (i in 0 until size) {
            if (tabs[i] != null && TextUtils.equals(tabs[i].nameEn, "jingxuan")) {
                return i
            }
        }
        return 0
    }

    override fun getTabImage(position: Int): TabImage? {
        return null
    }

    /**
     * POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the pager
     * discards all pages and recreates them through getItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
