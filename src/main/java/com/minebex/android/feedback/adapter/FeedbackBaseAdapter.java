/*
 * Base RecyclerView adapter that keeps its own copy of a typed item list and reports row taps by
 * position. Subclasses create view holders and fill rows through bindItemView. onBindViewHolder
 * makes this adapter the click listener of every row, and onClick turns the tapped view back into
 * a position using the RecyclerView saved in onAttachedToRecyclerView. addItems and clear change
 * the list and send the matching change notifications.
 */
package com.minebex.android.feedback.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class FeedbackBaseAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Receives the adapter position of the tapped row, which can be passed to getItem.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected ArrayList<T> items;
    protected Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    public FeedbackBaseAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    /**
     * The given list is copied into a new one, so later changes to the caller's list do not reach
     * the adapter; a null list gives an empty adapter.
     */
    public FeedbackBaseAdapter(Context context, ArrayList<T> items) {
        this.items = new ArrayList<>();
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The listener is set again on every bind because holders are recycled; one adapter-wide
        // listener serves all rows.
        viewHolder.itemView.setOnClickListener(this);
        bindItemView(viewHolder, position);
    }

    public abstract void bindItemView(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The position comes from the attached RecyclerView and can be
            // RecyclerView.NO_POSITION (-1) for a row that is no longer bound to an item.
            itemClickListener.onItemClick(recyclerView.getChildAdapterPosition(v));
        }
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addItems(ArrayList<T> items) {
        if (items == null) {
            return;
        }
        int oldSize = this.items.size();
        this.items.addAll(items);
        // Only the new range is announced, e.g. with 3 existing items, adding 2 reports an insert
        // starting at position 3 with count 2.
        notifyItemRangeInserted(oldSize, items.size());
    }

    public void clear() {
        items.clear();
        // Every row goes at once, so a full data-set change is sent instead of a range removal.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

}
