/*
 * Supplies custom pull-to-refresh loading configurations, and always returns a new empty list.
 */
package com.valsaro.base.pulltorefresh;

import com.handmark.pulltorefresh.library.config.LoadingConfigImp;

import java.util.ArrayList;
import java.util.List;

/**
 * @Note 支持定制刷新的配置
 */
public class HBPullExtraConfig {
    public static List<LoadingConfigImp> getConfigs() {
        return new ArrayList<>();
    }
}
