/*
 * Whether a highlight guide is on screen: while it is (done = false) home's tabs ignore clicks.
 */
package com.valsaro.beifanli.base.utils.highlight

object HighlightState {
    @Volatile
    private var highLightDone = true

    fun isClickable(): Boolean = highLightDone

    @JvmStatic
    fun setHighLightDone(done: Boolean) {
        highLightDone = done
    }
}
