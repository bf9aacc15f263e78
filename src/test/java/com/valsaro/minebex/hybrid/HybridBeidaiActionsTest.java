/*
 * Opens a page through BridgePage and drives actions that answer later, from a dialog, a scan
 * screen or another thread. The picker tests send a message, find the newest dialog through
 * ShadowDialog, click its finish or cancel view, and then read lastReply for the same message id.
 * The intercept test reads InterceptRegistry.rules directly. The recognition tests check how the
 * licence check and the camera path affect replies and started activities.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.picker.view.WheelPicker;
import com.calnerex.beidai.webview.intercept.InterceptRegistry;
import com.megvii.bankcardlib.BankCardScanActivity;
import com.valsaro.android.hbhybrid.HybridActionError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Beidai (loan) hybrid actions: pickers, device info, the recognition SDK behind its licence check. */
@RunWith(RobolectricTestRunner.class)
public class HybridBeidaiActionsTest {

    @Test
    public void bdSelectShowsTheWheelsAndAnswersThePickedValues() {
        BridgePage page = BridgePage.open();
        // selectedValue [6] matches the second entry of the single column, so the left wheel sits
        // at position 1 and the unused centre wheel is hidden. Finishing answers the picked values
        // as an array.
        assertNull(page.send("bdSelect", "{\"title\":\"期限\",\"selectedValue\":[6],"
                + "\"cols\":[[{\"title\":\"3个月\",\"value\":3},{\"title\":\"6个月\",\"value\":6}]]}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPicker left = dialog.findViewById(R.id.wheel_left);
        assertEquals(1, left.getCurrentItemPosition());
        assertEquals(View.GONE, dialog.findViewById(R.id.wheel_center).getVisibility());
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals("[6]", page.lastReply(page.lastId()).result());
    }

    @Test
    public void bdSelectCancelAnswersFalse() {
        BridgePage page = BridgePage.open();
        // This message has no title or selectedValue. Cancel answers false, not an error or an
        // empty array.
        page.send("bdSelect", "{\"cols\":[[{\"title\":\"a\",\"value\":\"a\"}]]}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("false", page.lastReply(page.lastId()).result());
    }

    @Test
    public void bdDatePickerAnswersTheChosenDate() throws Exception {
        BridgePage page = BridgePage.open();
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() resets the time-of-day fields, so the millis mark midnight of that day in the
        // default time zone and the picker opens on exactly that date.
        c.clear();
        c.set(2020, java.util.Calendar.MAY, 17);
        assertNull(page.send("bdDatePicker", "{\"selected_date\":" + c.getTimeInMillis() + ",\"date_format\":\"yyyy_mm_dd\"}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        JSONObject date = page.lastReply(page.lastId()).resultObject();
        assertEquals(2020, date.getInt("year"));
        // Calendar.MAY is 4, yet the reply gives 5, so the reply's month counts from 1.
        assertEquals(5, date.getInt("month"));
        assertEquals(17, date.getInt("date"));
    }

    @Test
    public void bdGetWebInterceptInfoClearsTheRulesOnUnreadableInfo() {
        BridgePage page = BridgePage.open();
        // The rules are set to a non-null list first, so finding null afterwards shows that the
        // action cleared them.
        InterceptRegistry.rules = new java.util.ArrayList<>();
        assertEquals("null", page.send("bdGetWebInterceptInfo", "{\"info\":\"not-encrypted\"}").result());
        assertNull(InterceptRegistry.rules);
    }

    @Test
    public void idCardIsRefusedByTheLicenceCheck() {
        BridgePage page = BridgePage.open();
        page.send("idCard", "{\"imageSide\":\"front\"}"); // the licence check may answer before send returns
        // The refusal may arrive from another thread, so awaitReply polls up to 500 times at 20 ms
        // intervals. A refused check must also start no activity.
        assertEquals(HybridActionError.CODE_FAILED, page.awaitReply(page.lastId()).errorCode());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void bankCardOcrAsksForTheCameraThenTheScanScreenAnswersNothing() {
        BridgePage page = BridgePage.open();
        // Granting CAMERA first lets the action go straight to the scan screen without a
        // permission request.
        shadowOf(page.activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        assertNull(page.send("bankCardOcr", "{}"));
        Intent scan = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(BankCardScanActivity.class.getName(), scan.getComponent().getClassName());
        // A RESULT_CANCELED result with no data is delivered to the page's activity, and the test
        // expects the page to be answered with CODE_FAILED.
        shadowOf(page.activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(HybridActionError.CODE_FAILED, page.lastReply(page.lastId()).errorCode());
    }
}
