package com.valsaro.beifanli.base.activity;

import android.os.Bundle;

import com.valsaro.minebex.activity.BaseSwipeBackActivity;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

/**
 * 基类：App的Activity
 * Sets the layout that getLayoutRes names (0: the subclass sets its own) and binds its views,
 * turns swipe-back on or off by enableSwipeBack, and registers the screen on the event bus on request.
 */
public abstract class BaseBeigouActivity extends BaseSwipeBackActivity {

    protected abstract int getLayoutRes();

    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(enableSwipeBack());
        int layoutRes = getLayoutRes();
        if (layoutRes != 0) {
            setContentView(layoutRes);
            ButterKnife.bind(this);
        }
    }

    protected void registerEventbus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventbus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
