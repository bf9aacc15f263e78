/*
 * Static helpers that connect the app's Weex runtime to a remote debug server and keep the
 * connection state in static fields. A scanned or saved URL goes through weexDevToolStart. A URL
 * carrying a _wx_devtool query parameter sets the debug proxy directly; one ending in
 * /catalyst/connect is posted to that server, whose JSON reply supplies the websocket address and
 * a page for openWeex. Both paths save the URL in preferences for reconnectServer, mark the bridge
 * connectable, reinitialise it by reflection and register open activities with the devtools
 * tracker.
 */
package com.valsaro.minebex.weex.dev;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minebex.android.hbrouter.HBRouter;
import com.google.zxing.Result;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.ActivityStackManager;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.devtools.inspector.elements.android.ActivityTracker;
import com.taobao.weex.devtools.inspector.protocol.module.DOM;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.LinkedList;

public final class WeexDevServerTool {
    private static final int CONNECT_TYPE_NULL = -1;
    private static final int CONNECT_TYPE_WEEX_SERVER = 1;
    private static final int CONNECT_TYPE_MINEBEX_SERVER = 2;
    public static String WEEX_DEV_SERVER_SP_NAME = "weex_debug_server";
    public static String WEEX_DEV_SERVER_URL_SP_VALUE = "weex_debug_server.url";
    /**
     * Gate checked by weexDevToolStart; set by a successful connect, cleared by disconnectServer
     * and overwritten by weexViewEnable.
     */
    private static boolean isWeexDebugServerConnected = false;
    /**
     * Router link filled from the catalyst server reply; openWeex does nothing while it is empty.
     */
    private static String mMinebexWeexUrl = "";
    private static int connectType = -1;
    private static String mQRRouter = "";
    private WeexDevServerTool(){}

    /**
     * 设置扫描二维码的的路径
     */
    public static void setQRRouter(String url) {
        mQRRouter = url;
    }

    public static String getQRRouter() {
        return mQRRouter;
    }

    /**
     * 扫码开始连接
     * @param url 二维码内容
     * @param isFinish 是否结束当前页面
     */
    public static void weexDevToolStart(String url, final Activity activity, boolean isFinish) {
        // Debuggable builds always proceed and show the debug button; other builds proceed only
        // when the weex_dev_disable preference is true.
        boolean debuggable = false;
        //测试环境打开调试
        if (DeviceInfo.isDebuggable()) {
            WeexDevServerTool.showWeexDebugView();
            debuggable = true;
        } else {
            debuggable = PrefsUtils.getBoolean(activity, WEEX_DEV_SERVER_SP_NAME, "weex_dev_disable" , false);
        }
        //已经是连接状态
        if (!debuggable || isWeexDebugServerConnected || TextUtils.isEmpty(url)) {
            // Returns without action when debugging is off, a connection is already marked, or
            // there is no URL.
            return;
        }
        //查询官网服务
        Uri uri = Uri.parse(url);
        // getQueryParameter returns null when the key is absent, so URLs without it fall through
        // to the catalyst check.
        String serverUrl = uri.getQueryParameter("_wx_devtool");
        if (!TextUtils.isEmpty(serverUrl)) {
            //记录url到sp,以后出现需要使用二维码的页面可以自动连接
            PrefsUtils.putSecureString(activity,WEEX_DEV_SERVER_SP_NAME, WEEX_DEV_SERVER_URL_SP_VALUE, url);
            //设置连接标记
            WXEnvironment.sRemoteDebugProxyUrl = serverUrl;
            WXEnvironment.sDebugServerConnectable = true;
            WeexDevServerTool.reload();
            isWeexDebugServerConnected = true;
            connectType = CONNECT_TYPE_WEEX_SERVER;
            // Unlike updateDebugState, this path leaves DOM native mode unchanged.
            WeexDevServerTool.insertActsToWeexActTracker();
            if (isFinish) {
                activity.finish();
            }
            return;
        } else if (url.endsWith("/catalyst/connect")) { //查询服务
            PrefsUtils.putSecureString(activity, WEEX_DEV_SERVER_SP_NAME, WEEX_DEV_SERVER_URL_SP_VALUE, url);
            String urlTmp = url.replace("ctl://", "http://");
            ServerUrlRequest request = new ServerUrlRequest(urlTmp);
            request.addBodyParam("deviceName", DeviceInfo.getDeviceModel());
            request.addBodyParam("deviceID", DeviceInfo.getUdid(activity.getApplication()));
            request.setRequestType(NetRequest.RequestType.POST);
            request.setApiMethod("test");
            request.setRequestListener(new ApiRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.error("Response_weex",response);
                    if (response != null) {
                        try {
                            JSONObject serverUrlObject = JSON.parseObject(response);
                            if (serverUrlObject != null) {
                                // The debug proxy becomes the ws value plus /client, and the url
                                // value is URL-encoded into a router link kept for openWeex.
                                WXEnvironment.sRemoteDebugProxyUrl = serverUrlObject.getString("ws") + "/client";
                                // false skips showing the debug button here; on debuggable builds
                                // it was already shown at the top of weexDevToolStart.
                                WeexDevServerTool.updateDebugState(false);
                                WeexDevServerTool.mMinebexWeexUrl = "demoapp://app/base/weex?url=" + URLEncoder.encode(serverUrlObject.getString("url"));
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        } catch (Throwable e) {
                            // Failures are only printed; those raised before updateDebugState
                            // leave the connection unmarked.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.error("weex debug", e.toString());
                }

                @Override
                public void onComplete() {

                }
            });
            ApiDispatcher.dispatch(request);
            return;
        }
    }

    /**
     * 二维码扫描连接
     */
    public static void updateDebugState(boolean adbConnect) {
        //测试环境打开调试
        if (adbConnect && DeviceInfo.isDebuggable()) {
            // The button is shown only for an adb connection on a debuggable build.
            WeexDevServerTool.showWeexDebugView();
        }
        //设置连接标记
        WXEnvironment.sDebugServerConnectable = true;
        DOM.setNativeMode(false);
        WeexDevServerTool.reload();
        isWeexDebugServerConnected = true;
        connectType = CONNECT_TYPE_WEEX_SERVER;
        WeexDevServerTool.insertActsToWeexActTracker();
    }

    private static void reload() {
        try {
            // initWXBridge is looked up on the manager's own class and made accessible; a missing
            // method or a failed call is only printed.
            Method method = WXBridgeManager.getInstance().getClass().getDeclaredMethod("initWXBridge", boolean.class);
            method.setAccessible(true);
            method.invoke(WXBridgeManager.getInstance(), WXEnvironment.sRemoteDebugMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWeex() {
        if (!TextUtils.isEmpty(mMinebexWeexUrl)) {
            // The Handler is created inside the UI-thread runnable, so it posts to that thread;
            // the route opens 5 seconds after the toast, on whichever activity is then on top.
            AppGlobals.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort("马上开始跳转。。。");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HBRouter.open(AppGlobals.getTopActivity(), WeexDevServerTool.mMinebexWeexUrl);
                        }
                    }, 5000);
                }
            });
        }
    }

    /**
     * 当前连接的是wifi
     */
    public static void weexDevToolStart(Result result, final Activity activity) {
        boolean isWifiConneted = NetUtils.isWifiConnected(activity);
        if (isWifiConneted) {
            // Scanner entry: true finishes the scanning activity once a connection starts.
            weexDevToolStart(result.getText(), activity, true);
        } else {
            // Without Wi-Fi the scanning activity is closed and the user is told to connect first.
            if (activity != null) {
                activity.finish();
            }
            ToastUtils.showShort("请连接Wi-Fi再扫二维码");
        }
    }

    public static boolean isWeexDevServerUrl(Result result) {
        String url = result.getText();
        // Looser than weexDevToolStart: any text containing either marker matches here, while the
        // catalyst path there needs the URL to end with /catalyst/connect.
        return !TextUtils.isEmpty(url) && (url.contains("_wx_devtool") || url.contains("/catalyst/connect"));
    }

    /**
     * 重新连接
     */
    public static void reconnectServer(Activity activity) {
        String oldUrl = PrefsUtils.getSecureString(activity, WEEX_DEV_SERVER_SP_NAME, WEEX_DEV_SERVER_URL_SP_VALUE, "");
        // Passes false so the activity that asked to reconnect stays open.
        if (oldUrl != null && !"".equals(oldUrl)) {
            WeexDevServerTool.weexDevToolStart(oldUrl, activity, false);
        } else {
            ToastUtils.showShort("请用二维码扫描");
        }
    }

    /**
     * 断开链接
     */
    public static void disconnectServer() {
        // State is cleared only when marked connected; connectType and the saved URL stay as they
        // were.
        if (isWeexDebugServerConnected) {
            isWeexDebugServerConnected = false;
            //把标志都置为false
            WXEnvironment.sDebugServerConnectable = false;
            //断开
            WXBridgeManager.getInstance().stopRemoteDebug();
        }
    }

    /**
     * 内部设置开启或者是禁用
     */
    public static void weexViewEnable(Boolean enable) {
        WeexDebugViewManager.getInstance().weexViewEnable(enable);
        // The connected flag follows the enable value, so disabling here also lets
        // weexDevToolStart connect again.
        isWeexDebugServerConnected = enable;
    }

    public static void showWeexDebugView() {
        WeexDebugViewManager.getInstance().addWeexDebugView();
    }

    public static void hideWeexDebugView() {
        WeexDebugViewManager.getInstance().removeWeexDebugView();
    }

    private static class ServerUrlRequest extends BaseApiRequest<String> {
        private String mUrl;

        public ServerUrlRequest(String url) {
            mUrl = url;
        }

        public void addBodyParam(String key, String value) {
            // mEntityParams comes from BaseApiRequest; this fills it with the POST body fields.
            mEntityParams.put(key, value);
        }
        @Override
        protected String getUrl() {
            return mUrl;
        }
    }

    /**
     * 把已打开的activity加到ActivityTracker
     */
    private static void insertActsToWeexActTracker() {
        // The cast below needs a LinkedList; any other list type skips registration.
        if (!(ActivityStackManager.getActivities() instanceof LinkedList)) {
            return;
        }
        try {
            LinkedList<WeakReference<Activity>> acts = (LinkedList<WeakReference<Activity>>) ActivityStackManager.getActivities();
            // Size is read once because poll removes the head on each pass and shrinks the list.
            int length = acts.size();
            for (int i = 0; i < length; i ++) {
                // get may return null for an activity already collected; that value is handed to
                // the tracker as is.
                ActivityTracker.get().add(acts.poll().get());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
