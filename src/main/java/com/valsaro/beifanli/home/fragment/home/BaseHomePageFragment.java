/*
 * Base for home tab pages: it reads a tab position and a category from the arguments and turns bus
 * events into hooks that subclasses override. A PositionEvent calls onChangeToThisFragment when
 * its position equals this tab's, and onChangeToOtherFragment otherwise. A HiddenEvent's flag is
 * passed on to onHomeFragmentHiddenChangeEvent. Subclasses can also wire a back-to-top button that
 * appears after scrolling more than one screen height.
 */
package com.valsaro.beifanli.home.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.beifanli.base.BdBaseFragment;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.home.event.HiddenEvent;
import com.valsaro.beifanli.home.event.PositionEvent;
import com.valsaro.beifanli.home.model.CategoryDataokeBean;
import com.valsaro.beifanli.home.model.CategorysBean;

import de.greenrobot.event.EventBus;

@TabTag
public class BaseHomePageFragment extends BdBaseFragment {

    private static final String TAG = "BaseHomePageFragment";
    /**
     * Paging constants for subclass product lists.
     */
    protected static final int PRODUCT_LIST_PAGE_SIZE = 40;
    protected static final int ORIGIN_PAGE = 1;

    protected CategoryDataokeBean mCategoryDataokeBean;

    protected CategorysBean mCategorysBean;
    /**
     * Tab index from the "position" argument, compared with PositionEvent.position.
     */
    protected int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle arguments = getArguments();
        // The arguments must be non-null; a missing "position" yields 0.
        mPosition = arguments.getInt("position");
        // At most one of the two category fields is set, chosen by the parcelable's runtime type;
        // with neither type both stay null.
        if (arguments.getParcelable("category") instanceof CategoryDataokeBean) {
            mCategoryDataokeBean = arguments.getParcelable("category");
        } else if (arguments.getParcelable("category") instanceof CategorysBean) {
            mCategorysBean = arguments.getParcelable("category");
        }

    }

    public void onEventMainThread(PositionEvent homeFragmentEvent){
        if(mPosition != homeFragmentEvent.position ){
            onChangeToOtherFragment();
        }else{
            onChangeToThisFragment();
        }
    }

    /**
     * These hooks do nothing by default, so subclasses override only the ones they need.
     */
    public void onChangeToThisFragment(){};

    public void onChangeToOtherFragment(){};

    public void onEventMainThread(HiddenEvent hiddenChangeEvent){
        onHomeFragmentHiddenChangeEvent(hiddenChangeEvent.hidden);
    }

    public void onHomeFragmentHiddenChangeEvent(boolean hidden){};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void registerBackToTopBt(final RecyclerView recyclerView, final View backToTopView){
        // The threshold is one screen height, read once when the button is wired.
        final int screenHeight = BdUtils.getScreenHeight(AppGlobals.getApplication());

        //屏幕顶部的情况下
        backToTopView.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int scrolled = recyclerView.computeVerticalScrollOffset();
                // The button shows only once the offset exceeds that height: with a height of
                // 1920, an offset of 2000 shows it and an offset of exactly 1920 hides it.
                if(scrolled > screenHeight){
                    backToTopView.setVisibility(View.VISIBLE);
                }else{
                    backToTopView.setVisibility(View.GONE);
                }

                Log.i(TAG, "onScrolled:  scrolled " + scrolled + " height " + screenHeight);
            }
        });

        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to position 5 first leaves only a short distance, so the smooth scroll
                // to 0 does not animate through the whole list.
                recyclerView.scrollToPosition(5);
                recyclerView.smoothScrollToPosition(0);
                PageTracker.getInstance().sendEvent("回到顶部按钮_点击", null);
            }
        });
    }

}
