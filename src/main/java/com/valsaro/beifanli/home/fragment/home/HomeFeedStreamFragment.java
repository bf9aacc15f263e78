/*
 * Shows one category tab of the home page as a two-column staggered product feed that pages
 * through a server feed by item offset, with pull-to-refresh and automatic load-more. Loading is
 * lazy: a tab fetches its first page only once it has been created and made visible, except tab 0,
 * which starts at once from feed items the container fragment already holds. Every result goes
 * through getData and its listener, which appends to the list the adapter shows, sets the paging
 * flags and switches between refresh, load-more and empty-view states. EventBus handlers remove a
 * product the user marked as not interesting, reload the tab, and report which items were on
 * screen. The recycler view is also registered in BsNestedScrollView's static list, so the shared
 * back-to-top button can reset every feed.
 */
package com.valsaro.beifanli.home.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.RecyclerExposureTracker;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.views.BackToTopButton;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.dialogcenter.NoInterestPopup;
import com.valsaro.beifanli.base.event.PositionedOption;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.view.nestedscrollview.BsNestedScrollView;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.FeedStreamProductAdapter;
import com.valsaro.beifanli.home.event.ExposureEvent;
import com.valsaro.beifanli.home.event.StateEvent;
import com.valsaro.beifanli.home.fragment.HomeDataokeContainerFragment;
import com.valsaro.beifanli.home.model.HomeDataokeFeedStramBean;
import com.valsaro.beifanli.home.model.HomeDataokeProductBean;
import com.valsaro.beifanli.home.request.HomeDataokeDataRequest;
import com.valsaro.beifanli.home.request.HomeExploredRequest;
import com.valsaro.beifanli.home.request.HomeFeedStreamRequest;
import com.valsaro.beifanli.home.util.BdItemSelectHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed fragment for one home tab; it reads mPosition and mCategoryDataokeBean from its base class
 * and shares static state with HomeDataokeContainerFragment and BsNestedScrollView.
 */
@TabTag
public class HomeFeedStreamFragment extends BaseHomePageFragment {

    private static final String TAG = "HomeGuessULikeFragment";
    /**
     * The list handed to the adapter in initView; getData appends to it and the event handlers
     * clear it or remove from it, so the adapter must be notified after each change.
     */
    private volatile List<Object> mProductBeanList = new ArrayList<>();
    private FeedStreamProductAdapter feedStreamProductAdapter;
    private HomeDataokeDataRequest homeDataRequest;

    private HomePullToRefreshRecyclerView mRvList;
    private RecyclerView mRecyclerView;
    private EmptyView mEmptyView;
    /**
     * Page number passed to the next load-more call; it becomes page + 1 after every non-empty
     * successful load.
     */
    private int mCurrentPage = 1;
    /**
     * Read by the adapter's load-more helper; set true when a response arrives, then false on an
     * empty page or a refused answer, which stops further automatic loading. A network error
     * leaves it as it was, so scrolling down again asks for the page again.
     */
    private boolean mCanLoadMore = false;
    private RecyclerExposureTracker mPostListShowListener;
    private Map<String, String> listShowExtraMap;

    /**
     * Set by the back-to-top click and cleared on the next scroll event, once the other registered
     * feeds have been scrolled to the top.
     */
    private boolean backToTop = false;
    private RecyclerView.OnScrollListener mBackToTopScrollListener;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Keeps the first page from being requested twice when both onCreateView and
     * setUserVisibleHint would start a load.
     */
    private boolean hasLoadData = false;
    private boolean mIsVisibleToUser = false;
    /**
     * Set when a product card is opened, so the next onPause skips its exposure report; onPause
     * always resets it.
     */
    private boolean clickExploreHasDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_dataoke_home_feedstream, container, false);
        initView();
        // Resets the shared item-select helper to state 0 whenever the view is rebuilt.
        BdItemSelectHelper.helper.setState(0);
        // A recycler view not yet in the shared fix-size list is new to BsNestedScrollView, so its
        // layout is reset and it starts at the top before it is registered.
        if (mRecyclerView != null && !BsNestedScrollView.fixSizeLinkedList.contains(mRecyclerView)) {
            feedStreamProductAdapter.resetLayout();
            mRecyclerView.scrollToPosition(0);
            BsNestedScrollView.fixSizeLinkedList.add(mRecyclerView);
        }
        // Tab 0 starts loading at once when the container already holds feed items, and it becomes
        // the recycler that the nested scroll view drives.
        if (HomeDataokeContainerFragment.homeDataFeedStream != null && HomeDataokeContainerFragment.homeDataFeedStream.size() > 0 && mPosition == 0) {
            BsNestedScrollView.currentRecyclerView = mRecyclerView;
            hasLoadData = true;
            getData(1, true);
        }
        // Other tabs load here only if they were already marked visible before the view existed;
        // otherwise setUserVisibleHint starts the load later.
        if (!hasLoadData && mCategoryDataokeBean != null) {
            if (mIsVisibleToUser) {
                hasLoadData = true;
                getData(1, true);
            }
        }
        // The footer is fixed to the screen width so it spans both staggered columns.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_footer, null, false);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));
        feedStreamProductAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener()

        {
            @Override
            public View createFooterView(Context context, ViewGroup parent) {

                return footerView;

            }

            @Override
            public boolean hasFooterContent() {
                return true;
            }

        });
        return mFragmentView;
    }

    private void initView() {
        mEmptyView = (EmptyView) findViewById(R.id.emptyView);
        mRvList = (HomePullToRefreshRecyclerView) findViewById(R.id.rvList);
        feedStreamProductAdapter = new FeedStreamProductAdapter(getActivity(), mProductBeanList);
        mRecyclerView = mRvList.getRefreshableView();
        // The helper builds the staggered layout manager with 2 as its column argument; the same
        // instance is later read for visible positions in onItemClick and onPause.
        staggeredGridLayoutManager = BdItemSelectHelper.helper.createLayoutManager(mRecyclerView, 2, mRvList);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(feedStreamProductAdapter);
        feedStreamProductAdapter.setItemLongClickHelperListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Only cards that contain ivPlayBtn get the not-interested popup; returning false
                // for the rest lets normal long-click handling go on.
                ImageView ivPlayBtn = view.findViewById(R.id.ivPlayBtn);
                if (ivPlayBtn != null){
                    NoInterestPopup popupMenu = new NoInterestPopup(getActivity(), mRecyclerView, ivPlayBtn, position);
                    popupMenu.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }else {
                    return false;
                }
                // The listener set here returns true for every event, so from now on the list
                // consumes all touches until some other code replaces the listener.
                mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                return true;
            }
        });
        feedStreamProductAdapter.setItemClickHelperListener(new BaseRecyclerViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // The size check drops clicks whose position is no longer in the data, for example
                // after an item was removed.
                if (feedStreamProductAdapter.getData() != null) {
                    if (feedStreamProductAdapter.getData().size() > position) {
                        Object homeItem = feedStreamProductAdapter.getData().get(position);
                        if (homeItem instanceof HomeDataokeProductBean) {
                            HomeDataokeProductBean item = (HomeDataokeProductBean) homeItem;
                            // Ad, promotion, rank and collection cards each open the target of
                            // their own sub-object; only plain product cards take the last branch.
                            if (item.getType() == FeedStreamProductAdapter.Companion.getTypeAd()) {
                                Router.open(getActivity(), item.getPicture_ad().getTarget());
                            } else if (item.getType() == FeedStreamProductAdapter.Companion.getTypeLimitPromotion()) {
                                Router.open(getActivity(), item.getLimit_promotion().getItem_target());
                            } else if (item.getType() == FeedStreamProductAdapter.Companion.getTypeRankingInfo()) {
                                Router.open(getActivity(), item.getRank_info().getTarget());
                            } else if (item.getType() == FeedStreamProductAdapter.Companion.getTypeContentCollection()) {
                                Router.open(getActivity(), item.getContent_collection().getTarget());
                            } else {
                                // Opening a product counts as an explore click: it suppresses the
                                // next onPause exposure, posts an ExposureEvent with exposure
                                // false so items are logged but no expose request is sent, and
                                // reports the click to the server.
                                Router.open(getActivity(), item.getTarget());
                                clickExploreHasDone = true;
                                // The adapter's item id for the first visible position is used as
                                // the index that ends the exposure window in
                                // onEventMainThread(ExposureEvent).
                                int position1 = (int) feedStreamProductAdapter.getItemId(LayoutManagerUtils.findFirstVisiblePosition(staggeredGridLayoutManager));
                                EventBus.getDefault().post(new ExposureEvent(position1, false));
                                HomeExploredRequest request = new HomeExploredRequest();
                                request.setEvent("click").setLocation("home").setEventValue("1").setProductId(item.getGoods_id() + "");
                                NetClient.send(request);
                            }
                            HashMap<String, Object> param = new HashMap<>();
                            // This reads mCategoryDataokeBean directly, so it relies on the tab's
                            // category having been set.
                            param.put("cat_name", mCategoryDataokeBean.title);
                            param.put("item_id", item.getItem_id());
                            param.put("item_name", item.getTitle_short());
                            PageTracker.getInstance().sendGlobalEvent("bs_home_feed_item_click", param);
                        }
                    }
                }
            }

        });
        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Refresh clears the adapter's load-more state and the list before asking again for
                // page 1 without the centered loading view.
                feedStreamProductAdapter.resetLoadMore();
                mProductBeanList.clear();
                feedStreamProductAdapter.resetLayout();
                // 下拉刷新会重新请求第一页
                getData(1, false);
            }
        });
        feedStreamProductAdapter.setLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                // 载入更多会获取下一页数据
                getData(mCurrentPage, false);
            }
        });
        // Same full-width footer as the one set in onCreateView; whichever listener is set last is
        // the one the adapter keeps.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_footer, null, false);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));
        feedStreamProductAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener()

        {
            @Override
            public View createFooterView(Context context, ViewGroup parent) {

                return footerView;

            }

            @Override
            public boolean hasFooterContent() {
                return true;
            }

        });
        feedStreamProductAdapter.attachRecyclerView(mRvList.getRefreshableView());

    }

    /**
     * Handles a choice made in the not-interested popup, whose event carries the adapter position;
     * positions past the end of the data are ignored.
     */
    public void onEventMainThread(PositionedOption event) {
        if (event.position >= feedStreamProductAdapter.getData().size()) return;
        ToastUtils.showLong("我们将减少此类内容推荐");
        HomeDataokeProductBean homeDataokeProductBean = (HomeDataokeProductBean)feedStreamProductAdapter.getData().get(event.position);
        // The item is removed from the adapter's data and only that row is animated out, so the
        // positions of the remaining items shift down by one.
        feedStreamProductAdapter.getData().remove(event.position);
        feedStreamProductAdapter.notifyItemRemoved(event.position);

        HashMap<String, Object> param = new HashMap<>();
        param.put("e_name", "首页_" + event.option.getSubtitle());
        param.put("item_id", homeDataokeProductBean.getGoods_id());
        param.put("dtk_id", homeDataokeProductBean.getDtk_id());
        param.put("position", event.position);
        PageTracker.getInstance().sendGlobalEvent("event_click", param);

        HomeExploredRequest request = new HomeExploredRequest();
        request.setEvent(event.option.getEvent())
                .setLocation("home").setEventValue(event.option.getEventValue())
                .setProductId(homeDataokeProductBean.getGoods_id() + "|" + homeDataokeProductBean.getDtk_id());
        NetClient.send(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // The back-to-top button is held through the container's weak reference, so it may
            // already be gone; it is wired to this tab's list only when both exist.
            BackToTopButton vBackToTop = HomeDataokeContainerFragment.vBackToTopWeakReffrence.get();
            if (vBackToTop != null) {
                if (mRecyclerView != null) {
                    registerBackToTopBt(mRecyclerView, vBackToTop);
                }
            }
            // First visibility with a category set triggers the lazy first-page load, with the
            // centered loading view.
            if (!hasLoadData && mCategoryDataokeBean != null) {
                hasLoadData = true;
                getData(1, true);
            }
            if (mRecyclerView != null) {
                // The visible tab's list becomes the one BsNestedScrollView forwards nested
                // scrolling to.
                BsNestedScrollView.currentRecyclerView = mRecyclerView;
            }
            if (mRecyclerView != null && !BsNestedScrollView.fixSizeLinkedList.contains(mRecyclerView)) {
                BsNestedScrollView.fixSizeLinkedList.add(mRecyclerView);
            }
        }
    }

    private Runnable mMyShowDelay = null;

    /**
     * Requests the next chunk of the feed; page only tells the first page (refresh handling, error
     * view) from load-more, while the request itself uses the count of items already held as its
     * offset.
     */
    private void getData(final int page, final boolean showCenterLoading) {
        // For tab 0, page 1 first adds the container's prefetched items, so the offset sent below
        // already skips them.
        if (mPosition == 0 && page == 1 && mProductBeanList.isEmpty()) {
            mProductBeanList.addAll(HomeDataokeContainerFragment.homeDataFeedStream);
        }
        HomeFeedStreamRequest request = new HomeFeedStreamRequest().setCategory(mCategoryDataokeBean.id)
                .setIndex(mProductBeanList.size());
        request.setRequestListener(new ApiRequestListener<HomeDataokeFeedStramBean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(HomeDataokeFeedStramBean result) {
                handleFeedResult(result);
            }

            public void handleFeedResult(HomeDataokeFeedStramBean result) {
                // Set before the result is checked; every branch that ends loading turns it back
                // to false.
                mCanLoadMore = true;
                if (result != null && result.success) {
                    if (result != null && result.item_list != null && !result.item_list.isEmpty()) {
                        if (page == 1) {
                            // 下拉刷新
                            mRvList.onRefreshComplete();
                        } else {
                            // 载入更多
                            feedStreamProductAdapter.loadMoreCompleted();
                        }
                        // Example: a successful page 1 leaves mCurrentPage at 2, so the next
                        // onLoadMore calls getData(2, false) and ends through loadMoreCompleted
                        // rather than onRefreshComplete.
                        mCurrentPage = page;
                        mCurrentPage++;
                        mProductBeanList.addAll(result.item_list);
                        // A full notify is used because new items are appended and a refresh may
                        // have changed the layout.
                        feedStreamProductAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.GONE);
                        if (mPostListShowListener == null) {
                            mMyShowDelay = new Runnable() {
                                @Override
                                public void run() {
                                    recordPageTrackListShow(result);
                                }
                            };
                        } else {
                            recordPageTrackListShow(result);
                        }
                        recordRecommendPageTrackListShow(result);
                        BackToTopButton vBackToTop = HomeDataokeContainerFragment.vBackToTopWeakReffrence.get();
                        if (vBackToTop != null) {
                            // Updates the item count the back-to-top button uses and wires it to
                            // this list again after each page.
                            vBackToTop.setBackToTopShowNum(mRvList, 1, mProductBeanList.size());
                            registerBackToTopBt(mRecyclerView, vBackToTop);
                        }
                    } else {
                        mCanLoadMore = false;
                        feedStreamProductAdapter.loadMoreCompleted();
                        if (page == 1) {
                            // An empty first page ends the refresh; tab 0 still shows the
                            // container's prefetched items, any other tab an empty view.
                            mRvList.onRefreshComplete();
                            feedStreamProductAdapter.notifyDataSetChanged();
                            if (mProductBeanList.isEmpty()) {
                                mEmptyView.resetAsEmpty("没有更多了", R.string.string_reload_text, new PageRetryClickListener(page, showCenterLoading));
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    mCanLoadMore = false;
                    showToast("加载失败");
                    endLoadDataError(page, showCenterLoading);
                }
            }

            @Override
            public void onError(Exception e) {
                endLoadInternetError(page, showCenterLoading);
                showToast("请求失败");
            }
        });

        NetClient.send(request);
        // The centered loading view appears only for a first page started by tab selection or
        // reload, not for pull-to-refresh or load-more.
        if (page == 1 && showCenterLoading) {
            mEmptyView.resetAsFetching();
        }
    }

    /**
     * Retry handler for the empty view; it repeats the same request that failed, with the same
     * page and loading flag.
     */
    private class PageRetryClickListener implements View.OnClickListener {

        int page;
        boolean showCenterLoading;

        public PageRetryClickListener(int page, boolean showCenterLoading) {
            this.page = page;
            this.showCenterLoading = showCenterLoading;
        }

        @Override
        public void onClick(View v) {
            getData(page, showCenterLoading);
        }
    }


    /**
     * Handles a response that came back without success: a failed first page shows the full-page
     * error with a retry button, while a failed later page only ends the load-more footer so the
     * loaded items stay.
     */
    private void endLoadDataError(int page, boolean showCenterLoading) {
        if (page == 1) {
            mEmptyView.resetAsEmpty(R.drawable.empty_404, "加载失败", "系统开小差啦，点击再试一下吧", "重新加载", new PageRetryClickListener(page, showCenterLoading));
            mRvList.onRefreshComplete();
        } else {
            feedStreamProductAdapter.loadMoreCompleted();
        }
    }

    /**
     * Same split for network errors, but the first page shows the empty view's failed state
     * instead.
     */
    private void endLoadInternetError(int page, boolean showCenterLoading) {
        if (page == 1) {
            mEmptyView.resetAsFailed(new PageRetryClickListener(page, showCenterLoading));
            mRvList.onRefreshComplete();
        } else {
            feedStreamProductAdapter.loadMoreCompleted();
        }
    }

    private void recordPageTrackListShow(HomeDataokeFeedStramBean result) {
        // Sends the new items to the exposure tracker only when one exists.
        if (mPostListShowListener != null) {
            mPostListShowListener.recordItems(true, "", result.item_list);
        }
    }

    private void recordRecommendPageTrackListShow(HomeDataokeFeedStramBean homeDataokeFeedStramBean){
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // When a visible tab is paused, the last visible position is posted as an exposure
            // event with exposure true, which reports the items ending there.
            if (mIsVisibleToUser && mRecyclerView != null && staggeredGridLayoutManager != null){
                if (!clickExploreHasDone){//点击咨询卡片不记录曝光
                    // The array is only a target with one slot per column, and the layout manager
                    // overwrites its contents; index 1 is the second column's last visible
                    // position.
                    int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[]{0, 10});
                    EventBus.getDefault().post(new ExposureEvent(lastVisibleItemPositions[1], true));
                }
            }
            // Cleared on every pause, so a card click suppresses only one exposure report.
            clickExploreHasDone = false;
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
    /**
     * 注册返回顶部按钮的点击事件
     */
    protected void registerBackToTopBt(RecyclerView recyclerView, final BackToTopButton b) {
        // The button stays hidden until the list has scrolled more than one screen height;
        // computeVerticalScrollOffset is compared with the full device screen height.
        final int screenHeight = BdUtils.getScreenHeight(AppGlobals.getApplication());
        b.setVisibility(View.INVISIBLE);
        if (mBackToTopScrollListener != null) {
            recyclerView.removeOnScrollListener(mBackToTopScrollListener);
        }
        mBackToTopScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrolledHeight = recyclerView.computeVerticalScrollOffset();
                if (scrolledHeight > screenHeight) {
                    b.setVisibility(View.VISIBLE);
                } else {
                    b.setVisibility(View.INVISIBLE);
                }
                Log.i(TAG, "onScrolled:  scrolled " + scrolledHeight + " height " + screenHeight);
                // After a back-to-top click, the next scroll callback of this list scrolls every
                // other registered feed to position 0 as well, then clears the flag so this
                // happens once per click.
                if (backToTop) {
                    for (RecyclerView fixsizeRecyclerView : BsNestedScrollView.fixSizeLinkedList) {
                        try {
                            if (fixsizeRecyclerView != mRecyclerView) {
                                try {
                                    fixsizeRecyclerView.scrollToPosition(0);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    backToTop = false;
                }
            }
        };
        recyclerView.addOnScrollListener(mBackToTopScrollListener);
        b.setBackToTopShowNum(mRvList, 1, mProductBeanList.size());
        // The click scrolls this list to the top and the container's nested scroll view back
        // toward its top, and records the click.
        b.setOnBackTopListener(() -> {
            backToTop = true;
            mRecyclerView.scrollToPosition(0);

            HomeDataokeContainerFragment.bsNestedScrollView.smoothScrollTo(0, -HomeDataokeContainerFragment.bsNestedScrollView.getScrollY());
            PageTracker.getInstance().sendEvent("回到顶部按钮_点击", null);
        });
    }

    /**
     * A StateEvent reloads only the visible tab: load-more and layout are reset, the list is
     * cleared and page 1 is requested again with the centered loading view.
     */
    public void onEventMainThread(StateEvent homeExposureEvent) {
        if (mIsVisibleToUser && mRecyclerView != null){
            feedStreamProductAdapter.resetLoadMore();
            mProductBeanList.clear();
            feedStreamProductAdapter.resetLayout();
            hasLoadData = true;
            getData(1, true);
        }
    }

    /**
     * Reports an exposure window that ends at the event's index and covers up to 10 items before
     * it; indexes at or past the list size are ignored.
     */
    public void onEventMainThread(ExposureEvent homeExposureEvent) {
        if (mProductBeanList != null && mProductBeanList.size() > homeExposureEvent.num) {
            List<String> ids = new ArrayList<>();
            // Example: num 25 gives indexes 15 to 25, eleven items; num 4 gives 0 to 4, because
            // the lower bound is clamped at 0.
            int down = homeExposureEvent.num - 10;
            int top = homeExposureEvent.num;
            if (down < 0) down = 0;
            StringBuilder productLog = new StringBuilder();
            for (int i = down; i <= top; i++) {
                Object product = feedStreamProductAdapter.getData().get(i);
                if (product instanceof HomeDataokeProductBean){
                    HomeDataokeProductBean homeDataokeProductBean = (HomeDataokeProductBean) product;
                    // Items with goods id 0 and non-product rows are skipped; each kept item adds
                    // goods id and dtk id joined by a bar to ids and its goods id to the
                    // comma-separated log.
                    if (homeDataokeProductBean.getGoods_id() != 0){
                        ids.add(homeDataokeProductBean.getGoods_id() + "|" + homeDataokeProductBean.getDtk_id());
                        if (i < top){
                            productLog.append(homeDataokeProductBean.getGoods_id()).append(",");
                        }else {
                            productLog.append(homeDataokeProductBean.getGoods_id());
                        }
                    }
                }
            }
            String goodsIds = productLog.toString();
            // If no product in the window had a goods id, nothing is reported.
            if (TextUtils.isEmpty(goodsIds)) return;

            HashMap<String, Object> param = new HashMap<>();
            param.put("e_name", "首页内容流_曝光");
            param.put("list", ids);
            param.put("tab", mCategoryDataokeBean);
            param.put("dump_position", down + "-" + top);
            PageTracker.getInstance().sendGlobalEvent("list_show", param);

            // Every window is logged as list_show, but the server expose request goes out only
            // when the event asks for it, as onPause does; card clicks post events with this flag
            // false.
            if (homeExposureEvent.exposure){//曝光需要记录
                HomeExploredRequest request = new HomeExploredRequest();
                request.setEvent("expose").setLocation("home").setEventValue("1").setProductId(goodsIds);
                NetClient.send(request);
            }
        }
    }

}
