/*
 * Edit-text component that adds JS methods to clear the text, to replace it with the cursor placed
 * at the end, and to switch between visible and masked password display. Each method does nothing
 * while the host view does not exist.
 */
package com.valsaro.minebex.weex.component;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.AbstractEditComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

public class BBWXEditText extends AbstractEditComponent {

    public BBWXEditText(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    /**
     * Clear text.
     */
    @JSMethod
    public void clear() {
        WXEditText editText = getHostView();
        if (null != editText) {
            if (editText.getText().length() > 0) {
                editText.getText().clear();
            }
        }
    }

    @JSMethod
    public void setText(String text) {
        WXEditText editText = getHostView();
        if (null != editText) {
            editText.setText(text);
            // Places the cursor after the new text, so "abc" puts it at 3; null or empty text puts
            // it at 0.
            editText.setSelection(editText.length());
        }
    }

    @JSMethod
    public void show(boolean isShowPassWord) {
        WXEditText editText = getHostView();
        if (null != editText) {
            // true shows the characters as typed, and false masks them with the password
            // transformation.
            if (isShowPassWord) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }
}
