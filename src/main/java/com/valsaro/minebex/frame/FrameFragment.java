/*
 * Base fragment that sends its requests through a DefaultControlManager and serves as its
 * CallbackListener, answering from the ViewTemple returned by generateViewTemple. Manager and
 * template are created once in onCreate, while the view is built in onCreateView and torn down in
 * onDestroyView, so they outlive a recreated view. setDelayPageRequest chooses whether the first
 * request after each view creation waits 200 ms. A click on the error view and pageRequest both
 * run the template's refresh, and page listeners and components come from the template's refresh
 * view and component.
 */
package com.valsaro.minebex.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.analyse.LegacyRecyclerExposureTracker;
import com.valsaro.minebex.analyse.ListPageLifeCycleListener;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.frame.adapter.ComponentProvider;
import com.valsaro.minebex.frame.viewstrategy.NullViewStrategy;
import com.valsaro.minebex.frame.viewstrategy.ViewTemple;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FrameFragment extends BaseFragment implements CallbackListener {
    private ViewTemple mViewTemple;
    private ControlManager mController;
    /**
     * When true, onCreateView gives the manager a 200 ms delay for its next request.
     */
    private boolean mIsDelayLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mController = new ControlManager.DefaultControlManager(this);
        mViewTemple = generateViewTemple();
        mViewTemple.setControlManager(mController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The delay covers only the first addRequest after this point, because addRequest resets
        // it; example: with delay on, that request starts after 200 ms and later ones after 0 ms.
        // Setting 0 explicitly clears any delay left unused.
        if (mIsDelayLoad) {
            mController.setDelay(200);
        } else {
            mController.setDelay(0);
        }
        // Kept in the base class's mFragmentView as well as returned to the framework.
        mFragmentView = mViewTemple.createView(inflater, container);
        return mFragmentView;
    }

    protected void pageRequest() {
        mViewTemple.refresh();
    }

    /**
     * Must be called before onCreateView to affect the first request of that view.
     */
    protected void setDelayPageRequest(boolean delayLoad) {
        mIsDelayLoad = delayLoad;
    }

    @Override
    protected void addRequestToQueue(BaseApiRequest request) {
        // Every request the base class queues passes through the manager, so the tag check and
        // loading UI apply to it.
        mController.addRequest(request);
    }

    @Override
    protected void finishRequest(BaseApiRequest baseRequest) {
        mController.removeRequest(baseRequest);
    }

    protected ViewTemple generateViewTemple() {
        return new NullViewStrategy();
    }

    @Override
    public EmptyView getEmptyView() {
        return mViewTemple.getEmptyView();
    }

    @Override
    public PullToRefreshBase getRefreshView() {
        return mViewTemple.getPullToRefreshView();
    }

    @Override
    public View.OnClickListener errorClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageRequest();
            }
        };
    }

    @Override
    public Map<String, Object> emptyResources() {
        return null;
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        // The refresh view's type picks the tracker: AutoLoadMoreListView gets a
        // ListPageLifeCycleListener, PullToRefreshRecyclerView a LegacyRecyclerExposureTracker,
        // and anything else or null gives null.
        if (getRefreshView() instanceof AutoLoadMoreListView) {
            List<PageLifeCycleListener> result = new ArrayList<>();
            ListPageLifeCycleListener lifeCycleListener = new ListPageLifeCycleListener((AutoLoadMoreListView) getRefreshView());
            result.add(lifeCycleListener);
            return result;
        } else if (getRefreshView() instanceof PullToRefreshRecyclerView) {
            List<PageLifeCycleListener> result = new ArrayList<>();
            LegacyRecyclerExposureTracker tracker = new LegacyRecyclerExposureTracker((PullToRefreshRecyclerView) getRefreshView());
            result.add(tracker);
            return result;
        } else {
            return null;
        }
    }

    @Override
    public List<PageComponent> getPageComponents() {
        // Null unless the template is a ComponentProvider with a non-null component; then a
        // one-element list.
        if (!(mViewTemple instanceof ComponentProvider) || ((ComponentProvider) mViewTemple).getComponent() == null) {
            return null;
        }

        List<PageComponent> result = new ArrayList<>();
        result.add(((ComponentProvider) mViewTemple).getComponent());

        return result;
    }

    @Override
    public void onDestroyView() {
        // Cleanup follows the view's lifecycle: requests are cancelled before the template is
        // destroyed each time the view goes, while the manager and template objects remain.
        mController.cancelAll();
        mViewTemple.destroy();
        super.onDestroyView();
    }

    @Override
    public Context getTheContext() {
        // getActivity() is null while the fragment is not attached to an activity, so callers need
        // an attached fragment to get a context.
        return getActivity();
    }

    @Override
    public Dialog getLoadingDialog(Request request) {
        // Built from getActivity(), so it needs the fragment to be attached; a new dialog with the
        // request's loading text is made on each call.
        LoadingDialog dialog = new LoadingDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setMessage(request.getLoadingText());
        return dialog;
    }

    @Override
    public void callbackException(Exception e) {
        HandlerExceptionUtils.handleException(e);
    }

}
