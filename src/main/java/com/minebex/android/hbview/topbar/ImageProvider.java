/*
 * Lets callers plug in their own loader for remote middle icons.
 */
package com.minebex.android.hbview.topbar;

import android.content.Context;
import android.widget.ImageView;

/**封装加载远程图片与本地残缺 ，不耦合具体加载图片方式
 */
public interface ImageProvider {
    public void loadMiddleIcon(Context context, String url, int placeHolder, ImageView view);
}
