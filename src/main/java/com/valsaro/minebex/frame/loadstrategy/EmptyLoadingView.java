/*
 * Drives an EmptyView through fetching, empty, content and failed states for one request. It uses
 * the view, resource map and retry listener taken from the CallbackListener at construction. start
 * shows the fetching state, onData either hides the view or shows the empty state, and onError
 * shows the failure state with the retry listener.
 */
package com.valsaro.minebex.frame.loadstrategy;

import android.view.View;

import com.valsaro.minebex.frame.CallbackListener;
import com.valsaro.minebex.frame.model.EmptyModel;
import com.valsaro.minebex.frame.model.ListModel;
import com.valsaro.minebex.views.EmptyView;

import java.util.Map;

public class EmptyLoadingView extends LoadingView {

    /**
     * Keys into the map returned by emptyResources(). A value of the wrong type is ignored and a
     * default is used in its place.
     */
    public static final String IMAGE_RESOURCE ="imageResource";
    public static final String TEXT ="text";
    public static final String TEXT_SUB ="textSub";
    public static final String BUTTON_TEXT ="buttonText";
    public static final String ON_CLICK_LISTENER ="onClickListener";

    private EmptyView emptyView;
    private Map<String, Object> emptyResources;
    private View.OnClickListener errorClickListener;

    public EmptyLoadingView(CallbackListener listener) {
        // Any of these may be null. emptyView is checked before every use, and a null resource map
        // selects the default empty state.
        this.emptyView = listener.getEmptyView();
        this.emptyResources = listener.emptyResources();
        this.errorClickListener = listener.errorClickListener();
    }

    @Override
    public void start() {
        if (emptyView != null) {
            emptyView.resetAsFetching();
        }
    }

    @Override
    public void onData(Object data) {
        if (emptyView != null) {
            // A null result counts as empty. A payload that is neither an EmptyModel nor a
            // ListModel leaves the view in whatever state start put it in.
            if (data == null) {
                applyEmptyResources();
            } else if (data instanceof EmptyModel) {
                if (((EmptyModel) data).isEmpty()) {
                    applyEmptyResources();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else if (data instanceof ListModel) {
                ListModel listModel = (ListModel) data;
                // A null list and a zero-length list are both treated as empty. Any element at all
                // hides the view.
                if (listModel.getList() == null || listModel.getList().isEmpty()) {
                    applyEmptyResources();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Called only after emptyView has been checked for null.
     */
    private void applyEmptyResources() {
        if (emptyResources == null) {
            emptyView.resetAsEmpty("暂无数据", -1, null);
        } else {

            Object imageResObj = emptyResources.get(IMAGE_RESOURCE);
            Object textObj = emptyResources.get(TEXT);
            Object textSubObj = emptyResources.get(TEXT_SUB);
            Object buttonTextObj = emptyResources.get(BUTTON_TEXT);
            Object clickListenerObj = emptyResources.get(ON_CLICK_LISTENER);

            // Each entry falls back when it is missing or of another type. For example, a String
            // stored under IMAGE_RESOURCE yields -2, and a missing TEXT yields the default text.
            // TEXT_SUB and BUTTON_TEXT are read as Integer values, not Strings.
            int imageRes = imageResObj != null && imageResObj instanceof Integer ? (int) imageResObj : -2;
            String text = textObj != null && textObj instanceof String ? (String) textObj : "暂无数据";
            int textSub = textSubObj != null && textSubObj instanceof Integer ? (int) textSubObj : -1;
            int buttonText = buttonTextObj != null && buttonTextObj instanceof Integer ? (int) buttonTextObj : -1;
            View.OnClickListener listener = clickListenerObj != null && clickListenerObj instanceof View.OnClickListener ? (View.OnClickListener) clickListenerObj : null;
            emptyView.reset(imageRes, text, textSub, buttonText, listener);
        }
    }

    @Override
    public void onError() {
        if (emptyView != null) {
            emptyView.resetAsFailed(errorClickListener);
        }
    }

    @Override
    public void dismiss() {

    }
}
