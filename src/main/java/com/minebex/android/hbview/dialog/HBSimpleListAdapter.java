/*
 * Binds the owning list dialog's item texts to rows whose layout depends on the list type. Clicks
 * go from each row's view holder to a callback that the dialog installs. The adapter reads items,
 * selection index and list type directly from the dialog and its builder, so it holds no data of
 * its own.
 */
package com.minebex.android.hbview.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbview.R;

class HBSimpleListAdapter extends RecyclerView.Adapter<HBSimpleListAdapter.DefaultVH> {

    /**
     * Each row holds a compound button control and a title view. The whole row is clickable, not
     * only the control.
     */
    public static class DefaultVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        final HBSimpleListAdapter adapter;
        final CompoundButton control;
        final TextView titleView;

        public DefaultVH(View itemView, HBSimpleListAdapter adapter) {
            super(itemView);
            control = (CompoundButton) itemView.findViewById(R.id.md_control);
            titleView = (TextView) itemView.findViewById(R.id.md_title);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapter.callback != null) {
                CharSequence text = null;
                // The text is resolved from the builder's items with a size check, and is null if
                // the position falls outside the list.
                if (adapter.dialog.builder.items != null && getAdapterPosition() < adapter.dialog.builder.items.size()) {
                    text = adapter.dialog.builder.items.get(getAdapterPosition());
                }
                // Plain clicks always report longPress as false.
                adapter.callback.onItemSelected(adapter.dialog, v, getAdapterPosition(), text, false);
            }
        }
    }

    private final HBSimpleListDialog dialog;
    private final int layoutRes;

    public HBSimpleListAdapter(HBSimpleListDialog dialog, int layoutRes) {
        this.dialog = dialog;
        this.layoutRes = layoutRes;
    }

    private InternalListCallback callback;

    public void setCallback(InternalListCallback callback) {
        this.callback = callback;
    }

    @Override
    public DefaultVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new DefaultVH(view, this);
    }

    @Override
    public void onBindViewHolder(DefaultVH holder, int position) {
        final View itemView = holder.itemView;
        // In single-choice mode the radio state is recomputed from selectedIndex on every bind, so
        // recycled rows never keep a stale check.
        if (dialog.listType == HBSimpleListDialog.ListType.SINGLE) {
            RadioButton radio = (RadioButton) holder.control;
            radio.setChecked(dialog.builder.selectedIndex == position);
        }
        holder.titleView.setText(dialog.builder.items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null items list yields an empty list instead of an exception.
        return dialog.builder.items != null ? dialog.builder.items.size() : 0;
    }

    public interface InternalListCallback {
        boolean onItemSelected(HBSimpleListDialog dialog, View itemView, int position, CharSequence text, boolean longPress);
    }


}
