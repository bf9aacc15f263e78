package com.valsaro.minebex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解
 * 使用范围CLASS
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HyDefine {
    //页面描述
    String desc() default "";

    //负责人
    String maintainer() default "";

    //接口名
    String method() default "";

    //日志
    String log() default "";
}
