/*
 * Scroll container with a header followed by a content area, usually tabs and pages of vertical
 * RecyclerViews. The content is sized so that, once the header scrolls away, it fills the screen.
 * While a child list scrolls, onNestedPreScroll lets this view take upward motion until the header
 * is hidden, and records the child in shared static fields. A fling stores its velocity, and on
 * reaching the bottom the distance not yet travelled goes as a fling to a vertical RecyclerView in
 * the content. Touches are refused while the last list is scrolled down; otherwise other lists are
 * reset to their top.
 */
package com.valsaro.beifanli.base.view.nestedscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.datastructure.FixSizeLinkedList;
import com.valsaro.beifanli.base.view.nestedscrollview.fling.FlingPhysics;

import java.util.Iterator;
import java.util.Objects;

//自定义NestedScrollView

public class BsNestedScrollView extends NestedScrollView implements NestedScrollingParent2 {

    //保存滑动的VerticalRecyclerview
    public static FixSizeLinkedList<RecyclerView> fixSizeLinkedList;
    //保存用户滑动的VerticalRecyclerview
    public static RecyclerView currentRecyclerView;
    //Fling方法
    FlingPhysics mFlingHelper;
    //NestedScrollView第一个childView，headerLayout
    ViewGroup mHeadView;
    //NestedScrollView第二个childView，一般是tab+Viewpager
    ViewGroup mContentView;
    //当前的初速度
    int mVelocityY;
    //当前的位移
    int mConsumedY;

    public BsNestedScrollView(Context context) {
        this(context, null);
    }

    public BsNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BsNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; the static list is replaced each time, so the most recently
     * created instance owns it.
     */
    private void init() {
        //Fling方法
        mFlingHelper = new FlingPhysics(getContext());
        //保存最新的四个滑动的RecyclerView
        fixSizeLinkedList = new FixSizeLinkedList<>(4);

        //滑动过程中不断调用
        setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY equal to the child's height minus this view's height is the maximum
                // offset, where the header is fully off screen.
                int dy = scrollY;
                //滚动到底部时，把剩余的惯性滑动传给子RecyclerView
                if (dy == getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                    //子滚动控件开始惯性滚动
                    flingRecyclerView();
                }
                // Adds up the distance moved since the last fling, so flingRecyclerView knows how
                // much of the fling this view already used.
                mConsumedY += dy - oldScrollY;
            }
        });
    }

    //将剩余的惯性速度传给内部可纵向滚动的RecyclerView
    private void flingRecyclerView() {

        if (mVelocityY != 0) {
            // Example: if the fling would travel 1500 px and this view moved 600 px, the list is
            // flung with the velocity that covers the remaining 900 px.
            double extraDistance = mFlingHelper.getDistanceForVelocity(mVelocityY);
            if (extraDistance > mConsumedY) {
                RecyclerView recyclerView = findScrollableRecyclerView(mContentView);
                if (recyclerView != null) {
                    recyclerView.fling(0, (int) mFlingHelper.getVelocityForDistance((int) (extraDistance - mConsumedY)));
                }
            }
        }
        // Reset in every case, so a later bottom hit without a new fling passes nothing on.
        mConsumedY = 0;
        mVelocityY = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects one direct child whose first two children, both ViewGroups, are the header and
        // the content; another shape fails the casts.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        mHeadView = (ViewGroup) viewGroup.getChildAt(0);
        mContentView = (ViewGroup) viewGroup.getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //第一次 子先测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Repeats the lookup for views built in code, where onFinishInflate does not run.
        if (mHeadView == null || mContentView == null) {
            ViewGroup viewGroup = (ViewGroup) getChildAt(0);
            mHeadView = (ViewGroup) viewGroup.getChildAt(0);
            mContentView = (ViewGroup) viewGroup.getChildAt(1);
        }

        //内容区域的高度设为自身的高度
        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        // Content height equals this view's height, so after scrolling by the header height the
        // content exactly fills the viewport.
        layoutParams.height = getMeasuredHeight();
        mContentView.setLayoutParams(layoutParams);
    }

    //子View嵌套滚动之前调用
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {

        // The cast assumes every nested-scrolling child is a RecyclerView.
        currentRecyclerView = (RecyclerView) target;
        // Each distinct child is recorded once in the shared list.
        if (!fixSizeLinkedList.contains(currentRecyclerView)) {
            fixSizeLinkedList.add(currentRecyclerView);
        }

        //dy>0 是手指向上滑动
        boolean hiddenTop = dy > 0 && getScrollY() < mHeadView.getMeasuredHeight();

        // Finger moving up while the header still shows: this view takes the whole dy so the child
        // does not scroll, and all recorded lists return to their top.
        if (hiddenTop) {
            //唯一滚动的是ScrollView本身
            scrollBy(0, dy);
            consumed[1] = dy;

            scrollOthersToTop(null);
        } else {

            // With the header hidden, nothing is consumed and the child scrolls normally;
            // otherwise the child scrolls itself and the other lists return to their top.
            if (getScrollY() >= mHeadView.getMeasuredHeight()) {
                return;
            }
            //ScrollView本身不滚动，其他子View回到顶部
            scrollOthersToTop(currentRecyclerView);
        }
    }

    //让除ignore之外的RecyclerView回到顶部
    private void scrollOthersToTop(RecyclerView ignore) {
        for (RecyclerView recyclerView : fixSizeLinkedList) {
            try {
                if (recyclerView != ignore) {
                    // Only lists scrolled away from their top are moved; each call is wrapped, so
                    // one failing list does not stop the rest.
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lists no longer attached to a window are dropped from the shared fields.
        if (currentRecyclerView != null && !ViewCompat.isAttachedToWindow(currentRecyclerView)) {
            currentRecyclerView = null;
        }
        if (fixSizeLinkedList != null) {
            Iterator<RecyclerView> iterator = fixSizeLinkedList.iterator();
            while (iterator.hasNext()) {
                if (!ViewCompat.isAttachedToWindow(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        mConsumedY = 0;
        super.fling(velocityY);
        // Only positive velocities, which move toward the bottom, are stored; others clear the
        // value, so reaching the bottom passes nothing on.
        if (velocityY <= 0) {
            mVelocityY = 0;
        } else {
            mVelocityY = velocityY;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //当前屏幕上展示的那个scrollChild
        //手指移动到哪个就会试图先让哪个滚动或者停止惯性滑动  其实就是当前试图展示列表

        if (currentRecyclerView != null) {
            // A list scrolled away from its top means this view must not handle the touch.
            int offset = currentRecyclerView.computeVerticalScrollOffset();
            Log.d("BsNestedScrollView","offset = " + offset);
            //当前我们触摸的RecyclerView是展示的，并且RecyclerView的Y偏移量大于0
            if (offset > 0 && currentRecyclerView.getVisibility() == View.VISIBLE) {
                //要手动滚出来会回到顶部
                float offsetPixel = BdUtils.dpToPxFloat(6.0F);

                //顶部的误差修正  等无过渡的滚到顶部
                if (offset < offsetPixel) {
                    // Offsets under 6 dp are snapped straight back to exactly 0.
                    currentRecyclerView.scrollBy(0, -offset);
                }

                // Returning false leaves the event unhandled, so this container does not scroll.
                return false;
            }
        }
        //回到应该在的位置
        scrollOthersToTop(null);

        return super.onTouchEvent(ev);
    }

    private RecyclerView findScrollableRecyclerView(ViewGroup viewGroup) {
        // Depth-first search: a vertical RecyclerView child is returned first, otherwise its
        // subtree is searched, so the first match in child order wins.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) childAt;
                // requireNonNull throws NullPointerException for a RecyclerView with no layout
                // manager.
                if (Objects.requireNonNull(recyclerView.getLayoutManager()).canScrollVertically()) {
                    return recyclerView;
                }
            }

            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                RecyclerView recyclerView = findScrollableRecyclerView((ViewGroup) viewGroup.getChildAt(i));
                if (recyclerView != null && Objects.requireNonNull(recyclerView.getLayoutManager()).canScrollVertically()) {
                    return recyclerView;
                }
            }
        }
        return null;
    }
}
