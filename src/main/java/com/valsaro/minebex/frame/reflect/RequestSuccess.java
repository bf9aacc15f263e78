/*
 * Marks a public one-argument method that dispatchSuccess invokes with the model when name equals
 * the request's callback annotation.
 */
package com.valsaro.minebex.frame.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestSuccess {
    String name();
}
