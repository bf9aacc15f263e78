/*
 * Base class for a reusable list cell. getView creates its view once and caches it, and bind
 * pushes data into it. A Delegate set by the view holder supplies the item, the position, the
 * shared extras and event dispatch.
 */
package com.valsaro.minebex.hbcell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class HBCell<T> {
    public ViewGroup parent;
    public View view;
    public Context context;
    private View.OnClickListener clickListener;
    private Delegate delegate;


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Context and parent are refreshed on every call, but onCreateView runs only while view is
     * null.
     */
    public View getView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        if (view == null) {
            view = onCreateView(LayoutInflater.from(context), parent);
        }
        return view;
    }

    public abstract void bindData(T data);

    public T castData(Object data) {
        return (T) data;
    }

    /**
     * getView must have run first, since the listener is set on the cached view.
     */
    public void bind(Object data) {
        bindData(castData(data));
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
    }

    public void onCellEvent(CellData cellData) {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Needs setDelegate to have been called; until then getDelegate returns null.
     */
    public Object getExtra(Object key) {
        return getDelegate().getExtras().get(key);
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public interface Delegate {
        void dispatchEvent(CellData cellData);

        Object getItem();

        Map<String, Object> getExtras();

        int getItemPosition();
    }
}
