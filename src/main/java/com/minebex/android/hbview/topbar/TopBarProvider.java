/*
 * Declares the top bar's API. The setters for the title, middle, left and right areas, the
 * background and the divider return HBTopbar so calls can be chained. setStyle, setOnClickListener
 * and registerImageProvider return nothing and end a chain. getTopbarView looks up a child view in
 * one area by resource id and casts it to the caller's type.
 */
package com.minebex.android.hbview.topbar;

import android.graphics.Bitmap;
import android.view.View;

public interface TopBarProvider {

    /** 设置顶部标题 */
    HBTopbar setTitle(CharSequence string, int color, int size);

    HBTopbar setTitle(CharSequence string);

    /** 添加中间布局 */
    HBTopbar addMiddelView(View view);

    /** 标题设置图片 */
    HBTopbar setMiddleIcon(int iconDrawable, int width, int height);

    /**
     * The CharSequence overloads take an image address plus a placeholder resource, while the int
     * overloads take a drawable resource directly.
     */
    HBTopbar setMiddleIcon(CharSequence url, int placeHolder, int width, int height);

    HBTopbar setMiddleIcon(CharSequence url, int placeHolder);

    HBTopbar setMiddleIcon(int resource);

    HBTopbar setBgAlpha(float alpha);

    HBTopbar setBgColor(int color);

    /** 添加右侧布局 */
    HBTopbar addRightView(View view);

    /** 设置右侧副标题 */
    HBTopbar setRightSubTitle(CharSequence string, HBTopbar.OnClickListener onClickListener);

    /** 设置右侧图标 */
    HBTopbar setRightIcon(int rightIconDrawable, HBTopbar.OnClickListener onClickListener);

    HBTopbar setRightIcon(Bitmap bitmap, HBTopbar.OnClickListener onClickListener);

    /**
     * The replace methods take a single view for one side, unlike the add methods.
     */
    HBTopbar replaceRightView(View view);

    /** 添加左侧布局 */
    HBTopbar addLeftView(View view);

    /** 添加左边图标 */
    HBTopbar setLeftIcon(int leftIconResouceId, HBTopbar.OnClickListener onClickListener);

    /** 添加左边副标题 */
    HBTopbar setLeftSubTitle(CharSequence string, HBTopbar.OnClickListener onClickListener);

    HBTopbar replaceLeftView(View view);

    /** 移除指定位置的布局 */
    HBTopbar removeViewFromLayout(Layout location);

    /** 设置分界线 */
    HBTopbar setDiviedLine(boolean gone);

    void setStyle(int style);

    void setOnClickListener(HBTopbar.OnClickListener callback);

    <T extends View> T getTopbarView(Layout location, int resourceId);

    /**
     * Takes a class rather than an instance; the class has to implement ImageProvider's
     * loadMiddleIcon.
     */
    void registerImageProvider(Class<? extends ImageProvider> clazz);
}
