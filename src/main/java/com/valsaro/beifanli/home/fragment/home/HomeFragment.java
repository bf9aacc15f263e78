/*
 * Runs the home tab of the app. onCreateView binds the notice bar and red-packet views and
 * requests scrolling notices at once. onActivityCreated builds the header and a paged two-column
 * product list, and onFirstLoadData fetches page 1. A page-1 response rebuilds the whole header:
 * banner loop, icon grid with its own scroll bar, activity banners, red-packet countdown, floating
 * ad, super-hot cards, seckill and hot-title rows. Every response then appends deduplicated
 * products and advances mCurrentPage; pull-to-refresh, the retry button and a resume after 10:00,
 * 15:00 or 20:00 restart from page 1. List and outer-page scrolling blend the current banner color
 * toward the default theme color and post the result as a ColorEvent, which
 * onEventMainThread(ColorEvent) paints onto bgTopLooper.
 */
package com.valsaro.beifanli.home.fragment.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.common.analyse.Analyser;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.TabTag;
import com.valsaro.minebex.analyse.superclass.Item2PageGetter;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.views.BackToTopButton;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.analyse.ListExposureTracker;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.task.MessageCenterManager;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.CountDownHelper;
import com.valsaro.beifanli.base.utils.GradientColorUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.base.view.BdHotSpotImageView;
import com.valsaro.beifanli.base.view.HomeNestedScrollParent;
import com.valsaro.beifanli.base.view.MarqueeTextView;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.HomeAdapter;
import com.valsaro.beifanli.home.adapter.HomeIconsAdapter;
import com.valsaro.beifanli.home.event.ColorEvent;
import com.valsaro.beifanli.home.event.PageScrollEvent;
import com.valsaro.beifanli.home.event.UrlEvent;
import com.valsaro.beifanli.home.b.HomeHelper;
import com.valsaro.beifanli.home.model.HomeHotportTitleBean;
import com.valsaro.beifanli.home.model.HomeModelBean;
import com.valsaro.beifanli.home.model.HomeNotifyConfirmBean;
import com.valsaro.beifanli.home.model.HomeRollNoticeGetBean;
import com.valsaro.beifanli.home.request.HomeDataRequest;
import com.valsaro.beifanli.home.request.HomeRollNoticeConfirmRequest;
import com.valsaro.beifanli.home.request.HomeRollNoticeGetRequest;
import com.valsaro.beifanli.home.util.ThemeBackgroundUtils;
import com.valsaro.beifanli.home.view.BdAdsHomeLoopView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Home tab fragment. Paging state is kept in mCurrentPage and mCanLoadMore. The header color chain
 * runs through mBannerAds, mDefaultThemeColor, mScrolledColor and mChangeTitleBgEvent, shared by
 * the list scroll listener and the two EventBus handlers. The pause and resume hooks share
 * pauseMilli so that a resume can decide whether to reload.
 */
@TabTag
public class HomeFragment extends BaseHomePageFragment {

    private static final String TAG = "HomeFragment";
    public static final String KEY_BFL_NEWER_DIALOG_SHOW = "key_bfl_newer_dialog_show";
    private static final String KEY_BFL_USER_PRIVACY = "key_bfl_user_privacy";
    private PullToRefreshRecyclerView pullToRefreshRecycler;
    private RecyclerView mRecyclerView;
    private BackToTopButton backToTopButton;
    private EmptyView emptyView;
    private HomeAdapter homeAdapter;
    /**
     * Banner the loop view last reported as selected. Its themeIntColor is the starting color of
     * the scroll color blend. While it is null, mDefaultThemeColor is used in its place.
     */
    private HomeModelBean.BannerAds mBannerAds;
    /**
     * Parsed once in initView from the "key_default_theme_color" preference. It is the end color
     * of every scroll blend and the fallback when a banner's themeColor cannot be parsed.
     */
    private int mDefaultThemeColor;
    /**
     * Last color computed by the list scroll listener. onEventMainThread(PageScrollEvent) starts
     * its blend from this color once the list is scrolled away from the top.
     */
    private int mScrolledColor;
    /**
     * Page number the next home request will ask for. A value of 1 means the response rebuilds the
     * header and clears the list. handleHomeData raises it only after a page with products has
     * been appended, and reloadHomeData sets it back to 1.
     */
    public int mCurrentPage = 1;
    /**
     * Answer returned by the adapter's canLoadMore. It is set false after an invalid or empty
     * response, and otherwise follows the server's hasMore flag.
     */
    public boolean mCanLoadMore = true;
    /**
     * Latest home-data request. getHomeData finishes it first if it is unfinished, so a
     * pull-to-refresh and a load-more cannot both deliver pages.
     */
    private HomeDataRequest homeDataRequest;
    private GridLayoutManager mLayoutManager;
    /**
     * Drives the red-packet countdown. It is cancelled before each page-1 reconfiguration and
     * again in onDestroy.
     */
    public CountDownHelper countDownHelper;

    private ImageView bgTopLooper;
    /**
     * Header inflated by initHeader and handed to the adapter as its header view. All header
     * fields below are found inside it.
     */
    private View headerView;

    private RecyclerView homeIconRecycler;
    private RelativeLayout rlIconLine;
    private View iconLineView;
    private View vRollLineBg;
    private LinearLayout llTicket01, llTicket02, llSuperHotContainer, llCouponV201, llCouponV202,
            llCoupon01, llCoupon02;

    private BdHotSpotImageView hotSpotImageView;

    private BdHotSpotImageView bHSIV02;

    /**
     * Its measured height is the scroll distance over which the header color fades fully from the
     * banner color to the default color.
     */
    private FrameLayout topCornerLayout;//广告区背景区域layout

    private RelativeLayout rlSuperHot01, rlSuperHot02, rlTopBg, rlRedEnve;

    private ConstraintLayout clSuperHot, clFloatWindow;

    private ImageView ivSuperHotImgLeft, ivSuperHotImgRight, ivItem01, ivIcon01, ivItem02,
            ivIcon02, ivArrow, ivRedEnve, ivAdFloat;

    private TextView tvTitle01, tvTitle02, tvTitleExplain01, tvTitleExplain02, tvAfterCouponPrice01,
            tvBeforeCouponPrice01, tvMoneyBack01, tvCoupon01, tvCouponV201, tvCouponV202, tvBuyNow02Round,
            tvCoupon02, tvAfterCouponPrice02, tvBeforeCouponPrice02, tvMoneyBack02, tvBuyNow01, tvBuyNow02,
            tvBuyNow01Round, tvSuperHotViewer, tvSuperHotInfo, tvItem01, tvItem02, tvRedEnveAmount,
            tvCountdownHouer, tvCountdownMinute, tvCountdownSecond, tvRedLeftTimeDesc, tvRedEnveDesc, tvKnow;

    private BdAdsHomeLoopView mAdsLoopView;

    private HomeIconsAdapter mIconsAdapter;
    private GridLayoutManager iconLayoutManager;

    private LinearLayout llTimeContainer;

    /**
     * Supplies deduplicateProducts, which filters each page against products already in the
     * adapter.
     */
    private HomeHelper mHomeFragmentHelper;

    /**
     * Created lazily by getPageListener. initView hands the adapter whatever value this holds at
     * that moment, and recordRecommendPageTrackListShow records nothing while it is null.
     */
    private ListExposureTracker mRecommendDataListShowListener;

    /**
     * Last ColorEvent applied to bgTopLooper, and null until the first one. The PageScrollEvent
     * handler ignores events until this is set. The list scroll listener keeps recomputing colors
     * while this is null or its color differs from the default.
     */
    private ColorEvent mChangeTitleBgEvent;

    /**
     * Keys of the notices currently in the marquee, in the same order as their titles. They are
     * sent back in the confirm request.
     */
    private List<String> rollNotifyKeyList;

    /**
     * Value of itemShowType that makes handleHomeData pair products into left and right halves.
     */
    private static final int TYPE_RECO_B = 2;
    private RelativeLayout rlRollNotify;
    private MarqueeTextView mtvNotify;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        pullToRefreshRecycler = (PullToRefreshRecyclerView) mFragmentView.findViewById(R.id.pullToRefreshRecycler);
        emptyView = (EmptyView) mFragmentView.findViewById(R.id.empty_view);
        ivAdFloat = (ImageView) mFragmentView.findViewById(R.id.iv_float_ad);
        mtvNotify = (MarqueeTextView) mFragmentView.findViewById(R.id.mtvNotify);
        clFloatWindow = (ConstraintLayout) mFragmentView.findViewById(R.id.clFloatWindow);
        tvKnow = (TextView) mFragmentView.findViewById(R.id.tvKnow);
        rlRollNotify = (RelativeLayout) mFragmentView.findViewById(R.id.rlRollNotify);
        //红包
        tvRedEnveAmount = mFragmentView.findViewById(R.id.tvRedEnveAmount);
        tvRedEnveDesc = mFragmentView.findViewById(R.id.tvRedEnveDesc);
        tvCountdownHouer = mFragmentView.findViewById(R.id.tvCountdownHouer);
        tvCountdownMinute = mFragmentView.findViewById(R.id.tvCountdownMinute);
        tvCountdownSecond = mFragmentView.findViewById(R.id.tvCountdownSecond);
        tvRedLeftTimeDesc = mFragmentView.findViewById(R.id.tvRedLeftTimeDesc);
        ivRedEnve = mFragmentView.findViewById(R.id.ivRedEnve);
        rlRedEnve = mFragmentView.findViewById(R.id.rlRedEnve);
        llTimeContainer = mFragmentView.findViewById(R.id.llTimeContainer);
        countDownHelper = new CountDownHelper();
        mHomeFragmentHelper = new HomeHelper();
        // Starts the notice request before the product list exists. Its result alone decides
        // whether the notice bar stays visible.
        homeRollNoticeGetRequest();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        emptyView.resetAsFetching();
    }

    @Override
    public void onFirstLoadData() {
        super.onFirstLoadData();
        // The static ENABLED flag lets handleHomeData insert the hot-feed ad. onLoadMore clears
        // it, so the ad is added only on loads started here or by reloadHomeData.
        HomeAdapter.ENABLED = true;
        getHomeData();
    }

    /**
     * 消息推送请求
     */
    private void homeRollNoticeGetRequest() {
        HomeRollNoticeGetRequest getRequest = new HomeRollNoticeGetRequest();
        getRequest.setRequestListener(new ApiRequestListener() {

            @Override
            public void onSuccess(Object o) {
                showRollNotices((HomeRollNoticeGetBean) o);
            }

            @Override
            public void onError(Exception e) {
                adjustHomeFloatWindow();
            }

            @Override
            public void onComplete() {
            }

            // Titles and keys are collected in one loop, so key i belongs to title i. The titles
            // are joined with a 25-space separator, and the same spacing is passed to the marquee
            // as its gap. The scroll speed is computed from the window, and the interval comes
            // from the server.
            private void showRollNotices(HomeRollNoticeGetBean homeRollNoticeGetBean) {
                Log.d("HomeFragment","homeRollNoticeGetRequest onSuccess");
                if (homeRollNoticeGetBean != null && homeRollNoticeGetBean.getSuccess()
                    && homeRollNoticeGetBean.getData() != null && homeRollNoticeGetBean.getData().getNotices() != null
                    && homeRollNoticeGetBean.getData().getNotices().size() > 0) {
                    List<HomeRollNoticeGetBean.Notices> list = homeRollNoticeGetBean.getData().getNotices();
                    List<String> titleList = new ArrayList<>(list.size());
                    rollNotifyKeyList = new ArrayList<>(list.size());
                    for (HomeRollNoticeGetBean.Notices notices : list) {
                        titleList.add(notices.getTitle());
                        rollNotifyKeyList.add(notices.getKey());
                    }
                    String spaceString = MarqueeTextView.Companion.createSpaces(25);
                    tvKnow.setText(homeRollNoticeGetBean.getData().getButtonText());

                    mtvNotify.initScrollTextView(getActivity().getWindowManager(),
                            MarqueeTextView.Companion.joinWithSeparator(titleList, spaceString),
                            MarqueeTextView.Companion.computeScrollSpeed(getActivity().getWindowManager()),
                            spaceString, homeRollNoticeGetBean.getData().getTimeInterval());

                    mtvNotify.starScroll();
                    // All notices share one button and one target taken from the response data,
                    // not from each notice.
                    tvKnow.setOnClickListener(view1 -> routeNoticeTarget(homeRollNoticeGetBean, view1));

                    rlRollNotify.setVisibility(View.VISIBLE);
                } else {
                    adjustHomeFloatWindow();
                }
            }

            // Opens the shared notice target, then confirms every displayed key so the server can
            // mark them as seen.
            private void routeNoticeTarget(HomeRollNoticeGetBean homeRollNoticeGetBean, View view) {
                Router.open(getActivity(), homeRollNoticeGetBean.getData().getTarget());
                homeRollNoticeConfirmRequest();
            }
        });
        NetClient.enqueue2(getRequest);
    }

    /**
     * Hides the notice bar and moves the back-to-top button to a 90dp bottom margin, keeping its
     * other three margins. It reads backToTopButton, which initView assigns.
     */
    private void adjustHomeFloatWindow() {
        rlRollNotify.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) backToTopButton.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                BdUtils.dpToPx(getActivity(), 90));
    }

    /**
     * Sends all displayed notice keys back to the server. The bar is hidden only when the server
     * reports success; after an error a toast is shown and the bar stays. With no keys, the bar is
     * hidden at once without a request.
     */
    private void homeRollNoticeConfirmRequest() {
        if(rollNotifyKeyList != null && rollNotifyKeyList.size() > 0) {
            HomeRollNoticeConfirmRequest request = new HomeRollNoticeConfirmRequest();
            request.setKeys(rollNotifyKeyList);
            request.setRequestListener(new ApiRequestListener() {
                @Override
                public void onSuccess(Object o) {
                    onConfirmSuccess((HomeNotifyConfirmBean) o);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtil.show(getActivity(), "");
                }

                @Override
                public void onComplete() {
                }

                private void onConfirmSuccess(HomeNotifyConfirmBean homeNotifyConfirmBean) {
                    if(homeNotifyConfirmBean.getSuccess()) {
                        adjustHomeFloatWindow();
                    }
                }
            });
            NetClient.enqueue2(request);
        } else {
            adjustHomeFloatWindow();
        }
    }

    /**
     * initHeader must run first: it inflates headerView and assigns topCornerLayout, mAdsLoopView
     * and bgTopLooper, which the adapter setup and the listeners below use.
     */
    private void initView() {
        initHeader();
        pullToRefreshRecycler.setFocusableInTouchMode(true);
        pullToRefreshRecycler.setFocusable(true);
        mRecyclerView = pullToRefreshRecycler.getRefreshableView();

        // Two columns. The span lookup that decides which rows use a single column is installed
        // again after every home response, in onComplete.
        mLayoutManager = new GridLayoutManager(getContext(), GRID_COUNT);
        mRecyclerView.setLayoutManager(mLayoutManager);
        homeAdapter = new HomeAdapter(this, null);
        homeAdapter.setRecommendListShowListener(mRecommendDataListShowListener);
        homeAdapter.attachRecyclerView(mRecyclerView);
        homeAdapter.setHeaderView(headerView);
        mRecyclerView.setAdapter(homeAdapter);
        HomeNestedScrollParent.addUnionMoveViewMap(HomeNestedScrollParent.HOME_FLOT_WINDOW, clFloatWindow);
        // A load-more turns off the hot-feed ad and requests mCurrentPage. handleHomeData has
        // already advanced that counter past the last page it appended.
        homeAdapter.setLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public void onLoadMore() {
                HomeAdapter.ENABLED = false;
                getHomeData();
            }

            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }
        });

        homeAdapter.setItemPageGetter(new Item2PageGetter() {
            @Override
            public Object convert(Object item) {
                return null;
            }
        });

        // Pull-to-refresh clears the adapter header first, then reloads from page 1.
        // handleHomeData then rebuilds the header content.
        pullToRefreshRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<RecyclerView> refreshView) {
                homeAdapter.clearHeader();
                reloadHomeData();
            }
        });
        // The footer is inflated once at full screen width, and the same instance is returned
        // every time the adapter asks for a completed footer.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_footer, null, false);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT));
        homeAdapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener() {
            @Override
            public View createFooterView(Context context, ViewGroup parent) {
                return footerView;
            }

            @Override
            public boolean hasFooterContent() {
                return true;
            }
        });

        // The selected banner is remembered for the scroll color blend. Theme color changes from
        // the loop view are forwarded unchanged as ColorEvents.
        mAdsLoopView.setBdLoopListener(new BdAdsHomeLoopView.BdLoopListener() {
            @Override
            public void onBannerSelected(int position, HomeModelBean.BannerAds ads) {
                mBannerAds = ads;
            }

            @Override
            public void onThemeColorChanged(int color) {
                EventBus.getDefault().post(new ColorEvent(color));
            }
        });

        mDefaultThemeColor = BdUtils.parseColorWithFallback(PreferenceUtils.getString(getActivity(), "key_default_theme_color"), "");
        // Posted right away so the header has the default color before any banner data arrives.
        EventBus.getDefault().post(new ColorEvent(mDefaultThemeColor));

        // On each list scroll this does two things: it finishes a back-to-top request on the outer
        // layout, and it recomputes the header color from the scroll offset.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollOffset = mRecyclerView.computeVerticalScrollOffset();
                // Runs once per back-to-top press, because the flag is cleared first. When the
                // list reaches offset 0, it walks up at most 6 ancestors, and the first
                // HomeNestedScrollParent found is smooth-scrolled to its top as well.
                if (scrollOffset == 0 && backToTop) {
                    backToTop = false;
                    ViewGroup parent = (ViewGroup) pullToRefreshRecycler.getParent();
                    int i = 0;
                    while (parent != null && i < 6) {
                        i++;
                        if (parent instanceof HomeNestedScrollParent) {
                            ((HomeNestedScrollParent) parent).smoothScrollToTop();
                            break;
                        } else {
                            parent = (ViewGroup) parent.getParent();
                        }
                    }
                }
                // The color is recomputed while the offset is within the banner area, or while no
                // color has been applied, or while the applied color is not the default. Once the
                // list is past the banner and the default color is showing, further scrolling
                // skips this work.
                int height = topCornerLayout.getMeasuredHeight();
                if ((scrollOffset <= height && height != 0)
                        || mChangeTitleBgEvent == null || mChangeTitleBgEvent.color != mDefaultThemeColor) {
                    // The banner auto-loop runs only while the list sits exactly at the top.
                    if (scrollOffset > 0) {
                        mAdsLoopView.stopAutoLoop();
                    } else {
                        mAdsLoopView.startAutoLoop();
                    }
                    // The offset is the fraction of the banner height scrolled, capped at 1. With
                    // height 600 and scrollOffset 300 it is 0.5, halfway from the banner color to
                    // the default. With scrollOffset 900 it is 1, the plain default. A height of 0
                    // leaves it at 0, the banner color.
                    float offset = 0;
                    if (height != 0) {
                        offset = scrollOffset / (float) height;
                        if (offset > 1) {
                            offset = 1;
                        }
                    }
                    int color = GradientColorUtils.interpolateColor(mBannerAds == null ? mDefaultThemeColor : mBannerAds.themeIntColor,
                            mDefaultThemeColor, offset);
                    Log.i(TAG, "onScrolled:  scrollOffset " + mRecyclerView.computeVerticalScrollOffset() + " height " + topCornerLayout.getMeasuredHeight() + " offset " + offset);
                    mScrolledColor = color;
                    EventBus.getDefault().post(new ColorEvent(color));
                }

            }
        });
        backToTopButton = (BackToTopButton) findViewById(R.id.back_top);
        // Configured with one less than the column count and a total of 0. handleHomeData calls
        // this again with the server's total after page 1 arrives.
        backToTopButton.setBackToTopShowNum(pullToRefreshRecycler, GRID_COUNT - 1, mProductTotalCount);
        // Jumping to position 5 before smooth-scrolling to 0 keeps the animation short however
        // deep the list was. The flag makes the scroll listener also bring the outer layout to its
        // top.
        backToTopButton.setOnBackTopListener(() -> {
            backToTop = true;
            mRecyclerView.scrollToPosition(5);
            mRecyclerView.smoothScrollToPosition(0);
            PageTracker.getInstance().sendEvent("回到顶部按钮_点击", null);
        });
    }

    /**
     * Product total reported in the page-1 response. It stays 0 until then.
     */
    private int mProductTotalCount = 0;

    /**
     * Follows the outer pager moving between position 0 (this page) and the next page. The start
     * color is the banner color at the top of the list, mScrolledColor when scrolled, and the
     * default otherwise. When settled (pixelOffset 0), position 0 restores the start color and
     * restarts the loop at the top, and position 1 shows the default. While dragging, the loop
     * stops and the color blends by event.offset. At position 0 with offset 0.25, the color is a
     * quarter of the way from the start color to the default.
     */
    public void onEventMainThread(PageScrollEvent event) {
        if (mChangeTitleBgEvent == null) {
            return;
        }
        int scrollOffset = mRecyclerView.computeVerticalScrollOffset();
        int colorFrom = mDefaultThemeColor;
        if (mBannerAds != null && scrollOffset == 0) {
            colorFrom = mBannerAds.themeIntColor;
        } else if (scrollOffset > 0) {
            colorFrom = mScrolledColor;
        }
        if (event.pixelOffset == 0) {
            if (event.position == 0 && scrollOffset == 0 && mAdsLoopView != null) {
                mAdsLoopView.startAutoLoop();
            }
            if (event.position == 1) {
                EventBus.getDefault().post(new ColorEvent(mDefaultThemeColor));
            } else if (event.position == 0) {
                EventBus.getDefault().post(new ColorEvent(colorFrom));
            }
            return;
        }
        if (mAdsLoopView != null) {
            mAdsLoopView.stopAutoLoop();
        }
        int color;
        if (event.position == 0) {
            color = GradientColorUtils.interpolateColor(colorFrom, mDefaultThemeColor, event.offset);
        } else {
            color = GradientColorUtils.interpolateColor(mDefaultThemeColor, colorFrom, event.offset);
        }
        EventBus.getDefault().post(new ColorEvent(color));
    }

    /**
     * Applies each posted color to the header background. The event is stored only once
     * bgTopLooper exists, so mChangeTitleBgEvent stays null until initHeader has run.
     */
    public void onEventMainThread(ColorEvent event) {
        if (bgTopLooper != null) {
            mChangeTitleBgEvent = event;
            bgTopLooper.setBackgroundColor(event.color);
        }
    }

    /**
     * Stops the banner loop and stamps the pause time that needRefresh compares against. It is
     * called from onPause, from switching to another tab and from hiding.
     */
    public void doPause() {
        if (mAdsLoopView != null) {
            mAdsLoopView.stopAutoLoop();
        }
        pauseMilli = System.currentTimeMillis();
    }

    /**
     * Restarts the banner loop only if the list is at the top. It reloads page 1 when a refresh
     * hour has passed during the pause. It is called from onResume, from switching back to this
     * tab and from un-hiding.
     */
    public void doResume() {
        if (mRecyclerView.computeVerticalScrollOffset() == 0) {
            if (mAdsLoopView != null) {
                mAdsLoopView.startAutoLoop();
            }
        }
        if (needRefresh()) {
            reloadHomeData();
        }
    }

    @Override
    public void onChangeToOtherFragment() {
        super.onChangeToOtherFragment();
        doPause();
    }

    @Override
    public void onChangeToThisFragment() {
        super.onChangeToThisFragment();
        doResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        doPause();
    }

    @Override
    public void onHomeFragmentHiddenChangeEvent(boolean isHidden) {
        super.onHomeFragmentHiddenChangeEvent(isHidden);
        if (isHidden) {
            doPause();
        } else {
            doResume();
        }
    }

    /**
     * Inflates and binds the header, then hides the super-hot section until initSuperHot decides
     * to show it.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_header, mRecyclerView, false);
        topCornerLayout = (FrameLayout) headerView.findViewById(R.id.container_img);
        bgTopLooper = (ImageView) headerView.findViewById(R.id.bg_top_loop);
        rlTopBg = (RelativeLayout) headerView.findViewById(R.id.top_bg);
        mAdsLoopView = (BdAdsHomeLoopView) headerView.findViewById(R.id.ads_loop_view);
        homeIconRecycler = (RecyclerView) headerView.findViewById(R.id.rv_icons_list);
        iconLineView = headerView.findViewById(R.id.icon_line_view);
        vRollLineBg = headerView.findViewById(R.id.vRollLineBg);
        rlIconLine = (RelativeLayout) headerView.findViewById(R.id.rl_icon_line);
        hotSpotImageView = (BdHotSpotImageView) headerView.findViewById(R.id.hotspot_capsule_ads);
        bHSIV02 = (BdHotSpotImageView) headerView.findViewById(R.id.bHSIV02);
        tvSuperHotViewer = (TextView) headerView.findViewById(R.id.tvSuperHotViewer);
        tvSuperHotInfo = (TextView) headerView.findViewById(R.id.tvSuperHotInfo);
        ivSuperHotImgLeft = (ImageView) headerView.findViewById(R.id.iv_img_left);
        ivSuperHotImgRight = (ImageView) headerView.findViewById(R.id.iv_img_right);
        ivItem01 = (ImageView) headerView.findViewById(R.id.ivItem01);
        rlSuperHot01 = (RelativeLayout) headerView.findViewById(R.id.rlSuperHot01);
        ivIcon01 = (ImageView) headerView.findViewById(R.id.ivIcon01);//商品图片
        tvItem01 = (TextView) headerView.findViewById(R.id.tvItem01);
        tvTitle01 = (TextView) headerView.findViewById(R.id.tvTitle01);
        tvTitleExplain01 = (TextView) headerView.findViewById(R.id.tvTitleExplain01);
        llTicket01 = (LinearLayout) headerView.findViewById(R.id.llTicket01);
        tvCoupon01 = (TextView) headerView.findViewById(R.id.tvCoupon01);
        tvCouponV201 = (TextView) headerView.findViewById(R.id.tvCouponV2_01);
        tvMoneyBack01 = (TextView) headerView.findViewById(R.id.tvMoneyBack01);
        tvAfterCouponPrice01 = (TextView) headerView.findViewById(R.id.tvAfterCouponPrice01);
        tvBeforeCouponPrice01 = (TextView) headerView.findViewById(R.id.tvBeforeCouponPrice01);
        tvBuyNow01 = (TextView) headerView.findViewById(R.id.tvBuyNow01);
        tvBuyNow01Round = (TextView) headerView.findViewById(R.id.tvBuyNow01_round);
        llSuperHotContainer = (LinearLayout) headerView.findViewById(R.id.llSuperHotContainer);
        ivItem02 = (ImageView) headerView.findViewById(R.id.ivItem02);
        rlSuperHot02 = (RelativeLayout) headerView.findViewById(R.id.rlSuperHot02);
        ivIcon02 = (ImageView) headerView.findViewById(R.id.ivIcon02);//  2th 图片
        tvItem02 = (TextView) headerView.findViewById(R.id.tvItem02);
        tvTitle02 = (TextView) headerView.findViewById(R.id.tvTitle02);
        tvTitleExplain02 = (TextView) headerView.findViewById(R.id.tvTitleExplain02);
        llTicket02 = (LinearLayout) headerView.findViewById(R.id.llTicket02);
        tvCoupon02 = (TextView) headerView.findViewById(R.id.tvCoupon02);
        tvCouponV202 = (TextView) headerView.findViewById(R.id.tvCouponV2_02);
        tvMoneyBack02 = (TextView) headerView.findViewById(R.id.tvMoneyBack02);
        tvAfterCouponPrice02 = (TextView) headerView.findViewById(R.id.tvAfterCouponPrice02);
        tvBeforeCouponPrice02 = (TextView) headerView.findViewById(R.id.tvBeforeCouponPrice02);
        tvBuyNow02 = (TextView) headerView.findViewById(R.id.tvBuyNow02);
        tvBuyNow02Round = (TextView) headerView.findViewById(R.id.tvBuyNow02_round);
        clSuperHot = (ConstraintLayout) headerView.findViewById(R.id.clSuperHot);
        ivArrow = (ImageView) headerView.findViewById(R.id.ivArrow);
        llCoupon01 = (LinearLayout) headerView.findViewById(R.id.llCoupon01);
        llCoupon02 = (LinearLayout) headerView.findViewById(R.id.llCoupon02);
        llCouponV201 = (LinearLayout) headerView.findViewById(R.id.llCoupon_v2_01);//金额优惠券类型
        llCouponV202 = (LinearLayout) headerView.findViewById(R.id.llCoupon_v2_02);//金额优惠卷类型
        llSuperHotContainer.setVisibility(View.GONE);
        rlSuperHot01.setVisibility(View.GONE);
        rlSuperHot02.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);

        mIconsAdapter = new HomeIconsAdapter(getActivity());
        // With horizontal orientation, the span count is the number of rows, so icons fill two
        // rows and scroll sideways. onScrollHomeIconRecycler relies on two items per column when
        // it divides by GRID_PRODUCT_COUNT.
        iconLayoutManager = new GridLayoutManager(getContext(), GRID_PRODUCT_COUNT);
        iconLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        homeIconRecycler.setLayoutManager(iconLayoutManager);
        homeIconRecycler.setAdapter(mIconsAdapter);
    }

    /************************* 首页数据请求 *************************/

    private static final int GRID_COUNT = 2;
    private static final int GRID_PRODUCT_COUNT = 2;
    /**
     * Argument passed to countDownHelper.start when the red-packet countdown begins.
     */
    private static final int REFRESH_TIME = 100;
    /**
     * A value of -1 means the fragment has not been paused yet, so needRefresh returns false.
     */
    private long pauseMilli = -1;
    private boolean backToTop = false; //点击回到顶部后置为true，列表回到顶部时让外层布局也滚动到顶部

    /**
     * Splits the remaining milliseconds into hours, leftover minutes and seconds. For 3,725,400
     * ms: seconds 3725, minus 62, houer 1, minute field 62 − 60 = 2, second field 3725.4 % 60 =
     * 5.4. onFinish hides the red packet; handleHomeData also calls it directly to hide the widget
     * before reconfiguring it.
     */
    private CountDownHelper.OnCountDownListener mOnCountDownListener = new CountDownHelper.OnCountDownListener() {

        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            long minus = seconds / 60;
            int houer = (int) (minus / 60);
            tvCountdownHouer.setText(String.format(Locale.CHINA, "", houer));
            tvCountdownMinute.setText(String.format(Locale.CHINA, "", (int) minus - houer * 60));
            tvCountdownSecond.setText(String.format(Locale.CHINA, "", ((float) millisUntilFinished / 1000) % 60));
        }

        @Override
        public void onFinish() {
            rlRedEnve.setVisibility(View.GONE);
        }
    };

    /**
     * 取主页
     */
    private void getHomeData() {
        if (homeDataRequest != null && !homeDataRequest.isFinish()) {
            homeDataRequest.finish();
        }
        homeDataRequest = new HomeDataRequest().setPage(mCurrentPage).setPageSize(40);
        homeDataRequest.setRequestListener(new ApiRequestListener<HomeModelBean>() {
            @Override
            public void onSuccess(HomeModelBean model) {
                handleHomeData(model);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
                if (mCurrentPage == 1) {
                    emptyView.resetAsFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.resetAsFetching();
                            reloadHomeData();
                        }
                    });
                    emptyView.setVisibility(View.VISIBLE);
                    pullToRefreshRecycler.onRefreshComplete();
                } else {
                    homeAdapter.loadMoreCompleted();
                }
            }

            @Override
            public void onComplete() {
                // Headers, footers and positions beyond the item count take the full row. View
                // type 15 takes one column, so only those items sit two per row; every other type
                // takes the full row. The layout manager is assigned again so the new lookup is
                // used.
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (homeAdapter instanceof BaseRecyclerViewAdapter) {
                            if (homeAdapter.isHeaderPosition(position)) return mLayoutManager.getSpanCount();
                            if (homeAdapter.isFooterPosition(position)) return mLayoutManager.getSpanCount();
                        }
                        if (position >= homeAdapter.getItemCount()) return mLayoutManager.getSpanCount();
                        switch (homeAdapter.getItemViewType(position)) {
                            case 15:
                                return 1;
                        }
                        return mLayoutManager.getSpanCount();
                    }
                });
                mRecyclerView.setLayoutManager(mLayoutManager);
            }

            // A null model, an unsuccessful flag or null data ends paging. Page 1 then shows the
            // retry view; later pages just end the load-more spinner.
            private void handleHomeData(HomeModelBean model) {
                if (model == null || !model.success || model.data == null) {
                    mCanLoadMore = false;
                    if (mCurrentPage == 1) {
                        // Retry puts the empty view back into its fetching state and restarts from
                        // page 1.
                        emptyView.resetAsFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.resetAsFetching();
                                reloadHomeData();
                            }
                        });
                        emptyView.setVisibility(View.VISIBLE);
                        pullToRefreshRecycler.onRefreshComplete();
                    } else {
                        homeAdapter.loadMoreCompleted();
                    }
                    return;
                }

                HomeModelBean.HomeModelData data = model.data;
                // The total comes only from page 1 and resizes the back-to-top threshold.
                if (mCurrentPage == 1) {
                    mProductTotalCount = data.total;
                    backToTopButton.setBackToTopShowNum(pullToRefreshRecycler, GRID_COUNT - 1, mProductTotalCount);
                }

                // Everything in this block runs only for page 1: header sections are shown or
                // hidden from adInfo, and the list is cleared and seeded.
                if (mCurrentPage == 1) {
                    if (data.adInfo != null && data.adInfo.bannerAd != null && data.adInfo.bannerAd.size() > 0) {
                        for (HomeModelBean.BannerAds ads : data.adInfo.bannerAd) {
                            // Each banner's color string is parsed here once. A color that cannot
                            // be parsed falls back to the default theme color.
                            ads.themeIntColor = BdUtils.parseColorOrDefault(ads.themeColor, mDefaultThemeColor);
                        }
                        mAdsLoopView.setData(data.adInfo.bannerAd);//loop广告部分
                        topCornerLayout.setVisibility(View.VISIBLE);
                        bgTopLooper.setVisibility(View.VISIBLE);
                        Ads ads = data.adInfo.bannerAd.get(0);
                        if (ads != null && ads.width > 0 && ads.height > 0) {
                            int width = CommonUtils.getScreenWidth(AppGlobals.getApplication());
                            // Background height is two thirds of the banner's displayed height at
                            // full width minus 16dp. For a 1080px screen at 3x density (48px), a
                            // 750×300 ad gives (1032 × 0.4) × 2 / 3 = 275px. The positive width
                            // and height check keeps the ratio defined.
                            int loopIvHeight = (int) (((width - BdUtils.dpToPxFloat(16.0F)) * ((float) ads.height / ads.width)) * 2 / 3);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgTopLooper.getLayoutParams();
                            layoutParams.height = loopIvHeight;
                            bgTopLooper.setLayoutParams(layoutParams);
                        }
                    } else {
                        topCornerLayout.setVisibility(View.GONE);
                        bgTopLooper.setVisibility(View.GONE);
                    }


                    if (data.adInfo != null && data.adInfo.iconAd != null && data.adInfo.iconAd.size() > 0) {
                        mIconsAdapter.clearItems();
                        mIconsAdapter.addItems(data.adInfo.iconAd);
                        homeIconRecycler.setVisibility(View.VISIBLE);
                        // With 10 icons or fewer, no scroll bar is shown and 16dp of bottom
                        // padding replaces it. With more, the bar colors come from rollStyle when
                        // both strings are present (parsed with Color.parseColor), and the thumb
                        // is sized and tracked by dealIconScroll.
                        if (data.adInfo.iconAd.size() <= 10) {
                            // icon 不超过10个时不显示滚动条，不做滚动处理
                            rlIconLine.setVisibility(View.GONE);
                            homeIconRecycler.setPadding(0, 0, 0, BdUtils.dpToPxFloat(16.0F));
                        } else {
                            // 滚动条处理
                            if (data.rollStyle != null && !TextUtils.isEmpty(data.rollStyle.baseColor) && !TextUtils.isEmpty(data.rollStyle.rollColor)) {
                                GradientDrawable darkColor = (GradientDrawable) iconLineView.getBackground();
                                darkColor.setColor(Color.parseColor(data.rollStyle.rollColor));
                                GradientDrawable lightColor = (GradientDrawable) vRollLineBg.getBackground();
                                lightColor.setColor(Color.parseColor(data.rollStyle.baseColor));
                            }
                            rlIconLine.setVisibility(View.VISIBLE);
                            homeIconRecycler.setPadding(0, 0, 0, 0);
                            dealIconScroll(data.adInfo.iconAd.size());
                        }

                    } else {
                        homeIconRecycler.setVisibility(View.GONE);
                        rlIconLine.setVisibility(View.GONE);
                    }

                    // Only the first activity banner is used. Its height is scaled from the ad's
                    // own size to screen width. URLs ending in ".gif" load through Glide as
                    // animated GIFs; any other URL goes through ImageLoader.
                    if (data.adInfo != null && data.adInfo.activityBannerAd != null && data.adInfo.activityBannerAd.size() > 0) {
                        Ads ads = data.adInfo.activityBannerAd.get(0);
                        if (ads != null) {
                            ViewGroup.LayoutParams params = hotSpotImageView.getLayoutParams();
                            int width = BdUtils.getScreenWidth(getContext());
                            int height = CommonUtils.getResizedHeight(ads.width, ads.height, width);
                            params.height = height;
                            hotSpotImageView.setLayoutParams(params);
                            hotSpotImageView.setData(ads);
                            if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) {
                                com.bumptech.glide.Glide.with(getActivity()).asGif().load(ads.img).into((hotSpotImageView));
                            } else {
                                ImageLoader.with(getActivity()).load(ads.img).defaultOptions().into(hotSpotImageView);
                            }
                            hotSpotImageView.setVisibility(View.VISIBLE);
                        } else {
                            hotSpotImageView.setVisibility(View.GONE);
                        }
                    } else {
                        hotSpotImageView.setVisibility(View.GONE);
                    }


                    // Same handling as the activity banner above, for the first vice banner, shown
                    // in bHSIV02.
                    if (data.adInfo != null && data.adInfo.viceActivityBannerAd != null && data.adInfo.viceActivityBannerAd.size() > 0) {
                        final Ads ads = data.adInfo.viceActivityBannerAd.get(0);
                        if (ads != null) {
                            ViewGroup.LayoutParams params = bHSIV02.getLayoutParams();
                            int width = BdUtils.getScreenWidth(getContext());
                            int height = CommonUtils.getResizedHeight(ads.width, ads.height, width);
                            params.height = height;
                            bHSIV02.setLayoutParams(params);
                            bHSIV02.setData(ads);
                            if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) {
                                com.bumptech.glide.Glide.with(getActivity()).asGif().load(ads.img).into(bHSIV02);
                            } else {
                                ImageLoader.with(getActivity()).load(ads.img).defaultOptions().into(bHSIV02);
                            }
                            bHSIV02.setVisibility(View.VISIBLE);
                        } else {
                            bHSIV02.setVisibility(View.GONE);
                        }
                    } else {
                        bHSIV02.setVisibility(View.GONE);
                    }


                    // 首页红包处理
                    if (data.adInfo != null && data.adInfo.awardAd != null && data.adInfo.awardAd.size() > 0) {
                        // Any running countdown from an earlier refresh is cancelled and the
                        // widget hidden first. The widget reappears only if the new award still
                        // has time left.
                        countDownHelper.cancel();
                        mOnCountDownListener.onFinish();
                        rlRedEnve.setVisibility(View.GONE);

                        final HomeModelBean.AwardAd awardAd = data.adInfo.awardAd.get(0);
                        tvRedEnveAmount.setText(BdUtils.concatPriceText("", awardAd.amount));
                        tvRedEnveDesc.setText(awardAd.desc);
                        if (!TextUtils.isEmpty(awardAd.img) && awardAd.img.endsWith(".gif")) {
                            com.bumptech.glide.Glide.with(getActivity()).asGif().load(awardAd.img).into(ivRedEnve);
                        } else {
                            ImageLoader.with(getActivity()).load(awardAd.img).defaultOptions().into(ivRedEnve);
                        }
                        tvRedLeftTimeDesc.setText(awardAd.mCategoryTitle);
                        long endTime = awardAd.end;
                        // A countdown is started only when the end time is still in the future;
                        // otherwise the red packet stays hidden.
                        if (TimeUtils.getRemainingTime(endTime) > 0) {
                            countDownHelper.setEndTime(endTime)
                                    .setCountDownListener(mOnCountDownListener)
                                    .start(REFRESH_TIME);
                            llTimeContainer.setVisibility(View.VISIBLE);
                            rlRedEnve.setVisibility(View.VISIBLE);
                            rlRedEnve.setOnClickListener(view -> openAwardAd(awardAd, view));
                        } else {
                            rlRedEnve.setVisibility(View.GONE);
                        }
                    } else {
                        rlRedEnve.setVisibility(View.GONE);
                    }

                    //首页悬浮窗处理
                    if (data.adInfo != null && data.adInfo.floatAd != null && data.adInfo.floatAd.size() > 0) {
                        final Ads floatAd = data.adInfo.floatAd.get(0);
                        if (floatAd != null && floatAd.width > 0 && floatAd.height > 0
                                && !TextUtils.isEmpty(floatAd.img)) {
                            ivAdFloat.setVisibility(View.VISIBLE);
                            ConstraintLayout.LayoutParams layoutParams =
                                    (ConstraintLayout.LayoutParams) ivAdFloat.getLayoutParams();
                            layoutParams.width = BdUtils.designSizeToPx(floatAd.width);
                            layoutParams.height = BdUtils.designSizeToPx(floatAd.height);
                            ivAdFloat.setLayoutParams(layoutParams);
                            if (floatAd.img.endsWith(".gif")) {
                                com.bumptech.glide.Glide.with(getActivity()).asGif().load(floatAd.img).into(ivAdFloat);
                            } else {
                                ImageLoader.with(getActivity()).load(floatAd.img).defaultOptions().into(ivAdFloat);
                            }
                            ivAdFloat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Router.openAd(getContext(), floatAd);
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("e_name", floatAd.e_name);
                                    data.put("router", "bfl/mart/home");
                                    data.put("", floatAd.rid);
                                    data.put("target", floatAd.target);
                                    data.put("title", floatAd.title);
                                    Analyser.peekInstance().onEventWithParams("ad_click", data);
                                }
                            });
                        } else {
                            ivAdFloat.setVisibility(View.GONE);
                        }
                    } else {
                        ivAdFloat.setVisibility(View.GONE);
                    }

                    initSuperHot(data);//超级爆款


                    // Page 1 rebuilds the list from scratch: an optional seckill row, then a
                    // hot-title row when products exist. The first product is marked isSpecial.
                    homeAdapter.clearItems();
                    homeAdapter.setHasSecKill(false);
                    if (data.seckillInfo != null && data.seckillInfo.timeSlotList != null
                            && data.seckillInfo.timeSlotList.size() > 0) {
                        homeAdapter.addItem(data.seckillInfo);
                        homeAdapter.setHasSecKill(true);
                    }


                    if (data.itemList != null && data.itemList.size() > 0) {  //热品列表数据
                        HomeHotportTitleBean demoBean = new HomeHotportTitleBean();
                        demoBean.title = data.hotItemTitle;
                        demoBean.hotTitleImg = data.hotTitleImg;
                        homeAdapter.addItem(demoBean);
                        if (data.itemList.get(0) != null) {
                            data.itemList.get(0).isSpecial = true;
                        }
                    }
                }

                /*去重*/
                data.itemList = mHomeFragmentHelper.deduplicateProducts(data.itemList, homeAdapter.getRecentProducts());

                if (null != data.itemList && data.itemList.size() > 0) {
                    // 商品项处理
                    if (data.itemShowType == TYPE_RECO_B) {
                        if(data.itemList.size()%2 != 0){
                            data.itemList.remove(data.itemList.size() -1);
                        }
                        for (int i = 0; i < data.itemList.size(); i++) {
                            data.itemList.get(i).mStyleType = TYPE_RECO_B;
                            if (i % 2 == 0) {
                                data.itemList.get(i).isLeft = true;
                            } else {
                                data.itemList.get(i).isLeft = false;
                            }
                        }
                    }
                    // The feed-ad entry goes in at index min(3, size): after the third product, or
                    // at the end of a shorter list. This happens only while ENABLED is set, that
                    // is on first load and reloads.
                    if(data.adInfo != null && data.adInfo.hotFeedAd != null && data.adInfo.hotFeedAd.size() > 0 && HomeAdapter.ENABLED) {
                        ProductBean productBean = new ProductBean();
                        productBean.hotFeedAd = data.adInfo.hotFeedAd;
                        productBean.mStyleType = HomeAdapter.TYPE_FEED_AD;
                        data.itemList.add(Math.min(3, data.itemList.size()), productBean);
                    }

                    emptyView.setVisibility(View.GONE);
                    homeAdapter.addItems(data.itemList);
                    homeAdapter.notifyDataSetChanged();
                    // mCurrentPage is raised after the items are added, so the next load-more asks
                    // for the following page. The exposure record below sees the already-raised
                    // value.
                    mCanLoadMore = data.hasMore;
                    if (mCurrentPage == 1) {
                        pullToRefreshRecycler.onRefreshComplete();
                    } else {
                        homeAdapter.loadMoreCompleted();
                    }
                    mCurrentPage++;
                    recordRecommendPageTrackListShow(model);
                } else {
                    mCanLoadMore = false;
                    if (mCurrentPage == 1) {
                        emptyView.resetAsFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.resetAsFetching();
                                reloadHomeData();
                            }
                        });
                        emptyView.setVisibility(View.VISIBLE);
                        pullToRefreshRecycler.onRefreshComplete();
                    } else {
                        homeAdapter.loadMoreCompleted();
                    }
                }

                // The jump URL is opened whenever it is present, on any page.
                if (!TextUtils.isEmpty(data.firstOpenAppJumpUrl)) {
                    Router.open(getContext(), data.firstOpenAppJumpUrl);
                }
                themeBgReplace(data.themeInfo);

            }

            // Opens the award ad when the red packet is tapped; the view argument is not used.
            private void openAwardAd(HomeModelBean.AwardAd awardAd, View view) {
                Router.openAd(getContext(), awardAd);
            }

        });
        NetClient.enqueue2(homeDataRequest);
    }

    /**
     * Resets the section to hidden, then shows it only when the title data and at least one entry
     * exist. The first card is shown whenever the section is shown, and the second only with two
     * or more entries. Because of the early return, the "more" link and arrow are set up only when
     * a second entry exists.
     */
    private void initSuperHot(HomeModelBean.HomeModelData data) {
        llSuperHotContainer.setVisibility(View.GONE);
        rlSuperHot01.setVisibility(View.GONE);
        rlSuperHot02.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        if (data != null && data.superHotTitleImg != null && data.superHotList != null
                && data.superHotList.size() > 0) {
            Map<String, Object> param = new HashMap<>();
            param.put("e_name", "");
            PageTracker.getInstance().sendGlobalEvent("target_show", param);
            llSuperHotContainer.setVisibility(View.VISIBLE);
            tvSuperHotViewer.setText(data.superHotTitleImg.buyer);
            tvSuperHotInfo.setText(data.superHotTitleImg.info);
            ViewGroup.LayoutParams layoutParams = clSuperHot.getLayoutParams();
            layoutParams.height = BdUtils.designSizeToPx(data.superHotTitleImg.imgHeight);
            clSuperHot.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams lp = ivSuperHotImgLeft.getLayoutParams();
            lp.width = BdUtils.designSizeToPx(data.superHotTitleImg.leftImgWidth);
            ivSuperHotImgLeft.setLayoutParams(lp);

            ImageLoader.with(getActivity()).load(data.superHotTitleImg.leftImg).into(ivSuperHotImgLeft);
            ImageLoader.with(getActivity()).load(data.superHotTitleImg.rightImg).into(ivSuperHotImgRight);

            // An unparseable text color is caught here and only logged, so the text keeps its
            // previous color.
            try {
                tvSuperHotInfo.setTextColor(Color.parseColor(data.superHotTitleImg.textColor));//爆款文案
            } catch (Exception e) {
                e.printStackTrace();
            }


            final HomeModelBean.SuperHotList mSuHotLsit01 = data.superHotList.get(0);
            ImageLoadUtils.loadImage(getActivity(), mSuHotLsit01.icon, ivItem01);
            tvItem01.setText(mSuHotLsit01.viewer);
            tvTitleExplain01.setText(mSuHotLsit01.itemDesc);

            final ProductBean productBean01 = mSuHotLsit01.product;
            if (productBean01 != null) {
                // llCoupon01 is hidden in both branches. Only the amount-style coupon row appears,
                // and only when the product has a coupon.
                if (productBean01.coupon != null) {
                    tvCouponV201.setText(BdUtils.concatPriceText("", productBean01.coupon.couponMoney).toString());
                    llCouponV201.setVisibility(View.VISIBLE);
                    llCoupon01.setVisibility(View.GONE);
                } else {
                    llCoupon01.setVisibility(View.GONE);
                    llCouponV201.setVisibility(View.GONE);
                }

                ImageLoadUtils.loadImage(getActivity(), productBean01.itemPicUrl, ivIcon01);
                tvTitle01.setText(productBean01.itemTitle);
                tvAfterCouponPrice01.setText(CommonUtils.formatTrimmedNumber(productBean01.itemDiscountPrice, 100));
                BdUtils.setStrikeThrough(tvBeforeCouponPrice01);
                tvBeforeCouponPrice01.setText(BdUtils.buildTwoSizePriceSpan("", productBean01.itemPrice, 13, 12));
                // A zero share profit hides the cash-back label; any other value is formatted and
                // shown.
                if (productBean01.shareProfit == 0) {
                    tvMoneyBack01.setVisibility(View.GONE);
                } else {
                    tvMoneyBack01.setText(String.valueOf(BdUtils.formatPrice(productBean01.shareProfit)));
                    tvMoneyBack01.setVisibility(View.VISIBLE);
                }

                // The click listener is attached only when the card has a product. That is what
                // lets suprHotRouter read mProductBean without a null check.
                rlSuperHot01.setOnClickListener((view) -> suprHotRouter(productBean01, mSuHotLsit01, 0));
            }

            rlSuperHot01.setVisibility(View.VISIBLE);
            tvBuyNow01.setVisibility(View.GONE);
            tvBuyNow01Round.setVisibility(View.VISIBLE);

            if (data.superHotList.size() <= 1) {
                return;
            }
            final HomeModelBean.SuperHotList mSuHotLsit02 = data.superHotList.get(1);
            ImageLoadUtils.loadImage(getActivity(), mSuHotLsit02.icon, ivItem02);
            tvItem02.setText(mSuHotLsit02.viewer);
            tvTitleExplain02.setText(mSuHotLsit02.itemDesc);

            final ProductBean productBean02 = mSuHotLsit02.product;
            if (productBean02 != null) {
                ImageLoadUtils.loadImage(getActivity(), productBean02.itemPicUrl, ivIcon02);
                tvTitle02.setText(productBean02.itemTitle);
                tvAfterCouponPrice02.setText(CommonUtils.formatTrimmedNumber(productBean02.itemDiscountPrice, 100));

                if (productBean02.coupon != null) {
                    tvCouponV202.setText(BdUtils.concatPriceText("", productBean02.coupon.couponMoney).toString());
                    llCouponV202.setVisibility(View.VISIBLE);
                    llCoupon02.setVisibility(View.GONE);
                } else {
                    llCoupon02.setVisibility(View.GONE);
                    llCouponV202.setVisibility(View.GONE);
                }

                tvBeforeCouponPrice02.setText(BdUtils.buildTwoSizePriceSpan("", productBean02.itemPrice, 13, 12));
                BdUtils.setStrikeThrough(tvBeforeCouponPrice02);
                if (productBean02.shareProfit == 0) {
                    tvMoneyBack02.setVisibility(View.GONE);
                } else {
                    tvMoneyBack02.setText(String.valueOf(BdUtils.formatPrice(productBean02.shareProfit)));
                    tvMoneyBack02.setVisibility(View.VISIBLE);
                }

                rlSuperHot02.setOnClickListener((view) -> suprHotRouter(productBean02, mSuHotLsit02, 1));
            }
            //广告精选更多
            if (!TextUtils.isEmpty(data.superHotTitleImg.moreUrl)) {
                clSuperHot.setOnClickListener(view -> {
                    Router.open(getContext(), data.superHotTitleImg.moreUrl);
                    Map<String, Object> clickParam = new HashMap<>();
                    clickParam.put("e_name", " 首页-超级爆款-更多");
                    PageTracker.getInstance().sendGlobalEvent("event_click", clickParam);
                });
                ivArrow.setVisibility(View.VISIBLE);
                ImageLoader.with(getActivity()).load(data.superHotTitleImg.arrowImg).into(ivArrow);
            }
            tvBuyNow02.setVisibility(View.GONE);
            tvBuyNow02Round.setVisibility(View.VISIBLE);

            rlSuperHot02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the entry's own target, then logs an event_click with the product id and card
     * position, 0 or 1.
     */
    private void suprHotRouter(ProductBean mProductBean, HomeModelBean.SuperHotList mSuHotLsit, final int pos) {
        Router.open(getContext(), mSuHotLsit.superHotTarget);
        Map<String, Object> param = new HashMap<>();
        param.put("e_name", "");
        param.put("itemId", mProductBean.itemId);
        param.put("position", pos);
        PageTracker.getInstance().sendGlobalEvent("event_click", param);
    }

    /**
     * Resets paging to page 1, re-enables the feed ad, refetches, and refreshes the message center
     * counts.
     */
    private void reloadHomeData() {
        mCurrentPage = 1;
        HomeAdapter.ENABLED = true;
        getHomeData();
        MessageCenterManager.getInstance().refresh();
    }

    /**
     * Returns true when today's 10:00, 15:00 or 20:00 lies after the pause time and before now.
     * Paused at 9:50 and resumed at 10:05 gives true. Paused yesterday at 21:00 and resumed today
     * at 9:00 gives false, since no mark today has passed yet. The times use the device's default
     * time zone.
     */
    private boolean needRefresh() {
        if (pauseMilli == -1) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis10 = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis15 = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis20 = calendar.getTimeInMillis();
        Log.e("timeMillis10", timeMillis10 + "");
        Log.e("timeMillis15", timeMillis15 + "");
        Log.e("timeMillis20", timeMillis20 + "");

        return (timeMillis10 > pauseMilli && timeMillis10 < System.currentTimeMillis())
                || (timeMillis15 > pauseMilli && timeMillis15 < System.currentTimeMillis())
                || (timeMillis20 > pauseMilli && timeMillis20 < System.currentTimeMillis());
    }


    /**
     * Icon<=10个:不显示滚动条，不做滚动处理
     * Icon>10个:滚动条按照隐藏的Icon比例显示滚动条比例进行显示，白色在滚动条不同区域，对应不同的icon项显示其下方
     *
     * @param needScrollCount icon总数
     */
    private void dealIconScroll(final int needScrollCount) {
        // The icon count is rounded up to an even number of slots, matching the two rows, and the
        // thumb takes 10/temp of a 54dp track. 10 is the same icon limit under which no bar is
        // shown. With 14 icons the thumb is 54 × 10 / 14 ≈ 38.6dp; with 15 icons temp is 16 and it
        // is 33.75dp.
        int isOdd = needScrollCount % 2;
        final int temp = needScrollCount + isOdd;
        final float iconLineLength = 10;
        // 获取滚动条线的对象
        final float iconLineViewLength = iconLineLength / temp;
        RelativeLayout.LayoutParams iconLineViewParams = (RelativeLayout.LayoutParams) iconLineView.getLayoutParams();
        iconLineViewParams.width = (int) (BdUtils.dpToPxFloat(54.0F) * iconLineViewLength);
        iconLineView.setLayoutParams(iconLineViewParams);
        // The first position is computed after layout via post, because the item views have no
        // width before then.
        homeIconRecycler.post(new Runnable() {
            @Override
            public void run() {
                onScrollHomeIconRecycler(temp);
            }
        });
        // setOnScrollListener replaces the earlier listener, so repeated page-1 loads do not stack
        // listeners.
        homeIconRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScrollHomeIconRecycler(temp);
            }
        });
    }

    /**
     * Moves the scroll-bar thumb in proportion to how far the icon grid has scrolled. The position
     * used is the first visible item, possibly only partly visible. Nothing is done if that item
     * has no view yet.
     */
    private void onScrollHomeIconRecycler(final int needScrollCount) {
        GridLayoutManager layoutManager = iconLayoutManager;
        int firstCompletelyVisiblePos = layoutManager.findFirstVisibleItemPosition();
        Log.e("hahaha", "firstVisiblePos=   " + firstCompletelyVisiblePos);
        View firstView = layoutManager.findViewByPosition(firstCompletelyVisiblePos);
        if (firstView == null) {
            return;
        }
        // Two items share each column, so count × width / 2 is the width of all columns. The
        // scrolled distance is the column start of the first visible item minus its left edge.
        // With width 200, 14 icons, position 4 and left −50: total 1400, scrolled 400 + 50 = 450,
        // margin 54dp × 450 / 1400 ≈ 17.4dp.
        int totalScrollLength = needScrollCount * firstView.getWidth() / GRID_PRODUCT_COUNT;
        float scrollLength = firstCompletelyVisiblePos * firstView.getWidth() / GRID_PRODUCT_COUNT - firstView.getLeft();
        RelativeLayout.LayoutParams iconLineViewParams = (RelativeLayout.LayoutParams) iconLineView.getLayoutParams();
        int leftMarginPx = (int) (BdUtils.dpToPxFloat(54.0F) * scrollLength / totalScrollLength);
        iconLineViewParams.leftMargin = leftMarginPx;
        iconLineView.setLayoutParams(iconLineViewParams);
    }

    /**
     * Called after mCurrentPage has been raised, so mCurrentPage == 2 is true only when recording
     * the first page. The items passed are the deduplicated list, including any feed-ad entry.
     */
    private void recordRecommendPageTrackListShow(HomeModelBean result) {
        if(mRecommendDataListShowListener != null) {
            String pageTrackData = result.data.pageTrackData;
            mRecommendDataListShowListener.recordItemPages(mCurrentPage == 2, pageTrackData == null ? "" : pageTrackData, result.data.itemList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
        if (homeAdapter != null) {
            if (homeAdapter.countDownHelper != null) {
                homeAdapter.countDownHelper.cancel();
            }
        }
    }

    @Override
    public List<PageLifeCycleListener> getPageListener() {
        List<PageLifeCycleListener> listeners = new ArrayList<>();
        if(mRecommendDataListShowListener == null) {
            mRecommendDataListShowListener = new ListExposureTracker();
            Map additionalParams = new HashMap<>();
            additionalParams.put("e_name", "");
            additionalParams.put("router", "bfl/mart/home");
            additionalParams.put("page", "");
            additionalParams.put("tab", "");
            mRecommendDataListShowListener.setAdditionalParams(additionalParams);
        }
        listeners.add(mRecommendDataListShowListener);
        return listeners;
    }

    /**
     * Does nothing unless both the top and the cell background image URLs are present. The top
     * image is posted as a UrlEvent. The cell image loads asynchronously; when it arrives it
     * becomes rlTopBg's background and bgTopLooper is hidden, so scroll colors no longer show
     * there.
     */
    public void themeBgReplace(HomeModelBean.ActivityThemeInfo themeInfo) {

        if (themeInfo == null || themeInfo.cellThemeInfo == null || themeInfo.topThemeInfo == null ||
                TextUtils.isEmpty(themeInfo.cellThemeInfo.backgroundImage) || TextUtils.isEmpty(themeInfo.topThemeInfo.backgroundImage)) {
            return;
        }

        //通知顶部toolbar的替换
        EventBus.getDefault().post(new UrlEvent(themeInfo.topThemeInfo.backgroundImage));
        ImageLoadUtils.loadIntoSimpleTarget(getContext(), themeInfo.cellThemeInfo.backgroundImage, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Bitmap bitmap = (Bitmap) resource;
                if (bitmap != null) {
                    ThemeBackgroundUtils.setBackgroundBitmap(getContext(), rlTopBg, (Bitmap) resource);
                    if(bgTopLooper != null) {
                        bgTopLooper.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
