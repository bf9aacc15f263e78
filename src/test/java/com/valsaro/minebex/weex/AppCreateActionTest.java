/*
 * Runs the app_create action through MineBexActionManager and checks which classes the Weex engine
 * then makes for given tags and module names. Each test registers the stock text and slider first,
 * so a replaced class can only come from the action. The saved remote config is read during the
 * action, so a test that changes it must save it before invoking. tearDown clears the config
 * again.
 */
package com.valsaro.minebex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXSlider;
import com.taobao.weex.ui.component.WXText;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.keyboard.BeidaiInputComponent;
import com.valsaro.minebex.weex.adapter.JSExceptionAdapter;
import com.valsaro.minebex.weex.component.BBWXSlider;
import com.valsaro.minebex.weex.component.BBWXText;
import com.valsaro.minebex.weex.module.BDWebViewModule;
import com.valsaro.minebex.weex.module.HBNavBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * beibeiaction://minebex/app_create, as the app's start dispatches it: the Weex engine starts with the
 * app's adapters, and a page's tags and module names reach the app's classes; the remote config keeps
 * the stock text and slider when it turns the app's off.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCreateActionTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        // Set as both the application and the context in AppGlobals before the action runs.
        AppGlobals.context = app;
        // the stock components, as a fresh engine has them
        WXSDKEngine.registerComponent("text", WXText.class);
        WXSDKEngine.registerComponent("slider", WXSlider.class);
    }

    @After
    public void tearDown() {
        // Saves an empty config so the flags from one test do not carry into the next.
        HBConfigManager.saveConfig("{}");
    }

    /**
     * Makes a new Weex instance on the application; each createComponent call on it resolves the
     * tag through the engine's registry, so the returned class shows which registration is in
     * force.
     */
    private static WXSDKInstance page() {
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        page.createComponent("div", null, null, null);
        return page;
    }

    @Test
    public void appCreateStartsWeexWithTheAppsComponentsAndModules() {
        // Invokes the same action URI the app's start sends.
        MineBexActionManager.invoke("beibeiaction://minebex/app_create");

        assertTrue(WXSDKEngine.isInitialized());
        // The engine is now set up with the app's JS exception adapter.
        assertTrue(WXSDKManager.getInstance().getIWXJSExceptionAdapter() instanceof JSExceptionAdapter);
        WXSDKInstance page = page();
        assertEquals(BBWXText.class, page.createComponent("text", null, null, null).getClass());
        assertEquals(BBWXSlider.class, page.createComponent("slider", null, null, null).getClass());
        // The app's own tag bd-input and its webview and navbar modules are registered as well.
        assertEquals(BeidaiInputComponent.class, page.createComponent("bd-input", null, null, null).getClass());
        assertTrue(page.getModule("webview") instanceof BDWebViewModule);
        assertTrue(page.getModule("navbar") instanceof HBNavBar);
    }

    @Test
    public void configThatTurnsTheAppsTextAndSliderOffKeepsTheStockOnes() {
        // Both flags are 0 and must be saved before the action reads the config.
        HBConfigManager.saveConfig("{\"weex_minebex_text_enable\":0,\"weex_minebex_slider_enable\":0}");

        MineBexActionManager.invoke("beibeiaction://minebex/app_create");

        WXSDKInstance page = page();
        // Text and slider stay the stock classes registered in setUp.
        assertEquals(WXText.class, page.createComponent("text", null, null, null).getClass());
        assertEquals(WXSlider.class, page.createComponent("slider", null, null, null).getClass());
        // the other registrations still run
        assertEquals(BeidaiInputComponent.class, page.createComponent("bd-input", null, null, null).getClass());
    }
}
