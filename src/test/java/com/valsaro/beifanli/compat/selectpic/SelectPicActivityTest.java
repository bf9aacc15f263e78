package com.valsaro.beifanli.compat.selectpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

/** The picker: paths picked in its grid count against the caller's limit and come back to the caller on confirm. */
@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    @Test
    public void pickedPathsUpToTheLimitAreReturnedOnConfirm() {
        AppHost.start();
        Intent launch = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectPicActivity.class)
                .putExtra("pick_extra_max_select_count", 3).putExtra("pick_extra_has_select_count", 1);
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, launch).setup().get();
        TextView ok = picker.findViewById(R.id.tv_select_ok);
        assertEquals("确定(1/3)", ok.getText().toString());

        // the grid's check marks post these events (see ImageGridAdapterTest)
        EventBus.getDefault().post(new ImagePathEvent("/sdcard/DCIM/a.jpg"));
        EventBus.getDefault().post(new ImagePathEvent("/sdcard/DCIM/b.jpg"));
        EventBus.getDefault().post(new ImagePathEvent("/sdcard/DCIM/c.jpg"));
        assertEquals("确定(3/3)", ok.getText().toString());
        assertTrue(ok.isEnabled());

        ok.performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), result.getStringArrayListExtra("pick_extra_out_array"));
        assertFalse(result.getBooleanExtra("is_video", true));
    }
}
