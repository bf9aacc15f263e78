/*
 * Marks a route table class (an IRouter with static map() and mapAction()); HBRouter.init runs the
 * tables that carry it.
 */
package com.minebex.android.hbrouter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mapping {
    String name();
}
