/*
 * A Weex page that can be pointed at another URL in place (HybridActionRedirect finds it as the context
 * or as the fragment of the calling instance).
 */
package com.valsaro.minebex.weex.listener;

public interface IPageRedirect {
    void redirect(String redirectURL);
}
