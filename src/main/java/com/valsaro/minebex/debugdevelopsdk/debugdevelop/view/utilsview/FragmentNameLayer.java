/*
 * Debug layer naming the fragments on screen: while it is shown, each pre-draw pass finds the
 * activity of the window and writes the class name of every visible fragment (nested ones too)
 * at the top-left corner of that fragment's view, on the overlay's offscreen canvas.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.utilsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper.DebugHelper;

import java.util.List;

public class FragmentNameLayer extends AbsLayer {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackPaint = new Paint();
    private final int[] mLocation = new int[2];
    private final int[] mOrigin = new int[2];

    public FragmentNameLayer(Context context) {
        super(context);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mBackPaint.setColor(0xAAE91E63);
    }

    @Override
    public void uiUpdate(Canvas canvas, View rootView) {
        if (getParent() == null) {
            return;
        }
        Activity activity = DebugHelper.findActivityByView(rootView);
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        rootView.getLocationOnScreen(mOrigin);
        drawFragments(canvas, ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }

    private void drawFragments(Canvas canvas, List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            View view = fragment.getView();
            if (!fragment.isVisible() || view == null) {
                continue;
            }
            view.getLocationOnScreen(mLocation);
            float x = mLocation[0] - mOrigin[0];
            float y = mLocation[1] - mOrigin[1];
            String name = fragment.getClass().getSimpleName();
            canvas.drawRect(x, y, x + mTextPaint.measureText(name), y + mTextPaint.getTextSize() * 1.3f, mBackPaint);
            canvas.drawText(name, x, y + mTextPaint.getTextSize(), mTextPaint);
            drawFragments(canvas, fragment.getChildFragmentManager().getFragments());
        }
    }
}
