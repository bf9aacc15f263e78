/*
 * Runtime-retained type annotation with two int arrays, value and mapvalue, each defaulting to the
 * single element -1.
 */
package com.valsaro.android.ads.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE})
public @interface HBAds {
	int[] mapvalue() default {-1};
	int[] value() default {-1};
}
