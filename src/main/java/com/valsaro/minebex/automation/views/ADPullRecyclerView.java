/*
 * Pull-to-refresh container whose refreshable view is an ADRecyclerView, so adapters set on it get
 * the accessibility and click binding hook.
 */
package com.valsaro.minebex.automation.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.automation.R;

public class ADPullRecyclerView extends PullToRefreshRecyclerView {

    public ADPullRecyclerView(Context context) {
        super(context);
    }

    public ADPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADPullRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner view gets the fixed id R.id.recyclerview, so code looking it up by that id
        // finds it.
        ADRecyclerView recyclerView = new ADRecyclerView(context, attrs);
        recyclerView.setId(R.id.recyclerview);
        return recyclerView;
    }
}
