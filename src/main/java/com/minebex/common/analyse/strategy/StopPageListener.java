/*
 * Supplies, through one method, the event type string that marks a page as stopped.
 */
package com.minebex.common.analyse.strategy;

/**
 * Function: 定义页面结束事件触发类型
 */
public interface StopPageListener {
    String stopEventType();
}
