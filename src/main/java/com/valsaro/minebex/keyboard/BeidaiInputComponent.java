/*
 * Exposes a KeyboardEditText, which shows its own keyboard dialog, as a Weex input component.
 * Attributes arrive through setProperty or the @WXComponentProp setters and are applied only once
 * the host view exists. addEvent wires the change, input, return and keyboard events to the host's
 * listeners, and those events go back to JS through fireEvent with the new value. JS methods drive
 * focus, selection and text. Layout width comes from the layout engine, and height comes from the
 * CSS line-height or a 40dp default.
 */
package com.valsaro.minebex.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.minebex.keyboard.view.KeyboardDialog;
import com.valsaro.minebex.utils.CommonUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.layout.MeasureMode;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeidaiInputComponent extends WXComponent<KeyboardEditText> {

    /**
     * The IME action that counts as "submit" for the change event. Nothing shown here assigns it
     * after initialisation.
     */
    private int mEditorAction = EditorInfo.IME_ACTION_DONE;
    private String mReturnKeyType = null;
    /**
     * Last autofocus value applied by setAutofocus.
     */
    private boolean mAutoFocus;
    /**
     * Set once a keyboard event is registered; the keyboard visibility listener fires events only
     * while it is true.
     */
    private boolean mListeningKeyboard = false;
    /**
     * Set by setValue so the change it causes to the text does not fire an input event; the
     * TextWatcher clears it on the next change.
     */
    private boolean mIgnoreNextOnInputEvent = false;

    /**
     * CSS line height in pixels; -1 means none has been resolved yet, and the default height is
     * used.
     */
    private int mLineHeight = -1;
    /**
     * In dp; converted to pixels in getMeasuredLineHeight.
     */
    private static final int DEFAULT_INPUT_HEIGHT = 40;

    /**
     * Created lazily by addEditorActionListener; every entry is called by one dispatcher set on
     * the host.
     */
    private List<TextView.OnEditorActionListener> mEditorActionListeners;

    public BeidaiInputComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        setContentBoxMeasurement(new ContentBoxMeasurement() {
            @Override
            public void measureInternal(final float width, float height, int widthMeasureMode, int heightMeasureMode) {
                // An undefined width or an UNSPECIFIED mode measures as 0, so the width comes from
                // the parent layout. Height ignores the given constraint.
                mMeasureWidth = (CSSConstants.isUndefined(width) || widthMeasureMode == MeasureMode.UNSPECIFIED)
                        ? 0
                        : width;
                mMeasureHeight = getMeasureHeight();
            }

            @Override
            public void layoutBefore() {
                // Resolves line-height before measuring, so measureInternal sees the current
                // style.
                updateStyleAndAttrs();
            }

            @Override
            public void layoutAfter(float width, float height) {
            }
        });
    }

    /**
     * Overridable hook; the default height is a single line.
     */
    protected float getMeasureHeight() {
        return getMeasuredLineHeight();
    }

    protected final float getMeasuredLineHeight() {
        // Any non-positive value uses the default. For example, mLineHeight 0 gives
        // CommonUtils.dpToPx(40).
        if (mLineHeight == -1 || mLineHeight <= 0) {
            return CommonUtils.dpToPx(DEFAULT_INPUT_HEIGHT);
        } else {
            return mLineHeight;
        }
    }

    protected void updateStyleAndAttrs() {
        if (getStyles().size() > 0) {
            int lineHeight = WXStyle.getLineHeight(getStyles(), getViewPortWidth());
            // A style with no line-height returns -1, which keeps the previously resolved value
            // rather than resetting it.
            if (lineHeight != -1) {
                mLineHeight = lineHeight;
            }
        }
    }

    @Override
    protected KeyboardEditText initComponentHostView(Context context) {
        return new KeyboardEditText(context);
    }


    @Override
    protected void onHostViewInitialized(KeyboardEditText host) {
        super.onHostViewInitialized(host);
        // Listeners are attached here because they need the host view.
        addKeyboardListener(host);
        addFocusChangeListener(host);
    }

    @Override
    protected boolean isConsumeTouch() {
        // 禁用时不消费触摸事件
        return !isDisabled();
    }

    @Override
    public void addEvent(final String type) {
        super.addEvent(type);

        // With no host yet, the event is registered only with the superclass, and none of the
        // listeners below are attached.
        if (getHostView() == null || TextUtils.isEmpty(type)) {
            return;
        }

        final TextView view = getHostView();
        if (type.equals("change")) {
            // The keyboard dialog finishing input reports the view's current text, not the text
            // argument. A null text becomes "".
            getHostView().setOnInputFinishListener(new KeyboardDialog.OnInputFinishListener() {
                @Override
                public void onInputFinish(String text) {
                    CharSequence originText = view.getText();
                    final CharSequence text1 = originText == null ? "" : originText;
                    fireEvent("change", text1.toString());
                }
            });
            addEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the configured action (IME_ACTION_DONE) submits; other actions return
                    // false, so the other listeners and default handling still apply.
                    if (actionId == mEditorAction) {
                        CharSequence originText = view.getText();
                        final CharSequence text1 = originText == null ? "" : originText;
                        fireEvent("change", text1.toString());

                        // Hands focus to the parent before hiding the keyboard, so the input loses
                        // focus.
                        if (getParent() != null) {
                            getParent().interceptFocus();
                        }
                        hideSoftKeyboard();
                        return true;
                    }
                    return false;
                }
            });
        } else if (type.equals("input")) {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    // setValue 引起的文本变化不触发 input 事件
                    if (mIgnoreNextOnInputEvent) {
                        mIgnoreNextOnInputEvent = false;
                        return;
                    }

                    fireEvent("input", s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Each call adds another watcher; earlier watchers stay attached.
            view.addTextChangedListener(watcher);
        }

        if ("return".equals(type) && getHostView() != null) {
            getHostView().setKeyDownListener(new KeyboardDialog.OnKeyListener() {
                @Override
                public void onKey(int keyCode) {
                    // Only this key code from the keyboard dialog fires return. The payload always
                    // reports returnKeyType "done" together with the current text.
                    if (keyCode == -13) {
                        Map<String, Object> map = new HashMap<>(2);
                        map.put("returnKeyType", "done");
                        map.put("value", getHostView().getText().toString());
                        fireEvent("return", map);
                    }
                }
            });
        }

        if ("keyboard".equals(type)) {
            // Only sets the flag; the event itself is sent from the listener installed in
            // addKeyboardListener.
            mListeningKeyboard = true;
        }
    }

    private void fireEvent(String type, String value) {
        if (type == null) {
            return;
        }
        // The payload carries the value and a millisecond timestamp.
        Map<String, Object> props = new HashMap<>(2);
        props.put("value", value);
        props.put("timeStamp", System.currentTimeMillis());
        // The DOM change also writes attrs.value, so the framework's stored value attribute
        // matches what the user typed.
        Map<String, Object> domChanges = new HashMap<>();
        Map<String, Object> attrsChanges = new HashMap<>();
        attrsChanges.put("value", value);
        domChanges.put("attrs", attrsChanges);
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, props, domChanges);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Each branch parses with a null default and ignores values it cannot parse. It still
        // returns true, so the superclass never handles these keys.
        switch (key) {
            case "placeholderColor":
                String placeHolderColor = WXUtils.getString(param, null);
                if (placeHolderColor != null) {
                    setPlaceholderColor(placeHolderColor);
                }
                return true;
            case "type":
                String type = WXUtils.getString(param, null);
                if (type != null) {
                    setType(type);
                }
                return true;
            case "autofocus":
                Boolean autofocus = WXUtils.getBoolean(param, null);
                if (autofocus != null) {
                    setAutofocus(autofocus);
                }
                return true;
            case "color":
                String color = WXUtils.getString(param, null);
                if (color != null) {
                    setColor(color);
                }
                return true;
            case "fontSize":
                String fontSize = WXUtils.getString(param, null);
                if (fontSize != null) {
                    setFontSize(fontSize);
                }
                return true;
            case "textAlign":
                String textAlign = WXUtils.getString(param, null);
                if (textAlign != null) {
                    setTextAlign(textAlign);
                }
                return true;
            case "placeholder":
                String placeHolder = WXUtils.getString(param, null);
                if (placeHolder != null) {
                    setPlaceholder(placeHolder);
                }
                return true;
            case "singleline":
                Boolean singleLine = WXUtils.getBoolean(param, null);
                if (singleLine != null) {
                    setSingleLine(singleLine);
                }
                return true;
            case "lines":
                Integer lines = WXUtils.getInteger(param, null);
                if (lines != null) {
                    setLines(lines);
                }
                return true;
            case "maxLength":
            // Both spellings are accepted and applied the same way.
            case "maxlength":
                Integer maxLength = WXUtils.getInteger(param, null);
                if (maxLength != null) {
                    setMaxLength(maxLength);
                }
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = "placeholder")
    public void setPlaceholder(String placeholder) {
        if(placeholder != null && getHostView() != null) {
            getHostView().setHint(placeholder);
        }
    }

    @WXComponentProp(name = "placeholderColor")
    public void setPlaceholderColor(String placeholderColor) {
        if (getHostView() != null && !TextUtils.isEmpty(placeholderColor)) {
            int placeholderColorInt = WXResourceUtils.getColor(placeholderColor);
            // Integer.MIN_VALUE is treated as "no usable color", and the hint color is left
            // unchanged.
            if (placeholderColorInt != Integer.MIN_VALUE) {
                getHostView().setHintTextColor(placeholderColorInt);
            }
        }
    }

    @WXComponentProp(name = "type")
    public void setType(String type) {
        if(type != null && getHostView() != null) {
            // Matching is exact and case-sensitive. Any other string, including an empty one,
            // selects keyboard type 1.
            if (TextUtils.equals(type, "decimal")) {
                getHostView().setKeyboardType(2);
            } else if (TextUtils.equals(type, "idcard")) {
                getHostView().setKeyboardType(3);
            } else if (TextUtils.equals(type, "steward")) {
                getHostView().setKeyboardType(4);
            } else {
                getHostView().setKeyboardType(1);
            }
        }
    }

    @WXComponentProp(name = "autofocus")
    public void setAutofocus(boolean autofocus) {
        if(getHostView() == null) {
            return;
        }

        mAutoFocus = autofocus;
        EditText ev = getHostView();

        // Focus is requested before the keyboard is scheduled, so the keyboard opens on a focused
        // field.
        if (mAutoFocus) {
            ev.setFocusable(true);
            ev.requestFocus();
            ev.setFocusableInTouchMode(true);

            showSoftKeyboard();

        } else {
            hideSoftKeyboard();
        }
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        KeyboardEditText editText = getHostView();
        if (editText == null) {
            return;
        }
        // Must be set before setText so the resulting onTextChanged is skipped instead of firing
        // input.
        mIgnoreNextOnInputEvent = true;

        editText.setText(value);
        // Puts the cursor at the end; a null value puts it at 0.
        editText.setSelection(value == null ? 0 : value.length());
    }

    @WXComponentProp(name = "color")
    public void setColor(String color) {
        if (getHostView() != null && !TextUtils.isEmpty(color)) {
            int colorInt = WXResourceUtils.getColor(color);
            if (colorInt != Integer.MIN_VALUE) {
                getHostView().setTextColor(colorInt);
            }
        }
    }

    @WXComponentProp(name = "fontSize")
    public void setFontSize(String fontSize) {
        if (getHostView() != null && fontSize != null) {
            // Wraps the value in a one-entry style map so WXStyle.getFontSize converts it using
            // the instance viewport width; the result is applied in raw pixels.
            Map<String, Object> fontStyle = new HashMap<>(1);
            fontStyle.put("fontSize", fontSize);
            getHostView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    WXStyle.getFontSize(fontStyle, getInstance().getInstanceViewPortWidth()));
        }
    }

    @WXComponentProp(name = "textAlign")
    public void setTextAlign(String textAlign) {
        int gravity = getTextAlign(textAlign);
        // getTextAlign returns START, CENTER or END, all positive, and each is combined with the
        // vertical gravity from getVerticalGravity.
        if (gravity > 0) {
            getHostView().setGravity(gravity | getVerticalGravity());
        }
    }

    @WXComponentProp(name = "singleline")
    public void setSingleLine(boolean singleLine){
        if(getHostView() == null) {
            return;
        }
        getHostView().setSingleLine(singleLine);
    }

    @WXComponentProp(name = "lines")
    public void setLines(int lines){
        if(getHostView() == null) {
            return;
        }
        getHostView().setLines(lines);
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(int maxLength){
        if(getHostView() == null) {
            return;
        }
        // Replaces every existing input filter with this single length filter.
        getHostView().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    @WXComponentProp(name = "isSpecial")
    public void isSpecial(boolean isSpecial){
        if(getHostView() == null) {
            return;
        }

        // false does nothing, so a typeface that has already been applied stays until the view is
        // recreated.
        if(isSpecial){
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/number.ttf");
            if (typeface != null) {
                getHostView().setTypeface(typeface);
            }
        }
    }

    @WXComponentProp(name = "maxlength")
    @Deprecated
    public void setMaxlength(int maxLength){
        // Kept for the lowercase attribute name; it delegates to setMaxLength.
        setMaxLength(maxLength);
    }

    private boolean showSoftKeyboard() {
        if (getHostView() == null) {
            return false;
        }
        // The keyboard opens 100 ms later on the view's queue. The method returns true as soon as
        // that is scheduled.
        getHostView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHostView().showKeyboard();
            }
        }, 100);
        return true;
    }

    private void hideSoftKeyboard() {
        if (getHostView() == null){
            return;
        }

        // After 16 ms, calls the host's onInputFinish, which ends the current input session on the
        // keyboard dialog.
        getHostView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHostView().onInputFinish();
            }
        }, 16);
    }

    @JSMethod
    public void blur() {
        KeyboardEditText editText = getHostView();
        if(editText == null) {
            return;
        }

        // Focus moves to the parent only if this input currently has it. The keyboard is hidden
        // either way.
        if(getParent() != null && editText.hasFocus()){
            getParent().interceptFocus();
            editText.clearFocus();
        }

        hideSoftKeyboard();
    }

    @JSMethod
    public void focus() {
        KeyboardEditText editText = getHostView();
        if(editText == null){
            return;
        }

        // The parent is told to ignore focus first, so it does not take focus back while this view
        // requests it.
        if(!editText.hasFocus()){
            if(getParent()!= null){
                getParent().ignoreFocus();
            }
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
        // Runs even when the view is already focused, so focus() always reopens the keyboard.
        showSoftKeyboard();
    }

    @Override
    protected Object convertEmptyProperty(String propName, Object originalValue) {
        // An empty color falls back to "black" and an empty fontSize to 32; other properties use
        // the superclass defaults.
        switch (propName) {
            case "color":
                return "black";
            case "fontSize":
                return 32;
            default:
                return super.convertEmptyProperty(propName, originalValue);
        }
    }


    @JSMethod
    public void setSelectionRange(int selectionStart, int selectionEnd) {
        KeyboardEditText editText = getHostView();
        if(editText == null){
            return;
        }

        int length = getHostView().length();

        // Either end beyond the text length aborts the call. For example, with text length 5, (2,
        // 7) does nothing, while (2, 5) selects to the end.
        if (selectionStart > length || selectionEnd > length) {
            return;
        }

        // Focusing first also schedules the keyboard, so setting a selection opens it.
        focus();

        editText.setSelection(selectionStart, selectionEnd);
    }

    @JSMethod
    public void getSelectionRange(String callbackId){
        Map<String, Object> returnData = new HashMap<>(2);
        EditText editText = getHostView();
        if(editText == null){
            // Without a host, the callback still runs with an empty map, so JS always gets a
            // reply.
            WXBridgeManager.getInstance().callback(getInstanceId(), callbackId, returnData, false);
            return;
        }
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        // An unfocused field reports 0 and 0 whatever selection the view holds.
        if(!editText.hasFocus()){
            selectionStart = 0;
            selectionEnd = 0;
        }
        returnData.put("selectionStart", selectionStart);
        returnData.put("selectionEnd", selectionEnd);
        WXBridgeManager.getInstance().callback(getInstanceId(), callbackId, returnData, false);
    }

    @JSMethod
    public void clear() {
        KeyboardEditText editText = getHostView();
        if (editText == null) {
            return;
        }

        // Clearing goes through the Editable without setting mIgnoreNextOnInputEvent, so any input
        // watcher fires with empty text.
        if (editText.getText().length() > 0){
            editText.getText().clear();
        }
    }

    @JSMethod
    public void setText(String text) {
        KeyboardEditText editText = getHostView();
        if (editText == null) {
            return;
        }

        // Unlike setValue, this does not suppress the input event caused by the change.
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    protected final void addEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        if (editorActionListener != null) {
            TextView hostView = getHostView();
            if (hostView != null) {
                // The first call installs one dispatcher on the host, and later calls only append
                // to the list.
                if(mEditorActionListeners == null) {
                    mEditorActionListeners = new ArrayList<>();
                    hostView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        private boolean result = true;
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            result = true;
                            for (TextView.OnEditorActionListener listener: mEditorActionListeners ) {
                                if (listener != null) {
                                    // Every non-null listener is called in order, and its result
                                    // is ANDed into result, a field that is reset to true at the
                                    // start of each event.
                                    result &= listener.onEditorAction(v, actionId, event);
                                }
                            }
                            return result;
                        }
                    });
                }
                mEditorActionListeners.add(editorActionListener);
            }
        }
    }

    private int getTextAlign(String textAlign) {
        // Empty or unrecognised values map to Gravity.START.
        if (TextUtils.isEmpty(textAlign)) {
            return Gravity.START;
        }
        switch (textAlign) {
            case "left":
                return Gravity.START;
            case "center":
                return Gravity.CENTER;
            case "right":
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }

    private void addKeyboardListener(final KeyboardEditText host) {
        if (host == null) {
            return;
        }
        host.setOnKeyboardListener(new KeyboardDialog.OnKeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardSize) {
                if (mListeningKeyboard) {
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("isShow", keyboardVisible);
                    // keyboardSize is converted from device pixels to Weex pixels using the
                    // instance viewport width.
                    map.put("keyboardSize", WXViewUtils.getWebPxByWidth(keyboardSize, getInstance().getInstanceViewPortWidth()));
                    fireEvent("keyboard", map);
                }
            }
        });
    }

    private void addFocusChangeListener(final KeyboardEditText host) {
        if (host == null) {
            return;
        }
        // Forwards the component's focus changes to the host so it can react to gaining or losing
        // focus.
        addFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(boolean hasFocus) {
                host.onFocusChange(hasFocus);
            }
        });
    }

    /**
     * Overridable hook; setTextAlign combines this with the horizontal gravity.
     */
    protected int getVerticalGravity() {
        return Gravity.CENTER_VERTICAL;
    }
}
