/*
 * Static helpers that install the tracking wrappers as a view's click listener. Each call replaces
 * any listener the view already had with one that tracks first and then delegates to the listener
 * given.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

/**
 * 统计点击事件绑定器，为点击事件绑定回调
 */
public class TrackClickBinder {
  private static final int NO_POSITION = -1;

  /**
   * 为目标view绑定统计点击事件回调
   *
   * @param item 点击统计回调
   * @param index 注入的view在 List/Grid 中的 position
   * @param target 注入的view
   * @param listener 原生点击事件的监听器
   */
  public static void bindItemTrackListener(OnItemTrackListener item,
      int index,
      View target,
      View.OnClickListener listener) {
    // The index is stored as given, with no range check.
    target.setOnClickListener(new OnItemTrackClickListener(item, index, listener));
  }

  /**
   * 为目标view绑定统计点击事件回调
   *
   * @param track 点击统计回调
   * @param target 注入的view
   * @param listener 原生点击事件的监听器
   */
  public static void bindTrackListener(OnTrackListener track, View target, View.OnClickListener listener) {
    // Binding twice wraps only the listener passed in, not the previous wrapper.
    target.setOnClickListener(new OnTrackClickListener(track, listener));
  }
}
