/*
 * Card-number input that keeps only digits and shows them in groups of four. A TextWatcher
 * rewrites the text after each edit, with a flag set so its own rewrite is not formatted again;
 * setStr applies the same grouping to text set from code, and getNumText strips everything but
 * digits back off.
 */
package com.megvii.bankcardlib.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 银行卡号输入框：只收数字，每 4 位显示一个空格；getNumText 取不带空格的卡号。
 */
public class MoreEditView extends AppCompatEditText {

    /**
     * True only while afterTextChanged replaces the text, so the change that replace triggers is
     * ignored.
     */
    private boolean formatting;

    public MoreEditView(Context context) {
        this(context, null);
    }

    public MoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String grouped = group(s.toString());
                // Replace only when grouping changes something, which also ends the cycle once the
                // text is already grouped.
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    private static String group(String text) {
        String digits = text.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the fifth, ninth and later groups' first digits: "123456789"
            // becomes "1234 5678 9".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public void setStr(String number) {
        setText(number == null ? "" : group(number));
        // Puts the cursor after the last character so typing continues at the end.
        setSelection(getText().length());
    }

    public String getNumText() {
        return getText() == null ? "" : getText().toString().replaceAll("\\D", "");
    }
}
