/*
 * Serves as the root holder that the engine renders into: a cell layout holding a FrameLayout
 * content area with a ViewStub placeholder. Each IRefreshable callback is forwarded to an optional
 * refreshable delegate, which is dropped when none is set. The stored diff_type lets callers
 * decide whether new JSON needs a full re-render after resetPlaceholder, or just a refresh through
 * onDataUpdated.
 */
package com.minebex.android.hbautumn.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import autumn.support.core.internal.debug.DebugSwitch;

import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.view.AtmnLoadCompleteListener;
import com.google.gson.JsonObject;

/**
 * 根ViewHolder
 */
public class AtmnViewHolder extends RecyclerView.ViewHolder implements IRefreshable {
    /**
     * Target for all forwarded callbacks, and may be null.
     */
    public IRefreshable refreshable;

    /**
     * 布局类型
     */
    public String diffType;
    public FrameLayout contentView;
    public ViewStub placeholder;
    public String cacheKey;
    private AtmnLoadCompleteListener loadCompleteListener;

    public AtmnViewHolder(ViewGroup parent, String cacheKey) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.hbautumn_view_cell_item,
                parent, false));
        // The casts assume the cell layout defines content_view as a FrameLayout and
        // view_placeholder as a ViewStub.
        contentView = (FrameLayout) itemView.findViewById(R.id.content_view);
        placeholder = (ViewStub) itemView.findViewById(R.id.view_placeholder);
        this.cacheKey = cacheKey;
    }


    @Override
    public void onBitmapLoaded(String key, Bitmap bmp) {
        if (refreshable != null) {
            refreshable.onBitmapLoaded(key, bmp);
        }
    }

    @Override
    public void onStringUpdated(String key, String val) {
        if (refreshable != null) {
            refreshable.onStringUpdated(key, val);
        }
    }

    @Override
    public void onStringSet(String key, String val) {
        if (refreshable != null) {
            refreshable.onStringSet(key, val);
        }
    }

    @Override
    public void onDataUpdated(JsonObject data, String cacheKey) {
        // Null data is dropped here, so the delegate never receives it.
        if (data == null) {
            return;
        }

        if (refreshable != null) {
            refreshable.onDataUpdated(data, cacheKey);
        }
    }

    public AtmnLoadCompleteListener getLoadCompleteListener() {
        return loadCompleteListener;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public boolean hasRefreshable() {
        return refreshable != null;
    }

    /**
     * Removes every child of contentView, including earlier rendered content and the old stub. It
     * then installs a new wrap_content stub with no inflated id, which the caller renders into
     * next.
     */
    public void resetPlaceholder() {
        contentView.removeAllViews();
        placeholder = new ViewStub(contentView.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        placeholder.setLayoutParams(layoutParams);
        placeholder.setInflatedId(View.NO_ID);
        contentView.addView(placeholder);

    }


    /**
     * @return 判断diff_type是否发生变化
     */
    public boolean hasDataChanged(JsonObject rootJson) {
        // Null JSON counts as unchanged. Debug mode forces a change every time. JSON without
        // diff_type also counts as changed. With a stored "A", an incoming "A" returns false; an
        // incoming "B" stores "B" and returns true.
        if (rootJson == null) {
            return false;
        }
        if (DebugSwitch.isDebugMode()) {
            return true;
        }
        if (rootJson.has("diff_type")) {
            String type = rootJson.get("diff_type").getAsString();
            if (TextUtils.equals(type, diffType)) {
                return false;
            } else {
                diffType = type;
                return true;
            }
        }
        return true;
    }


    public void refresh(JsonObject data) {
        onDataUpdated(data, cacheKey);
    }

    /**
     * Only overwrites diffType when the key is present, so an earlier value survives JSON that
     * lacks diff_type.
     */
    public void updateDiffType(JsonObject rootJson) {
        if (rootJson == null) {
            return;
        }
        if (rootJson.has("diff_type")) {
            diffType = rootJson.get("diff_type").getAsString();
        }
    }

    public void setLoadCompleteListener(AtmnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }


    public void setRefreshable(IRefreshable refreshable) {
        this.refreshable = refreshable;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
