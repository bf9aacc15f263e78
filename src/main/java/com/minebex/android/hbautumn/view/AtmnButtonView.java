/*
 * Button that shows a bound text value and reports itself as loaded to its parent.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonObject;

public class AtmnButtonView extends AppCompatButton implements IAutumnBaseView {

    public AtmnButtonView(Context context) {
        super(context);
    }

    public AtmnButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * data must hold a data member convertible to a string. The text is ready at once, so the load
     * report to a parent container follows immediately.
     */
    @Override
    public void bindData(JsonObject data) {
        setText(data.get("data").getAsString());
        if (getParent() instanceof IAutumnBaseViewGroup) {
            ((IAutumnBaseViewGroup) getParent()).setOnLoaded(this);
        }
    }
}
