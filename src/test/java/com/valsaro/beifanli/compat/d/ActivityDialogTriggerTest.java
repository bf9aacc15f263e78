package com.valsaro.beifanli.compat.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.PopupWindow;

import com.valsaro.beifanli.base.dialogcenter.DialogCenter;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.LocalBackend;

/**
 * The start registers ActivityDialogTrigger: when a logged-in user's app comes to the foreground, its
 * first screen asks the dialog center for the server's popup and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogTriggerTest {

    /**
     * The trigger is one static listener counting started screens: screens of earlier tests that never
     * stopped stay counted, so the count is reset to an app in the background. It is registered once, as
     * the start does (a later test's start stops before it: the JVM's OkHttp client is already built).
     * The dialog center (static too) forgets a request or popup that an earlier test left open.
     */
    private static void startInTheBackground(Application app) throws Exception {
        new ActivityDialogTrigger().unregister(app);
        ActivityDialogTrigger.register(app);
        Field listener = ActivityDialogTrigger.class.getDeclaredField("lifecycleCallbacks");
        listener.setAccessible(true);
        set(listener.get(null), "startedCount", 0);
        set(null, "requesting", false);
        set(null, "shown", null);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = (target == null ? DialogCenter.class : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void aLoggedInUsersFirstScreenInTheForegroundShowsTheServersPopup() throws Exception {
        Application app = AppHost.start();
        AppHost.login("13800000001");
        startInTheBackground(app);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppHost.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(1, LocalBackend.get().calls("rebate.user.popup.get").size());

        popup.dismiss(); // the dialog center shows nothing while its popup shows
        screen.pause().stop().destroy();
        new ActivityDialogTrigger().unregister(app);
    }
}
