/*
 * Hosts an AutumnListBox in a fragment. onCreateView inflates the layout, builds the first-page
 * request from the fragment arguments, and creates the engine and the list box, so those fields
 * exist only after it runs. onViewCreated then either renders a result preset through
 * setDefaultResult, or shows loading and dispatches the request with the optional success and
 * error listeners. onDestroy releases the engine.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbautumn.AutumnEngine;
import com.google.gson.JsonObject;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.fragment.BaseFragment;

/**
 * Autumn 列表容器
 */
public class AutumnListBoxFragment extends BaseFragment {

    protected AutumnEngine mAutumnEngine;
    protected AutumnBox.OnLoadSuccessListener mOnLoadSuccessListener;

    protected AutumnBox.OnLoadErrorListener mOnLoadErrorListener;

    private JsonObject mDefaultResult;
    protected AutumnListBox mAutumnListBox;

    protected AutumnBoxApiRequest mRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayout(), container, false);
        mRequest = buildRequest();
        if (null != mAutumnEngine) {
            mAutumnEngine.reset();
        }
        mAutumnEngine = new AutumnEngine.AutumnEngineBuilder().build(getContext());
        mAutumnListBox = new AutumnListBox(mFragmentView, mAutumnEngine, getArguments());
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A preset result is rendered once and then cleared, so a later recreation of the view
        // loads from the network instead.
        if (null != mDefaultResult) {
            mAutumnListBox.render(mDefaultResult);
            mDefaultResult = null;
        } else {
            mAutumnListBox.statusChanged(AutumnBox.STATUS_LOADING);
            mAutumnListBox.load(mRequest, mOnLoadSuccessListener, mOnLoadErrorListener);
        }
    }

    /**
     * 直接设置请求结果，子类不需要添加异步请求结果
     *
     * @param result
     */
    public void setDefaultResult(JsonObject result) {
        // Only takes effect when called before onViewCreated runs.
        mDefaultResult = result;
    }

    protected AutumnBoxApiRequest buildRequest() {
        // Requires non-null arguments; a missing url or method key defaults to an empty string.
        String url = getArguments().getString(AutumnBox.KEY_API_URL, "");
        String method = getArguments().getString(AutumnBox.KEY_API_METHOD, "");
        return new AutumnBoxApiRequest().setApiUrl(url).applyApiMethod(method).setPage(1);
    }

    protected int getLayout() {
        return R.layout.biz_autumn_list_box_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAutumnEngine.reset();
    }
}
