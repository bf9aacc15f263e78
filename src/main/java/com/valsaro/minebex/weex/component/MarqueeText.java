/*
 * Shows a single line of text in a MarqueeView for Weex. The value, color and fontSize properties
 * are forwarded to the view. setProperty intercepts color and fontSize so their values are
 * converted to strings first, and null values are skipped. Destroying the component stops the
 * view's rolling after the base teardown.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class MarqueeText extends WXComponent<MarqueeView> {

    public MarqueeText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected MarqueeView initComponentHostView(Context context) {
        MarqueeView view = new MarqueeView(context);
        view.setTextColor(16);
        // The later call wins, so the view starts with opaque black text until a color property
        // arrives.
        view.setTextColor(0xFF000000);
        return view;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            // Returning true after a null conversion means the base class never sees color or
            // fontSize.
            case Constants.Name.COLOR: {
                String color = WXUtils.getString(param, null);
                if (color != null) {
                    setTextColor(color);
                }
                return true;
            }
            case Constants.Name.FONT_SIZE: {
                String value = WXUtils.getString(param, null);
                if (value != null) {
                    setTextSize(value);
                }
                return true;
            }
            default:
                return super.setProperty(key, param);
        }
    }


    @WXComponentProp(name = Constants.Name.VALUE)
    public void setText(String text) {
        getHostView().setText(text);
    }


    @WXComponentProp(name = Constants.Name.FONT_SIZE)
    public void setTextSize(String sp) {
        Map<String, Object> spMap = new HashMap<>(1);
        // The value is wrapped in a single-entry style map so the normal style font-size parsing
        // applies, scaled by the instance's viewport width.
        spMap.put(Constants.Name.FONT_SIZE, sp);
        getHostView().setTextSize(WXStyle.getFontSize(spMap, getInstance().getInstanceViewPortWidth()));
    }

    @WXComponentProp(name = Constants.Name.COLOR)
    public void setTextColor(String textColor) {
        // The color string is parsed into a color int before it is applied.
        getHostView().setTextColor(WXResourceUtils.getColor(textColor));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after the base teardown and stops the scrolling text on the host view.
        getHostView().stopRoll();
    }
}
