package com.valsaro.minebex.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面 tag 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageTag {
	/**
	 * source定义
	 */
	boolean source() default true;
	/**
	 * 页面名
	 */
	String value() default "";

	/**
	 * 是否上报id
	 */
	boolean id() default false;
}
