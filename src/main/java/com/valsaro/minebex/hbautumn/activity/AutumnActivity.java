/*
 * Base activity that loads a page's templates and data from an API and renders them with an
 * AutumnEngine into a ViewStub. onCreate inflates layoutRes, finds the stub, builds the engine and
 * then calls loadData, or the empty loadData4Debug when debugMode is set. Subclasses supply the
 * API name, method code, params, request object, template key and local template asset, and
 * onDestroy resets the engine.
 */
package com.valsaro.minebex.hbautumn.activity;

import android.os.Bundle;
import android.view.ViewStub;

import autumn.core.template.data.cache.AssetUtils;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.utils.GsonUtils;

import com.minebex.android.hbautumn.AutumnEngine;
import com.google.gson.JsonObject;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.hbautumn.model.AutumnModel;
import com.valsaro.minebex.hbautumn.request.GetAutumnRequest;
import com.valsaro.minebex.net.ApiRequestListener;

import java.util.Map;

public abstract class AutumnActivity<T extends AutumnModel> extends BaseActivity {

    public ViewStub placeholderView;
    public AutumnEngine engine;

    /**
     * layoutRes and debugMode are read in onCreate, so a subclass must set them before calling
     * super.onCreate, for example in its field initializers.
     */
    public int layoutRes = R.layout.activity_autumn;
    public boolean debugMode = false;

    /**
     * return http api to invoke
     * @return api name
     */
    public abstract String getApi();

    /**
     * return http method
     * @return 0 get, 1 post
     */
    public abstract int getMethod();

    /**
     * return template key to choose
     * @return template key
     */
    public abstract String getTemplateKey();

    /**
     * The local fallback reads the asset with this name, so a subclass whose responses may carry
     * no templates overrides it.
     */
    public String getTemplateFileName() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        placeholderView = (ViewStub) findViewById(R.id.view_placeholder);
        engine = new AutumnEngine.AutumnEngineBuilder().build(this);
        if (debugMode) {
            loadData4Debug();
        } else {
            loadData();
        }
    }

    public void loadData() {
        GetAutumnRequest<T> request = getRequest();
        request.setApiMethod(getApi());
        request.applyRequestParams(getMethod(), getRequestParams());
        request.setRequestListener(new ApiRequestListener<T>() {
            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(T result) {
                // Server templates replace the engine's only when the map is non-null and
                // non-empty; otherwise the templates are loaded from the local asset before
                // rendering.
                if (result.templates != null && result.templates.entrySet().size() > 0) {
                    engine.updateTemplate(result.templates);
                } else {
                    fallbackToLocalTemplate(AutumnActivity.this);
                }
                // The key is read once so that data extraction and rendering use the same
                // template.
                String curTemplateKey = getTemplateKey();
                JsonObject data = engine.fetchData(result, curTemplateKey);
                engine.renderIntoStub(placeholderView, data, curTemplateKey);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
        // The loading dialog is shown before dispatch and dismissed in the listener's onComplete.
        showLoadingDialog();
        ApiDispatcher.dispatch(request);
    }

    public void loadData4Debug() {

    }

    public static void fallbackToLocalTemplate(AutumnActivity activity) {
        activity.loadLocalTemplate();
    }

    /**
     * loads the templates from the local template file
     */
    private void loadLocalTemplate() {
        String files = getTemplateFileName();
        String json = AssetUtils.readString(this, files);
        AutumnModel testModel = GsonUtils.fromJson(json, AutumnModel.class);
        engine.updateTemplate(testModel.templates);
    }

    public abstract Map<String, Object> getRequestParams();

    public abstract GetAutumnRequest<T> getRequest();

    @Override
    public void onDestroy() {
        engine.reset();
        super.onDestroy();
    }
}
