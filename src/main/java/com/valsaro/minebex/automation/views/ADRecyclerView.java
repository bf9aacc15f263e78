/*
 * RecyclerView that, when given a BaseRecyclerViewAdapter, registers a data binding listener on
 * it. Through that listener every bound item view receives the shared accessibility delegate, a
 * click binding for the item returned by getItem(position), and a tag referring back to this
 * RecyclerView. Other adapters are passed to the superclass untouched.
 */
package com.valsaro.minebex.automation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.automation.AccessibilityDelegateManager;
import com.valsaro.minebex.automation.R;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.recyclerview.OnDataBindingListener;

public class ADRecyclerView extends RecyclerView {
    public ADRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ADRecyclerView(Context context) {
        super(context);
    }

    public ADRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        if (adapter instanceof BaseRecyclerViewAdapter) {
            ((BaseRecyclerViewAdapter)adapter).setDataBindingListener(new OnDataBindingListener() {
                // The View overload is left empty; recycler binding arrives through the ViewHolder
                // overload below.
                @Override
                public void onBindBasicItemView(View view, int position) {

                }

                @Override
                public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
                    // Any exception is printed and swallowed, so one item failing to bind does not
                    // break the rest of the layout.
                    try {
                        viewHolder.itemView.setAccessibilityDelegate(AccessibilityDelegateManager.getAccessibilityDelegate());
                        Object item = ((BaseRecyclerViewAdapter)adapter).getItem(position);
                        ViewBindHelper.bindItemClick(viewHolder.itemView, item);
                        viewHolder.itemView.setTag(R.id.can_not_clear_adapter_view, ADRecyclerView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        super.setAdapter(adapter);
    }


}
