/*
 * Subclasses shape the screen through three hooks that onCreate reads once. Hybrid LifeCycle
 * objects join through addListener. onResume, onPause, onActivityResult and onDestroy then forward
 * to each listener that implements the matching interface, in the order the listeners were added.
 * Event bus registration happens only when a subclass calls registerEventbus and
 * unregisterEventbus. Permission requests from the screen and its dialogs go through
 * PermissionCheckListener.request.
 */
package com.valsaro.beifanli.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

/**
 * 基类：App的Activity
 * Sets the layout that getLayoutRes names (0: the subclass sets its own) and binds its views, with
 * or without the toolbar helper (useToolBarHelper) and swipe-back (enableSwipeBack); registers the
 * screen on the event bus on request; hands its lifecycle to the hybrid listeners added to it.
 */
public abstract class BaseBeigouActivity extends BaseSwipeBackActivity implements LifeCycleListener, PermissionCheckListener {

    /**
     * Keyed by System.identityHashCode, so equals overrides do not matter; adding the same object
     * again keeps a single entry in its first position.
     */
    protected Map<Integer, LifeCycle> lifeCycles = new LinkedHashMap<>();
    /**
     * Only the most recent dialog is remembered.
     */
    private Dialog shownDialog;

    protected abstract int getLayoutRes();

    protected boolean useToolBarHelper() {
        return true;
    }

    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook results are read only here, so changing what a hook returns later has no effect
        // on this screen.
        setSwipeBackEnable(enableSwipeBack());
        useToolBarHelper(useToolBarHelper());
        int layoutRes = getLayoutRes();
        // Layout 0 skips both setContentView and ButterKnife.bind, so views are bound here only
        // when this method sets the layout.
        if (layoutRes != 0) {
            setContentView(layoutRes);
            ButterKnife.bind(this);
        }
    }

    protected void registerEventbus() {
        // The check means a second call does not register the screen twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventbus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Shows the dialog if the screen is alive and remembers it for dismissDialog. */
    public void showDialogSafely(Dialog dialog) {
        // Stored before showing, so a later dialog replaces this one as the one dismissDialog
        // closes.
        shownDialog = dialog;
        BdUtils.showDialogSafely(this, dialog);
    }

    /** Dismisses the dialog last shown through showDialogSafely. */
    public void dismissDialog() {
        // Cleared after dismissing, so a second call does nothing.
        if (shownDialog != null) {
            BdUtils.dismissDialogSafely(this, shownDialog);
            shownDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addListener(LifeCycle listener) {
        if (listener != null) {
            // Null is ignored rather than stored.
            lifeCycles.put(System.identityHashCode(listener), listener);
        }
    }

    @Override
    public void removeListener(LifeCycle listener) {
        if (listener != null) {
            lifeCycles.remove(System.identityHashCode(listener));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (LifeCycle l : new ArrayList<>(lifeCycles.values())) {
            if (l instanceof LifeCycle.OnResumeListener) {
                ((LifeCycle.OnResumeListener) l).onResume(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifeCycle l : new ArrayList<>(lifeCycles.values())) {
            if (l instanceof LifeCycle.OnPauseListener) {
                ((LifeCycle.OnPauseListener) l).onPause(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifeCycle l : new ArrayList<>(lifeCycles.values())) {
            if (l instanceof LifeCycle.OnActivityResultListener) {
                ((LifeCycle.OnActivityResultListener) l).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners hear onDestroy before the base class tears down.
        for (LifeCycle l : new ArrayList<>(lifeCycles.values())) {
            if (l instanceof LifeCycle.OnDestroyListener) {
                ((LifeCycle.OnDestroyListener) l).onDestroy(this);
            }
        }
        // Clearing drops every listener, so none is called after destruction and their references
        // are released.
        lifeCycles.clear();
        super.onDestroy();
    }

    /** Screens and their dialogs (share, save) ask for permissions through the screen, as the web screens do. */
    @Override
    public void requestPermissions(PermissionListener listener, String... permissions) {
        PermissionCheckListener.request(this, listener, permissions);
    }
}
