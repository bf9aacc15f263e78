/*
 * Shows a paginated, sortable two-column grid of products for one sub-category, fetched from the
 * server 40 at a time. onCreate reads the category and title from the intent extras, then
 * onCountDownFinish wires the views and starts the first load. Pull-to-refresh, load-more and sort
 * changes all go through loadData, whose callback either fills the shared products list and
 * advances currentPage, or hands off to handleLoadError. Exposure tracking is created lazily in
 * getPageListener; data that arrives before the tracker exists is parked in pendingRunnable and
 * replayed once it does.
 */
package com.valsaro.beifanli.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.RecyclerExposureTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.GuessULikeProductAdapter;
import com.valsaro.beifanli.home.model.HomeSubCategoryProductBean;
import com.valsaro.beifanli.home.request.HomeSubCategoryProductRequest;
import com.valsaro.beifanli.home.view.GuessULikeSortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PageTag(id = true, value = "二级分类商详")
public class SubCategoryProductDetailActivity extends BaseBeigouActivity implements LifeCycleListener {
    /**
     * Number of items asked for per request; page numbering starts at DEFAULT_PAGE (1), and a load
     * of that page replaces the list instead of appending.
     */
    protected static final int PAGE_SIZE = 40;
    protected static final int DEFAULT_PAGE = 1;
    private static final String TAG4 = "SubCategoryProductDetai" ;

    private String materialId;
    private String categoryId;
    private String title;

    private GuessULikeSortView sortView;
    private EmptyView emptyView;
    private PullToRefreshRecyclerView refreshView;
    private GuessULikeProductAdapter productAdapter;

    /**
     * Handed to the adapter at construction; loadData clears it for page 1 or appends to it, then
     * notifies the adapter.
     */
    private List<ProductBean> products = new ArrayList<>();
    /**
     * Next page to request: after page 1 succeeds it is 2, so load-more asks for 2, then 3, and so
     * on.
     */
    private int currentPage = DEFAULT_PAGE;
    /**
     * Read by the adapter's load-more helper; it starts false so nothing loads more before the
     * first response.
     */
    private boolean hasMore = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_sub_category_detail;
    }

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is no category to query, so the screen closes at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        materialId = bundle.getString("materialId");
        categoryId = bundle.getString("cid");
        title = bundle.getString("title");
        // An empty or missing title falls back to the app name.
        setCenterTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);
        onCountDownFinish();
    }

    /**
     * Must run after setContentView, because it looks up views by id; it ends by starting the
     * first-page load.
     */
    private void onCountDownFinish() {
        sortView = findViewById(R.id.sortView);
        emptyView = findViewById(R.id.emptyView);
        refreshView = findViewById(R.id.rvList);
        productAdapter = new GuessULikeProductAdapter(mContext, products);

        RecyclerView recyclerView = refreshView.getRefreshableView();
        // Two columns; the adapter's span lookup relies on this GridLayoutManager being set before
        // the adapter is attached.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setAdapter(productAdapter);

        productAdapter.setOnItemClickListener(new GuessULikeProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductBean product) {
                // Opens the product's target, then reports the click with the screen title as tab
                // and the item id.
                Router.open(mContext, product.target);

                HashMap<String, String> data = new HashMap<>();
                data.put("tab", title);
                data.put("iid", product.itemId);

                PageTracker.getInstance().sendEvent("商品点击", data);
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-to-refresh always reloads from page 1 without the centre loading state.
                productAdapter.resetProducts();
                loadData(1, false);
            }
        });
        productAdapter.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return hasMore;
            }
            @Override
            public void onLoadMore() {
                // Requests currentPage, which already points one past the last page that loaded.
                loadData(currentPage, false);
            }
        });

        // footer
        Context context = mContext;
        // Inflated once and sized to the screen width; the footer listener hands back this same
        // view every time.
        final View footerView = LayoutInflater.from(context).inflate(R.layout.home_recommend_footer, null, false);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        productAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener() {
            @Override
            public View createFooterView(Context context1, ViewGroup parent) {
                return footerView;
            }

            @Override
            public boolean hasFooterContent() {
                return true;
            }
        });
        productAdapter.attachRecyclerView(refreshView.getRefreshableView());
        sortView.setOnClickSortListener(new GuessULikeSortView.OnClickSortListener() {
            @Override
            public void onSortChanged(int sortType, int sortOrder) {
                // Any sort change restarts from page 1 with the new order and type, then reports
                // the chosen sort names.
                loadData(DEFAULT_PAGE, false);

                HashMap<String, String> data = new HashMap<>();
                data.put("tab", title);
                data.put("sort", sortView.getSortOrderName());
                data.put("sort_tab", sortView.getSortTypeName());
                PageTracker.getInstance().sendEvent("按钮点击", data);
            }
        });
        // The only call that asks for the centre loading state.
        loadData(DEFAULT_PAGE, true);
    }

    /**
     * Builds the request for page with the current sort settings and enqueues it; the callback
     * decides between replacing, appending or error handling by comparing page with DEFAULT_PAGE.
     */
    private void loadData(final int page, final boolean showCenterLoading) {
        HomeSubCategoryProductRequest request = new HomeSubCategoryProductRequest();
        request.setPage(page)
                .setPageSize(PAGE_SIZE)
                .setCid(categoryId);

        // Sort order 1 is ascending and 2 is descending; any other value leaves the request's
        // default order.
        if (sortView.getSortOrder() == 1) {
            request.sortAsc();
        } else if (sortView.getSortOrder() == 2) {
            request.sortDesc();
        }
        // Sort type 1 clears the sort field, 2 sorts by price, 3 by sales and 4 by commission;
        // other values set nothing.
        if (sortView.getSortType() == 1) {
            request.clearSortType();
        } else if (sortView.getSortType() == 2) {
            request.sortByPrice();
        } else if (sortView.getSortType() == 3) {
            request.sortBySales();
        } else if (sortView.getSortType() == 4) {
            request.sortByCommission();
        }
        request.setRequestListener(new ApiRequestListener<HomeSubCategoryProductBean>() {
            @Override
            public void onSuccess(HomeSubCategoryProductBean result) {
                // Any response re-enables load-more; only an empty item list below turns it off.
                hasMore = true;

                if (result == null) {
                    handleLoadError(page, showCenterLoading);
                    showToast("请求失败");
                    return;
                }
                if (!result.success) {
                    handleLoadError(page, showCenterLoading);
                    showToast("请求失败，" + result.message);
                    return;
                }

                if (result.data == null || result.data.itemList == null) {
                    handleLoadError(page, showCenterLoading);
                    showToast("请求失败");
                    return;
                }
                final HomeSubCategoryProductBean finalResult = result;
                // An empty list ends paging: load-more stops and the empty view offers a reload of
                // the same page.
                if (finalResult.data.itemList.size() == 0) {
                    hasMore = false;
                    emptyView.resetAsEmpty("没有更多了", R.string.string_reload_text, new ReloadClickListener(page, showCenterLoading));
                    if (page == DEFAULT_PAGE) {
                        refreshView.onRefreshComplete();
                    } else {
                        productAdapter.finishLoadMore();
                    }
                    return;
                }

                // Page 1 replaces everything and ends the pull-to-refresh spinner; later pages end
                // the load-more state.
                if (page == DEFAULT_PAGE) {
                    products.clear();
                    refreshView.onRefreshComplete();
                } else {
                    productAdapter.finishLoadMore();
                }
                products.addAll(finalResult.data.itemList);
                productAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                // Stores the page after the one just loaded, e.g. page 3 loaded gives currentPage
                // 4.
                currentPage = page;
                currentPage++;
                // Before getPageListener has built the tracker, tracking is deferred to
                // pendingRunnable.
                if (pageTracker == null) {
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            trackPageData(finalResult);
                        }
                    };
                } else {
                    trackPageData(finalResult);
                }
            }

            @Override
            public void onError(Exception e) {
                handleLoadError(page, showCenterLoading);
                showToast("请求失败");
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(request);

        // The fetching state is shown only for an initial first-page load; refreshes, sort changes
        // and later pages keep the list on screen.
        if (page == DEFAULT_PAGE && showCenterLoading) {
            emptyView.resetAsFetching();
        }
    }

    /**
     * Remembers the page and loading flag so a tap on reload repeats exactly the request that
     * failed.
     */
    private class ReloadClickListener implements View.OnClickListener {
        int page;
        boolean showCenterLoading;

        public ReloadClickListener(int page, boolean showCenterLoading) {
            this.page = page;
            this.showCenterLoading = showCenterLoading;
        }

        @Override
        public void onClick(View view) {
            loadData(page, showCenterLoading);
        }
    }

    /**
     * On page 1 the empty view shows the failure with a reload button and the refresh spinner
     * stops; on later pages only load-more is ended, keeping the items already shown.
     */
    private void handleLoadError(int page, boolean showCenterLoading) {
        if (page == DEFAULT_PAGE) {
            emptyView.resetAsFailed(new ReloadClickListener(page, showCenterLoading));
            refreshView.onRefreshComplete();
        } else {
            productAdapter.finishLoadMore();
        }
    }

    /**
     * Records the loaded items for exposure tracking; because currentPage has already been
     * advanced, currentPage == 2 marks data from the first page, and a missing track string is
     * passed as empty.
     */
    private void trackPageData(HomeSubCategoryProductBean homeSubCategoryProductBean) {
        if (pageTracker != null) {
            String pageTrackData = homeSubCategoryProductBean.data.pageTrackData;
            pageTracker.recordItems(currentPage == 2, pageTrackData == null ? "" : pageTrackData, homeSubCategoryProductBean.data.itemList);
        }
    }

    private RecyclerExposureTracker pageTracker;
    private Map<String, String> pageParams;

    // runs once the page tracker exists, for data that arrived before it
    private Runnable pendingRunnable = null;

    /**
     * Creates the exposure tracker and its page parameters on first call, reuses them afterwards,
     * and then runs any tracking that was waiting for the tracker before clearing it so it runs
     * only once.
     */
    @Override
    public List<PageLifeCycleListener> getPageListener() {
        List<PageLifeCycleListener> listPage = new ArrayList<>();

        if (pageTracker == null) {
            pageTracker = new RecyclerExposureTracker(refreshView);
        }
        if (pageParams == null) {
            pageParams = new HashMap<>();
            pageParams.put("e_name", "二级类目页面");
            pageParams.put("tab", title);
            pageParams.put("router", "bfl/home/second_category");
        }
        listPage.add(pageTracker);
        pageTracker.setExtraParams(pageParams);

        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
        return listPage;
    }
}
