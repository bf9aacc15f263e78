/*
 * Builds a RecyclerView holder for a parent; indexers map cell classes to these.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface IRecyclerVHFactory {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
}
