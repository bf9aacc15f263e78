/*
 * Holds the request settings for an AutumnContact view and sends them as one API call. The
 * constructor hands itself to the view through setPresenter. setRequest stores the url, method
 * code and params, and sendRequest reads them, so setRequest must come first. GetCommonRequest
 * maps code 0 to GET with URL parameters and 1 to POST with body parameters.
 */
package com.valsaro.minebex.hbautumn.activity;

import com.valsaro.minebex.net.ApiDispatcher;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

import java.util.Map;

public class AutumnPresenter<T extends MineBexBaseModel> implements AutumnContact.Presenter {

    private final AutumnContact.View view;

    private String api;
    private int requestType;
    private Map<String, Object> params;

    public AutumnPresenter(AutumnContact.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void setRequest(String url, int method, Map<String, Object> params) {
        this.api = url;
        this.requestType = method;
        this.params = params;
    }

    public void sendRequest() {
        GetCommonRequest request = new GetCommonRequest();
        request.setApiMethod(api);
        request.applyCommonRequestParams(requestType, params);
        request.setRequestListener(new ApiRequestListener<T>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(T result) {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        ApiDispatcher.dispatch(request);
    }

    /**
     * An inner class rather than a static one, so it can use the presenter's type parameter T.
     */
    public class GetCommonRequest extends BaseApiRequest<T> {

        public void applyCommonRequestParams(int requestType, Map<String, Object> data) {
            // Any other code sets no request type and ignores the data.
            if (requestType == 0) {
                setRequestType(NetRequest.RequestType.GET);
                mUrlParams.putAll(data);
            } else if (requestType == 1) {
                setRequestType(NetRequest.RequestType.POST);
                mEntityParams.putAll(data);
            }
        }
    }
}
