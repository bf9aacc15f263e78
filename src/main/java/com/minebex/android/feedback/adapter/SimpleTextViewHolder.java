package com.minebex.android.feedback.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one item_simple_text_view row; the adapters bind its TextView through itemView.
 */
public class SimpleTextViewHolder extends RecyclerView.ViewHolder {
    public SimpleTextViewHolder(View itemView) {
        super(itemView);
    }
}
