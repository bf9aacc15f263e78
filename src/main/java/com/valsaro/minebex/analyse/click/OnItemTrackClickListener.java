/*
 * Works like OnTrackClickListener, but also passes the tracking callback a position fixed at
 * construction, then calls the wrapped click listener.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

import java.lang.ref.WeakReference;

public class OnItemTrackClickListener implements View.OnClickListener {
    private WeakReference<OnItemTrackListener> listenerRef;
    private View.OnClickListener clickListener;
    /**
     * Captured when bound; if the view is reused for another row, it must be bound again or the
     * old position is reported.
     */
    private int position;

    public OnItemTrackClickListener(OnItemTrackListener listener, int position, View.OnClickListener clickListener) {
        this.listenerRef = new WeakReference<>(listener);
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        OnItemTrackListener listener = listenerRef.get();
        if (listener != null) {
            listener.onItemTrack(view, position);
        }
        clickListener.onClick(view);
    }
}
