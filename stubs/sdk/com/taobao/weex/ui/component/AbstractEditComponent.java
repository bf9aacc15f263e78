/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Base of an input element. */
package com.taobao.weex.ui.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXUtils;

public abstract class AbstractEditComponent extends WXComponent<WXEditText> {
    /**
     * isLazy is dropped here, while Weex passes it on to its base component.
     */
    public AbstractEditComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        return new WXEditText(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Only value and placeholder are handled here, where Weex's input base also handles type,
        // maxlength and more.
        switch (key) {
            case Constants.Name.VALUE:
                getHostView().setText(WXUtils.getString(param, ""));
                return true;
            case Constants.Name.PLACEHOLDER:
                getHostView().setHint(WXUtils.getString(param, ""));
                return true;
            default:
                return super.setProperty(key, param);
        }
    }
}
