package com.valsaro.minebex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段自动化注解
 * 使用范围Field
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamsDefine {
    //参数名字
    String name();

    //参数类型
    String type();

    //参数描述
    String desc();

    //是否必须
    boolean necessary();

}
