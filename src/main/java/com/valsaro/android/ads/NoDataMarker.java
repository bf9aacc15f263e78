package com.valsaro.android.ads;

/**
 * Stored in the memory cache for a slot whose config held no usable data, so the slot is answered
 * with nothing instead of being read from disk again.
 */
class NoDataMarker {
}
