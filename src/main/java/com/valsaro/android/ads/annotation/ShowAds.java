/*
 * Runtime-retained method annotation holding an int id, default 0, and a backup string, default
 * empty.
 */
package com.valsaro.android.ads.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD})
public @interface ShowAds {
	int id() default 0;

	String backup() default "";
}
