/*
 * Base activity that sends its requests through a DefaultControlManager and serves as that
 * manager's CallbackListener, answering from the ViewTemple returned by generateViewTemple.
 * onCreate builds the manager before the template because the template is handed the manager;
 * onDestroy cancels all requests before the template is destroyed. A click on the error view and
 * pageRequest both run the template's refresh. Page listeners and components are taken from the
 * template's refresh view and, when the template is a ComponentProvider, from its component.
 */
package com.valsaro.minebex.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;
import com.valsaro.minebex.analyse.LegacyRecyclerExposureTracker;
import com.valsaro.minebex.analyse.ListPageLifeCycleListener;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.base.R;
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

/**
 * Activity相关回调基类
 */
public abstract class FrameActivity extends BaseSwipeBackActivity implements CallbackListener {
    private ViewTemple viewTemple;
    private ControlManager controlManager;

    @Override
    protected void addRequestToQueue(BaseApiRequest request) {
        // Every request the base class queues passes through the manager, so the tag check and
        // loading UI apply to it.
        controlManager.addRequest(request);
    }

    @Override
    protected void finishRequest(BaseApiRequest baseRequest) {
        controlManager.removeRequest(baseRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // controlManager stays null until here, so no request can be queued before this point in
        // onCreate.
        controlManager = new ControlManager.DefaultControlManager(this);
        viewTemple = generateViewTemple();
        viewTemple.setControlManager(controlManager);
        // The default NullViewStrategy creates no view; any other template builds its view with no
        // parent and passes it to initToolbar.
        if (!(viewTemple instanceof NullViewStrategy)) {
            initToolbar(0, viewTemple.createView(getLayoutInflater(), null));
        }
    }

    protected void pageRequest() {
        viewTemple.refresh();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled first so that no later callback asks an already destroyed
        // template for its views.
        controlManager.cancelAll();
        viewTemple.destroy();
        super.onDestroy();
    }

    /**
     * 这个方法请在子类中覆写<br>
     * 指定加载的view、指定网络方式
     */
    protected ViewTemple generateViewTemple() {
        return new NullViewStrategy();
    }

    @Override
    public EmptyView getEmptyView() {
        return viewTemple.getEmptyView();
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
    public PullToRefreshBase getRefreshView() {
        return viewTemple.getPullToRefreshView();
    }

    @Override
    public Dialog getLoadingDialog(Request request) {
        // A new dialog is built on every call, with the request's loading text as its message.
        LoadingDialog dialog = new LoadingDialog(this, R.style.LoadingDialogTheme);
        dialog.setMessage(request.getLoadingText());
        return dialog;
    }

    @Override
    public void callbackException(Exception e) {
        HandlerExceptionUtils.handleException(e);
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        // The refresh view's type picks the tracker: AutoLoadMoreListView gets a
        // ListPageLifeCycleListener, PullToRefreshRecyclerView a LegacyRecyclerExposureTracker,
        // and any other view or null gives null, not an empty list.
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
        // Null unless the template is a ComponentProvider with a non-null component; then a list
        // of exactly that one component.
        if (!(viewTemple instanceof ComponentProvider) || ((ComponentProvider) viewTemple).getComponent() == null) {
            return null;
        }

        List<PageComponent> result = new ArrayList<>();
        result.add(((ComponentProvider) viewTemple).getComponent());

        return result;
    }

    @Override
    public Map<String, Object> emptyResources() {
        // No empty-page resources by default; a subclass may override this to supply them.
        return null;
    }

    @Override
    public Context getTheContext() {
        return this;
    }
}
