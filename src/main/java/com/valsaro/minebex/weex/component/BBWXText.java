/*
 * Text component that adds a textIndent property for indenting the first line. setProperty
 * converts the value from a 750-unit design width to pixels and keeps it. updateExtra then
 * rebuilds the StaticLayout from the base text component with a leading margin span before passing
 * it on. With no indent, the layout passes through unchanged.
 */
package com.valsaro.minebex.weex.component;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXText;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;

/**
 * 自定义text组件
 */
public class BBWXText extends WXText {
    private static final String TEXT_INDENT = "textIndent";
    /**
     * Design width in which textIndent values are given.
     */
    private static final int DEFAULT_SCREEN_WIDTH = 750;//默认宽度

    /**
     * First-line indent in pixels; 0 turns off the layout rebuild.
     */
    private int mTextIndent;

    public BBWXText(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public BBWXText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Only string values are converted, and the property is still passed to the superclass in
        // every case.
        if (TextUtils.equals(key, TEXT_INDENT) && param instanceof String) {
            // On a 1080px screen "30" gives 1080*30/750 = 43 with integer division. A value that
            // can't be parsed leaves the previous indent in place.
            try {
                //rem换算px
                mTextIndent = DeviceInfo.getScreenWidth(AppGlobals.application) * Integer.parseInt((String) param) / DEFAULT_SCREEN_WIDTH;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.setProperty(key, param);
    }

    @Override
    public void updateExtra(Object data) {
        if (mTextIndent != 0) {
            if (data instanceof StaticLayout) {
                StaticLayout layout = (StaticLayout) data;
                CharSequence text = layout.getText();

                // Only SpannableString text is rebuilt. It is copied as plain text, so existing
                // spans are dropped before the margin span is applied to the whole text.
                if (text instanceof SpannableString) {
                    SpannableString ss = new SpannableString(text.toString());
                    // LeadingMarginSpan.Standard(first, rest) indents only the first line of each
                    // paragraph, by mTextIndent pixels.
                    ss.setSpan(new LeadingMarginSpan.Standard(mTextIndent, 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // A new layout is built with the same paint, width, alignment and spacing, so
                    // only the indent changes.
                    data = new StaticLayout(ss, layout.getPaint(), layout.getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), true);
                }
            }
        }
        super.updateExtra(data);
    }

    /**
     * Factory that builds this text component for component registration.
     */
    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new BBWXText(instance, parent, basicComponentData);
        }
    }
}
