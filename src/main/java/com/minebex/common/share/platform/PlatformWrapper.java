/*
 * Wraps another Platform so that every share first runs the delegate's own checkModel. Each target
 * thus defines its required fields, while callers deal only with the wrapper.
 */
package com.minebex.common.share.platform;

import android.content.Context;

import com.minebex.common.share.ShareModel;

/**
 * Function: 分享装饰类
 */
public class PlatformWrapper extends Platform {

    private Platform delegate;

    public Platform getDelegate() {
        return delegate;
    }

    public PlatformWrapper(Platform delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setOnShareListener(OnShareListener shareListener) {
        // Listeners go straight to the delegate, so the wrapper's inherited fields stay null.
        if (delegate != null) delegate.setOnShareListener(shareListener);
    }

    @Override
    public void setShareCallBack(ShareCallBack shareCallBack) {
        if (delegate != null) delegate.setShareCallBack(shareCallBack);
    }

    @Override
    public void share(final Context context, final ShareModel model) throws IllegalArgumentException {
        // 分享前检测参数合法性
        delegate.checkModel(model);
        // Reached only if checkModel did not throw, so an invalid model never reaches the
        // delegate's share.
        delegate.share(context, model);
    }

    @Override
    public void login(Context context) {
        delegate.login(context);
    }

    @Override
    public void release(Context context) {
        delegate.release(context);
    }
}
