/*
 * RecyclerView counterpart of the list adapter base. Subclasses supply getItem and getItemTitle.
 * Every analyse variant routes into trackEvent, which adds the position and any IdAnalyse id to
 * the parameters. It then sends a page event or an ad click to PageTracker with a null component.
 */
package com.valsaro.minebex.analyse.superclass;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.click.OnItemTrackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter自动打点处理
 *
 */
public abstract class AnalyseRecyclerAdapter extends RecyclerView.Adapter implements PageComponent, OnItemTrackListener {
    private static final int CLICK_TYPE = 0; // 点击事件
    private static final int AD_TYPE = 1; // 广告点击事件

    private Item2PageGetter itemPageGetter;

    @Override
    public void onItemTrack(View view, int position) {
        // Do nothing, just for override
    }

    public abstract String getItemTitle(int position);

    /**
     * Declared here because RecyclerView.Adapter has no item accessor, and fillItemId depends on
     * it.
     */
    public abstract Object getItem(int position);

    protected void analyse(int position, String code) {
        analyse(position, code, null);
    }

    protected void analyse(int position, String code, Map map) {
        analyseOnClick(position, code, map);
    }

    protected void analyseOnClick(int position, String code) {
        analyseOnClick(position, code, null);
    }

    protected void analyseOnClick(int position, String code, Map map) {
        trackEvent(CLICK_TYPE, position, code, map);
    }

    /**
     * nameId is passed through as the event code.
     */
    protected void analyseAdClick(int position, String nameId) {
        analyseAdClick(position, nameId, null);
    }

    protected void analyseAdClick(int position, String nameId, Map map) {
        trackEvent(AD_TYPE, position, nameId, map);
    }

    /**
     * 内部方法，上报事件
     *
     * @param eventType 如: click事件
     * @param position  item数据位置
     * @param code      事件id
     * @param map       事件参数
     */
    private void trackEvent(int eventType, int position, String code, Map map) {
        // A supplied map is changed in place, and its position entry is overwritten.
        if (map == null) {
            map = new HashMap();
        }

        map.put("position", position);
        // Exceptions from getItem or IdAnalyse are ignored, so the event is still sent with at
        // least position.
        try {
            fillItemId(position, map);
        } catch (Exception e) {
            // do nothing
        }

        // Example: analyseAdClick(3, c) sends ad click c with position=3; an unknown eventType
        // sends nothing.
        if (eventType == AD_TYPE) {
            PageTracker.getInstance().sendAdClick(null, code, map);
        } else if (eventType == CLICK_TYPE) {
            PageTracker.getInstance().sendEventForPage(null, code, map);
        }
    }

    private void fillItemId(int position, Map map) {
        Object item = getItem(position);

        if (item != null) {
            if (item instanceof IdAnalyse) {
                IdAnalyse idAnalyse = (IdAnalyse) item;
                String idName = idAnalyse.analyseIdName();
                String idValue = idAnalyse.analyseId();
                // Both the id name and the value must be non-empty, or the map gains no id entry.
                if (!TextUtils.isEmpty(idValue) && !TextUtils.isEmpty(idName)) {
                    map.put(idName, idValue);
                }
            }
        }
    }

    public Object fetchExtra(int id, int offset, Map<Object,Object> map) {
        return null;
    }

    public void setItemPageGetter(Item2PageGetter itemPageGetter) {
        this.itemPageGetter = itemPageGetter;
    }

    public Object convertItem(Object item) {
        // Returns null, not the item, when no getter is set.
        if (itemPageGetter != null) {
            return itemPageGetter.convert(item);
        }
        return null;
    }
}
