/*
 * Shows one home-page category tab as a two-column product grid loaded from the network 40 items
 * at a time. The first page loads once the activity exists. Pull-to-refresh reloads page 1, and
 * the adapter's load-more helper asks for mCurrentPage. handleResult fills the shared product list
 * and advances the page counter, while endLoad restores the loading UI after a failure and offers
 * a retry. Exposure reports need the tracker that getPageListener creates, so a result that
 * arrives earlier is parked in mMyShowDelay and sent when getPageListener runs. The back-to-top
 * button sets backToTop, and the list's scroll listener uses it to scroll the nested parent too.
 */
package com.valsaro.beifanli.home.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.RecyclerExposureTracker;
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
import com.valsaro.beifanli.home.model.HomeGuessULikeBean;
import com.valsaro.beifanli.home.request.HomeGuessULikeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 猜你喜欢
 */
@TabTag
public class HomeGuessULikeFragment extends BaseHomePageFragment {

    private static final String TAG = "HomeGuessULikeFragment";

    private HomePullToRefreshRecyclerView mRvList;
    private RecyclerView mRecyclerView;
    private EmptyView mEmptyView;

    /**
     * The same list object is handed to the adapter; handleResult clears or appends to it and then
     * notifies the adapter.
     */
    private List<ProductBean> mProductBeanList = new ArrayList<>();
    private GuessULikeProductAdapter mGuessULikeProductAdapter;
    /**
     * Next page to request; after page p loads successfully it becomes p + 1, so it is 2 after the
     * first page.
     */
    private int mCurrentPage = 1;
    /**
     * Stays false until a response is handled and turns false again when a page comes back empty;
     * onError leaves it unchanged.
     */
    private boolean mCanLoadMore = false;
    /**
     * Set by the back-to-top click and cleared by the first scroll event that finds the list at
     * offset 0.
     */
    private boolean backToTop = false;

    /**
     * Created lazily in getPageListener and null until then, which decides whether reports are
     * sent at once or deferred.
     */
    private RecyclerExposureTracker mPostListShowListener;
    private Map<String, String> listShowExtraMap;
    /**
     * Holds only the latest pending exposure report; a newer result overwrites an unsent one.
     */
    private Runnable mMyShowDelay = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_home_guess_u_like_tab, container, false);
        initView();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getData reads mCategorysBean fields, so without this guard the request would fail; here
        // nothing is loaded at all.
        if (mCategorysBean == null) {
            Log.e(TAG, "onActivityCreated: error params");
            return;
        }
        // Initial load uses the centered fetching state of the empty view.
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
        mEmptyView = (EmptyView) findViewById(R.id.emptyView);
        mRvList = (HomePullToRefreshRecyclerView) findViewById(R.id.rvList);
        mGuessULikeProductAdapter = new GuessULikeProductAdapter(getActivity(), mProductBeanList);

        mRecyclerView = mRvList.getRefreshableView();

        // Registers its own scroll listener on the same RecyclerView as the parent-scrolling
        // listener added below.
        registerBackToTopBt(mRecyclerView, findViewById(R.id.ivBackToTop));

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(mGuessULikeProductAdapter);

        mGuessULikeProductAdapter.setOnItemClickListener(new GuessULikeProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductBean data) {
                // Opens the item's target, then sends a click event tagged with the tab title and
                // item id.
                Router.open(getActivity(), data.target);
                HashMap params = new HashMap<>();
                params.put("tab", HomeGuessULikeFragment.this.mCategorysBean.title);
                params.put("iid", data.itemId);
                PageTracker.getInstance().sendEvent("商品点击", params);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Acts only when the list reached the top because of the back-to-top button;
                // clearing the flag keeps later manual scrolls to the top from moving the parent.
                if (mRecyclerView.computeVerticalScrollOffset() == 0 && backToTop) {
                    backToTop = false;
                    //这里处理 滑动 滚动scroll组件
                    ViewGroup parent = (ViewGroup) mRecyclerView.getParent();
                    //向上循环， 查找 父级的滚动组件
                    int maxLoops = 0;
                    // Walks up at most six ancestors and scrolls the first HomeNestedScrollParent
                    // found; if none is within six levels, only the list itself has scrolled.
                    while (parent != null && maxLoops < 6) {
                        maxLoops++;
                        if (parent instanceof HomeNestedScrollParent) {
                            ((HomeNestedScrollParent) parent).smoothScrollToTop();
                            break;
                        }
                        parent = (ViewGroup) parent.getParent();
                    }
                }
            }
        });

        mRvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull refresh reloads page 1 without the centered indicator, since the pull
                // header already shows progress.
                mGuessULikeProductAdapter.resetProducts();
                getData(1, false);
            }
        });

        mGuessULikeProductAdapter.setLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                // mCurrentPage already points past the last loaded page, so this requests the next
                // one.
                getData(mCurrentPage, false);
            }
        });

        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_footer, null, false);
        // The footer is sized to the full screen width rather than to one grid column.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));
        mGuessULikeProductAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener() {
            @Override
            public View createFooterView(Context context, ViewGroup parent) {
                return footerView;
            }

            @Override
            public boolean hasFooterContent() {
                // Always reports content, so the completed footer is always offered once loading
                // ends.
                return true;
            }
        });
        mGuessULikeProductAdapter.attachRecyclerView(mRvList.getRefreshableView());
    }

    private void getData(final int page, final boolean showCenterLoading) {
        HomeGuessULikeRequest request = new HomeGuessULikeRequest()
                .setPage(page)
                .setPageSize(40)
                .setCid(mCategorysBean.cid)
                .setNameEn(mCategorysBean.nameEn)
                .setMaterialId(mCategorysBean.materialId);
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object result1) {
                // The result is cast directly; any other type would throw ClassCastException.
                handleResult((HomeGuessULikeBean) result1);
            }

            public void handleResult(final HomeGuessULikeBean result) {
                // Set before the failure checks, so a load-more retry stays possible even after an
                // error response.
                mCanLoadMore = true;
                if (result == null) {
                    endLoad(page, showCenterLoading);
                    showToast("请求失败");
                    return;
                }
                if (!result.success) {
                    endLoad(page, showCenterLoading);
                    showToast("请求失败，" + result.message);
                    return;
                }
                if (result.data == null || result.data.itemList == null) {
                    endLoad(page, showCenterLoading);
                    showToast("请求失败");
                    return;
                }
                // An empty page turns off load-more and shows the "no more" empty view with a
                // retry for the same page.
                if (result.data.itemList.size() == 0) {
                    mCanLoadMore = false;

                    mEmptyView.resetAsEmpty("没有更多了", R.string.string_reload_text,
                            new RetryClickListener(page, showCenterLoading));
                    if (page == 1) {
                        mRvList.onRefreshComplete();
                    } else {
                        mGuessULikeProductAdapter.finishLoadMore();
                    }
                    return;
                }
                // Page 1 replaces the list and ends the pull refresh; later pages append and end
                // the load-more footer.
                if (page == 1) {
                    mProductBeanList.clear();
                    mRvList.onRefreshComplete();
                } else {
                    mGuessULikeProductAdapter.finishLoadMore();
                }
                mProductBeanList.addAll(result.data.itemList);
                mGuessULikeProductAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.GONE);
                // For example, after page 3 loads, the counter becomes 4.
                mCurrentPage = page;
                mCurrentPage++;

                // 曝光监听尚未创建时，延迟到 getPageListener 中上报
                if (mPostListShowListener == null) {
                    // Only this latest result is kept for the deferred report; getPageListener
                    // runs it and then clears it.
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

            @Override
            public void onError(Exception e) {
                // Network errors go through the same endLoad path as bad responses.
                endLoad(page, showCenterLoading);
                showToast("请求失败");
            }
        });
        NetClient.enqueue2(request);
        // The fetching state is shown only for a first-page load that asked for it; refresh and
        // load-more skip it.
        if (page == 1 && showCenterLoading) {
            mEmptyView.resetAsFetching();
        }
    }


    /**
     * A page 1 failure shows the failed view with a retry for the same arguments; a later page
     * only stops the load-more footer.
     */
    private void endLoad(int page, boolean showCenterLoading) {
        if (page == 1) {
            mEmptyView.resetAsFailed(new RetryClickListener(page, showCenterLoading));
            mRvList.onRefreshComplete();
        } else {
            mGuessULikeProductAdapter.finishLoadMore();
        }
    }

    @Override
    public void onChangeToOtherFragment() {

    }

    @Override
    public void onChangeToThisFragment() {

    }

    /**
     * Captures the page and loading mode at the moment of failure, so a retry repeats exactly that
     * request.
     */
    private class RetryClickListener implements View.OnClickListener {

        int page;
        boolean showCenterLoading;

        public RetryClickListener(int page, boolean showCenterLoading) {
            this.page = page;
            this.showCenterLoading = showCenterLoading;
        }

        @Override
        public void onClick(View v) {
            getData(page, showCenterLoading);
        }
    }

    /**
     * Reads mCurrentPage when it runs, not when the data arrived; after page 1 loads the counter
     * is 2, so the first-page flag is true only for that batch.
     */
    private void recordPageTrackListShow(HomeGuessULikeBean result) {
        if (mPostListShowListener != null) {
            String pageTrackData = result.data.pageTrackData;
            // A missing pageTrackData is sent as an empty string.
            mPostListShowListener.recordItems(mCurrentPage == 2, pageTrackData == null ? "" : pageTrackData, result.data.itemList);
        }
    }

    /**
     * Creates the tracker and its extras once and reuses them on later calls. The tracker must
     * exist before the pending Runnable runs, because recordPageTrackListShow does nothing while
     * it is null.
     */
    @Override
    public List<PageLifeCycleListener> getPageListener() {
        List<PageLifeCycleListener> listeners = new ArrayList<>();
        if (mPostListShowListener == null) {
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

        if (mMyShowDelay != null) {
            mMyShowDelay.run();
            mMyShowDelay = null;
        }
        return listeners;
    }

    @Override
    protected void registerBackToTopBt(final RecyclerView recyclerView, final View backToTopView) {
        // One screen height is the threshold for showing the button.
        final int screenHeight = BdUtils.getScreenHeight(AppGlobals.getApplication());
        backToTopView.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with a 2000-pixel screen the button shows at offset 2001 and hides
                // again at 2000 or less.
                int scrolled = recyclerView.computeVerticalScrollOffset();
                if (scrolled > screenHeight) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                Log.i(TAG, "onScrolled:  scrolled " + scrolled + " height " + screenHeight);
            }
        });
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before scrolling so the scroll listener scrolls the parent once the list
                // reaches offset 0.
                backToTop = true;
                // Jumps to position 5 first, so the smooth scroll to 0 animates only a short
                // distance however far down the list was.
                recyclerView.scrollToPosition(5);
                recyclerView.smoothScrollToPosition(0);
                PageTracker.getInstance().sendEvent("回到顶部按钮_点击", null);
            }
        });
    }
}
