/*
 * A paging view whose swiping can be switched off at runtime and which swallows any exception
 * thrown while a touch event is dispatched. setCanScroll flips a flag that both interception and
 * touch handling read.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valsaro.minebex.analyse.HackyViewPager;

/**
 * 实现左右滑动的viewpager控件
 * 
 */
public class AdViewPager extends HackyViewPager {

	private boolean canScroll = true;
	private float prevX, prevY;

	public AdViewPager(Context context) {
		super(context);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		float curX = 0, curY = 0;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				prevX = event.getX();
				prevY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE :
				curX = event.getX();
				curY = event.getY();
				break;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(curY-prevY)>Math.abs(curX-prevX)){
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		// Any exception from the base dispatch is dropped, and the event is reported as consumed.
		// The gesture stops here instead of propagating the failure.
		try{
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			// 捕获异常，不响应事件
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When canScroll is false, the super call is skipped by short-circuit, so the pager
		// neither takes over the gesture nor pages.
		return canScroll && super.onInterceptTouchEvent(event);
	}

	/**
	* 触摸事件
	*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canScroll && super.onTouchEvent(event);
	}

	/**
	* @param canScroll
	*     设置viewPager是否滑动
	*/
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
}
