/*
 * A custom pull-to-refresh loading configuration, as handed out by HBPullExtraConfig.getConfigs.
 */
package com.handmark.pulltorefresh.library.config;

import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;

public interface LoadingConfigImp {
    Class<? extends BaseLoadingLayout> getLoadingLayoutCls();
}
