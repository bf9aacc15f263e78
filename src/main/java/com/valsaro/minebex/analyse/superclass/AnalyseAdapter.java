/*
 * Abstract ListView adapter base that sends item clicks and ad clicks to PageTracker. Every
 * analyse variant funnels into trackEvent. It adds the item position to the parameter map and,
 * when the item implements IdAnalyse, its id name and value, before sending. The remaining public
 * hooks return neutral defaults (-1, false, null) for subclasses to override, and convertItem
 * delegates to an optional Item2PageGetter.
 */
package com.valsaro.minebex.analyse.superclass;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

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
public abstract class AnalyseAdapter extends BaseAdapter implements PageComponent, OnItemTrackListener {
    private static final int CLICK_TYPE = 0; // 普通点击标记
    private static final int AD_TYPE = 1; // 广告点击标记

    private Item2PageGetter itemPageGetter;

    public int getMaxPosition() {
        return -1;
    }

    public int getDefaultPosition() {
        return -1;
    }

    public boolean isTrackable() {
        return false;
    }

    @Override
    public void onItemTrack(View view, int tag) {
        // Do nothing, just for override
    }

    @Deprecated
    public abstract String getItemTitle(int position);

    protected void analyse(int position, String code) {
        analyse(position, code, null);
    }

    /**
     * Plain analyse is treated as an ordinary click.
     */
    protected void analyse(int position, String code, Map map) {
        analyseOnClick(position, code, map);
    }

    protected void analyseOnClick(int position, String code) {
        analyseOnClick(position, code, null);
    }

    protected void analyseOnClick(int position, String code, Map map) {
        trackEvent(CLICK_TYPE, position, code, map);
    }

    protected void analyseAdClick(int position, String code) {
        analyseAdClick(position, code, null);
    }

    protected void analyseAdClick(int position, String code, Map map) {
        trackEvent(AD_TYPE, position, code, map);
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
        // A caller-supplied map is modified in place: it gains position and possibly the item id,
        // and any existing position key is overwritten.
        if (map == null) {
            map = new HashMap();
        }
        map.put("position", position);
        // Any exception while reading the item, such as an out-of-range position in getItem, is
        // swallowed, so the event is still sent with position alone.
        try {
            fillItemId(position, map);
        } catch (Exception e) {
            // do nothing
        }
        if (eventType == AD_TYPE) {
            // A null component is passed for both event kinds, and any other eventType value sends
            // nothing.
            PageTracker.getInstance().sendAdClick(null, code, map);
        } else if (eventType == CLICK_TYPE) {
            PageTracker.getInstance().sendEventForPage(null, code, map);
        }
    }

    /**
     * Example: an item whose analyseIdName is iid and analyseId is 42 adds iid=42. If either is
     * empty, or the item is null or not an IdAnalyse, nothing is added.
     */
    private void fillItemId(int position, Map map) {
        Object item = getItem(position);
        if (item != null) {
            if (item instanceof IdAnalyse) {
                IdAnalyse idAnalyse = (IdAnalyse) item;
                String idName = idAnalyse.analyseIdName();
                String idValue = idAnalyse.analyseId();
                if (!TextUtils.isEmpty(idValue) && !TextUtils.isEmpty(idName)) {
                    map.put(idName, idValue);
                }
            }
        }
    }

    public Object fetchExtra(int id, int offset, Map<Object, Object> map) {
        return null;
    }

    /**
     * 获取点击事件绑定的数据源标记
     *
     * @param position item数据位置
     * @return 设置数据源标记
     */
    public String getTagName(int position, int offset) {
        return null;
    }

    /**
     * 获取点击事件绑定的数据源标记的值
     *
     * @param position item数据位置
     * @return 点击事件绑定的数据源标记的值
     */
    public String getTagValue(int position, int offset) {
        return null;
    }

    public void setItemPageGetter(Item2PageGetter itemPageGetter) {
        this.itemPageGetter = itemPageGetter;
    }

    public Object convertItem(Object item) {
        // Without a getter set, conversion yields null rather than the original item.
        if (itemPageGetter != null) {
            return itemPageGetter.convert(item);
        }
        return null;
    }
}
