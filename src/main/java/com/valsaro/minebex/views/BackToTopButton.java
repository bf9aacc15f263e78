/*
 * A floating control that scrolls a pull-to-refresh list or recycler back to its first item once
 * the user has scrolled far enough. It works in one of two modes. setBackToTop inflates a plain
 * button that shows when the first visible position reaches minShowPosition. setBackToTopShowNum
 * inflates a button that shows a "current / total" count computed from adapter item ids. Either
 * setter must run before any scroll callback, since every update reads pullToRefresh and the
 * inflated views. Both modes share buttonShown, so OnShowListener hears onShow and onHide only on
 * real changes.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils;

public class BackToTopButton extends FrameLayout {
	protected LinearLayout mImgBackTopNum;
	protected ImageView mImgBackTopIcon;
	protected TextView mTopNum, mButtonNum;
	/**
	 * Notified only when visibility flips, as tracked through buttonShown.
	 */
	private OnShowListener showListener;

	/**
	 * 回到顶部触发 setSelection(0) 方法
	 */
	public interface OnBackTopListener {
		void onTop();
	}

	/**
	 * 显示隐藏回调
	 */
	public interface OnShowListener {
		void onShow();

		void onHide();
	}

	private FrameLayout backTopNumButton;

	/**
	 * The list being watched. It stays null until setBackToTop or setBackToTopShowNum is called,
	 * and every update reads it.
	 */
	private PullToRefreshBase pullToRefresh;
	private LinearLayout backTopButton;
	private OnBackTopListener backTopListener;
	private boolean buttonShown = false;
	/**
	 * In plain mode it is compared with the first visible position. In number mode it is compared
	 * with the scaled item id.
	 */
	private int minShowPosition;


	public BackToTopButton(Context context) {
		this(context, null);
	}

	public BackToTopButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackToTopButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Deprecated
	public void setBackToTop(PullToRefreshBase pullToRefresh,
		int minShowPosition, OnBackTopListener backTopListener) {
		// Stores the listener, then runs the same setup as the two-argument form.
		this.backTopListener = backTopListener;
		setBackToTop(pullToRefresh, minShowPosition);
	}

	public void setBackToTop(PullToRefreshBase pullToRefresh, int minShowPosition) {
		this.pullToRefresh = pullToRefresh;
		this.minShowPosition = minShowPosition;
		initBackTopButton();
		attachScrollListener();
	}

	private void initBackTopButton() {
		// Inflates into this frame. The click handler jumps to the top, notifies the listener and
		// hides the button without a fade.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_back_to_top, this);

		backTopButton = (LinearLayout) findViewById(R.id.img_back_top_text).getParent();
		backTopButton.setVisibility(View.GONE);
		backTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelection(0);
				if (backTopListener != null) {
					backTopListener.onTop();
				}
				hideButton();
			}
		});
	}

	private void attachScrollListener() {
		// For the list variant, an existing scroll listener is kept as the delegate of the new
		// one, so it still receives scroll events.
		if (pullToRefresh instanceof AutoLoadMoreListView) {
			MotionTrackListView.ScrollCallBack scrollCallBack = new MotionTrackListView.ScrollCallBack() {

				// 在这个回调函数里面判断是否需要显示或隐藏回到顶部按钮
				@Override
				public void onScrollUp() {
					updateTopButtonOnScroll();
				}

				@Override
				public void onScrollDown() {
					updateTopButton();
				}
			};

			MotionTrackListView.ScrollDirectionListener scrollDirectionListener = new MotionTrackListView.ScrollDirectionListener(
				scrollCallBack);

			if (((AutoLoadMoreListView) pullToRefresh).getOnScrollListener() != null) {
				scrollDirectionListener
					.setDelegateListener(((AutoLoadMoreListView) pullToRefresh).getOnScrollListener());
			}

			((AutoLoadMoreListView) pullToRefresh).setOnScrollListener(scrollDirectionListener);
		} else if (pullToRefresh instanceof PullToRefreshRecyclerView) {
			((PullToRefreshRecyclerView) pullToRefresh).getRefreshableView()
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// Forward movement and every other scroll call run the same threshold
						// check, so the button follows the first visible position either way.
						if (dx > 0 || dy > 0) {
							updateTopButtonOnScroll();
						} else {
							updateTopButton();
						}
					}
				});
		}
	}


	/**
	 * 返回顶部显示item个数
	 *
	 * @param pullToRefresh   列表 and RecyclerView
	 * @param minShowPosition 最小显示位置（从0开始）
	 * @param minShowNum      显示的总数
	 */
	public void setBackToTopShowNum(PullToRefreshBase pullToRefresh, int minShowPosition, int minShowNum) {
		// Defaults the multiplier to 1, so the shown number is the raw item id.
		setBackToTopShowNum(pullToRefresh, minShowPosition, minShowNum, 1);
	}

	/**
	 * 返回顶部显示item个数
	 *
	 * @param pullToRefresh   列表 and RecyclerView
	 * @param minShowPosition 最小显示位置（从0开始）
	 * @param minShowNum      显示的总数
	 * @param mag             放大倍数
	 */
	public void setBackToTopShowNum(PullToRefreshBase pullToRefresh, int minShowPosition, int minShowNum, int mag) {
		this.pullToRefresh = pullToRefresh;
		this.minShowPosition = minShowPosition;
		// Number mode inflates a different layout that reuses the img_back_top id for its frame, so
		// each mode finds its button through a child id of its own layout.
		initNumButton();
		attachNumScrollListener(minShowNum, mag);
	}

	private void initNumButton() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_back_to_top_show_num, this);
		backTopNumButton = (FrameLayout) findViewById(R.id.img_back_top_icon).getParent();
		mImgBackTopIcon = (ImageView) findViewById(R.id.img_back_top_icon);
		mImgBackTopNum = (LinearLayout) findViewById(R.id.img_back_top_num);
		mTopNum = (TextView) findViewById(R.id.top_num);
		mButtonNum = (TextView) findViewById(R.id.botton_num);

		backTopNumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelection(0);
				if (backTopListener != null) {
					backTopListener.onTop();
				}
				hideNumButton();
			}
		});
	}

	/**
	 * Clicks whichever button was set up, and prefers the plain one if both were.
	 */
	public void invokeReallyPerformClick() {
		if (backTopButton != null) {
			backTopButton.performClick();
		} else if (backTopNumButton != null) {
			backTopNumButton.performClick();
		}
	}


	/**
	 * Upper bound for the count. Above it, the button shows only the icon.
	 */
	private int totalNum = 0;

	private void attachNumScrollListener(int minShowNum, int mag) {
		totalNum = minShowNum;
		if (pullToRefresh instanceof AutoLoadMoreListView) {
			MotionTrackListView.ScrollShowNumCallBack scrollCallBack = new MotionTrackListView.ScrollShowNumCallBack() {

				// 在这个回调函数里面判断是否需要显示或隐藏回到顶部按钮
				@Override
				public void onShowNumChanged() {
					updateNum(mag);
				}

				@Override
				public void onScrollIdle() {
					updateNumVisibility(mag);
				}
			};

			MotionTrackListView.ScrollShowNumListener scrollDirectionListener = new MotionTrackListView.ScrollShowNumListener(
					scrollCallBack);

			// As in plain mode, any existing list scroll listener keeps receiving events as the
			// delegate.
			if (((AutoLoadMoreListView) pullToRefresh).getOnScrollListener() != null) {
				scrollDirectionListener
						.setDelegateListener(((AutoLoadMoreListView) pullToRefresh).getOnScrollListener());
			}

			((AutoLoadMoreListView) pullToRefresh).setOnScrollListener(scrollDirectionListener);
		} else if (pullToRefresh instanceof PullToRefreshRecyclerView) {
			((PullToRefreshRecyclerView) pullToRefresh).getRefreshableView()
					.addOnScrollListener(new RecyclerView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
							super.onScrollStateChanged(recyclerView, newState);
							// Idle settles the final look with the icon only, while a fling and
							// every scroll step refresh the count.
							switch (newState) {
								case RecyclerView.SCROLL_STATE_IDLE:// 滚动停止
									updateNumVisibility(mag);
									break;
								case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动
									updateNum(mag);
									break;
							}
						}

						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
							super.onScrolled(recyclerView, dx, dy);
							updateNum(mag);
						}
					});
		}
	}


	private void showNumButton() {
		backTopNumButton.setVisibility(View.VISIBLE);
		// buttonShown guards the callback, so repeated show calls notify only once.
		if (showListener != null && !buttonShown) {
			buttonShown = true;
			showListener.onShow();
		}
	}

	private void hideNumButton() {
		backTopNumButton.setVisibility(View.GONE);
		if (showListener != null && buttonShown) {
			buttonShown = false;
			showListener.onHide();
		}
	}

	private void showButton() {
		backTopButton.setVisibility(View.VISIBLE);
		if (showListener != null && !buttonShown) {
			buttonShown = true;
			showListener.onShow();
		}
	}

	private void hideButton() {
		backTopButton.setVisibility(View.GONE);
		if (showListener != null && buttonShown) {
			buttonShown = false;
			showListener.onHide();
		}
	}

	/**
	 * The animation instances are reused on each change, and the duration is reset before every
	 * start.
	 */
	private AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
	private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
	private int animDuration = 300;

	/**
	 * 更新显示item个数
	 */
	private void updateNum(int mag) {
		// Take mag 2, totalNum 20 and minShowPosition 5. A first item with id 6 gives 12, so the
		// count reads 12 over 20. Id 11 gives 22, which is above the total, so only the icon
		// shows. Id 2 gives 4, so a visible button fades out.
		int intMargin = getScaledItemId(getFirstVisiblePosition(), mag);
		if (intMargin > totalNum) {
			showNumButton();
			mImgBackTopNum.setVisibility(View.GONE);
			mImgBackTopIcon.setVisibility(View.VISIBLE);
		} else if (intMargin >= minShowPosition) {
			// Fades in only on the change from hidden to shown. isShown also reports false when an
			// ancestor is hidden.
			if (!backTopNumButton.isShown()) {
				showNumButton();
				fadeInAnimation.setDuration(animDuration);
				backTopNumButton.startAnimation(fadeInAnimation);
			}
			mImgBackTopNum.setVisibility(View.VISIBLE);
			mImgBackTopIcon.setVisibility(View.GONE);
			mTopNum.setText("" + intMargin);
			mButtonNum.setText("" + totalNum);
		} else if (backTopNumButton.isShown()) {
			hideNumButton();
			fadeOutAnimation.setDuration(animDuration);
			backTopNumButton.startAnimation(fadeOutAnimation);
		}
	}

	private void updateNumVisibility(int mag) {
		// When scrolling stops, the count is swapped for the icon at or past the threshold. Below
		// the threshold the button is hidden, without animation.
		int intMargin = getScaledItemId(getFirstVisiblePosition(), mag);
		if (intMargin >= minShowPosition) {
			showNumButton();
			mImgBackTopNum.setVisibility(View.GONE);
			mImgBackTopIcon.setVisibility(View.VISIBLE);
		} else {
			hideNumButton();
		}
	}


	// update the display of the back to top button
	private void updateTopButton() {
		// With minShowPosition 5, a first visible position of 7 fades the button in and 3 fades it
		// out. Staying on the same side does nothing.
		if (getFirstVisiblePosition() >= minShowPosition) {
			if (!backTopButton.isShown()) {
				showButton();
				fadeInAnimation.setDuration(animDuration);
				backTopButton.startAnimation(fadeInAnimation);
			}
		} else if (backTopButton.isShown()) {
			hideButton();
			fadeOutAnimation.setDuration(animDuration);
			backTopButton.startAnimation(fadeOutAnimation);
		}
	}

	private void updateTopButtonOnScroll() {

		// Same threshold check as updateTopButton, reached from the forward-scroll callbacks.
		if (getFirstVisiblePosition() >= minShowPosition) {
			if (!backTopButton.isShown()) {
				showButton();
				fadeInAnimation.setDuration(animDuration);
				backTopButton.startAnimation(fadeInAnimation);
			}
		} else if (backTopButton.isShown()) {
			hideButton();
			fadeOutAnimation.setDuration(animDuration);
			backTopButton.startAnimation(fadeOutAnimation);
		}
	}

	private int getFirstVisiblePosition() {
		View refreshableView = pullToRefresh.getRefreshableView();

		// Linear and grid managers answer directly, and staggered grids go through
		// LayoutManagerUtils. Any other view or manager counts as position 0, which keeps the
		// plain button hidden for a positive threshold.
		if (refreshableView instanceof ListView) {
			return ((ListView) refreshableView).getFirstVisiblePosition();
		} else if (refreshableView instanceof RecyclerView) {
			RecyclerView.LayoutManager manager = ((RecyclerView) refreshableView).getLayoutManager();
			if (manager instanceof LinearLayoutManager) {
				return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
			} else if (manager instanceof GridLayoutManager) {
				return ((GridLayoutManager) manager).findFirstVisibleItemPosition();
			} else if (manager instanceof StaggeredGridLayoutManager) {
				return LayoutManagerUtils.findFirstVisiblePosition(manager);
			}
		}

		return 0;
	}

	// 按adapter的itemId乘以倍数计算显示数字
	private int getScaledItemId(int postion, int scale) {
		// Uses the adapter's item id, not the position, multiplied by scale. The product is
		// computed as a long and cast to int, so id 3 and scale 2 give 6. Views of any other type
		// yield 0.
		long itemId = 0;
		View refreshableView = pullToRefresh.getRefreshableView();
		if (refreshableView instanceof ListView) {
			itemId = ((ListView)refreshableView).getAdapter().getItemId(postion);
		} else if (refreshableView instanceof RecyclerView) {
			itemId = ((RecyclerView)refreshableView).getAdapter().getItemId(postion);
		}
		return (int) (itemId * scale);
	}

	private void setSelection(int position) {
		View refreshableView = pullToRefresh.getRefreshableView();

		// Jumps to the position without animation on both kinds of view.
		if (refreshableView instanceof ListView) {
			((ListView) refreshableView).setSelection(position);
		} else if (refreshableView instanceof RecyclerView) {
			((RecyclerView) refreshableView).scrollToPosition(position);
		}
	}

	public void setOnBackTopListener(OnBackTopListener listener) {
		backTopListener = listener;
	}

	public void setOnShowListener(OnShowListener listener) {
		showListener = listener;
	}
}
