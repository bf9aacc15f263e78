/*
 * Marks a type with its response fields, each a ParamsDefine entry readable by reflection at
 * runtime.
 */
package com.valsaro.minebex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HyResultDefine {
    /**
     * 请求返回字段集合
     */
    ParamsDefine[] resp();
}
