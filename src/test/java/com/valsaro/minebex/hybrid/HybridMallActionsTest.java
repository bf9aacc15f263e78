package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.dialog.GotoMallDialog;
import com.valsaro.beifanli.compat.dialog.GotoWebviewLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Actions a shop's landing page uses: the jump dialogs, the mall rebate bar, the device report. */
@RunWith(RobolectricTestRunner.class)
public class HybridMallActionsTest {

    @Test
    public void loadingDialogShowsTheJumpPictureAndNeedsOne() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("loadingDialog", "{\"dialogImgUrl\":\"https://img.shop.example/jump.png\"}").result());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GotoWebviewLoadingDialog);
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("loadingDialog", "{}").errorCode());
    }

    @Test
    public void showMallToolbarAddsTheRebateBarAndShowsTheRebateDialog() {
        BridgePage page = BridgePage.open();
        String params = "{\"id\":\"7\",\"brokerageDesc\":\"最高返5%\",\"rebatePercent\":\"5%\",\"logoUrl\":\"\"}";
        assertEquals("true", page.send("showMallToolbar", params).result());
        assertEquals("最高返5%", ((TextView) page.activity.findViewById(R.id.tvFloatRebate)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GotoMallDialog);
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("showMallToolbar", "{\"id\":\"7\"}").errorCode());
    }

    @Test
    public void bdDeviceInfoAnswersTheDeviceReport() throws Exception {
        BridgePage page = BridgePage.open();
        JSONObject info = page.send("bdDeviceInfo", "{}").resultObject();
        assertEquals("ANDROID", info.getString("device_os"));
        assertTrue(info.getString("is_root").equals("Y") || info.getString("is_root").equals("N"));
        assertTrue(info.has("screen_res"));
    }
}
