/*
 * Lists KeyValuePair items as single text rows. Storage, counting and click-to-position reporting
 * come from FeedbackBaseAdapter. This class only inflates item_simple_text_view and shows each
 * pair's value.
 */
package com.minebex.android.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.feedback.R;
import com.minebex.android.feedback.model.KeyValuePair;

import java.util.ArrayList;

public class ChoosePriorityAdapter extends FeedbackBaseAdapter<KeyValuePair> {

    public ChoosePriorityAdapter(Context context) {
        super(context);
    }

    public ChoosePriorityAdapter(Context context, ArrayList<KeyValuePair> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_simple_text_view, parent, false);
        return new SimpleTextViewHolder(itemView);
    }

    @Override
    public void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
        // The inflated root is cast straight to TextView, so the layout's top-level view must be a
        // TextView; the pair's key is not displayed.
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(items.get(position).value);
    }
}
