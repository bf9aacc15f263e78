/*
 * Hosts a scrolling page that contains a tagged ViewPagerAnalyzer, and decides per gesture whether
 * vertical drags scroll this view or go to the list in the pager's current fragment. The pager is
 * found once, by tag, after inflation or addView, unless it was set directly.
 * onInterceptTouchEvent measures the gesture on each move and caches the current fragment until
 * the page changes, and onTouchEvent reads that cached fragment to give up touches when this view
 * is at its bottom. Scroll changes are forwarded raw and also turned into up or down signals past
 * a threshold.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.valsaro.minebex.analyse.ViewPagerAnalyzer;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.frame.FrameFragment;

/**
 * 将内容放在ScrollView中
 * 内嵌ViewPager响应垂直拖动之外的所有事件
 * 
 */
public class ViewPagerScrollView extends OverScrollableScrollView {
	public ViewPagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerScrollView(Context context) {
		super(context);
	}

	private ViewPagerAnalyzer viewPager;
	private Fragment currentFragment;

	private float totalDy = 0;
	private float totalDx = 0;
	private float lastX;
	private float lastY;

	/**
	 * Pager position for which currentFragment was cached; -1 forces the first lookup.
	 */
	private int cachedItem = -1;

	/**
	 * Set through setFlag. When true, this view never intercepts and no longer gives up touches to
	 * the inner list.
	 */
	private boolean interceptDisabled;

	/**
	 * The two directions use separate bits, 1 and 16.
	 */
	public static final int SCROLL_UP = 1 << 0;
	public static final int SCROLL_DOWN = 1 << 4;

	private static final int SCROLL_THRESHOLD = 20;

	private OnScrollChangedListener mOnScrollChangedListener;

	private OnScrollOritentionListener mOnScrollOritentionListener;

	public interface OnScrollChangedListener {
		public void onScrolled(int y0, int y1, int y2, int y3);
	}

	public interface OnScrollOritentionListener {
		public void onScrollOrientation(int orientation);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewPager(this);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		findViewPager(child);
	}

	/**
	 * 设置通用的viewPager，也可以通过findViewWithTag获取
	 * @param vp viewpager
	 */
	public void setViewPager(ViewPagerAnalyzer vp){
		viewPager = vp;
	}
	
	/**
	 * Keeps the first match only: once a pager is known, later addView calls do not replace it.
	 */
	private void findViewPager(View child){
		if (viewPager != null)
			return;
		
		View view = child.findViewWithTag("view_Pager");
		if ( view instanceof ViewPagerAnalyzer) {
			viewPager = (ViewPagerAnalyzer) view;
		}
	}

	public void setFlag(boolean b) {
		this.interceptDisabled = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// ScrollView已到底且列表还能向上滚动时，不处理触摸事件
			if (!this.interceptDisabled) {
				// When this view cannot scroll further down but the inner list can scroll up, the
				// touch is left unconsumed so the list keeps it.
				if (currentFragment != null && !ViewCompat.canScrollVertically(this, 1)) {
					View view = currentFragment.getView();
					View lView = view == null ? null : view.findViewById(android.R.id.list);
					if (lView == null && view != null) {
						// RecyclerView
						lView = view.findViewById(R.id.recyclerview);
					}
					if (lView != null && ViewCompat.canScrollVertically(lView, -1)) {
						return false;
					}
				}
			}

		} catch (Exception e) {

		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (this.interceptDisabled) {
			return false;
		}

		// Masking drops the pointer index bits, so ACTION_DOWN and ACTION_MOVE are compared for
		// any pointer.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			totalDy = 0;
			totalDx = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();
			// Absolute deltas add up over the whole gesture, so a vertical move with small
			// sideways shakes still counts as vertical. For example, (100,500) to (105,480) gives
			// dx 5 and dy 20, so the gesture is treated as vertical.
			totalDx += Math.abs(x - lastX);
			totalDy += Math.abs(y - lastY);

			// 手势水平分量较大时不处理，交给viewpager处理
			if (totalDx < totalDy) {
				// 垂直滚动位置是否在最上面
				if (lastY > y) {
					// Finger moving up: intercept only while this view can still scroll down.
					return ViewCompat.canScrollVertically(this, 1);
				} else if (!ViewCompat.canScrollVertically(this, -1)) {
					// Finger moving down with this view already at its top: leave the event to the
					// children.
					return false;
				}

				if (viewPager != null) {
					// Looks up the fragment again only when the pager's page changed or nothing is
					// cached yet.
					if (cachedItem != viewPager.getCurrentItem()
							|| currentFragment == null) {
						cachedItem = viewPager.getCurrentItem();
						// 缓存当前fragment，之后判断list是否在top
						currentFragment = viewPager.getCurrentFragment();
					}

					try {
						if (null != currentFragment) {
							if (currentFragment instanceof FrameFragment) {
								// For a FrameFragment, intercept only while its refreshable view
								// is already at its top.
								return !ViewCompat.canScrollVertically(((FrameFragment) currentFragment)
										.getRefreshView().getRefreshableView(), -1);
							}
							View fragmentView = currentFragment.getView();
							View lView = fragmentView.findViewById(android.R.id.list);
							if (lView == null) {
								// RecyclerView
								lView = currentFragment.getView().findViewById(R.id.recyclerview);
							}
							// Intercept when the list is at its top, so the outer view scrolls
							// back up; otherwise the list keeps the drag.
							boolean canScroll =  ViewCompat.canScrollVertically(lView, -1);
							if (!canScroll) {
								return true;
							} else {
								return false;
							}
						}
					} catch (Exception e) {

					}
				}
			}

			// The returns above skip these updates, so the next move is measured from the last
			// point that reached here.
			lastX = x;
			lastY = y;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnScrollListener(
			OnScrollChangedListener mOnScrollChangedListener) {
		this.mOnScrollChangedListener = mOnScrollChangedListener;
	}

	public void setOnScrollOritentionListener(
			OnScrollOritentionListener onScrollOrientationListener) {
		this.mOnScrollOritentionListener = onScrollOrientationListener;
	}

	@Override
	protected void onScrollChanged(int OldX, int l, int oldXX, int oldL) {
		super.onScrollChanged(OldX, l, oldXX, oldL);
		if (mOnScrollChangedListener != null)
			mOnScrollChangedListener.onScrolled(OldX, l, oldXX, oldL);
		// By position, the second argument is the new vertical offset and the fourth the old one.
		// A change from 100 to 70 is 30, which is above 20, so SCROLL_DOWN is reported. Changes of
		// 20 or less report nothing.
		if (oldL > l && (oldL - l) > SCROLL_THRESHOLD) {
			// 向下滚动
			if (mOnScrollOritentionListener != null)
				mOnScrollOritentionListener.onScrollOrientation(SCROLL_DOWN);
		} else if (oldL < l && (l - oldL) > SCROLL_THRESHOLD) {
			// 向上滚动
			if (mOnScrollOritentionListener != null)
				mOnScrollOritentionListener.onScrollOrientation(SCROLL_UP);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
	}
}
