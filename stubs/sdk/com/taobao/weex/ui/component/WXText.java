/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The text element: its value is laid out in a StaticLayout that updateExtra shows. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.Collections;

public class WXText extends WXComponent<TextView> {
    public WXText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * instanceId and isLazy are dropped here.
     */
    public WXText(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected TextView initComponentHostView(Context context) {
        // A plain TextView here; Weex's text host is its own view that draws the given Layout.
        return new TextView(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case Constants.Name.VALUE:
                TextView host = getHostView();
                int width = getLayoutWidth() > 0 ? (int) getLayoutWidth() : WXViewUtils.getScreenWidth();
                updateExtra(new StaticLayout(new SpannableString(WXUtils.getString(param, "")), host.getPaint(), width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true));
                return true;
            case Constants.Name.COLOR:
                int color = WXResourceUtils.getColor(WXUtils.getString(param, null));
                if (color != Integer.MIN_VALUE) {
                    getHostView().setTextColor(color);
                }
                return true;
            case Constants.Name.FONT_SIZE:
                getHostView().setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        WXStyle.getFontSize(Collections.singletonMap(key, param), getViewPortWidth()));
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    /**
     * Only the layout's text reaches the TextView, which breaks its lines again itself, where
     * Weex's text view draws the Layout it is handed.
     */
    public void updateExtra(Object extra) {
        if (extra instanceof Layout && getHostView() != null) {
            getHostView().setText(((Layout) extra).getText());
        }
    }
}
