/*
 * An EditText that keeps the system soft keyboard closed and shows a KeyboardDialog instead. The
 * dialog is created on the first showKeyboard call and reused until the view is detached. A
 * touch-up on the field (onTouch) opens it. A back key, a touch-up on the page's first content
 * child, a focus loss reported through onFocusChange, or the dialog's own buttons all lead to
 * onInputFinish, which dismisses the dialog and reports the text. An optional clear icon in the
 * right compound slot shows only while the field is focused and non-empty, using the TextWatcher
 * callbacks and the focused flag.
 */
package com.valsaro.minebex.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valsaro.minebex.keyboard.util.KeyboardUtil;
import com.valsaro.minebex.keyboard.view.KeyboardDialog;
import com.valsaro.minebex.keyboard.view.KeyboardInputLayout;
import com.valsaro.minebex.weex.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * 自定义的键盘EditText
 */
@SuppressLint("AppCompatCustomView")
public class KeyboardEditText extends EditText implements TextWatcher, View.OnTouchListener {

    /**
     * Default for the keyboardType attribute; KeyboardInputLayout loads its number keys for type
     * 1.
     */
    private final int KEYBOARD_NUMBER = 1;

    /**
     * Null until the first showKeyboard call; onDetachedFromWindow resets it to null only if it
     * was showing at that moment.
     */
    private KeyboardDialog keyboardDialog;
    /**
     * Set only by onFocusChange; onTextChanged toggles the clear icon only while this is true.
     */
    private boolean focused;
    private int keyboardType;
    private boolean showClearButton;
    /**
     * Kept here because setDrawableVisible takes it out of the right slot when hiding and needs it
     * again when showing.
     */
    private Drawable clearDrawable;

    private KeyboardDialog.OnInputFinishListener inputFinishListener;
    private KeyboardInputLayout.OnEditTextTouchListener editTextTouchListener;
    /**
     * These listeners are copied into the dialog when it is built. A listener set later reaches an
     * existing dialog only if its setter forwards it: setKeyDownListener does,
     * setOnKeyboardListener does not.
     */
    private KeyboardDialog.OnKeyListener keyListener;
    private KeyboardDialog.OnKeyboardListener keyboardListener;

    /**
     * 构造方法
     */
    public KeyboardEditText(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     */
    public KeyboardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     */
    @SuppressLint("ClickableViewAccessibility")
    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyboardEditText);
        keyboardType = typedArray.getInt(R.styleable.KeyboardEditText_keyboardType, KEYBOARD_NUMBER);
        showClearButton = typedArray.getBoolean(R.styleable.KeyboardEditText_showClearBtn, false);
        boolean showKeyboard = typedArray.getBoolean(R.styleable.KeyboardEditText_showKeboard, false);
        typedArray.recycle();

        setOnTouchListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Called in every constructor path so that focusing or tapping the field does not bring up
        // the system keyboard.
        disableSoftInput();
        if (showKeyboard) {
            // 延迟500ms后弹出键盘
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field may have lost focus during the 500 ms delay, so the keyboard opens
                    // only if it still has focus.
                    if (hasFocus()) {
                        showKeyboard();
                    }
                }
            }, 500);
        }
        if (showClearButton) {
            // Index 2 is the right compound drawable. One set in layout XML is reused as the clear
            // icon; otherwise the library's default icon is loaded.
            clearDrawable = getCompoundDrawables()[2];
            if (clearDrawable == null) {
                clearDrawable = getResources().getDrawable(R.drawable.ic_delete_text);
            }
            // setCompoundDrawables, used in setDrawableVisible, draws the drawable with its own
            // bounds, so the bounds are fixed here to its intrinsic size.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            addTextChangedListener(this);
            setDrawableVisible(false);
        }
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 禁用系统键盘
     */
    private void disableSoftInput() {
        // On SDK 11 and above, setShowSoftInputOnFocus is looked up and called with false through
        // reflection; any failure is only printed, leaving the field as it was. Below 11 the input
        // type is set to TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setInputType(InputType.TYPE_NULL);
        }
        // 手动隐藏一次系统软键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * 显示数字键盘
     */
    public void showKeyboard() {
        // A dialog must not be shown for a finishing Activity, so the call is dropped.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        // Hides any system keyboard open for the currently focused view before focus moves to this
        // field.
        if (getContext() instanceof Activity) {
            KeyboardUtil.hideKeyboard((Activity) getContext());
        }
        requestFocus();
        if (keyboardDialog == null) {
            // Built with the type and listeners held at this moment; a later setKeyboardType call
            // does not change an existing dialog.
            keyboardDialog = new KeyboardDialog(getContext(), keyboardType, this, keyListener, keyboardListener);
        }
        // The first show also runs the dialog's onCreate. That binds this view to the input layout
        // and installs the edit-text touch listener that showKeyBoard(MotionEvent) calls.
        keyboardDialog.show();
    }

    /**
     * 键盘是否显示
     */
    public boolean isShowKeyboard() {
        return keyboardDialog != null && keyboardDialog.isShowing();
    }

    /**
     * 键盘外部区域点击时调用
     */
    public void onInputFinish() {
        // Does nothing when there is no dialog or it is already hidden. Repeated finish triggers
        // (focus loss, back key, outside touch) therefore report the text at most once per
        // showing.
        if (keyboardDialog != null && keyboardDialog.isShowing()) {
            keyboardDialog.dismiss();
            if (inputFinishListener != null) {
                inputFinishListener.onInputFinish(getText().toString());
            }
        }
    }

    /**
     * EditText点击或获取焦点时调用
     */
    public void showKeyBoard(MotionEvent e) {
        // Acts only when no dialog is showing, so the touch listener hears only about the touch
        // that opened the keyboard. On the first tap the dialog is created and shown before
        // editTextTouchListener is checked, so the listener installed during the dialog's onCreate
        // already receives that same tap.
        if (keyboardDialog == null || !keyboardDialog.isShowing()) {
            showKeyboard();
            if (editTextTouchListener != null) {
                editTextTouchListener.onEditTextTouch(this, e);
            }
        }
    }

    /**
     * 监听键盘按键的点击事件
     */
    public void setKeyDownListener(KeyboardDialog.OnKeyListener listener) {
        keyListener = listener;
        // Also passed to a live input layout, because the dialog copies the listener only once,
        // when it is created.
        if (keyboardDialog != null && keyboardDialog.getInputLayout() != null) {
            keyboardDialog.getInputLayout().setOnKeyListener(keyListener);
        }
    }

    public void setOnKeyboardListener(KeyboardDialog.OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * 释放EditText资源,需要在页面销毁时调用
     */
    public void release() {
        // Only the clear-button setup registers this view as its own TextWatcher, so only then is
        // it removed.
        if (showClearButton) {
            removeTextChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a showing dialog is dismissed and dropped; a hidden one is kept and reused after
        // the view reattaches.
        if (keyboardDialog != null && keyboardDialog.isShowing()) {
            keyboardDialog.dismiss();
            keyboardDialog = null;
        }
    }

    /**
     * Not a framework override: the caller must report focus changes here for the clear icon and
     * focus tracking to work. Losing focus also finishes input and dismisses a showing dialog.
     */
    public void onFocusChange(boolean hasFocus) {
        focused = hasFocus;
        if (showClearButton) {
            if (hasFocus && getText().length() > 0) {
                setDrawableVisible(true);
            } else {
                setDrawableVisible(false);
            }
        }
        if (!hasFocus) {
            onInputFinish();
        }
    }

    /**
     * 处理系统返回键,key_down事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key pass through here. The first dismisses
        // the dialog and is consumed; the second finds the dialog hidden and gets the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyboardDialog != null && keyboardDialog.isShowing()) {
                onInputFinish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 点击EditText外部时,关闭键盘
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets a listener on the first child of the page's content view, replacing any listener
        // already there. Each KeyboardEditText attached to the same page replaces the previous
        // one's listener.
        ViewGroup contentView = (ViewGroup) getRootView().findViewById(android.R.id.content);
        contentView.getChildAt(0).setOnTouchListener(outsideTouchListener(new WeakReference<KeyboardEditText>(this)));
    }

    /**
     * Built in a static method so the listener holds the field only through the weak reference
     * and not as its enclosing instance.
     */
    private static View.OnTouchListener outsideTouchListener(final WeakReference<KeyboardEditText> fieldRef) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on down is what lets the child receive the matching up
                        // event.
                        return true;
                    case MotionEvent.ACTION_UP:
                        KeyboardEditText field = fieldRef.get();
                        if (field != null) {
                            field.onInputFinish();
                        }
                        return false;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * 点击删除图标时清空文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showClearButton) {
            if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
                // The hit area runs from 5dp left of the right drawable's area (including its
                // drawable padding) to 5dp past the view's width. Example: width 300, total right
                // padding 60 and 5dp equal to 10 px give start 230 and end 310.
                int start = getWidth() - getTotalPaddingRight() - dpToPx(5.0f);
                int end = getWidth() + dpToPx(5.0f);
                if (event.getX() > start && event.getX() < end) {
                    // Passes a cancel to super so pressed and long-press state are cleared, without
                    // the default click handling of this up event.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    setText("");
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the event goes on to onTouchEvent. The keyboard is therefore shown
        // before a tap on the clear icon empties the text.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            showKeyBoard(motionEvent);
        }
        return false;
    }

    public void setOnInputFinishListener(KeyboardDialog.OnInputFinishListener listener) {
        this.inputFinishListener = listener;
    }

    public void setOnEditTextTouchListener(KeyboardInputLayout.OnEditTextTouchListener listener) {
        this.editTextTouchListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            if (showClearButton) {
                // Hides the icon as soon as the text becomes empty, for example right after the
                // clear tap.
                setDrawableVisible(s.length() > 0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置删除图标是否显示
     */
    public void setDrawableVisible(boolean visible) {
        Drawable rightDrawable;
        if (visible) {
            rightDrawable = clearDrawable;
        } else {
            rightDrawable = null;
        }
        // Keeps the left, top and bottom drawables and swaps only the right slot.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, truncated to
        // 14.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setKeyboardType(int keyboardType) {
        // Affects only a dialog built after this call, since an existing one keeps the type it was
        // created with.
        this.keyboardType = keyboardType;
    }

    /**
     * 通过反射调用View.clearFocusInternal清除焦点，失败时使用默认实现
     */
    @Override
    public void clearFocus() {
        try {
            // Walks up from the runtime class until it finds a superclass named android.view.View.
            // If none is found, clazz ends as null, getDeclaredMethod throws, and the catch falls
            // back to the default clearFocus.
            Class clazz = getClass();
            while (clazz != null) {
                clazz = clazz.getSuperclass();
                if (clazz != null && TextUtils.equals("android.view.View", clazz.getName())) {
                    break;
                }
            }
            Method method = clazz.getDeclaredMethod("clearFocusInternal", View.class, boolean.class, boolean.class);
            if (method == null) {
                super.clearFocus();
                return;
            }
            method.setAccessible(true);
            // Calls clearFocusInternal with a null view and the flags true and false; any
            // reflective failure also falls back to super.clearFocus.
            method.invoke(this, null, true, false);
        } catch (Exception e) {
            super.clearFocus();
        }
    }
}
