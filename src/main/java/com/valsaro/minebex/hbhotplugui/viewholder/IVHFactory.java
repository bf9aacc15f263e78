/*
 * Builds a View for a parent using the given Context; MapViewTypeIndexer stores one of these per
 * cell class.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IVHFactory {

    /**
     * 创建View
     *
     * @param parent  父容器
     */
    View createView(Context context, ViewGroup parent);
}
