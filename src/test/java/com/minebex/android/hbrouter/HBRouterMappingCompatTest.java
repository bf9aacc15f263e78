package com.minebex.android.hbrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.beifanli.compat.selectpic.SelectPicActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The compat route table: a route of the app shell opened as the app opens links starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class HBRouterMappingCompatTest {

    @Test
    public void theSelectPicRouteStartsThePickerWithTheLinksQuery() {
        Application app = RuntimeEnvironment.getApplication();
        HBRouter.init();
        shadowOf(app).clearNextStartedActivities();

        assertTrue(HBRouter.open(app, "beifanli://bb/compat/select_pic?pick_extra_last_bucket=false"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), started.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<SelectPicActivity> screen = Robolectric.buildActivity(SelectPicActivity.class, started).setup();
        SelectPicActivity picker = screen.get();
        assertEquals("false", started.getStringExtra("pick_extra_last_bucket"));
        assertFalse(picker.isFinishing());
        screen.destroy(); // leaves no picker subscribed to EventBus for later tests
    }
}
