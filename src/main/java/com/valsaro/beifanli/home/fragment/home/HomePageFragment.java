/*
 * Shows one category tab as a two-column product grid. Its header holds a five-column sub-category
 * grid and a sort bar, and products arrive page by page from HomeSubCategoryRequest. getData
 * builds each request from mCategorysBean and the sort bar's state; handleResult replaces the
 * lists on page 1, appends on later pages and advances mCurrentPage, while endLoad and
 * RetryClickListener handle failures. Activity creation, pull-to-refresh and sort changes restart
 * at page 1, and the adapter's load-more helper requests mCurrentPage while mCanLoadMore is true.
 * Exposure results that arrive before getPageListener creates the tracker are parked in
 * mMyShowDelay and replayed there.
 */
package com.valsaro.beifanli.home.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.RecyclerExposureTracker;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.view.HomeNestedScrollParent;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.GuessULikeProductAdapter;
import com.valsaro.beifanli.home.adapter.SubCategoryAdapter;
import com.valsaro.beifanli.home.model.HomeSubCategoryBean;
import com.valsaro.beifanli.home.request.HomeSubCategoryRequest;
import com.valsaro.beifanli.home.view.GuessULikeSortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TabTag
public class HomePageFragment extends BaseHomePageFragment {

    private static final String TAG = "HomePageFragment";
    /**
     * Pull-to-refresh wrapper; mRecyclerView is its inner refreshable view, and the header, footer
     * and adapter are attached to that inner view.
     */
    private HomePullToRefreshRecyclerView mRvList;
    private RecyclerView mRecyclerView;
    private GuessULikeProductAdapter mGuessULikeProductAdapter;
    /**
     * Handed to the adapter at construction; handleResult clears or appends to this same list and
     * then notifies the adapter.
     */
    private List<ProductBean> mProductBeanList = new ArrayList<>();
    private List<HomeSubCategoryBean.CategoryListBean> mSubCategoryListBeans = new ArrayList<>();
    private RecyclerView mRvCategory;
    private SubCategoryAdapter mCategoryAdapter;
    private EmptyView mEmptyView;
    /**
     * Next page to request: after page n succeeds it becomes n + 1, so once page 1 loads,
     * load-more asks for page 2.
     */
    private int mCurrentPage = 1;
    /**
     * Starts false so the adapter cannot trigger load-more before the first response. handleResult
     * sets it true on every response and false when a page comes back with no items.
     */
    private boolean mCanLoadMore = false;
    /**
     * Set by the back-to-top button's click and cleared by the scroll listener in initView once
     * the list reaches offset 0.
     */
    private boolean backToTop = false;

    private GuessULikeSortView mSortView;
    private TextView mTvCombine;
    private TextView mTvPrice;
    private TextView mTvCoupon;
    private TextView mTvRebate;

    private RecyclerExposureTracker mPostListShowListener;
    private Map<String, String> listShowExtraMap;
    /**
     * Holds an exposure record for a result that arrived while mPostListShowListener was still
     * null; getPageListener runs it once and clears it.
     */
    private Runnable mMyShowDelay = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_home_category_tab, container, false);
        // initView must run first: it creates mGuessULikeProductAdapter and mRvList, which
        // initHeaderView attaches the header to.
        initView();
        initHeaderView();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getData and every tracking event read mCategorysBean, so without it no request is made.
        if (mCategorysBean == null) {
            Log.e(TAG, "onActivityCreated: error params");
            return;
        }
        // Only this initial load passes true, so only the first fetch shows the centred loading
        // state in mEmptyView.
        getData(1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView() {
        //null view
        mEmptyView = (EmptyView) findViewById(R.id.emptyView);
        //recycler view
        mRvList = (HomePullToRefreshRecyclerView) findViewById(R.id.rvList);
        mGuessULikeProductAdapter = new GuessULikeProductAdapter(getActivity(), mProductBeanList);
        mRecyclerView = mRvList.getRefreshableView();
        registerBackToTopBt(mRecyclerView, findViewById(R.id.ivBackToTop));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(mGuessULikeProductAdapter);

        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Clears the adapter's load-more state before page 1 is refetched.
                mGuessULikeProductAdapter.resetLoadMoreState();
                getData(1, false);
            }
        });
        mGuessULikeProductAdapter.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                getData(mCurrentPage, false);
            }
        });

        // After a back-to-top click, the list reaching offset 0 also scrolls an enclosing
        // HomeNestedScrollParent to its top. The walk checks at most six ancestors and stops at
        // the first match or a null parent.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mRecyclerView.computeVerticalScrollOffset() == 0 && backToTop) {
                    backToTop = false;
                    int upLimit = 0;
                    ViewGroup parent = (ViewGroup) mRecyclerView.getParent();
                    while (parent != null && upLimit < 6) {
                        upLimit++;
                        if (parent instanceof HomeNestedScrollParent) {
                            //滚到顶部
                            ((HomeNestedScrollParent) parent).smoothScrollToTop();
                            break;
                        }
                        parent = (ViewGroup) parent.getParent();
                    }
                }

            }
        });
        //添加底部footer
        final View footerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_footer, null, false);
        // Gives the footer the full screen width and a wrapped height; the listener below always
        // returns this one instance.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));
        mGuessULikeProductAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener() {
            @Override
            public View createFooterView(Context context, ViewGroup parent) {
                return footerView;
            }

            @Override
            public boolean hasFooterContent() {
                return true;
            }
        });
        //商品点击
        mGuessULikeProductAdapter.setOnItemClickListener(new GuessULikeProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductBean productBean) {
                // Opens the product's target, then reports the tab title and item id.
                Router.openRouterOrUrl(getActivity(), productBean.target);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("tab", mCategorysBean.title);
                extra.put("iid", productBean.itemId);
                PageTracker.getInstance().sendEvent("商品点击", extra);
            }
        });
        mGuessULikeProductAdapter.attachRecyclerView(mRvList.getRefreshableView());
    }

    private void initHeaderView() {
        // Inflated against mRvList for layout params but not attached; setHeaderView hands it to
        // the product adapter.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_sub_category_like, mRvList, false);
        //排序view
        mSortView = (GuessULikeSortView) headerView.findViewById(R.id.sortView);
        mTvCombine = (TextView) headerView.findViewById(R.id.tvCombine);
        mTvPrice = (TextView) headerView.findViewById(R.id.tvSaleCount);
        mTvCoupon = (TextView) headerView.findViewById(R.id.tvCoupon);
        mTvRebate = (TextView) headerView.findViewById(R.id.tvRebate);

        //二级分类列表
        mRvCategory = (RecyclerView) headerView.findViewById(R.id.rvCategory);
        mCategoryAdapter = new SubCategoryAdapter(getActivity(), mSubCategoryListBeans);

        mRvCategory.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        mRvCategory.setAdapter(mCategoryAdapter);
        mGuessULikeProductAdapter.setHeaderView(headerView);
        mCategoryAdapter.setItemClickHelperListener(new SubCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomeSubCategoryBean.CategoryListBean listBean) {
                // The target is URL-decoded first. An empty result skips navigation, but the click
                // event is still sent.
                String target = BdUtils.urlDecode(listBean.target);
                if (!TextUtils.isEmpty(target)) {
                    Router.openRouterOrUrl(getActivity(), target);
                }

                HashMap<String, String> extra = new HashMap<>();
                extra.put("tab", mCategorysBean.title);
                extra.put("title", listBean.title);
                PageTracker.getInstance().sendEvent("二级类目点击", extra);
            }
        });
        mSortView.setOnClickSortListener(new GuessULikeSortView.OnClickSortListener() {
            @Override
            public void onSortChanged(int sortType, int sortState) {
                getData(1, false);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("tab", mCategorysBean.title);
                extra.put("sort", mSortView.getSortOrderName());
                extra.put("sort_tab", mSortView.getSortTypeName());
                PageTracker.getInstance().sendEvent("按钮点击", extra);

            }
        });
    }

    /**
     * 请求接口
     *
     * @param page               加载第page页的数据
     * @param showCenterLoadView 第一页时是否显示中间的加载视图
     */
    private void getData(final int page , final boolean showCenterLoadView) {
        // Page size is fixed at 40, and the category id and English name come from mCategorysBean.
        final HomeSubCategoryRequest request = new HomeSubCategoryRequest()
                .setPage(page)
                .setPageSize(40)
                .setCid(mCategorysBean.cid)
                .setNameEn(mCategorysBean.nameEn);

        // Sort order 1 is ascending and 2 is descending; any other value leaves the request's
        // default order.
        if (mSortView.getSortOrder() == 1) {
            request.sortAsc();
        } else if (mSortView.getSortOrder() == 2) {
            request.sortDesc();
        }
        // Sort type 1 clears the sort field, 2 sorts by price, 3 by sales and 4 by commission;
        // other values set nothing.
        if (mSortView.getSortType() == 1) {
            request.clearSortType();
        } else if (mSortView.getSortType() == 2) {
            request.sortByPrice();
        } else if (mSortView.getSortType() == 3) {
            request.sortBySales();
        } else if (mSortView.getSortType() == 4) {
            request.sortByCommission();
        }

        request.setRequestListener(new ApiRequestListener<HomeSubCategoryBean>() {
            @Override
            public void onSuccess(HomeSubCategoryBean result) {
                handleResult(result);
            }

            @Override
            public void onError(Exception e) {
                endLoad(page, showCenterLoadView);
                showToast("请求失败");
            }

            @Override
            public void onComplete() {

            }

            public void handleResult(final HomeSubCategoryBean result) {
                // Set before any check, so even a failed response re-enables load-more unless the
                // empty-page branch below turns it off again.
                mCanLoadMore = true;
                if (result == null) {
                    endLoad(page, showCenterLoadView);
                    showToast("请求失败");
                    return;
                }
                // A server-side failure shows its message in the toast; a null result or missing
                // data, item list or category list shows the generic one.
                if (!result.success) {
                    endLoad(page, showCenterLoadView);
                    showToast("请求失败，" + result.message);
                    return;
                }
                if (result.data == null || result.data.itemList == null || result.data.categoryList == null) {
                    endLoad(page, showCenterLoadView);
                    showToast("请求失败");
                    return;
                }
                // An empty page stops further load-more and shows a "no more" view whose reload
                // button repeats this same page and loading flag.
                if (result.data.itemList.size() == 0) {
                    mCanLoadMore = false;
                    mEmptyView.resetAsEmpty("没有更多了", R.string.string_reload_text, new RetryClickListener(page, showCenterLoadView));
                    if (page == 1) {
                        mProductBeanList.clear();
                        mGuessULikeProductAdapter.notifyDataSetChanged();
                        mRvList.onRefreshComplete();
                    } else {
                        endLoad(page, showCenterLoadView);
                    }
                    return;
                }
                //第一页加载
                if (page == 1) {
                    mSubCategoryListBeans.clear();
                    mSubCategoryListBeans.addAll(result.data.categoryList);
                    mProductBeanList.clear();
                    mCategoryAdapter.notifyDataSetChanged();
                    mRvList.onRefreshComplete();
                } else {
                    // Later pages only end the adapter's load-more state; the items are still
                    // appended below.
                    mGuessULikeProductAdapter.onLoadMoreCompleted();
                }
                mEmptyView.setVisibility(View.GONE);
                mProductBeanList.addAll(result.data.itemList);
                mGuessULikeProductAdapter.notifyDataSetChanged();
                // Example: page 3 succeeds and mCurrentPage becomes 4, which the next onLoadMore
                // requests.
                mCurrentPage = page;
                mCurrentPage++;
                // Before the tracker exists, the record is deferred; a later result replaces any
                // earlier pending one, so only the newest is replayed.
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
            }
        });
        NetClient.enqueue2(request);
        // The fetching state is set after enqueueing, and only for page 1 when the caller asked
        // for it.
        if (page == 1 && showCenterLoadView) {
            mEmptyView.resetAsFetching();
        }

    }

    /**
     * On page 1 this shows the failed view with a retry for the same arguments and stops the
     * pull-to-refresh indicator. On later pages it ends the adapter's load-more state so scrolling
     * can trigger it again.
     */
    private void endLoad(int page, boolean showCenterLoadView) {
        if(page == 1){
            mEmptyView.resetAsFailed(new RetryClickListener(page, showCenterLoadView));
            mRvList.onRefreshComplete();
        } else {
            mGuessULikeProductAdapter.onLoadMoreCompleted();
        }
    }

    private void recordPageTrackListShow(HomeSubCategoryBean result) {
        if (mPostListShowListener != null) {
            String pageTrackData = result.data.pageTrackData;
            // The first argument is true only when mCurrentPage is 2, that is right after page 1
            // loaded; a null pageTrackData is sent as an empty string.
            mPostListShowListener.recordItems(mCurrentPage == 2,
                    pageTrackData == null ? "" : pageTrackData,
                    result.data.itemList);
        }
    }

    /**
     * Captures the page and loading flag of the failed or empty request, so a tap re-issues
     * exactly that request through getData.
     */
    private class RetryClickListener implements View.OnClickListener {
        int pageToRetry;
        boolean showCenterLoadingOnRetry;

        public RetryClickListener(int pageToRetry, boolean showCenterLoadingOnRetry) {
            this.pageToRetry = pageToRetry;
            this.showCenterLoadingOnRetry = showCenterLoadingOnRetry;
        }

        @Override
        public void onClick(View v) {
            getData(pageToRetry, showCenterLoadingOnRetry);
        }
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        // A new list is built on each call, while the tracker and its extra map are created once
        // and reused.
        List<PageLifeCycleListener> listeners = new ArrayList<>();

        // 数据曝光
        if (mPostListShowListener == null) {
            // The tracker is bound to the pull-to-refresh wrapper and is the one that
            // recordPageTrackListShow reports items to.
            mPostListShowListener = new RecyclerExposureTracker(mRvList);
        }

        if (listShowExtraMap == null) {
            listShowExtraMap = new HashMap<>();
            listShowExtraMap.put("e_name", mCategorysBean.title);
            listShowExtraMap.put("tab", mCategorysBean.title);
            listShowExtraMap.put("router", "bfl/mart/home");
        }

        listeners.add(mPostListShowListener);
        mPostListShowListener.setExtraParams(listShowExtraMap);

        // Replays a result that arrived before the tracker existed, then clears it so it is
        // recorded only once.
        if (mMyShowDelay != null) {
            mMyShowDelay.run();
            mMyShowDelay = null;
        }

        return listeners;
    }

    @Override
    protected void registerBackToTopBt(final RecyclerView recyclerView, final View backToTop) {
        // The threshold is one screen height. For example, on a 1920-pixel-tall screen an offset
        // of 2000 shows the button and 1500 hides it.
        final int threshold = BdUtils.getScreenHeight(AppGlobals.getApplication());
        backToTop.setVisibility(View.GONE);//默认隐藏返回顶部按钮
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrolledY = recyclerView.computeVerticalScrollOffset();
                if (scrolledY > threshold) {
                    backToTop.setVisibility(View.VISIBLE);
                } else {
                    backToTop.setVisibility(View.GONE);
                }
                Log.i(TAG, "onScrolled:  scrolled " + scrolledY + " height " + threshold);
            }
        });
        backToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells the scroll listener in initView to also scroll the nested parent
                // once offset 0 is reached.
                HomePageFragment.this.backToTop = true;
                // Jumping to position 5 first keeps the smooth scroll to 0 short, however far down
                // the list was.
                recyclerView.scrollToPosition(5);
                recyclerView.smoothScrollToPosition(0);

                PageTracker.getInstance().sendEvent("回到顶部按钮_点击", null);
            }
        });
    }

    @Override
    public void onChangeToOtherFragment() {

    }

    @Override
    public void onChangeToThisFragment() {

    }
}
