/*
 * Extends the Ads model with optional click and exposure tracking maps.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.ad.Ads

data class ImageInfo(val click_event: HashMap<String, Any>?, val float_start: HashMap<String, Any>?) : Ads()
