/*
 * A bottom-anchored Dialog that hosts a KeyboardInputLayout for one KeyboardEditText. onCreate
 * runs on the first show; it sets up the window, inserts the input layout and wires the close, OK
 * and hide keys to the edit text's onInputFinish. Each show posts a KeyboardShowEvent so other
 * keyboard dialogs close, registers this dialog for KeyboardShowEvents, and scrolls the top
 * Activity's content up if the field would be covered. dismiss undoes the scroll, unregisters the
 * dialog, clears the field's focus and reports the hidden state.
 */
package com.valsaro.minebex.keyboard.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.keyboard.KeyboardEditText;
import com.valsaro.minebex.model.KeyboardShowEvent;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.weex.R;

import de.greenrobot.event.EventBus;

/**
 * 用于展示系统自定义键盘
 * <p>
 * 调用前必须确保editText不为null
 */
public class KeyboardDialog extends Dialog {

    private int keyboardType;
    /**
     * Pixels scrolled by show, so dismiss can scroll back by the same amount; 0 means there is
     * nothing to undo.
     */
    private int scrollOffset;

    /**
     * Measured height of the dialog, taken once while still 0 and then reused; also passed to
     * keyboardListener.
     */
    private int decorHeight;

    private KeyboardEditText editText;
    private KeyboardInputLayout inputLayout;

    private OnKeyListener keyListener;
    private OnKeyboardListener keyboardListener;

    /**
     * 构造器
     *
     * @param keyBoardType  键盘类型
     */
    public KeyboardDialog(Context context, int keyBoardType, KeyboardEditText keyboardEditText
            , OnKeyListener keyListener, OnKeyboardListener keyboardListener) {
        super(context, R.style.dialog_dim);
        this.keyboardType = keyBoardType;
        this.editText = keyboardEditText;
        this.keyListener = keyListener;
        this.keyboardListener = keyboardListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beidai_layout_dialog_keyboard);

        setCancelable(true);
        setupWindow();
        setupContent();
        bindKeyboardActions();
    }

    /**
     * 设置窗口属性
     */
    public void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside the dialog pass to the window beneath, and the dialog takes no focus, so
        // the edit text keeps focus while keys are tapped. The assignment replaces any flags the
        // window already had.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(layoutParams);
    }

    private void setupContent() {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_content);
        inputLayout = new KeyboardInputLayout(getContext(), keyboardType, keyListener);
        container.addView(inputLayout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is cleared first; onInputFinish then dismisses the dialog and reports the
                // text.
                if (editText != null) {
                    if (editText.hasFocus()) {
                        editText.clearFocus();
                    }
                    editText.onInputFinish();
                }
            }
        });
        // With type 4 the header bar and its divider are removed above the keys.
        if (keyboardType == 4) {
            findViewById(R.id.fl_header).setVisibility(View.GONE);
            findViewById(R.id.divider_header).setVisibility(View.GONE);
        }
    }

    private void bindKeyboardActions() {
        // Must run after setupContent, which creates inputLayout.
        inputLayout.showSoftKeyboard(editText);
        // The OK key and the hide key both finish input the same way.
        inputLayout.setOnOKOrHiddenKeyClickListener(new OnOKOrHiddenKeyClickListener() {
            @Override
            public boolean onOKKeyClick() {
                editText.onInputFinish();
                return false;
            }

            @Override
            public boolean onHiddenKeyClick() {
                editText.onInputFinish();
                return true;
            }
        });
    }

    /**
     * 获取键盘输入控件
     */
    public KeyboardInputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * 显示键盘
     */
    @Override
    public void show() {
        // 通知其他已显示的键盘关闭
        EventBus.getDefault().post(new KeyboardShowEvent());

        // The KeyboardShowEvent above is posted before this dialog registers below, so it closes
        // other dialogs but not this one.
        super.show();

        // 注册EventBus，用于控制Dialog的销毁
        EventBus.getDefault().register(this);
        // 处理键盘输入时处于编辑框或按钮被遮挡的问题
        if (editText != null) {
            int[] location = new int[2];
            editText.getLocationInWindow(location);
            // Measured with unspecified specs, this gives the height the dialog's content asks
            // for.
            if (decorHeight == 0) {
                View contentView = getWindow().getDecorView();
                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                decorHeight = contentView.getMeasuredHeight();
            }
            // How far the field's bottom reaches into the area the dialog covers at the screen
            // bottom. Example: field top at y 1500, height 100, screen 1920 and dialog height 600
            // give 1600 − 1320 = 280, so the content scrolls up 280 px. A result of 0 or less
            // means the field stays visible and nothing scrolls.
            int scrollY = location[1] + editText.getHeight() - (CommonUtils.getScreenHeight(getContext()) - decorHeight);
            if (scrollY > 0) {
                scrollOffset = scrollY;
                Activity curr = AppGlobals.getTopActivity();

                if (curr != null && curr.getWindow() != null) {
                    curr.getWindow().findViewById(android.R.id.content).scrollBy(0, scrollOffset);
                }
            }
        }
        if (keyboardListener != null) {
            keyboardListener.onKeyboardVisibilityChanged(true, decorHeight);
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // 清除对应EditText的焦点
        if (editText != null && editText.hasFocus()) {
            editText.clearFocus();
        }
        // 通知键盘状态变化
        if (keyboardListener != null) {
            keyboardListener.onKeyboardVisibilityChanged(false, decorHeight);
        }
        // 反注册EventBus
        EventBus.getDefault().unregister(this);

        // 还原页面位置
        if (scrollOffset != 0) {
            // Scrolls the top Activity back by the amount show used, then zeroes it so a repeated
            // dismiss does not scroll again.
            Activity curr = AppGlobals.getTopActivity();

            if (curr != null && curr.getWindow() != null) {
                curr.getWindow().findViewById(android.R.id.content).scrollBy(0, -scrollOffset);
            }
            scrollOffset = 0;
        }
    }

    /**
     * Any KeyboardShowEvent dismisses this dialog while it is showing, which is how a newly shown
     * keyboard closes older ones.
     */
    public void onEventMainThread(KeyboardShowEvent event) {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public interface OnKeyboardListener {
        /**
         * 键盘状态改变时回调
         *
         * @param keyboardShown 是否显示
         * @param keyboardHeight 键盘弹窗高度
         */
        void onKeyboardVisibilityChanged(boolean keyboardShown, int keyboardHeight);
    }

    public interface OnKeyListener {
        void onKey(int primaryCode);
    }

    /**
     * 点击确定后（包括通过键盘关闭）后回调
     */
    public interface OnInputFinishListener {
        void onInputFinish(String content);
    }
}
