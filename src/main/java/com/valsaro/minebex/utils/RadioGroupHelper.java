/*
 * Makes any set of RadioButtons act as one exclusive group, wherever they sit in the layout. Every
 * added button gets the same internal listener. When one becomes checked, that listener unchecks
 * all the others and then forwards the event to an optional external listener.
 */
package com.valsaro.minebex.utils;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟RadioGroup
 *
 */
public class RadioGroupHelper {
    private CompoundButton.OnCheckedChangeListener externalListener;
    private List<RadioButton> buttons = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener internalListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events, including those this loop triggers on the other buttons, are
            // ignored. The loop therefore does not recurse, and the external listener hears only
            // checks.
            if (isChecked) {
                for (RadioButton btn : buttons) {
                    if (btn != buttonView) {
                        btn.setChecked(false);
                    }
                }
                if (externalListener != null) {
                    externalListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    };

    /**
     * Replaces any listener already set on the button.
     */
    public void addButton(RadioButton radioButton) {
        radioButton.setOnCheckedChangeListener(internalListener);
        buttons.add(radioButton);
    }

    /**
     * Only forgets the buttons; they keep the internal listener.
     */
    public void clearButtons() {
        buttons.clear();
    }

    public void setButtonsEnabled(boolean enabled) {
        for (RadioButton btn : buttons) {
            btn.setEnabled(enabled);
        }
    }

    public void setOnCheckedListener(
            CompoundButton.OnCheckedChangeListener listener) {
        this.externalListener = listener;
    }
}
