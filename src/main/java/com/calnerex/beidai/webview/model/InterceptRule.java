package com.calnerex.beidai.webview.model;

/**
 * 一条 web 拦截规则，由 bdGetWebInterceptInfo 从解密后的 config 数组逐项映射而来。
 */
public class InterceptRule {
}
