/*
 * Decides whether a promotion may be shown again by checking whether any of three fixed marks of
 * the current day has passed since the time kept in lastShownTime. Only today's marks are built,
 * so a mark from yesterday never makes it true.
 */
package com.valsaro.beifanli.home.util

import android.util.Log
import java.util.Calendar

class PromoTimeUtil {
    companion object PromoWindowChecker {
        /**
         * Epoch milliseconds of the last showing. -1 means none is recorded, and then no window is
         * ever reported.
         */
        var lastShownTime: Long = -1

        // True when today's 10:00, 15:00 or 20:00 mark lies between lastShownTime and now
        fun isInPromoWindow(): Boolean {
            if (lastShownTime == -1L) return false

            val earlyTime10 = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 10)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            val earlyTime15 = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 15)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            val earlyTime20 = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 20)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            Log.e("timeMillis10", "$earlyTime10")
            Log.e("timeMillis15", "$earlyTime15")
            Log.e("timeMillis20", "$earlyTime20")

            // Both bounds are strict. For example, lastShownTime 09:30 and now 10:05 gives true
            // through the 10:00 mark, while lastShownTime 10:30 and now 14:00 gives false.
            val isInWindow = (earlyTime10 > lastShownTime && earlyTime10 < System.currentTimeMillis()) ||
                    (earlyTime15 > lastShownTime && earlyTime15 < System.currentTimeMillis()) ||
                    (earlyTime20 > lastShownTime && earlyTime20 < System.currentTimeMillis())
            return isInWindow
        }
    }
}
