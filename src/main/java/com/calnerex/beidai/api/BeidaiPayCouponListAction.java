/*
 * Fetches the coupon list for a payment amount and shows it in a dialog on the current top
 * activity. The action puts up a loading dialog, enqueues the request and returns null at once.
 * Later, the listener dismisses the loading dialog in onComplete and, for a successful result,
 * shows the coupon dialog with the coupon to preselect. The activity is captured at call time, so
 * both dialogs target that screen even if another activity comes to the top in the meantime.
 */
package com.calnerex.beidai.api;

import android.app.Activity;

import com.calnerex.beidai.coupon.CouponApplyDialogFragment;
import com.calnerex.beidai.coupon.model.CouponListResult;
import com.calnerex.beidai.coupon.request.BdCouponListGetRequest;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.HandlerExceptionUtils;

public class BeidaiPayCouponListAction extends AbstractAction<BeidaiPayCouponListAction.CouponParams> {
    @Override
    public Object action(CouponParams params) {
        // Only a BaseActivity can host the loading and coupon dialogs; any other top activity
        // still triggers the request but gets no UI.
        final Activity activity = AppGlobals.getTopActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog();
        }
        BdCouponListGetRequest request = new BdCouponListGetRequest(1);
        request.withChannel("LX");
        request.withAmount(params.amount);
        request.withFrom(params.source);
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                showCouponDialog((CouponListResult) result);

            }

            @Override
            public void onComplete() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissLoadingDialog();
                }
            }

            public void showCouponDialog(CouponListResult result) {
                // This depends on the result's own success flag, so a response that arrives but
                // reports failure shows nothing.
                if (result.isSuccess() && activity instanceof BaseActivity) {
                    CouponApplyDialogFragment.getInstance(result.mCouponData.couponList, params.couponId)
                            .show(((BaseActivity) activity).getSupportFragmentManager(), "CouponApplyDialogFragment");
                }
            }

            @Override
            public void onError(Exception e) {
                HandlerExceptionUtils.handleException(e);
            }
        });
        NetClient.enqueue2(request);
        return null;
    }

    /**
     * Parameters bound from the JSON keys in the annotations: the coupon id handed to the dialog
     * for preselection, plus the amount and source sent with the request.
     */
    class CouponParams{
        @SerializedName("coupon_id")
        public long couponId;
        @SerializedName("amount")
        public String amount;
        @SerializedName("from")
        public String source;
    }

}
