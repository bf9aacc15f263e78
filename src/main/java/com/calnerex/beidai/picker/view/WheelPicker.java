/*
 * Keeps a list of labels and one selected index, and draws each label at a height offset from the
 * centre by its row distance from that index plus the live drag offset. Touch moves only change
 * dragOffset and redraw. On release the offset is rounded to whole rows, the index is moved and
 * clamped, the offset is cleared, and the listener is told only if the index changed. Setting the
 * index from code never calls the listener.
 */
package com.calnerex.beidai.picker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的文字选项，选中项居中高亮，上下拖动后停在最近的一项。
 */
public class WheelPicker extends View {

    /**
     * Used only for the preferred height; drawing shows however many rows fit the actual height.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, int position);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private int selectedPosition;
    /**
     * Pixels that all rows are shifted by the current drag, positive when the finger moves down;
     * setSelectedItemPosition sets it back to 0.
     */
    private float dragOffset;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row is 40dp in pixels; it is both the drawing pitch and the drag distance that
        // counts as one step.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Re-clamps the old index to the new list length, so a selection of 30 becomes 27 when the
        // list shrinks to 28 items; the listener is not called.
        setSelectedItemPosition(selectedPosition);
    }

    /**
     * Returns the internal list itself, so changes made through it skip the clamping and the
     * redraw.
     */
    public List<String> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        // Clamps to [0, size - 1], and to 0 when the list is empty because max(0, -1) is 0; with
        // 12 items, 15 becomes 11 and -3 becomes 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows of height; resolveSize lets an exact or smaller parent spec win.
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so half their sum, negated, places the
        // text's vertical middle on y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < data.size(); i++) {
            // With centerY 100, itemHeight 40, i 3, selectedPosition 1 and dragOffset -10, the row
            // is drawn at 100 + 80 - 10 = 170.
            float y = centerY + (i - selectedPosition) * itemHeight + dragOffset;
            // Skips rows lying more than one row beyond the top or bottom edge.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Highlights whichever row is within half a row of the centre, which during a drag can
            // differ from selectedPosition.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(data.get(i), cx, y + baseline, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the vertical gesture away; returning true
                // keeps the MOVE and UP events coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up makes dragOffset negative and moves to later items: with itemHeight
                // 120 and dragOffset -190, 190 / 120 = 1.58 rounds to 2 rows forward.
                int moved = Math.round(-dragOffset / itemHeight);
                int old = selectedPosition;
                setSelectedItemPosition(selectedPosition + moved);
                // Compares with the index before the move so that a drag that snaps back, or is
                // clamped at an end, reports nothing.
                if (listener != null && old != selectedPosition) {
                    listener.onItemSelected(this, selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
