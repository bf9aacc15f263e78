/*
 * Base activity that reports page views and page time to PageTracker from its lifecycle, so
 * subclasses need not. onStart initialises the page, onResume starts it, onPause stops it and
 * onStop flushes it, the last two before calling super. Subclasses send custom events through the
 * analyse overloads, which all end in sendEventForPage. They may also override the provider hooks,
 * which default to null.
 */
package com.valsaro.minebex.analyse.superclass;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.minebex.android.compat.ActivityOrientationFix;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageComponentsProvider;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoStore;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageListenerProvider;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.click.OnTrackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规范页面，不用自己写本地页面的pv和pt了。
 *
 */
public class AnalyseActivity extends AppCompatActivity implements PageComponentsProvider, PageListenerProvider, OnTrackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 必须在super.onCreate(savedInstanceState)之前fix
        ActivityOrientationFix.fixOrientation(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initialising in onStart means the page is set up before onResume's startPage call in
        // every start/resume cycle.
        PageTracker.getInstance().initActivityPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().startPage(this);
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().stopPage(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The flush follows onPause's stopPage, since onPause always runs before onStop.
        PageTracker.getInstance().flushPage(this);
        super.onStop();
    }

    /**
     * 自定义event，以父页面的elementid和sourceid为父页面，event信息收集到组件自身描述中。
     *
     * @param eventType 事件类型
     */
    protected void analyse(String eventType) {
        // Passes a null map; the two-argument overload then uses this activity as the component.
        analyse(eventType,null);
    }

    /**
     * 自定义event，以父页面的elementid和sourceid为父页面，event信息收集到组件自身描述中。
     *
     * @param eventType 事件类型
     * @param map       事件参数
     */
    protected void analyse(String eventType, Map map) {
        analyse(this, eventType, map);
    }

    /**
     * 可以自定义父页面component的event
     *
     * @param component 组件
     * @param eventType 事件类型
     * @param map       事件参数
     */
    protected void analyse(Object component, String eventType, Map map) {
        PageTracker.getInstance().sendEventForPage(component, eventType, map);
    }

    /**
     * 获取当前页面id
     *
     * @return 页面id
     */
    public String getPageName() {
        return PageTracker.getInstance().getPageName(this);
    }

    /**
     * 直接访问list返回
     *
     * @param targets 配置的router列表
     * @param type    index
     * @return 对应的router
     */
    public String getRouter(List<String> targets, int type) {
        // There is no bounds check: a type outside 0..size-1 throws IndexOutOfBoundsException, and
        // a null list throws NullPointerException.
        return targets.get(type);
    }

    /**
     * 重新填充页面中的id tag
     */
    public void reFillIdTags() {
        // Only pages that carry a page tag and have stored PageInfo get their id tags refilled;
        // otherwise nothing happens.
        if (PageTracker.hasPageTag(this)) {
            PageTag pageTag = getClass().getAnnotation(PageTag.class);
            PageInfo pageInfo = PageInfoStore.getInstance().getPageInfo(this);
            if (pageInfo != null) {
                PageTracker.fillIdTags(this, pageInfo, pageTag);
            }
        }
    }

    /**
     * 兼容部分机型8.0手动拒绝了在透明或浮动状态下设置屏幕方向
     *
     * @param requestOrientation 当前的方向
     */
    @Override
    public void setRequestedOrientation(int requestOrientation) {
        // Android 8.0/8.1，在透明或浮动的activity调用 setRequestedOrientation 会抛出异常，这里做了兼容处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                && ActivityOrientationFix.isTranslucentOrFloating(this)) {
            // On API 26 and 27, for translucent or floating activities, the request is dropped
            // entirely, so the orientation stays as it was.
            return;
        }
        super.setRequestedOrientation(requestOrientation);
    }

    @Override
    public List<PageComponent> getPageComponents() {
        // Null means no extra page components; subclasses override this to supply them.
        return null;
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        // Null means no page lifecycle listeners unless a subclass overrides this.
        return null;
    }

    /**
     * Extra-info hook that returns null unless a subclass overrides it.
     */
    public HashMap<String, Object> getExtMapInfo() {
        return null;
    }

    /**
     * 子类实现
     *
     * @param view 子类view
     */
    @Override
    public void onTrack(View view) {
        // Do nothing, just for override
    }

}
