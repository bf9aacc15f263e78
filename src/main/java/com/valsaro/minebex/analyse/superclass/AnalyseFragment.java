/*
 * Base fragment that reports page views to PageTracker and exposes lazy visibility callbacks. It
 * combines four signals: view creation, setUserVisibleHint, onHiddenChanged, and onResume/onPause
 * together with the parent fragment's state. Two independent tri-state trackers drive it.
 * mIsAppear controls PageTracker page start and stop through pageAnalyse. mIsLazyAppear controls
 * onPageAppear, onPageDisappear and the one-time onFirstLoadData. Both start as UNKNOW and ignore
 * repeated transitions to the state they already hold. Hiding also propagates to visible child
 * AnalyseFragments.
 */
package com.valsaro.minebex.analyse.superclass;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valsaro.minebex.analyse.LazyLoadListener;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageComponentsProvider;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoStore;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageListenerProvider;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.click.OnTrackListener;

import java.util.List;
import java.util.Map;

/**
 * 用于代理fragment的延迟生命周期
 *
 */
public class AnalyseFragment extends Fragment implements LazyLoadListener, PageComponentsProvider, PageListenerProvider, OnTrackListener {
    /**
     * 页面跳转用的字段
     */
    public static final String AnalyseRouter = "analyse_target";

    /**
     * Has the same key value as AnalyseRouter, so either name reads the same extra.
     */
    @Deprecated
    public static final String AnalyseTarget = "analyse_target";

    private static final int DISAPPEAR = 0;
    private static final int APPEAR = 1;
    private static final int UNKNOW = -1;
    /**
     * UNKNOW differs from both states, so the first appear or disappear is never suppressed.
     */
    private int mIsAppear = UNKNOW;
    private int mIsLazyAppear = UNKNOW;

    /**
     * 在Tab中，表示所在的Tab
     */
    private String mTab;

    private boolean isViewCreated;
    /**
     * True while a PageTracker page is started for this fragment; pageAnalyse and
     * destoryPageWithoutPost are its only writers.
     */
    private boolean mPageCreated;
    /**
     * Limits onFirstLoadData to once per created view; it is cleared in onViewCreated and
     * onDestroyView.
     */
    private boolean mHasFirstRequestData;

    /**
     * Starts false, and only setUserVisibleHint sets it true, so the lazy branches of onResume and
     * onPause stay inactive until that method has been called with true.
     */
    private boolean mIsLastVisibleToUser = false;

    /**
     * Deduplicated: a second disappear in a row does nothing.
     */
    private void onFragmentDisappear() {
        if (mIsAppear == DISAPPEAR) {
            return;
        }
        mIsAppear = DISAPPEAR;
        pageAnalyse(false);
    }

    private void onLazyFragmentDisappear(){
        if (mIsLazyAppear == DISAPPEAR) {
            return;
        }
        mIsLazyAppear = DISAPPEAR;
        onPageDisappear();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        mHasFirstRequestData = false;
        // Starts the page directly without touching mIsAppear. A later onFragmentAppear then sets
        // APPEAR and calls pageAnalyse(true), which does nothing because the page is already
        // created.
        pageAnalyse(true);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the page without the stopPage call that a normal disappear makes, then clears the
        // view flags.
        destoryPageWithoutPost();
        isViewCreated = false;
        mHasFirstRequestData = false;
        mIsLastVisibleToUser = false;
    }

    private void onFragmentAppear() {
        if (mIsAppear == APPEAR) {
            return;
        }
        // Before the view exists nothing happens and the state stays unchanged, so a later call
        // can still make the fragment appear.
        if (isViewCreated) {
            mIsAppear = APPEAR;
            pageAnalyse(true);
        }
    }

    private void onLazyFragmentAppear(){
        if (mIsLazyAppear == APPEAR) {
            return;
        }
        if (isViewCreated) {
            mIsLazyAppear = APPEAR;
            onPageAppear();
            // The first lazy appear after each view creation triggers onFirstLoadData once; later
            // appears only call onPageAppear.
            if (!mHasFirstRequestData){
                onFirstLoadData();
                mHasFirstRequestData = true;
            }
        }
    }

    /**
     * 处理Fragment的页面分析
     */
    private void pageAnalyse(boolean enter) {
        // Only real transitions reach PageTracker. Created plus leave stops the page and resets it
        // as a child fragment, and not-created plus enter initialises and starts it. The other two
        // combinations only store the flag.
        if (mPageCreated && !enter) {
            PageTracker.getInstance().stopPage(this);
            PageTracker.getInstance().initChildFragment(this);

        } else if (!mPageCreated && enter) {
            PageTracker.getInstance().initFragmentPage(this);
            PageTracker.getInstance().startPage(this);
        }
        mPageCreated = enter;
    }

    /**
     * 销毁页面不去发送完成事件
     */
    private void destoryPageWithoutPost() {
        if (mPageCreated) {
            PageTracker.getInstance().initChildFragment(this);
        }
        mPageCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Example: hints false, true, true, false give an appear on the second call, nothing on
        // the third and a disappear on the fourth.
        super.setUserVisibleHint(isVisibleToUser);
        //只有与mIsLastVisibleToUser相比发生变化时才发本页面的
        if (!isVisibleToUser && mIsLastVisibleToUser){
            onFragmentDisappear();
            onLazyFragmentDisappear();
        } else if (isVisibleToUser && !mIsLastVisibleToUser){
            onFragmentAppear();
            onLazyFragmentAppear();
        }
        mIsLastVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentDisappear();
            onLazyFragmentDisappear();
            //同步处理当前可见的子Fragment
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
                // Only children that are both user-visible and currently visible receive the
                // change, and only AnalyseFragment subclasses. Their own setUserVisibleHint state
                // is not touched.
                List<Fragment> childFragments = getChildFragmentManager().getFragments();
                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment fragment = childFragments.get(i);
                    if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible()) {
                        if (fragment instanceof AnalyseFragment) {
                            ((AnalyseFragment) fragment).onFragmentDisappear();
                            ((AnalyseFragment) fragment).onLazyFragmentDisappear();
                        }
                    }
                }
            }
        } else {
            onFragmentAppear();
            onLazyFragmentAppear();
            //同步处理当前可见的子Fragment
            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
                List<Fragment> childFragments = getChildFragmentManager().getFragments();
                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment fragment = childFragments.get(i);
                    if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible()) {
                        if (fragment instanceof AnalyseFragment) {
                            ((AnalyseFragment) fragment).onFragmentAppear();
                            ((AnalyseFragment) fragment).onLazyFragmentAppear();
                        }
                    }
                }
            }
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        // Stopping the page needs this fragment shown and user-visible and, if it is nested, the
        // parent too, so a child inside a hidden or off-screen parent stays silent.
        if (!isHidden() && getUserVisibleHint()) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    onFragmentDisappear();
                }
            }else{
                onFragmentDisappear();
            }

        }
        // The lazy branch tests mIsLastVisibleToUser instead of getUserVisibleHint, so it follows
        // only hints delivered through setUserVisibleHint.
        if (!isHidden() && mIsLastVisibleToUser){
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    onLazyFragmentDisappear();
                }
            }else{
                onLazyFragmentDisappear();
            }
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Mirror of onPause: the fragment must be shown and user-visible and, if nested, inside a
        // shown, user-visible parent.
        if (!isHidden() && getUserVisibleHint()) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    onFragmentAppear();
                }
            }else{
                onFragmentAppear();
            }
        }
        if (!isHidden() && mIsLastVisibleToUser){
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (!parent.isHidden() && parent.getUserVisibleHint()) {
                    onLazyFragmentAppear();
                }
            }else{
                onLazyFragmentAppear();
            }
        }
    }

    /**
     * 设置标签
     *
     * @param tab 标签名称
     */
    public void setTab(String tab) {
        mTab = tab;
    }

    public String getTab() {
        return mTab;
    }


    /**
     * 自定义event，以父页面的elementid和sourceid为父页面，event信息收集到组件自身描述中。
     *
     * @param eventType 事件类型
     */
    protected void analyse(String eventType) {
        analyse(eventType, null);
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
     * 获取当前几个tab的名字
     *
     * @return tag名字
     */
    public String getTabName() {
        // Returns the page source that PageTracker holds for this fragment.
        return PageTracker.getInstance().getPageSource(this);
    }

    /**
     * 重新填充页面中的id tag
     */
    public void reFillIdTags() {
        // Refills only when restoreFragmentPage reports success and PageInfo is stored for this
        // fragment.
        if (PageTracker.getInstance().restoreFragmentPage(this)) {
            PageTag pageTag = getClass().getAnnotation(PageTag.class);
            PageInfo pageInfo = PageInfoStore.getInstance().getPageInfo(this);
            if (pageInfo != null) {
                PageTracker.fillIdTags(this, pageInfo, pageTag);
            }
        }
    }

    /**
     * Empty hook for subclasses, called from the lazy appear path; onPageDisappear is its
     * disappear counterpart.
     */
    @Override
    public void onPageAppear() {
    }

    @Override
    public void onPageDisappear() {
    }

    @Override
    public void onFirstLoadData() {

    }

    @Override
    public List<PageComponent> getPageComponents() {
        return null;
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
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
