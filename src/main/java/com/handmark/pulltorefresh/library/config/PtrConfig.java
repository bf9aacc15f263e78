/*
 * App-wide settings of the pull-to-refresh views: the loading layout class that every header and
 * footer is built from. The app sets it once at start (PtrConfig.initialize(newBuilder()...));
 * until then the default loading layout is used.
 */
package com.handmark.pulltorefresh.library.config;

import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.valsaro.minebex.views.MineBexPtrLoadingLayout;

public class PtrConfig {

    private static PtrConfig sInstance = new PtrConfig(newBuilder());

    private final Class<? extends BaseLoadingLayout> mLoadingLayoutCls;

    private PtrConfig(Builder builder) {
        mLoadingLayoutCls = builder.mLoadingLayoutCls != null ? builder.mLoadingLayoutCls : MineBexPtrLoadingLayout.class;
    }

    public static void initialize(Builder builder) {
        sInstance = new PtrConfig(builder);
    }

    public static PtrConfig getInstance() {
        return sInstance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The class must have a (Context, Mode, Orientation, AttributeSet) constructor.
     */
    public Class<? extends BaseLoadingLayout> getLoadingLayoutCls() {
        return mLoadingLayoutCls;
    }

    public static class Builder {
        private Class<? extends BaseLoadingLayout> mLoadingLayoutCls;

        public Builder setLoadingLayoutCls(Class<? extends BaseLoadingLayout> cls) {
            mLoadingLayoutCls = cls;
            return this;
        }
    }
}
