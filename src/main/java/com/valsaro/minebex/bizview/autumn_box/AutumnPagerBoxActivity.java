/*
 * Activity base that sets its layout and builds an AutumnPagerBox over the window's decor view
 * with a fresh AutumnEngine. It then loads the request that subclasses supply, and releases the
 * engine in onDestroy.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.os.Bundle;

import com.minebex.android.hbautumn.AutumnEngine;
import com.valsaro.minebex.activity.BaseSwipeBackActivity;
import com.valsaro.minebex.bizview.R;

/**
 * Autumn Pager 容器
 */
public abstract class AutumnPagerBoxActivity extends BaseSwipeBackActivity {

    protected AutumnPagerBox pagerBox;
    protected AutumnEngine autumnEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        pagerBox = buildAutumnPagerBox();
        pagerBox.load(buildRequest());

    }

    protected AutumnPagerBox buildAutumnPagerBox() {
        // onDestroy releases autumnEngine, so an override of this method must still assign it.
        autumnEngine = new AutumnEngine.AutumnEngineBuilder().build(this);
        return new AutumnPagerBox(getWindow().getDecorView(), getSupportFragmentManager(), autumnEngine);
    }

    protected abstract AutumnBoxApiRequest buildRequest();

    protected int getLayout() {
        return R.layout.biz_autumn_pager_box_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        autumnEngine.reset();
    }

}
