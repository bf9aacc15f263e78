/*
 * Inflates the key area of the custom keyboard and turns key events into edits on the bound
 * KeyboardEditText. showSoftKeyboard binds the first edit text and loads a Keyboard chosen by
 * type; later touches on an edit text rebind to that field or reload the keys. onKey first passes
 * every code to the key listener. It then treats -13 and -8 as finish keys, the delete code as
 * backspace and -10 as a no-op, and inserts any other code as a character over the current
 * selection, with '.' limited for types 2 and 4.
 */
package com.valsaro.minebex.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsaro.minebex.keyboard.KeyboardEditText;
import com.valsaro.minebex.weex.R;

/**
 * 输入框和自定义键盘的主体部分
 */
public class KeyboardInputLayout extends RelativeLayout implements KeyboardView.OnKeyboardActionListener {

    /**
     * The edit text that key presses change; replaced when another edit text reports a touch.
     */
    private KeyboardEditText editText;
    private int keyboardType;
    private MultiKeyboardView keyboardView;
    private KeyboardDialog.OnKeyListener keyListener;
    private OnOKOrHiddenKeyClickListener okOrHiddenKeyClickListener;

    /**
     * 当前加载的键盘
     */
    public Keyboard keyboardNumber;


    public KeyboardInputLayout(Context context, int type, KeyboardDialog.OnKeyListener listener) {
        super(context);
        keyboardType = type;
        keyListener = listener;
        inflateLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void inflateLayout() {
        // Type 4 inflates its own layout; every other type uses the default one.
        if (keyboardType == 4) {
            inflate(getContext(), R.layout.beidai_layout_keyboard_input_steward, this);
        }else{
            inflate(getContext(), R.layout.beidai_layout_keyboard_input, this);
        }
        keyboardView = (MultiKeyboardView) findViewById(R.id.keyboard_number);
    }

    /**
     * 判断数字键盘是否处于可见状态
     *
     * @return 如果处于可见状态, 返回true, 否则返回false
     */
    private boolean isKeyboardVisible() {
        // Becomes false once a finish key hides the view while no OK listener is set; no method in
        // this class makes it visible again.
        return keyboardView.getVisibility() == VISIBLE;
    }

    /**
     * 设置数字键盘为不可见状态
     */
    private void hideKeyboardView() {
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * 显示数字键盘
     *
     * @param editText 编辑框控件
     */
    public void showSoftKeyboard(KeyboardEditText editText) {
        if (editText == null) {
            return;
        }
        // Only the first edit text triggers a keyboard load here; later calls only rebind the
        // touch listener.
        if(this.editText == null){
            this.editText = editText;
            loadKeyboard(keyboardType);
        }
        bindEditText(editText, keyboardType);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindEditText(final KeyboardEditText editText, final int keyboardType) {
        editText.setOnEditTextTouchListener(new OnEditTextTouchListener() {
            @Override
            public void onEditTextTouch(KeyboardEditText v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch on the bound field while the keys are visible reloads the same
                    // keyboard. A touch on another field, or while the keys are hidden, makes that
                    // field the target and loads the keyboard.
                    if (v == KeyboardInputLayout.this.editText && isKeyboardVisible()) {
                        resetKeyboard();
                    } else {
                        KeyboardInputLayout.this.editText = v;
                        loadKeyboard(keyboardType);
                    }
                }
            }
        });
    }

    private void resetKeyboard() {
        loadKeyboard(keyboardType);
    }

    /**
     * Types 1, 2 and 4 each pick their own key XML; any other value, such as 3, falls back to the
     * idcard keys.
     */
    private void loadKeyboard(int keyboardType) {
        this.keyboardType = keyboardType;
        switch (keyboardType) {
            case 1:
                keyboardNumber = new Keyboard(getContext(), R.xml.beidai_keyboard_number);
                break;
            case 2:
                keyboardNumber = new Keyboard(getContext() ,R.xml.beidai_keyboard_decimal);
                break;

            case 4:
                keyboardNumber = new Keyboard(getContext() ,R.xml.beidai_keyboard_steward);
                break;

            default:
                keyboardNumber = new Keyboard(getContext(), R.xml.beidai_keyboard_idcard);
                break;
        }
        keyboardView.setKeyboard(keyboardNumber);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void setOnOKOrHiddenKeyClickListener(OnOKOrHiddenKeyClickListener onOKOrHiddenKeyClickListener) {
        this.okOrHiddenKeyClickListener = onOKOrHiddenKeyClickListener;
    }

    @Override
    public void onPress(int primaryCode) {
        if (keyboardView != null) {
            keyboardView.onKeyClick(primaryCode, true);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        if (keyboardView != null) {
            keyboardView.onKeyClick(primaryCode, false);
        }
    }

    private void insertCharacter(int primaryCode) {
        // The typed character replaces the selection, or is inserted at the cursor when nothing is
        // selected.
        Editable editable = editText.getEditableText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        String inputText = Character.toString((char) primaryCode);
        editable.replace(start, end, inputText);
        // After replacing a range, the cursor is placed right after the new character: with 2 to 5
        // selected, one key press leaves the cursor at 3.
        if (start != end){
            editText.setSelection(start+inputText.length());
        }
    }

    public void setOnKeyListener(KeyboardDialog.OnKeyListener listener){
        keyListener = listener;
    }

    public interface OnEditTextTouchListener {
        void onEditTextTouch(KeyboardEditText v, MotionEvent event);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // Every key, including those ignored below, is reported here first.
        if (keyListener != null) {
            keyListener.onKey(primaryCode);
        }

        // -13 and -8 do the same thing: clear the field's focus, then let the OK listener finish
        // input, or just hide the keys when no listener is set.
        if ((primaryCode == -13)) {
            if (editText != null && editText.hasFocus()) {
                editText.clearFocus();
            }
            if (okOrHiddenKeyClickListener != null) {
                okOrHiddenKeyClickListener.onOKKeyClick();
            } else {
                hideKeyboardView();
            }
        } else if (primaryCode == -8){
            if (editText != null && editText.hasFocus()) {
                editText.clearFocus();
            }
            if (okOrHiddenKeyClickListener != null) {
                okOrHiddenKeyClickListener.onOKKeyClick();
            } else {
                hideKeyboardView();
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (editText != null) {

                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                // With no selection, the character before the cursor is deleted: a cursor at 3
                // deletes 2 to 3. At position 0, start becomes -1 and is clamped to 0, so
                // delete(0, 0) changes nothing.
                if (start == end){
                    start = end-1;
                }
                if (start < 0) {
                    start = 0;
                }

                Editable editable = editText.getEditableText();
                editable.delete(start, end);
            }
        } else if (primaryCode == -10) {
            // Do nothing
        } else {
            if (editText != null) {
                // For types 2 and 4, code 46 is dropped when the text is empty or already holds a
                // '.'. For example, "12" becomes "12.", and a second 46 is then ignored. The check
                // reads the whole text, not just the selection.
                if (primaryCode == 46 && (keyboardType == 2
                        || keyboardType == 4)) {
                    if (editText.getText().toString().isEmpty()) {
                        return;
                    } else if (editText.getText().toString().contains(".")) {
                        return;
                    }
                }
                // Any other code is cast to a single char and inserted.
                insertCharacter(primaryCode);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
