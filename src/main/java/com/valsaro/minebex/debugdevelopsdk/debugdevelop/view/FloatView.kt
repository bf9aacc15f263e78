/*
 * A view the user drags around its parent by changing its margins, while a touch that never moves
 * far enough still counts as a click. onTouchEvent runs a small state machine on dragging. Each
 * down resets it, moves first decide on a drag and then apply it, and up or cancel either clicks
 * or snaps the view back inside the parent through clampToParent.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * 浮窗，可拖拽
 *
 */
class FloatView : View {

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var touchSlop: Int = 0
    //null代表要判断是否托拽，true代表托拽，false代表点按
    private var dragging: Boolean? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        val configuration = ViewConfiguration.get(context)
        // Twice the system touch slop, so a scaled slop of 8 gives 16.
        touchSlop = configuration.scaledTouchSlop shl 1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = null
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.rawX
                val moveY = event.rawY
                when (dragging) {
                    null -> {
                        // Squared distance from the anchor, so moving 3 and 4 pixels gives 25,
                        // which passes a threshold of 16.
                        val movedDistance = Math.pow((moveX - downX).toDouble(), 2.0) + Math.pow((moveY - downY).toDouble(), 2.0)
                        //大于最小距离算托拽
                        if (movedDistance > touchSlop) {
                            dragging = true
                            // Re-anchoring here makes the first drag step start from this point
                            // instead of jumping by the distance already covered.
                            downX = moveX
                            downY = moveY
                        }
                    }

                    true -> {
                        val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams
                                ?: return super.onTouchEvent(event)
                        // Margins shift by the change since the previous event. The anchor is then
                        // reset so each delta is applied only once.
                        layoutParams.leftMargin += (moveX - downX).toInt()
                        layoutParams.topMargin += (moveY - downY).toInt()
                        requestLayout()
                        downX = moveX
                        downY = moveY
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (dragging) {
                    //只有是点按才触发
                    null -> performClick()
                }
                clampToParent()
            }
            else -> {
            }
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * 限制在父布局范围内
     */
    private fun clampToParent() {
        val lp = layoutParams
        if (lp !is ViewGroup.MarginLayoutParams) return
        if (lp.leftMargin < 0) {
            lp.leftMargin = 0
        }
        // Keeps the top at least 30 dp down, which is 60 pixels at density 2.0.
        if (lp.topMargin < dpToPx(30)) {
            lp.topMargin = dpToPx(30)
        }
        // With a 1080-pixel parent and a 200-pixel view, a left margin of 950 is pulled back to
        // 880.
        if (lp.leftMargin + width > (parent as View).width) {
            lp.leftMargin = (parent as View).width - width
        }
        if (lp.topMargin + height > (parent as View).height) {
            lp.topMargin = (parent as View).height - height
        }
        requestLayout()
    }

    private fun dpToPx(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, so 30 dp at density 1.5 gives
        // 45.
        return (dp * scale + 0.5).toInt()
    }
}
