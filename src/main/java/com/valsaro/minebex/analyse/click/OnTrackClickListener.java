/*
 * Wraps an ordinary click listener so that a tracking callback runs first and the wrapped listener
 * runs after it on every click.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 点击事件监听代理类，先执行点击事件统计，再执行原生点击监听事件
 */
public class OnTrackClickListener implements View.OnClickListener {

    /**
     * Held weakly so the wrapper does not keep the tracking callback alive; once it is collected,
     * clicks skip tracking but still reach clickListener.
     */
    private WeakReference<OnTrackListener> listenerRef;
    private View.OnClickListener clickListener;

    public OnTrackClickListener(OnTrackListener listener, View.OnClickListener clickListener) {
        this.listenerRef = new WeakReference<>(listener);
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        OnTrackListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTrack(view);
        }
        clickListener.onClick(view);
    }
}
