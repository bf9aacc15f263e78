/*
 * Base fragment that binds ButterKnife views and tracks network requests by cache key, so one key
 * never has two unfinished requests. It also fans page events out to weakly held
 * HostLifeCycleListener objects: onShow and onHide come from onPageAppear and onPageDisappear.
 * onDestroy comes once from onDestroyView, which then empties the set. A request stays in the map
 * until clear or onDestroyView calls finish on it, or a later request with the same key replaces it
 * after it has finished.
 */
package com.valsaro.beifanli.base;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 基类：Fragment
 */
public class BdBaseFragment extends BaseFragment {

    /**
     * Weak references let registered listeners be collected; cleared entries are pruned only in
     * addLifeCycleListener and onDestroyView.
     */
    private final HashSet<WeakReference<HostLifeCycleListener>> mLifeCycleArr = new HashSet<>();
    private Map<String, BaseApiRequest> mRequests = new HashMap<>();
    private Unbinder mUnbinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(BdBaseFragment.this, view);
    }


    private void clearRequest() {
        if (!mRequests.isEmpty()) {
            Iterator<BaseApiRequest> it = mRequests.values().iterator();
            while (it.hasNext()) {
                BaseApiRequest apiRequest = it.next();
                // finish is called on every tracked request, finished or not, before the map is
                // cleared.
                apiRequest.finish();
            }
            mRequests.clear();
        }
    }

    @Override
    public void addRequestToQueue(BaseApiRequest request) {
        // Example: while a request with key K is unfinished, a second K request is dropped without
        // being sent. Once the first reports isFinish, the second replaces it and is enqueued.
        String cacheKey = request.getCacheKey();
        if (mRequests.containsKey(cacheKey)) {
            BaseApiRequest baseRequest = mRequests.get(cacheKey);
            if (baseRequest.isFinish()) {
                mRequests.remove(cacheKey);
            } else {
                return;
            }
        }
        mRequests.put(cacheKey, request);

        NetClient.enqueue2(request);
    }

    public void clear() {
        clearRequest();
    }

    public void addLifeCycleListener(HostLifeCycleListener lifecycleListener) {
        if (lifecycleListener == null) {
            return;
        }

        // 遍历集合，同时清除垃圾引用，防止listener泄漏
        Iterator<WeakReference<HostLifeCycleListener>> iterator = mLifeCycleArr.iterator();
        // The duplicate check compares by identity (==). The same object is registered once, but
        // distinct objects are all kept.
        while (iterator.hasNext()) {
            WeakReference<HostLifeCycleListener> weakReference = iterator.next();
            if (weakReference == null) {
                iterator.remove();
                continue;
            }
            HostLifeCycleListener listener = weakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            if (listener == lifecycleListener) {
                return; // 如果之前添加了，不再添加
            }
        }

        mLifeCycleArr.add(new WeakReference<>(lifecycleListener));
    }

    public void showToast(String toast) {
        ToastUtil.showOnUiThread(toast);
    }

    @Override
    public void onPageAppear() {
        super.onPageAppear();
        // Entries whose referent was collected are skipped here but not removed.
        for (WeakReference<HostLifeCycleListener> weakReference : mLifeCycleArr) {
            if (weakReference != null) {
                HostLifeCycleListener listener = weakReference.get();
                if (listener != null) {
                    listener.onShow();
                }
            }
        }
    }

    @Override
    public void onPageDisappear() {
        super.onPageDisappear();
        for (WeakReference<HostLifeCycleListener> weakReference : mLifeCycleArr) {
            if (weakReference != null) {
                HostLifeCycleListener listener = weakReference.get();
                if (listener != null) {
                    listener.onHide();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        clearRequest();
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }

        Iterator<WeakReference<HostLifeCycleListener>> iterator = mLifeCycleArr.iterator();
        while (iterator.hasNext()) {
            WeakReference<HostLifeCycleListener> weakReference = iterator.next();
            if (weakReference == null) {
                iterator.remove();
                continue;
            }
            HostLifeCycleListener listener = weakReference.get();
            if (listener != null) {
                listener.onDestroy();
            }

            // Every entry is removed after its onDestroy call, so listeners must register again
            // for a recreated view.
            iterator.remove();
        }
    }
}
