/*
 * Initializes the Weex SDK for the app and registers the app's custom components and modules. It
 * builds an InitConfig with image, WebSocket, APM and JS-exception adapters, initializes the
 * engine with the application, and attaches a crash reporter. It then registers tag and module
 * names before starting BindingX and the inspector. All registrations share one try block, so a
 * WXException from one of them skips every later registration. The action returns null as its Void
 * result.
 */
package com.valsaro.minebex.weex;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.keyboard.BeidaiInputComponent;
import com.valsaro.minebex.weex.adapter.ApmGenerator;
import com.valsaro.minebex.weex.adapter.BBCrashInfoReporter;
import com.valsaro.minebex.weex.adapter.JSExceptionAdapter;
import com.valsaro.minebex.weex.component.BBDialogView;
import com.valsaro.minebex.weex.component.BBWXA;
import com.valsaro.minebex.weex.component.BBWXEditText;
import com.valsaro.minebex.weex.component.BBWXSlider;
import com.valsaro.minebex.weex.component.BBWXText;
import com.valsaro.minebex.weex.component.BDWebComponent;
import com.valsaro.minebex.weex.component.BdVideoComponent;
import com.valsaro.minebex.weex.component.MinebexRefreshComponent;
import com.valsaro.minebex.weex.component.LottieAnimationComponent;
import com.valsaro.minebex.weex.component.MarqueeText;
import com.valsaro.minebex.weex.component.PosterView;
import com.valsaro.minebex.weex.component.QrCodeImage;
import com.valsaro.minebex.weex.component.RiseNumberTextComponent;
import com.valsaro.minebex.weex.component.VerticalSlider;
import com.valsaro.minebex.weex.module.BDWebViewModule;
import com.valsaro.minebex.weex.module.HBHybrid;
import com.valsaro.minebex.weex.module.HBNavBar;
import com.valsaro.minebex.weex.module.HBScroll;
import com.valsaro.minebex.weex.okhttp.DefaultWebSocketAdapterFactory;
import com.valsaro.minebex.weex.utils.ImageAdapter;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.devtools.WeexInspectorManager;
import com.taobao.weex.ui.SimpleComponentHolder;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXRefresh;

public class AppCreateAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        // Adds a custom "weexVersion" option before the engine is initialized.
        WXSDKEngine.addCustomOptions("weexVersion", "0.28.0");
        InitConfig config = new InitConfig.Builder().setImgAdapter(new ImageAdapter())
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory()).setApmGenerater(new ApmGenerator())
                .setJSExceptionAdapter(new JSExceptionAdapter()).build();
        WXSDKEngine.initialize((AppGlobals.getApplication()), config);
        //设置CrashReporter
        if (WXSDKManager.getInstance() != null) {
            WXSDKManager.getInstance().setCrashInfoReporter(new BBCrashInfoReporter());
        }
        try {
            // Reuses the stock WXImage class under an extra tag name.
            WXSDKEngine.registerComponent("poster-image", WXImage.class);
            WXSDKEngine.registerComponent("refresh", MinebexRefreshComponent.class);
            WXSDKEngine.registerComponent("vertical-slider", VerticalSlider.class);
            // The stock refresh component stays available as "wx-refresh", since "refresh" maps to
            // the app component.
            WXSDKEngine.registerComponent("wx-refresh", WXRefresh.class);
            WXSDKEngine.registerComponent("rise-number", RiseNumberTextComponent.class);
            WXSDKEngine.registerComponent("marquee-text", MarqueeText.class);
            WXSDKEngine.registerComponent("bb-input", BBWXEditText.class);
            WXSDKEngine.registerComponent("bd-input", BeidaiInputComponent.class);
            WXSDKEngine.registerComponent("bd-web", BDWebComponent.class);

            WXSDKEngine.registerModule("hybrid", HBHybrid.class);
            // webview, navbar and scroll are registered with an extra true flag, while hybrid uses
            // the two-argument form.
            WXSDKEngine.registerModule("webview", BDWebViewModule.class, true);
            WXSDKEngine.registerModule("navbar", HBNavBar.class, true);
            WXSDKEngine.registerModule("scroll", HBScroll.class, true);
            WXSDKEngine.registerComponent("qrcode", QrCodeImage.class);
            WXSDKEngine.registerComponent("poster", PosterView.class);
            WXSDKEngine.registerComponent("lottie-animation", LottieAnimationComponent.class);
            // The same component class answers to both "lottie-animation" and "lottie".
            WXSDKEngine.registerComponent("lottie", LottieAnimationComponent.class);
            WXSDKEngine.registerComponent("bd-video", BdVideoComponent.class);
            WXSDKEngine.registerComponent("bb-dialog", BBDialogView.class);
            WXSDKEngine.registerComponent("a", BBWXA.class);
            // The app slider replaces "slider" and "cycleslider" only when the config allows it.
            // One holder with an explicit Creator serves both names.
            if (WeexConfig.useAppSlider()) {
                WXSDKEngine.registerComponent(new SimpleComponentHolder(BBWXSlider.class, new BBWXSlider.Creator()), true, "slider", "cycleslider");
            }
            if (WeexConfig.useAppText()) {
                WXSDKEngine.registerComponent(new SimpleComponentHolder(BBWXText.class, new BBWXText.Creator()), false, "text");
            }
            // Runs after all component and module registrations, and only when none of them threw.
            BindingX.register();
            WeexInspectorManager.init();


        } catch (WXException e) {
            e.printStackTrace();
        }
        return null;
    }

}
