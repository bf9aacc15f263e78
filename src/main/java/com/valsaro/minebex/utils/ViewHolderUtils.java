/*
 * Caches child lookups for a row view in a `SparseArray` stored as that view's tag. Repeat calls
 * for the same id return the stored view without calling `findViewById`.
 */
package com.valsaro.minebex.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 通过findviewById来获取每一个view的时候，有一定的性能损耗，
 * 解决办法之一就是通过ViewHolder保留控件的引用，减少findViewById的调用次数，
 * 提高运行速度。
 * 不过，这只是一个办法。
 * 以下的获取控件引用的方法的好处：
 * 任何控件都不需要保存直接传进来即可
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View convertView, int id) {
        // The view's tag must be unused or already this `SparseArray`; any other tag throws
        // `ClassCastException`.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null result is stored, but `get` still returns null, so an id that is not found is
        // looked up again on every call.
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
