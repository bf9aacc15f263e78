/*
 * Keyboard view that lets the base KeyboardView draw every key, then paints over selected keys:
 * keys listed in grayBackgroundArrays, the pressed key, the delete key and the keys coded -13 and
 * -8 get their own backgrounds, icons or labels. Text sizes and keyboardType are read from XML
 * attributes once, at construction. When keyboardType is 4, icon and colour choices change and
 * gray-key handling is off. shuffleKeyboard hands the digit keys new codes and labels at random.
 * onKeyClick records the pressed key so that the next draw paints its press background.
 */
package com.valsaro.minebex.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.valsaro.minebex.weex.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MultiKeyboardView extends KeyboardView {

    /**
     * Codes of keys that get the beidai_keyboard_write background and a redrawn label. The array
     * is ignored when keyboardType is 4. It is public and mutable, so callers can change the set
     * before a redraw.
     */
    public int[] grayBackgroundArrays = new int[]{-10, 46, 88};
    /**
     * Pool that shuffleKeyboard shuffles in place, so its order carries over between calls; it
     * holds exactly ten digits to hand out.
     */
    private List<Character> digitLabels = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
    /**
     * Code of the currently pressed key, or -1 after release; onDraw compares each key against it
     * to paint the press background.
     */
    private int pressedKeyCode = -1;
    /**
     * Reused for icon bounds so drawing a key allocates no new Rect.
     */
    private Rect keyBounds = new Rect();

    private int labelTextSize;
    private int specialLabelTextSize;
    private int keyboardType;

    public MultiKeyboardView(Context context) {
        this(context, null);
    }

    public MultiKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiKeyboardView, defStyleAttr, 0);

        // When an attribute is absent, both text sizes default to 20 taken as raw pixels (not dp),
        // and the type defaults to 1.
        labelTextSize = array.getDimensionPixelSize(R.styleable.MultiKeyboardView_labelTextSize, 20);
        specialLabelTextSize = array.getDimensionPixelSize(R.styleable.MultiKeyboardView_specialLabelTextSize, 20);
        keyboardType = array.getInteger(R.styleable.MultiKeyboardView_keyboardViewType, 1);

        // The TypedArray must be recycled after reading and must not be used afterwards.
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base class has already drawn every key; everything below paints on top of it, and
        // within the loop a later draw covers an earlier one for the same key.
        super.onDraw(canvas);

        // getKeyboard() is dereferenced, so a keyboard must be set before the first draw. Keys are
        // revisited on every draw, so repeat stays off even after setKeyboard swaps keyboards.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // 关闭长按功能
            key.repeatable = false;

            // 灰色背景按键，重新绘制背景和文字
            if (isGrayKey(key.codes[0])) {
                drawKeyBackground(key, canvas, R.color.beidai_keyboard_write);
                drawKeyLabel(key, canvas);
            }

            // 按下状态
            if (key.codes[0] == pressedKeyCode) {
                // Drawn after the gray-key pass, so the press colour covers that background.
                // Ordinary keys get their label further down, after this step, so their text stays
                // visible.
                drawKeyBackground(key, canvas, R.color.beidai_keyboard_press);
                if (isGrayKey(key.codes[0])) {
                    drawKeyLabel(key, canvas);
                }
            }

            // 删除按键
            if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                if (keyboardType == 4) {
                    drawKeyIcon(key, canvas, R.drawable.beidai_ic_keyboard_delete_white);
                } else {
                    drawKeyIcon(key, canvas, R.drawable.beidai_ic_keyboard_delete);
                }
            } else if (key.codes[0] == -13) { //确定按键
                if (keyboardType == 4) {
                    drawKeyBackground(key, canvas, R.color.beidai_keyboard_yellow);
                } else {
                    drawKeyBackground(key, canvas, R.color.beidai_keyboard_red);
                }
                drawKeyLabel(key, canvas);
            } else if (key.codes[0] == -8) { //隐藏键盘
                drawKeyIcon(key, canvas, R.drawable.beidai_ic_keyboard_close);
            } else if (!isGrayKey(key.codes[0])) {
                drawKeyLabel(key, canvas);
            }
        }
    }

    private void drawKeyIcon(Keyboard.Key key, Canvas canvas, int iconResId) {
        Drawable icon = getResources().getDrawable(iconResId);
        int intrinsicWidth = icon.getIntrinsicWidth();
        int intrinsicHeight = icon.getIntrinsicHeight();

        // 图标实际显示尺寸
        final int ICON_REAL_WIDTH = dpToPx(23);
        final int ICON_REAL_HEIGHT = dpToPx(18);

        int iconWidth;
        int iconHeight;
        // Picks the target size. If both fixed sizes are set, the icon is 23x18 dp; if only one is
        // set, the other side follows the drawable's intrinsic aspect ratio.
        if (ICON_REAL_WIDTH > 0 && ICON_REAL_HEIGHT > 0) {
            iconWidth = ICON_REAL_WIDTH;
            iconHeight = ICON_REAL_HEIGHT;
        } else if (ICON_REAL_WIDTH > 0) {
            iconWidth = ICON_REAL_WIDTH;
            iconHeight = ICON_REAL_WIDTH * intrinsicHeight / intrinsicWidth;
        } else if (ICON_REAL_HEIGHT > 0) {
            iconWidth = ICON_REAL_HEIGHT * intrinsicWidth / intrinsicHeight;
            iconHeight = ICON_REAL_HEIGHT;
        } else {
            iconWidth = intrinsicWidth;
            iconHeight = intrinsicHeight;
        }

        // 按比例缩放，不超出按键范围
        if (iconWidth > key.width) {
            iconWidth = key.width;
            iconHeight = iconWidth * intrinsicHeight / intrinsicWidth;
        }

        // This check runs after the width check, so a key that is both too narrow and too short
        // ends at the key height, with the width rescaled to match.
        if (iconHeight > key.height) {
            iconHeight = key.height;
            iconWidth = intrinsicWidth * iconHeight / intrinsicHeight;
        }

        // Key x and y exclude the view padding, so padding is added here. The icon is centred, and
        // an odd leftover pixel goes to the right or bottom.
        int x = key.x + (key.width - iconWidth) / 2 + getPaddingLeft();
        int y = key.y + (key.height - iconHeight) / 2 + getPaddingTop();

        keyBounds.set(x, y, x + iconWidth, y + iconHeight);

        icon.setBounds(keyBounds.left, keyBounds.top, keyBounds.right, keyBounds.bottom);
        icon.draw(canvas);
    }

    private boolean isGrayKey(int keyCode) {
        // Keyboard type 4 has no gray keys, so every key falls through to the other branches of
        // onDraw.
        if (keyboardType == 4) {
            return false;
        }
        for (int code : grayBackgroundArrays) {
            if (keyCode == code) {
                return true;
            }
        }
        return false;
    }

    private void drawKeyBackground(Keyboard.Key key, Canvas canvas, int resId) {
        Drawable background = getResources().getDrawable(resId);
        // The drawable follows the key's current state, except for keys whose code is 0, which
        // keep the drawable's default state.
        final int[] currentDrawableState = key.getCurrentDrawableState();
        if (key.codes[0] != 0) {
            background.setState(currentDrawableState);
        }
        // Fills the whole key rectangle, offset by the view padding because key coordinates
        // exclude it.
        background.setBounds(key.x + getPaddingLeft(), key.y + getPaddingTop(),
            key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        background.draw(canvas);
    }

    private void drawKeyLabel(Keyboard.Key key, Canvas canvas) {
        if (key.label != null) {
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pt.setTextAlign(Paint.Align.CENTER);
            pt.setFakeBoldText(false);

            // White text at specialLabelTextSize is used for keyboard type 4 and for the -13 key;
            // every other label is black at labelTextSize.
            if (keyboardType == 4 || key.codes[0] == -13) {
                pt.setColor(Color.WHITE);
                pt.setTextSize(specialLabelTextSize);
            } else {
                pt.setColor(Color.BLACK);
                pt.setTextSize(labelTextSize);
            }

            float x = key.x + key.width / 2 + getPaddingLeft();
            // The baseline sits below the key centre by half of (textSize - descent - 6); with
            // textSize 40 and descent 10 that is 12 px. Note that key.width / 2 is integer
            // division.
            float y = key.y + key.height / 2 + (pt.getTextSize() - pt.descent() - 6) / 2 + getPaddingTop();
            canvas.drawText(key.label.toString(), x, y, pt);
        }
    }

    /**
     * Requires at most ten keys coded '0' to '9', or digitLabels.get runs out of range. Each digit
     * key, in keyboard order, takes the next shuffled digit as both code and label, so those keys
     * remain digit keys and are found again by later calls.
     */
    public void shuffleKeyboard() {
        Keyboard keyboard = getKeyboard();
        if (keyboard != null && keyboard.getKeys() != null
            && keyboard.getKeys().size() > 0) {
            Collections.shuffle(digitLabels);
            int i = 0;
            for (Keyboard.Key key : getKeyboard().getKeys()) {
                if (isDigitKey(key.codes[0])) {
                    char code = digitLabels.get(i);
                    // Assigning the char stores its character code, so isDigitKey still matches
                    // this key on the next shuffle.
                    key.codes[0] = code;
                    key.label = Character.toString(code);
                    i++;
                }
            }

            // setKeyboard 可以控制键盘刷新
            setKeyboard(keyboard);
        }
    }

    /**
     * Only the digit keys, delete, and the 46 and 88 keys track press state. A release with
     * pressed false clears the state for whichever key was pressed, and the next onDraw paints the
     * result.
     */
    public void onKeyClick(int keyCode, boolean pressed) {
        if (isDigitKey(keyCode) || keyCode == Keyboard.KEYCODE_DELETE || keyCode == 46
            || keyCode == 88) {
            if (pressed) {
                pressedKeyCode = keyCode;
            } else {
                pressedKeyCode = -1;
            }
            Keyboard keyboard = getKeyboard();
            if (keyboard != null) {
                List<Keyboard.Key> keys = keyboard.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    if (keys.get(i).codes[0] == keyCode) {
                        invalidateKey(i);
                    }
                }
            }
        }
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 23 dp gives
        // 63.25 + 0.5, which is 63 px, and 18 dp gives 49.5 + 0.5, which is 50 px.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private boolean isDigitKey(int keyCode) {
        // Compares against the character codes of '0' through '9', which are the codes
        // shuffleKeyboard assigns.
        return keyCode >= '0' && keyCode <= '9';
    }
}
