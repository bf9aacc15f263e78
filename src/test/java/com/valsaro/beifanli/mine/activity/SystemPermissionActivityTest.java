/*
 * Tests that reach the permission page through the router: open has HBRouter start the sys_auth
 * route, takes the intent it started and builds the activity from it. Permissions are granted
 * through the application shadow, and each row's status label is read by its id. The controller is
 * kept so that pause and resume can stand for the user coming back from system settings.
 */
package com.valsaro.beifanli.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The permission settings page opened by its route: each row shows whether the app holds the
 * permission, read again when the user comes back from the system settings that a row opens; the
 * privacy row opens the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPermissionActivityTest {

    /**
     * Application from AppHost.start; its shadow records started activities and grants
     * permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        // The router is set up before open asks it to resolve a route.
        HBRouter.init();
    }

    private static String status(SystemPermissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityController<SystemPermissionActivity> open() {
        // Clears started intents that are still queued, so getNextStartedActivity returns the one
        // the route starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, "minebex://bfl/user/sys_auth"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SystemPermissionActivity.class, intent).setup();
    }

    @Test
    public void rowsShowThePermissionsHeldAndOpenTheSystemSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SystemPermissionActivity> controller = open();
        SystemPermissionActivity activity = controller.get();

        assertEquals("已开启", status(activity, R.id.tv_camera_status));
        // Calendar permission is not granted, so its label invites the user to go to settings.
        assertEquals("去设置", status(activity, R.id.tv_calendar_status));

        activity.findViewById(R.id.tv_calendar_status).performClick();
        // The click opens the app details settings screen for this package, checked by action and
        // package URI.
        Intent settings = AppHost.next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granting while away and then pausing and resuming makes the page read the permission
        // state again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        controller.pause().resume();
        assertEquals("已开启", status(activity, R.id.tv_calendar_status));
    }

    @Test
    public void privacyRowOpensThePrivacyPolicy() {
        SystemPermissionActivity activity = open().get();

        activity.findViewById(R.id.perm_privacy_row).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The router target extra carries the path of the privacy policy page.
        assertEquals("hb/base/privacy_policy", next.getStringExtra(HBRouter.ROUTER_TARGET));
    }
}
