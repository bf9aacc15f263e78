/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Start of the engine and registration of modules and components by name. */
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.SimpleComponentHolder;
import com.taobao.weex.ui.WXComponentRegistry;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXDiv;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXList;
import com.taobao.weex.ui.component.WXRefresh;
import com.taobao.weex.ui.component.WXSlider;
import com.taobao.weex.ui.component.WXText;

/**
 * Starts the engine on the caller's thread and, unlike Weex, runs no JavaScript framework and
 * registers no stock modules. Each initialize call stores the application and config, but the
 * stock components are registered only on the first. Modules go to WXBridgeManager.
 */
public class WXSDKEngine {
    private static boolean sInitialized;

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    /** Takes the adapters and registers the stock components; the app's registrations come after and may replace them. */
    public static synchronized void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        try {
            registerComponent("div", WXDiv.class);
            registerComponent("text", WXText.class);
            registerComponent("image", WXImage.class);
            registerComponent("list", WXList.class);
            registerComponent("refresh", WXRefresh.class);
            registerComponent(new SimpleComponentHolder(WXSlider.class), true, "slider", "cycleslider");
        } catch (WXException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (clazz == null) {
            throw new WXException("no class for component " + type);
        }
        registerComponent(new SimpleComponentHolder(clazz), true, type);
    }

    public static void registerComponent(SimpleComponentHolder holder, boolean appendTree, String... names) throws WXException {
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                throw new WXException("empty component name");
            }
            WXComponentRegistry.registerComponent(name, holder);
        }
    }

    public static void registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        registerModule(name, clazz, false);
    }

    /**
     * Here global is ignored; in Weex a global module is made once and shared by every instance.
     */
    public static void registerModule(String name, Class<? extends WXModule> clazz, boolean global) throws WXException {
        if (TextUtils.isEmpty(name) || clazz == null) {
            throw new WXException("bad module " + name);
        }
        WXBridgeManager.getInstance().registerModule(name, clazz);
    }
}
