/*
 * Fetches privacy policy data over the network and relays progress to an IPrivacyView. Each
 * requestPrivacy call finishes any unfinished earlier request this presenter holds, builds a fresh
 * PrivacyRequest and enqueues it. The view sees onLoadStart, then onSuccess (only for a successful
 * bean) or onError, and finally onFinish.
 */
package com.valsaro.minebex.privacy;

import android.content.Context;

import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.privacy.bean.PrivacyBean;
import com.valsaro.minebex.privacy.request.PrivacyRequest;

public class PrivacyPresenter {
    private boolean limitReached;
    private PrivacyRequest request;

    public PrivacyPresenter() {
        this.limitReached = false;
    }

    public boolean isLimitReached() {
        return this.limitReached;
    }

    public void setLimitReached(boolean timeLimitReached) {
        this.limitReached = timeLimitReached;
    }

    /**
     * Requests processing for privacy.
     * @param context the context to use.
     * @param listener to use.
     */
    public void requestPrivacy(Context context, final IPrivacyView listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        // The earlier request is finished before the field is overwritten, because afterwards the
        // presenter keeps no reference to it.
        if (this.request != null && !this.request.isFinished) {
            this.request.finish();
        }

        this.request = new PrivacyRequest(context);
        this.request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                PrivacyBean privacyBean = (PrivacyBean) result;
                handleSuccess(privacyBean);
            }

            public void handleSuccess(PrivacyBean result) {
                // A null result, or one whose isSuccess is false, skips onSuccess but still
                // reaches onFinish, so the view always gets its end signal.
                if (result != null && result.isSuccess() && listener != null) {
                    listener.onSuccess(result);
                }
                if (listener != null)
                    listener.onFinish();
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                    listener.onFinish();
                }
            }

            @Override
            public void onComplete() {

            }
        });

        NetClient.enqueue(this.request);
    }

    public interface IPrivacyView{

        void onLoadStart();

        void onSuccess(PrivacyBean res);

        void onError(Exception e);

        void onFinish();
    }
}
