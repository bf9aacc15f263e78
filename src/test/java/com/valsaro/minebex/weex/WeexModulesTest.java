/*
 * Calls the app's Weex modules by module and method name through the bridge manager, with
 * arguments in a JSONArray, as a page's script calls them. The shared callback merges each answer
 * map into result, so tests read its "data" and "error" keys. The webview test builds its own
 * Activity-backed instance with a bd-web component and counts the WebView's reloads and back steps
 * on its shadow.
 */
package com.valsaro.minebex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.weex.component.BDWebComponent;
import com.valsaro.minebex.weex.component.MarqueeText;
import com.valsaro.minebex.weex.module.BDWebViewModule;
import com.valsaro.minebex.weex.module.HBHybrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The app's modules called by name as a page's script calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private WXSDKInstance instance;
    /**
     * Filled with putAll, so keys from an earlier answer stay until a test clears it.
     */
    private final Map<String, Object> result = new HashMap<>();
    /**
     * Casts each answer to a Map, so a module must answer with a map. Both paths merge the same
     * way.
     */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            result.putAll((Map<String, Object>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        WXSDKEngine.initialize(RuntimeEnvironment.getApplication(), new InitConfig.Builder().build());
        WXSDKEngine.registerModule("hybrid", HBHybrid.class);
        WXSDKEngine.registerComponent("marquee-text", MarqueeText.class);
        // Bound to the application rather than an Activity; the hybrid calls here need no views.
        instance = new WXSDKInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Arguments go as action name, params, then callback, the order doAction takes them.
     */
    private void doAction(String name, Map<String, Object> params) {
        JSONArray args = new JSONArray();
        args.add(name);
        args.add(params);
        args.add(callback);
        WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(instance.getInstanceId(), "hybrid", "doAction", args);
    }

    @Test
    public void hybridDoActionRunsTheNamedActionAndAnswersThroughTheCallback() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "marquee-text");
        doAction("checkWeexComponent", params);
        // marquee-text is registered in setUp, so the check answers true.
        assertEquals(true, result.get("data"));

        // Cleared so the next assertion sees only the second answer.
        result.clear();
        params.put("name", "no-such-tag");
        doAction("checkWeexComponent", params);
        assertEquals(false, result.get("data"));
    }

    @Test
    public void hybridDoActionAnswersAnErrorForAnUnknownAction() {
        doAction("noSuchAction", new HashMap<String, Object>());
        // An unknown action gives an error key and no data key.
        assertNotNull(result.get("error"));
        assertNull(result.get("data"));
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webviewModuleMovesTheBdWebElementOfItsRef() throws Exception {
        // As the app's start does.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        WXSDKEngine.registerModule("webview", BDWebViewModule.class);
        WXSDKEngine.registerComponent("bd-web", BDWebComponent.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        page.createComponent("div", null, null, null);
        activity.setContentView(page.getRootView());
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("src", "http://127.0.0.1/page.html");
        WXComponent web = page.createComponent("bd-web", null, attrs, null);
        // Idling lets the component build its view and load src before the WebView is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webViewIn(web.getHostView());
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView).getLastLoadedUrl());

        // Gives the WebView history, so goBack has somewhere to go.
        shadowOf(webView).setCanGoBack(true);
        // Each method is sent once with the bd-web component's ref, which is how the module finds
        // the element.
        for (String method : new String[]{"reload", "goBack"}) {
            JSONArray args = new JSONArray();
            args.add(web.getRef());
            WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(page.getInstanceId(), "webview", method, args);
        }
        JSONArray other = new JSONArray();
        other.add("no-such-ref");
        // A ref matching no element must change nothing, so the counts below stay at exactly 1.
        WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(page.getInstanceId(), "webview", "reload", other);

        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
