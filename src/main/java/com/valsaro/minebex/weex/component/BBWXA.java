/*
 * Weex link component built on a div. A tap on the host view reads the href attribute and, through
 * the Weex bridge, asks the page's hybrid module to run its openURL action with that URL.
 * setProperty absorbs href so the div never applies it, and the value is read from the attributes
 * when the tap happens.
 */
package com.valsaro.minebex.weex.component;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXDiv;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXFrameLayout;

import java.util.HashMap;

/**
 * Weex A标签组件
 */
@Component(lazyload = false)
public class BBWXA extends WXDiv {
    /**
     * Older constructor signature; instanceId and isLazy are ignored and construction goes to the
     * three-argument form.
     */
    @Deprecated
    public BBWXA(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public BBWXA(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected void onHostViewInitialized(WXFrameLayout host) {
        // The click listener is added before the superclass sets up the host view. An empty or
        // missing href makes a tap do nothing.
        addClickListener(new WXComponent.OnClickListener() {
            @Override
            public void onHostViewClick() {
                WXAttr attrs = getAttrs();
                if (attrs != null) {
                    String href = (String) attrs.get("href");
                    if (!TextUtils.isEmpty(href)) {
                        goHrefUrl(getInstanceId(), href);
                    }
                }
            }
        });
        super.onHostViewInitialized(host);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Returning true marks href as handled, so the div never processes it. Its value stays in
        // the attributes that are read on click.
        if (TextUtils.equals(key, "href")) {
            return true;
        }
        return super.setProperty(key, param);
    }

    /**
     * 跳转
     */
    public void goHrefUrl(String instanceId, String url) {
        try {
            WXSDKInstance sdkInstance = WXSDKManager.getInstance().getSDKInstance(instanceId);
            // The instance is only checked for existence; the bridge call itself is addressed by
            // instanceId.
            if (sdkInstance != null) {
                // The arguments become ["openURL", {url: url}] and are passed to the hybrid
                // module's doAction method.
                String func = "openURL";
                JSONArray args = new JSONArray();
                args.add(func);
                HashMap data = new HashMap();
                data.put("url", url);
                args.add(data);
                WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(instanceId,
                        "hybrid",
                        "doAction",
                        args);
            }
        } catch (Exception e) {
            // Bridge failures are printed and the tap has no further effect.
            e.printStackTrace();
        }
    }
}
