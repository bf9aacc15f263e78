package com.valsaro.minebex.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 所属导航 tab 全局 tag 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TabTag {

	/**
	 * id和tab值
	 */
	String value() default "";

	/**
	 * 是否上报id
	 */
	boolean id() default false;
}
