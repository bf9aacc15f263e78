/*
 * Scrolls one long string of separator-joined items from right to left. It draws two copies so
 * that a new copy enters before the old one leaves, and it pauses whenever an item reaches the
 * left edge. initScrollTextView must run first, because it measures the text and each item and
 * precomputes a remainder for each item. The first onDraw after starScroll posts two Choreographer callbacks, which
 * move the offsets tx and tx2 forward by speed on each frame, and drawText turns those offsets
 * into x positions and keeps invalidating. A pause in one callback also holds the other, so both
 * copies stop together for itemPauseTime.
 */
package com.valsaro.beifanli.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Choreographer
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Set once the second copy is first drawn; until then mTickCallback2 leaves tx2 unchanged.
     */
    var tex2Start = false
    var isFirstStart = true

    /**
     * Offsets of the two copies; each is drawn at temp_tx1 minus its offset, so an offset of
     * textLength places that copy at x = viewWidth.
     */
    var tx = 0f
    var tx2 = 0f
    var ty = 0f

    /**
     * Set while a callback waits out an item pause; meanwhile the other callback skips its step.
     */
    var tx1Pause = false
    var tx2Pause = false

    var temp_tx1 = 0f
    var temp_tx2 = 0f

    /**
     * Pixel count decremented by speed on each draw; while it is positive the second copy keeps
     * drawing after tx restarts.
     */
    var interval = 0
    /**
     * Guards start() so the callbacks are posted only once.
     */
    var ifStart = false
    var isStarting = false

    var drawPaint: Paint? = null
    var marqueeText = ""
    var textLength = 0f
    var viewWidth = 0f
    var speed = 0f

    /**
     * Rounded width of each item with its separator, and the remainder for each item used by
     * ifAtItemStart.
     */
    var stringLength: IntArray? = null
    var suFactor: IntArray? = null

    var itemPauseTime = minItemPauseTime

    val mTickCallback: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (tx1Pause) {
                tx1Pause = false
            }
            //取消回调，避免重复回调
            Choreographer.getInstance().removeFrameCallback(this)
            if (!isStarting || !isAttachedToWindow) {
                ifStart = false
                return
            }
            // tx holds still while the second copy is paused.
            if (!tx2Pause) {
                tx += speed
            }
            // An exact hit on an item start posts this callback again after itemPauseTime instead
            // of on the next frame.
            if (ifAtItemStart(tx)) {
                tx1Pause = true
                Choreographer.getInstance().postFrameCallbackDelayed(this, itemPauseTime)
            } else {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    val mTickCallback2: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (tx2Pause) {
                tx2Pause = false
            }
            //取消回调，避免重复回调
            Choreographer.getInstance().removeFrameCallback(this)
            if (!isStarting || !isAttachedToWindow) {
                ifStart = false
                return
            }
            // tx2 moves only after the second copy has been drawn and while the first copy is not
            // paused.
            if (tex2Start && !tx1Pause) {
                tx2 += speed
            }
            if (ifAtItemStart(tx2)) {
                tx2Pause = true
                Choreographer.getInstance().postFrameCallbackDelayed(this, itemPauseTime)
            } else {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    /**
     * 初始宽度
     *
     * @param windowManager   宽度为 0 时用来取屏幕宽度
     * @param text            要显示的文本
     * @param su              用来计算移动值的基本单位，以实现速度不变
     * @param itemSpaceString 每一个条目之间的间隔符 如：“——”，则条目如下：条目1——条目2——条目3……
     * @param itemPauseTime   每个条目开头的停顿时间，不小于 minItemPauseTime
     */
    fun initScrollTextView(windowManager: WindowManager, text: String, su: Float, itemSpaceString: String, itemPauseTime: Long) {

              this.itemPauseTime = if (itemPauseTime < minItemPauseTime) {
            minItemPauseTime
        } else {
            itemPauseTime
        }

        drawPaint = getPaint()
        marqueeText = text
        speed = su

        textLength = drawPaint!!.measureText(marqueeText)
        // The separator is used as a regular expression, so its special characters act as a
        // pattern.
        val items = marqueeText.split(itemSpaceString.toRegex())

        stringLength = IntArray(items.size)
        suFactor = IntArray(items.size)

        for (i in items.indices) {
            if (i == items.size - 1) {// 最后一项没有结束符
                // Widths are rounded to the nearest pixel; the last item has no trailing
                // separator.
                stringLength!![i] = (drawPaint!!.measureText(items[i]) + 0.5).toInt()
            } else {
                stringLength!![i] = (drawPaint!!.measureText(items[i] + itemSpaceString) + 0.5).toInt()
            }
        }

        viewWidth = width.toFloat()
        // The view is not laid out yet, so the screen width is used instead.
        if (viewWidth == 0f) {
            viewWidth = windowManager.defaultDisplay.width.toFloat()
        }
        // Remainder of the width modulo the step, taken from the width chosen above.
        val baseFactor = ((viewWidth) % su + 0.5).toInt()

        for (i in suFactor!!.indices) {
            if (i == 0) {// 计算第一个文字的 suFactor
                suFactor!![i] = baseFactor
            } else {
                var sumLenght = 0
                for (j in 0 until i) {// 累加计算
                    sumLenght += stringLength!![j]
                }
                // Item i adds the widths of all earlier items before taking the remainder; with
                // viewWidth 1080 and su 7, suFactor[0] is 1080 % 7 = 2.
                suFactor!![i] = ((viewWidth + sumLenght) % su + 0.5).toInt()
            }
        }

        temp_tx1 = viewWidth + textLength
        tx = textLength
        tx2 = tx
        temp_tx2 = viewWidth + textLength * 2

        // The baseline sits one text size below the top padding.
        ty = textSize + paddingTop


    }

    /**
     * 开始滚动
     */
    fun starScroll() {
        // Only triggers a redraw; the frame callbacks are started from onDraw.
        isStarting = true
        invalidate()
    }

    /**
     * 停止滚动
     */
    fun stopScroll() {
        // Stops drawing and the invalidate loop; the frame callbacks end on their next frame.
        isStarting = false
        invalidate()
    }

    /**
     * 绘画
     */
    fun drawText(canvas: Canvas) {
        if (isStarting) {
            if (isFirstStart) {
                isFirstStart = false
                // Moves the first copy forward by viewWidth minus speed, so with viewWidth 1080
                // and speed 7 it starts at x = 7 instead of entering from the right.
                tx += (viewWidth / speed - 1) * speed// 第一次首位间隔更长
            }

            canvas.drawText(marqueeText, temp_tx1 - tx, ty, drawPaint!!)

            // Once the second copy's end passes two thirds of the width, the first copy restarts
            // at the right edge; interval is refreshed on every frame while tx2 stays in this
            // range.
            if (tx2 > temp_tx2 - 2 * viewWidth / 3) {
                if (interval <= 0) {
                    tx = textLength
                }
                // 只要进入范围就要开始计算 interval
                interval = (2 * viewWidth / 3).toInt()
            }

            // The second copy is drawn once the first copy's end is left of two thirds of the
            // width, or while interval is still counting down.
            if (tx > temp_tx2 - 2 * viewWidth / 3 || interval > 0) {// 当滚动到一半tx重新绘制到后半段
                if (interval > 0) {
                    interval -= speed.toInt()
                }
                // tx2 restarts only when the second copy's end is more than a full width left of x
                // = 0 and the first copy is past the threshold.
                if (tx2 > temp_tx2 + viewWidth) {
                    if (tx > temp_tx2 - 2 * viewWidth / 3) {
                        tx2 = textLength
                    }
                }

                canvas.drawText(marqueeText, temp_tx1 - tx2, ty, drawPaint!!)
                tex2Start = true
            }

            // Requests another draw so scrolling continues while isStarting is true.
            invalidate()
        }
    }

    /**
     * The scrolling text is drawn before the TextView's own drawing, which lands on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        start()
        drawText(canvas)
        super.onDraw(canvas)
    }

    fun start() {
        if (!ifStart && isStarting) {
            ifStart = true
            Choreographer.getInstance().postFrameCallback(mTickCallback)
            Choreographer.getInstance().postFrameCallback(mTickCallback2)
            invalidate()
        }
    }

    /**
     * Item i matches when tx - textLength + suFactor[i] equals viewWidth plus the widths of the
     * items before it. With suFactor[0] = 2 from the example, that means tx - textLength = 1078,
     * which draws the copy at x = 2. Returns false before initScrollTextView has run.
     */
    fun ifAtItemStart(tx: Float): Boolean {

        suFactor ?: return false

        for (i in suFactor!!.indices) {
            if (i == 0) {// 检查第一个条目
                if (tx - textLength + suFactor!![i] == viewWidth) {
                    return true
                }
            } else {
                var sumLenght = 0
                for (j in 0 until i) {// 累加计算
                    sumLenght += stringLength!![j]
                }

                if (tx - textLength + suFactor!![i] == viewWidth + sumLenght) {
                    return true
                }
            }
        }

        return false
    }

    companion object {

        val minItemPauseTime: Long = 1500

        /**
         * 计算滚动速度
         *
         * @param windowManager 用来取屏幕宽度
         */
        fun computeScrollSpeed(windowManager: WindowManager): Int {
            // Display width divided by 5000, times 16.6, then rounded: a width of 1080 gives 3.59
            // + 0.5, so 4.
            val scorlltextspeed = (windowManager.defaultDisplay.width / 5000.0f * 16.6 + 0.5).toInt()
            // 应该把滚动速度调为6，而不是7
            return if (scorlltextspeed == 7) {
                6
            } else scorlltextspeed
        }

        fun joinWithSeparator(items: List<String>?, separator: String?): String {
            // A null or empty list yields an empty string; a null separator is appended as the
            // text "null".
            if (items == null || items.size <= 0) {
                return ""
            }
            val builder = StringBuilder()
            var i = 0
            val len = items.size
            while (i < len) {
                if (i == items.size - 1) {
                    builder.append(items[i])
                } else {
                    builder.append(items[i])
                    builder.append(separator)
                }
                i += 1
            }
            return builder.toString()
        }

        fun createSpaces(count: Int): String {
            val builder = StringBuilder()
            // A zero or negative count returns an empty string.
            for (i in 0 until count) {
                builder.append(" ")
            }
            return builder.toString()
        }
    }
}
