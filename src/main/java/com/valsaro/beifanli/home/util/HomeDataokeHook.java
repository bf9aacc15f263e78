/*
 * Callback for reacting when a RecyclerView inside a pull-to-refresh container is pulled, given
 * its first visible item position.
 */
package com.valsaro.beifanli.home.util;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface HomeDataokeHook {

    void onRecyclerPulled(RecyclerView recyclerView, int firstVisibleItemPosition,
                          PullToRefreshBase pullToRefreshBase);

}
