package com.valsaro.beifanli.compat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.home.activity.SubCategoryProductDetailActivity;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: its bottom tabs (built in, then as the backend configures them) and the route it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        HomeTabConfigData.clearData();
        HBRouter.init();
    }

    private static String tabTitle(HomeActivity home, int index) {
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        return ((TextView) bar.getChildAt(index).findViewById(R.id.home_tab_text)).getText().toString();
    }

    @Test
    public void homeOpensOnTheFirstBuiltInTabAndATapSwitchesTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertEquals(4, bar.getChildCount());
        assertEquals("首页", tabTitle(home, 0));
        assertEquals("我的", tabTitle(home, 3));
        assertTrue(bar.getChildAt(0).isSelected());

        bar.getChildAt(3).performClick();
        assertTrue(bar.getChildAt(3).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void aRouteInTheLaunchDataOpensItsScreen() {
        Intent launch = new Intent(app, HomeActivity.class).setData(Uri.parse("beifanliapp://bfl/home/second_category?title=%E5%A5%B3%E8%A3%85"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = AppHost.next(home);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("女装", next.getStringExtra("title"));
    }

    @Test
    public void theMainRouteSelectsTheTabItNames() {
        Intent launch = new Intent(app, HomeActivity.class).putExtra("router_target", "bfl/base/main").putExtra("index", "2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }
}
