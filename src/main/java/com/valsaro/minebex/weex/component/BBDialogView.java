/*
 * Weex container component that lets a page shown in WXDialogActivity exchange data with native
 * code. Each JS method finds the hosting activity by walking the context wrapper chain and uses
 * that activity's URL as the page's identity. It then sends data through
 * WxDialogToNativeCommunication, or adds and removes JSCallbacks in WxDialogToWeexCommunication.
 * Outside a WXDialogActivity the URL is empty and every method does nothing.
 */
package com.valsaro.minebex.weex.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.minebex.util.ErrorReport;
import com.valsaro.minebex.weex.WXDialogActivity;
import com.valsaro.minebex.weex.communication.dialog.WxDialogToNativeCommunication;
import com.valsaro.minebex.weex.communication.dialog.WxDialogToWeexCommunication;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXFrameLayout;

import java.util.Map;

public class BBDialogView extends WXVContainer<WXFrameLayout> {

    private static final String TAG = "BBDialogView";
    private ErrorReport mErrorReport;

    public BBDialogView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        if (instance.getUserTrackParams() == null) {
            return;
        }
        // Reads the ErrorReport stored under "error" in the instance's user-track params; when
        // there are no params, the field stays null.
        mErrorReport = (ErrorReport) instance.getUserTrackParams().get("error");

    }

    @Override
    protected WXFrameLayout initComponentHostView(Context context) {
        return new WXFrameLayout(context);
    }

    /**
     * 根据所带的参数查找到当前弹框所对应的weex，其中重要的参数是eventName
     * 实现weex发送数据到native
     * @param eventName 事件名称
     * @param data      回传的数据
     */
    @JSMethod
    public void callBackNative(String eventName, Map<String, Object> data) {
        // The native listener registered for this URL and eventName receives data as a JSONObject.
        String weexUrl = getWeexUrl();
        if (!TextUtils.isEmpty(weexUrl)) {
            WxDialogToNativeCommunication.getInstance().sendMessageToNative(weexUrl, eventName, data);
        }
    }

    /**
     * 添加对eventName所对应的监听
     *
     * @param eventName 事件名称
     * @param listener  回调监听
     */
    @JSMethod(uiThread = false)
    public void addDialogEventName(String eventName, JSCallback listener) {
        // Declared with uiThread = false, so registration runs off the UI thread. Registering the
        // same event name again replaces the earlier callback.
        String weexUrl = getWeexUrl();
        if (!TextUtils.isEmpty(weexUrl)) {
            WxDialogToWeexCommunication.getInstance().addListener(weexUrl, eventName, listener);
        }
    }

    /**
     * 移除当前的eventName所对应的监听
     *
     * @param eventName 事件名称
     */
    @JSMethod(uiThread = false)
    public void removeDialogEventName(String eventName) {
        // Removes only the callback stored for this page's URL and event name; the URL stays in
        // the shared URL list.
        String weexUrl = getWeexUrl();
        if (!TextUtils.isEmpty(weexUrl)) {
            WxDialogToWeexCommunication.getInstance().removeListener(weexUrl, eventName);
        }

    }

    /**
     * 获取当前所在的url
     * @return 当前弹框的url，不在WXDialogActivity中时返回空串
     */
    private String getWeexUrl() {
        String weexUrl = "";
        Context context = getContext();
        Activity activity = null;
        // Unwraps ContextWrapper layers until a non-wrapper base context is reached, keeping the
        // last Activity seen. An Activity hidden behind other wrappers is therefore still found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        // Only WXDialogActivity supplies a URL; any other activity leaves the result as an empty
        // string.
        if (activity != null && activity instanceof WXDialogActivity) {
            weexUrl = ((WXDialogActivity) activity).getUrl();
        }
        return weexUrl;
    }

    /**
     * This override and the ones below only delegate to WXVContainer and add no behaviour.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void applyLayoutAndEvent(WXComponent component) {
        super.applyLayoutAndEvent(component);
    }

    @Override
    public void onRenderFinish(int pos) {
        super.onRenderFinish(pos);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void addSubView(View view, int index) {
        super.addSubView(view, index);
    }
}
