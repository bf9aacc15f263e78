/*
 * Works out a child view's rectangle relative to an ancestor by walking up the parent chain and
 * summing each level's hit-rect offset. It stops at the given parent or at the activity's decor
 * view, and it steps over ViewPager levels. The size comes from the child's measured width and
 * height.
 */
package com.valsaro.beifanli.base.utils.highlight.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.viewpager.widget.ViewPager

class HignLightViewUtil {

    companion object {

        fun getLocationInParent(parent: View?, child: View?): Rect? {
            if (child == null || parent == null) {
                throw IllegalArgumentException("HignLightViewUtil receive the paren or child is null")
            }
            var decorView: View? = null
            val parentContext = child.context
            if (parentContext is Activity) {
                val activityParent = parentContext.window
                decorView = activityParent.decorView
            }
            val location = Rect()
            val locationChild = Rect()

            // The child's hit rect is in its own parent's coordinates, so it is not zero-based.
            if (child == parent) {
                child.getHitRect(location)
                return location
            }

            // 逐级向上累加偏移，直到decorView或parent
            var view: View = child
            // Example: a child at (10,20) inside a container at (0,100) under the parent gives
            // left 10 and top 120.
            while (view != decorView && view != parent) {
                view.getHitRect(locationChild)
                location.left += locationChild.left
                location.top += locationChild.top

                view = view.parent as View
                // 跳过ViewPager这一层
                if (view.parent is ViewPager) {
                    // This jumps from the page straight to the ViewPager, so the page's own
                    // hit-rect offset is never added.
                    view = view.parent as View
                }

            }

            location.right = location.left + child.measuredWidth
            location.bottom = location.top + child.measuredHeight
            return location
        }

    }



}
