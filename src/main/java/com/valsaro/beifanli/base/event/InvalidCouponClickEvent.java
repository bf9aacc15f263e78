/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.valsaro.beifanli.base.event;

public class InvalidCouponClickEvent {
}
