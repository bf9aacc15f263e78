/*
 * Plain holder that wraps a view and binds nothing.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class InvalidViewHolder(view: View) : RecyclerView.ViewHolder(view)
