/*
 * Wraps a BsNestedScrollView in PullToRefreshBase so it can be pulled vertically. The base class
 * builds the inner view through createRefreshableView. It asks the two readiness checks whether a
 * pull may start at the top or at the bottom.
 */
package com.handmark.pulltorefresh.library

import android.content.Context
import android.util.AttributeSet

import com.valsaro.beifanli.base.R
import com.valsaro.beifanli.base.view.nestedscrollview.BsNestedScrollView

class BsPullToRefreshNestedScrollView : PullToRefreshBase<BsNestedScrollView> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, mode: Mode) : super(context, mode)

    override fun getPullToRefreshScrollDirection(): Orientation {
        return Orientation.VERTICAL
    }

    override fun createRefreshableView(context: Context, attrs: AttributeSet): BsNestedScrollView {
        val nestedScrollview: BsNestedScrollView
        nestedScrollview = BsNestedScrollView(context, attrs)
        // The fixed id lets this view be found by id and have its state saved and restored.
        nestedScrollview.id = R.id.bsNestedScrollview
        return nestedScrollview
    }


    override fun isReadyForPullStart(): Boolean {
        // A pull from the start is allowed only while the content sits exactly at its top.
        return refreshableView.scrollY == 0
    }

    override fun isReadyForPullEnd(): Boolean {
        val scrollViewChild = refreshableView.getChildAt(0)
        // Ready at the end once scrolling reaches the child's height minus this view's height, so
        // a 2000-pixel child in an 800-pixel view is ready from scrollY 1200.
        return refreshableView.getScrollY() >= (scrollViewChild.height - height)
    }
}
