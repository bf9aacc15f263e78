/*
 * Shares one static rule list across threads; volatile publishes the assignment of a new list, not
 * edits inside it.
 */
package com.calnerex.beidai.webview.intercept;

import com.calnerex.beidai.webview.model.InterceptRule;

import java.util.List;

/**
 * 页面下发的 web 拦截规则（bdGetWebInterceptInfo 设置；null 表示没有规则）。
 */
public class InterceptRegistry {

    public static volatile List<InterceptRule> rules;
}
