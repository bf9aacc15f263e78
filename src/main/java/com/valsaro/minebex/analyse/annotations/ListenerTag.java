package com.valsaro.minebex.analyse.annotations;

/**
 * Listener 标记注解
 */
public @interface ListenerTag {
}
