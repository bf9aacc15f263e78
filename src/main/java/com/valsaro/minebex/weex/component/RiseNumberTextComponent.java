/*
 * Weex component that feeds attributes and styles to a RiseNumberText and starts its counting
 * animation. The "text" and "number" props store the target in numberRise, and "isFloat" picks the
 * mode. The textAlign, color and fontSize styles are routed through setProperty to the matching
 * setters. Creating the host view schedules a start on the main looper 100 ms later, so props
 * applied within that window decide the target and mode.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class RiseNumberTextComponent extends WXComponent<RiseNumberText> {

    private boolean isFloat = true;

    private float numberRise;

    public RiseNumberTextComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RiseNumberText initComponentHostView(Context context) {
        RiseNumberText riseNumberText = new RiseNumberText(context);
        // Reads numberRise and isFloat when the delay expires rather than now, and does nothing if
        // the host view is gone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getHostView() == null) return;
                if (isFloat) {
                    getHostView().withNumber(numberRise);
                } else {
                    // Integer mode truncates the target, e.g. 12.7 counts to 12.
                    getHostView().withNumber((int) numberRise);
                }
                getHostView().start();
            }
        }, 100);
        return riseNumberText;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "textAlign":
                String textAlign = WXUtils.getString(param, null);
                if (textAlign != null) {
                    setTextAlign(textAlign);
                }
                // Each of these style keys returns true even for a null value, so the base class
                // never handles them.
                return true;
            case "color":
                String colorStr = WXUtils.getString(param, null);
                if (colorStr != null) {
                    setTextColor(colorStr);
                }
                return true;
            case "fontSize":
                String sizeStr = WXUtils.getString(param, null);
                if (sizeStr != null) {
                    setTextSize(sizeStr);
                }
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "text")
    public void setText(float text) {
        // Shows the value at once in String.valueOf form, e.g. 12 appears as "12.0", until the
        // animation replaces it.
        getHostView().setText(String.valueOf(text));
        numberRise = text;
    }


    @WXComponentProp(name = "fontSize")
    public void setTextSize(String fontSize) {
        // Wraps the size in a one-entry style map so WXStyle.getFontSize can convert it against
        // the instance viewport width.
        Map<String, Object> styles = new HashMap<>(1);
        styles.put("fontSize", fontSize);
        getHostView().setTextSize(WXStyle.getFontSize(styles, getInstance().getInstanceViewPortWidth()));
    }

    @WXComponentProp(name = "color")
    public void setTextColor(String textColor) {
        getHostView().setTextColor(WXResourceUtils.getColor(textColor));
    }

    @WXComponentProp(name = "duration")
    public void setDuration(int duration) {
        getHostView().setDuration(duration);
    }

    @WXComponentProp(name = "delay")
    public void setDelay(int delay) {
        getHostView().setDelay(delay);
    }

    @WXComponentProp(name = "textAlign")
    public void setTextAlign(String textAlign) {
        getHostView().setTextAlign(textAlign);
    }

    @WXComponentProp(name = "isFloat")
    public void isFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    @WXComponentProp(name = "number")
    public void withNumber(float number) {
        // Only records the target, which takes effect only if set before the delayed start runs.
        numberRise = number;
    }
}
