/*
 * Marks a public method taking the exception that dispatchError invokes when name equals the
 * request's callback annotation.
 */
package com.valsaro.minebex.frame.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestException {
    String name();
}
