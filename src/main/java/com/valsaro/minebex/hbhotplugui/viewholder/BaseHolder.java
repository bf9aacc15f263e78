/*
 * Base for holders that build a view and bind data of type T to it. Subclasses supply the
 * inflation and the binding, while this class checks the inputs and ties the view to its holder.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHolder<T> implements Holder<T> {

    protected Context context;

    /**
     * A null context is rejected here with IllegalArgumentException.
     */
    public BaseHolder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Create ViewHolder fail, content is null");
        }
        this.context = context;
    }

    /**
     * @return 实际的View
     */
    public View createView(ViewGroup parent) {
        View view = makeViewInternal(parent);
        if (view != null) {
            // Tagging the view with its holder lets code that holds only the view get the holder
            // back through getTag; a null view is returned untagged.
            view.setTag(this);
        }
        return view;
    }

    /**
     * 创建自View holder mView内部使用
     *
     * @return 返回生成的mView，如果不能生成请返回null
     */
    protected abstract View makeViewInternal(ViewGroup parent);

    /**
     * mView与数据绑定
     */
    protected abstract boolean bindDataInternal(T data);

    /**
     * 数据的绑定是holder为数据的真实持有者
     */
    @Override
    public boolean bindData(T data) {
        if (context != null && data != null) {
            //将数据data 绑定给此 BaseHolder，
            return bindDataInternal(data);
        }
        return false;
    }
}
