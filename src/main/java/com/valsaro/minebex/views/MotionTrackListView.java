/*
 * Provides scroll listeners to be set on a list. One reports when the first visible position
 * changes or a drag starts from rest, and also when scrolling stops. The other reports the
 * direction of travel by comparing first visible positions. Each handles the event first and then
 * forwards it to an optional delegate, so either can wrap an existing listener.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MotionTrackListView extends ListView {

	public MotionTrackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MotionTrackListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 第一个可见项变化或开始拖动时通知数字变化，停止滚动时通知空闲。
	 */
	public static class ScrollShowNumListener implements AbsListView.OnScrollListener{

		/**
		 * Starts false, so a drag that begins before any idle event does not report a change.
		 */
		private boolean wasIdle;

		public ScrollShowNumListener(ScrollShowNumCallBack callBack) {
			// callBack is invoked without a null check, so this argument must not be null.
			this.callBack = callBack;
		}

		private ScrollShowNumCallBack callBack;
		private OnScrollListener delegateListener;
		private int lastFirstVisibleItem;

		public void setDelegateListener(OnScrollListener listener){
			delegateListener = listener;
		}

        @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                	wasIdle = true;
	                callBack.onScrollIdle();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	// Notifies only for the first drag after rest; a fling leaves wasIdle false,
                	// so drags during it stay silent.
                	if(wasIdle){
                		callBack.onShowNumChanged();
                	}
                    wasIdle = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    wasIdle = false;
                    break;
            }
            if(delegateListener != null)
                delegateListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // lastFirstVisibleItem starts at 0, so a first callback at position 0 reports nothing.
	        if(firstVisibleItem != lastFirstVisibleItem){
	        	callBack.onShowNumChanged();
	        }
	        lastFirstVisibleItem = firstVisibleItem;
            if(delegateListener != null)
                delegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

	public interface ScrollShowNumCallBack{
		public void onShowNumChanged();
		public void onScrollIdle();
	}

	/**
	 * 检测listView滚动方向
	 */
	public static class ScrollDirectionListener implements OnScrollListener{

		public ScrollDirectionListener(ScrollCallBack callBack) {
			this.callBack = callBack;
		}

		/**
		 * Called without a null check in onScroll, so it must be non-null.
		 */
		private ScrollCallBack callBack;
		private OnScrollListener delegateListener;
		private int lastFirstVisibleItem;

		public void setDelegateListener(OnScrollListener listener){
			delegateListener = listener;
		}

        @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(delegateListener != null)
                delegateListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // Works on row positions, not pixels: moving from row 5 to row 3 calls onScrollUp,
	        // from 3 to 5 calls onScrollDown, and scrolling within one row calls neither.
	        if(firstVisibleItem < lastFirstVisibleItem){
	        	callBack.onScrollUp();
	        }else if(firstVisibleItem > lastFirstVisibleItem){
	        	callBack.onScrollDown();
	        }
	        lastFirstVisibleItem = firstVisibleItem;
            if(delegateListener != null)
                delegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }


    }

	public interface ScrollCallBack{
		public void onScrollUp();
		public void onScrollDown();
	}

}
