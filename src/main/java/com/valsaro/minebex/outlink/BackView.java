/*
 * Renders a small bar, inflated from layout_back_view, with a tappable title and a close icon.
 * Each tap goes to an OnBackViewListener as a back or close event that carries the view's context.
 */
package com.valsaro.minebex.outlink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.minebex.base.R;

import java.util.Objects;

public class BackView extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeButton;
    private OnBackViewListener listener;

    public BackView(Context context) {
        super(context);
        initViews();
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors funnel here, so the children exist and have this view as their click
     * listener before any setter is called.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_back_view, this);
        titleView = (TextView) findViewById(R.id.tv_back);
        titleView.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        closeButton.setOnClickListener(this);
    }

    public void setBackTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(OnBackViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicking before setListener throws NullPointerException with this message instead of
        // ignoring the tap.
        Objects.requireNonNull(listener, "mListener can not be null!");
        // Dispatches by the clicked child's id; clicks from any other view are ignored.
        if (v.getId() == R.id.tv_back) {
            listener.onBackClick(getContext());
        } else if (v.getId() == R.id.iv_close) {
            listener.onCloseClick(getContext());
        }
    }

    public interface OnBackViewListener {
        void onBackClick(Context context);

        void onCloseClick(Context context);
    }
}
