/*
 * Drives the home screen. onCreateView binds views, applies the cached theme color, and fires
 * separate requests for no-interest data, the new-person guide, the highlight flag and the roll
 * notice. Several lifecycle hooks and pull-to-refresh all lead into getHomeData. A successful
 * first-page response refills the static feed list, then fills the icon tabs, ads, super-hot
 * cards, popups, top bar and category pager in a fixed order. The left-icon highlight guide waits
 * on three inputs that arrive separately before DialogCenter shows its dialogs. Pause hooks store
 * a timestamp that needRefresh compares with today's 10:00, 15:00 and 20:00 marks.
 */
package com.valsaro.beifanli.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.minebex.common.analyse.Analyser;
import com.handmark.pulltorefresh.library.BsPullToRefreshNestedScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.ViewPagerAnalyzer;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.views.BackToTopButton;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.views.PagerSlidingPictureTabStrip;
import com.valsaro.beifanli.base.dialogcenter.NewPersonGuideDialog;
import com.valsaro.beifanli.base.dialogcenter.RebateUserPopupGetRequest;
import com.valsaro.beifanli.base.dialogcenter.RebateUserPopupModel;
import com.valsaro.beifanli.base.dialogcenter.DialogCenter;
import com.valsaro.beifanli.base.dialogcenter.NoInterestPopup;
import com.valsaro.beifanli.base.event.PayloadHolder;
import com.valsaro.beifanli.base.model.HighLightModel;
import com.valsaro.beifanli.base.model.MessageCenterCountModel;
import com.valsaro.beifanli.base.model.NoInterestModel;
import com.valsaro.beifanli.base.model.ProductDataokeBean;
import com.valsaro.beifanli.base.request.HighLightRequest;
import com.valsaro.beifanli.base.request.NoInterestRequest;
import com.valsaro.beifanli.base.task.MessageCenterManager;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ClickEventTracker;
import com.valsaro.beifanli.base.utils.CountDownHelper;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.highlight.HighLightBuilder;
import com.valsaro.beifanli.base.utils.highlight.interfaces.GuideExplainLayout;
import com.valsaro.beifanli.base.utils.highlight.interfaces.HighLightInterface;
import com.valsaro.beifanli.base.utils.highlight.shape.HighLightShapeBuilder;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.base.view.BdHotSpotImageView;
import com.valsaro.beifanli.base.view.MarqueeTextView;
import com.valsaro.beifanli.base.view.WrapHeightViewPager;
import com.valsaro.beifanli.base.view.nestedscrollview.BsNestedScrollView;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.HomeAdapter;
import com.valsaro.beifanli.home.adapter.HomeIconTabAdapter;
import com.valsaro.beifanli.home.adapter.page.home.feedstream.HomeViewPageAdapter;
import com.valsaro.beifanli.home.b.HomeHelper;
import com.valsaro.beifanli.home.event.PageScrollEvent;
import com.valsaro.beifanli.home.event.PositionEvent;
import com.valsaro.beifanli.home.event.StateEvent;
import com.valsaro.beifanli.home.fragment.home.BaseHomePageFragment;
import com.valsaro.beifanli.home.model.CategoryDataokeBean;
import com.valsaro.beifanli.home.model.HomeDataokeModelBean;
import com.valsaro.beifanli.home.model.HomeDataokeTabBean;
import com.valsaro.beifanli.home.model.HomeNotifyConfirmBean;
import com.valsaro.beifanli.home.model.HomeRollNoticeGetBean;
import com.valsaro.beifanli.home.model.HomeTabBean;
import com.valsaro.beifanli.home.request.HomeDataokeDataRequest;
import com.valsaro.beifanli.home.request.HomeRollNoticeConfirmRequest;
import com.valsaro.beifanli.home.request.HomeRollNoticeGetRequest;
import com.valsaro.beifanli.home.view.BsDataokeHotSpotAdsHomeLoopView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 首页dataoke瀑布流形式
 */
@PageTag("")
public class HomeDataokeContainerFragment extends BaseHomePageFragment {

    /**
     * Log tag used by the Log calls in this class; the LogUtils call in setRightIconData also uses
     * it.
     */
    private static final String TAG = "HomeFragment";
    private static final int GRID_COUNT = 2;
    /**
     * Page counter for the home data. reloadHomeData resets it to 1, and the success handler in
     * getHomeData only rebuilds the feed, total and header sections while it equals 1.
     */
    public int mCurrentPage = 1;
    /**
     * Created once per view in onCreateView and reused for every award popup. setPopUpRedEnve
     * stops it before restarting it, and onDestroy stops it for good.
     */
    public CountDownHelper countDownHelper;
    /**
     * Static weak handle to the back-to-top button, refreshed on every onCreateView. Other classes
     * can reach the button through the class, while the weak reference leaves the view free to be
     * collected with its fragment.
     */
    public static WeakReference<BackToTopButton> vBackToTopWeakReffrence;
    /**
     * Static list shared by every instance. On page 1 it is created if absent, cleared, and
     * refilled with the ad_info object first (only when it carries waterfall ads) followed by all
     * home products. Readers must therefore expect mixed element types at index 0.
     */
    public static List<Object> homeDataFeedStream;
    /**
     * Static reference to the scroll view inside bsPTNSV, taken from getRefreshableView in
     * onCreateView. It points at the most recently created fragment's view.
     */
    public static BsNestedScrollView bsNestedScrollView;
    /**
     * Tick interval handed to countDownHelper.start when an award popup has time left; the same
     * value is used for every countdown.
     */
    private static final int REFRESH_TIME = 100;
    /**
     * Process-wide and shared by all instances of this fragment. The first setHighLightView call
     * flips it to false. Every later call only marks the highlight state done and returns without
     * building a guide.
     */
    private static volatile boolean hightLightViewShowFlag = true;
    /**
     * Top category tab strip; setTabIndicator binds it to mVpHome whenever setTab creates a new
     * adapter.
     */
    private PagerSlidingPictureTabStrip mTabIndicator;
    /**
     * Pager of icon ads; its height is remeasured with postMeasure after each new adapter is set.
     */
    private WrapHeightViewPager iconViewPager;
    /**
     * Divider whose visibility setViewMiddle derives from the banner and super-hot block
     * visibilities.
     */
    private View vMiddle;
    //承载分类数据
    private List<CategoryDataokeBean> mCategorysBeans;
    //首页分类顶部tab adapter
    private HomeViewPageAdapter mAdapter;
    //tab外层容器
    private RelativeLayout rlTab;
    /**
     * Row holding the hour, minute and second text views of the award countdown; shown when a
     * countdown starts.
     */
    private LinearLayout llTimeContainer;
    //tab底部提示框
    private LinearLayout llBottomTipContainer;
    /**
     * Title, action text and arrow of the bottom tip under the tab strip. setTab fills them, and
     * hides the arrow when the tip has no target.
     */
    private TextView mTvTipTitle;
    private TextView mTvTipActionTitle;
    private ImageView mIvTipRightArrow;
    //icon tab外层容器
    private ViewGroup iconTabContainer;
    //icon tab下层小圆点容器
    private ViewGroup iconDotViewContainer;
    private HomeHelper mHomeFragmentHelper;
    //首页顶部tab切换viewpager
    private ViewPagerAnalyzer mVpHome;
    /**
     * Pull-to-refresh wrapper around the scrolling content. A pull calls getHomeData; every
     * response ends the refresh animation and triggers resizeBsNestedView.
     */
    private BsPullToRefreshNestedScrollView bsPTNSV;
    /**
     * Shows fetching or failed state. A failure installs a retry click that resets it to fetching
     * and reloads.
     */
    private EmptyView emptyView;
    //超级爆款标题栏
    private ConstraintLayout clSuperHot;
    /**
     * Header texts and side images of the super-hot block, all filled from super_hot_title_img in
     * initSuperHot.
     */
    private TextView tvSuperHotViewer;
    private TextView tvSuperHotInfo;
    private ImageView ivSuperHotImgLeft;
    private ImageView ivSuperHotImgRight;
    private ImageView ivArrow;
    private RelativeLayout rlTopBg;
    /**
     * Views of the first super-hot card; the matching 02 fields hold the second card, which is
     * only filled when the list has at least two entries.
     */
    private ImageView ivIcon01;
    private TextView tvItem01;
    private TextView tvTitle01;
    private LinearLayout llTicket01;
    private TextView tvCoupon01;
    private TextView tvCouponV201;
    private TextView tvMoneyBack01;
    private TextView tvAfterCouponPrice01;
    private TextView tvBuyNow01;
    private TextView tvBuyNow01Round;
    private ImageView ivIcon02;
    private TextView tvItem02;
    private TextView tvTitle02;
    private LinearLayout llTicket02;
    private TextView tvCoupon02;
    private TextView tvCouponV202;
    private TextView tvMoneyBack02;
    private TextView tvAfterCouponPrice02;
    private TextView tvBuyNow02;
    private TextView tvBuyNow02Round;
    private LinearLayout llCoupon01;
    private LinearLayout llCouponV201;
    private LinearLayout llCoupon02;
    private LinearLayout llCouponV202;
    private RelativeLayout rlSuperHot01;
    private ImageView ivItem01;
    private TextView tvTitleExplain01;
    private LinearLayout llSuperHotContainer;
    private TextView tvTitleExplain02;
    private RelativeLayout rlSuperHot02;
    private LinearLayout llContent;
    private ImageView ivItem02;
    //首页左上角icon
    private ImageView mIvSearchLeftBt;
    /**
     * Title text beside the left icon; hidden when the icon entry has no title.
     */
    private TextView mTvSearchLeftBt;
    /**
     * Title text beside the right icon; hidden when the icon entry has no title.
     */
    private TextView mTvSearchRightBt;
    //首页右上角icon
    private ImageView mIvSearchRightBt;
    //首页顶部未读消息数目
    private TextView mTvMessageUnreadCount;
    //左上角图标容器,隐藏或显示用
    private LinearLayout mLlSearchLeftBt;
    //右上角图标容器,隐藏或显示用
    private RelativeLayout mLlSearchRightBt;
    /**
     * Tappable background of the search box; setTopBar makes it open the search target. Its right
     * margin is zeroed when the right icon has no title.
     */
    private View mVSearchBg;
    //首页顶部搜索框logo
    private ImageView mIvSearchLogo;
    //全部频道tab对应的target
    private String mCategoryTarget;
    //首页右上角按钮功能类型,便于做相应的事件处理
    private String mRightBtnType = "";
    //首页顶部搜索输入框
    private TextView mTvSearch;
    //轮播hotspotAds
    private BsDataokeHotSpotAdsHomeLoopView hotSpotAdsLoopView;
    //首页滚动通知
    private MarqueeTextView mtvNotify;
    //首页顶部主题背景
    private ImageView ivSearch;
    /**
     * Colored strip behind the header. Both setThemeColor overloads tint and show it;
     * themeBgReplace hides it when theme images take over.
     */
    private ImageView ivStrategy;
    //首页顶部mid热点图
    private BdHotSpotImageView hotSpotImageView;
    //首页顶部mid热点图02
    private BdHotSpotImageView bHSIV02;
    /**
     * Most recent home data request. getHomeData finishes it if still running before replacing it,
     * so at most one of these requests is kept live at a time.
     */
    private HomeDataokeDataRequest homeDataRequest;
    //首页悬浮广告
    private ImageView ivAdFloat;
    //中间区域主题背景
    private ImageView ivMiddle;
    //滚动通知按钮
    private TextView tvKnow;
    private ConstraintLayout clFloatWindow;
    //首页返回顶部
    private BackToTopButton backToTopButton;
    //滚动通知
    private RelativeLayout rlRollNotify;
    private RelativeLayout rlMiddle;
    /**
     * Award (red envelope) popup views: image, container, amount, description, countdown digits
     * and label, filled by setPopUpRedEnve.
     */
    private ImageView ivRedEnve;
    private RelativeLayout rlRedEnve;
    private TextView tvRedEnveAmount;
    private TextView tvRedEnveDesc;
    private TextView tvCountdownHouer;
    private TextView tvCountdownMinute;
    private TextView tvCountdownSecond;
    private TextView tvRedLeftTimeDesc;
    private View vRollLineBg;

    private View iconLineView;
    private RelativeLayout rlIconLine;

    /**
     * Value last delivered by the highlight request. setSearchIconData reads whatever it holds at
     * the moment home data arrives; while it is still false, that method takes the no-guide
     * branch.
     */
    private boolean homeGuideChart;
    //新人引导dialog
    private NewPersonGuideDialog personGuideDialog;

    /**
     * Wall-clock time of the last pause, or -1 before any pause; needRefresh returns false while
     * it is -1.
     */
    private long pauseMilli = -1;

    /**
     * Keys of the current roll notices, in the same order as their titles.
     * homeRollNoticeConfirmRequest sends the whole list back when the notice button is tapped.
     */
    private List<String> rollNotifyKeyList;
    /**
     * Binds every view from fragment_dataoke_home_container, then starts the side requests and
     * listeners. The home data request itself is issued later, from onActivityCreated and
     * onFirstLoadData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_dataoke_home_container, container, false);
        emptyView = mFragmentView.findViewById(R.id.empty_view);
        vMiddle = mFragmentView.findViewById(R.id.vMiddle);
        ivAdFloat = mFragmentView.findViewById(R.id.iv_float_ad);
        ivMiddle = mFragmentView.findViewById(R.id.ivMiddle);
        mtvNotify = mFragmentView.findViewById(R.id.mtvNotify);
        clFloatWindow = mFragmentView.findViewById(R.id.clFloatWindow);
        tvKnow = mFragmentView.findViewById(R.id.tvKnow);
        rlRollNotify = mFragmentView.findViewById(R.id.rlRollNotify);
        ivStrategy = mFragmentView.findViewById(R.id.ivStrategy);
        rlMiddle = mFragmentView.findViewById(R.id.rlMiddle);
        tvRedEnveAmount = mFragmentView.findViewById(R.id.tvRedEnveAmount);
        tvRedEnveDesc = mFragmentView.findViewById(R.id.tvRedEnveDesc);
        tvCountdownHouer = mFragmentView.findViewById(R.id.tvCountdownHouer);
        tvCountdownMinute = mFragmentView.findViewById(R.id.tvCountdownMinute);
        tvCountdownSecond = mFragmentView.findViewById(R.id.tvCountdownSecond);
        tvRedLeftTimeDesc = mFragmentView.findViewById(R.id.tvRedLeftTimeDesc);
        ivRedEnve = mFragmentView.findViewById(R.id.ivRedEnve);
        rlRedEnve = mFragmentView.findViewById(R.id.rlRedEnve);
        llTimeContainer = mFragmentView.findViewById(R.id.llTimeContainer);
        backToTopButton = mFragmentView.findViewById(R.id.back_top);
        // Replaced on each view creation, so the static reference follows the latest fragment
        // view.
        vBackToTopWeakReffrence = new WeakReference<>(backToTopButton);
        countDownHelper = new CountDownHelper();
        mHomeFragmentHelper = new HomeHelper();
        mTabIndicator = (PagerSlidingPictureTabStrip) mFragmentView.findViewById(R.id.sliding_tab_strip);
        iconTabContainer = (ViewGroup) mFragmentView.findViewById(R.id.icon_tab_container);
        iconViewPager = mFragmentView.findViewById(R.id.icon_tab_view_pager);
        iconDotViewContainer = (ViewGroup) mFragmentView.findViewById(R.id.icon_dot_view_container);
        hotSpotAdsLoopView = mFragmentView.findViewById(R.id.hotspot_capsule_ads_loop_view);
        hotSpotImageView = mFragmentView.findViewById(R.id.hotspot_capsule_ads);
        bHSIV02 = mFragmentView.findViewById(R.id.bHSIV02);
        rlTopBg = mFragmentView.findViewById(R.id.top_bg);
        mTvSearch = mFragmentView.findViewById(R.id.tvSearch);
        mLlSearchLeftBt = mFragmentView.findViewById(R.id.llSearchLeftBt);
        mIvSearchLeftBt = mFragmentView.findViewById(R.id.ivSearchLeftBt);
        mTvSearchLeftBt = mFragmentView.findViewById(R.id.tvSearchLeftBt);
        mLlSearchRightBt = mFragmentView.findViewById(R.id.llSearchRightBt);
        mTvSearchRightBt = mFragmentView.findViewById(R.id.tvSearchRightBt);
        mIvSearchRightBt = mFragmentView.findViewById(R.id.ivSearchRightBt);
        mTvMessageUnreadCount = mFragmentView.findViewById(R.id.tvUnreadCount);
        mVSearchBg = mFragmentView.findViewById(R.id.vSearchBg);
        mIvSearchLogo = mFragmentView.findViewById(R.id.ivSearchLogo);
        ivSearch = mFragmentView.findViewById(R.id.ivSearch);
        llBottomTipContainer = mFragmentView.findViewById(R.id.llBottomTipContainer);
        mTvTipTitle = mFragmentView.findViewById(R.id.tv_tip_title);
        mTvTipActionTitle = mFragmentView.findViewById(R.id.tv_tip_action_title);
        mIvTipRightArrow = mFragmentView.findViewById(R.id.iv_tip_right_arrow);
        mVpHome = mFragmentView.findViewById(R.id.vp_home_frame);
        bsPTNSV = mFragmentView.findViewById(R.id.bsPTNSV);
        llContent = mFragmentView.findViewById(R.id.llContent);

        // Published statically so code outside this fragment can reach the scroll view inside the
        // pull-to-refresh wrapper.
        bsNestedScrollView = bsPTNSV.getRefreshableView();
        rlTab = mFragmentView.findViewById(R.id.rlTab);

        ivItem01 = mFragmentView.findViewById(R.id.ivItem01);
        rlSuperHot01 = mFragmentView.findViewById(R.id.rlSuperHot01);
        ivIcon01 = mFragmentView.findViewById(R.id.ivIcon01);
        tvItem01 = mFragmentView.findViewById(R.id.tvItem01);
        tvTitle01 = mFragmentView.findViewById(R.id.tvTitle01);
        tvTitleExplain01 = mFragmentView.findViewById(R.id.tvTitleExplain01);
        llTicket01 = mFragmentView.findViewById(R.id.llTicket01);
        tvCoupon01 = mFragmentView.findViewById(R.id.tvCoupon01);
        tvCouponV201 = mFragmentView.findViewById(R.id.tvCouponV2_01);
        tvMoneyBack01 = mFragmentView.findViewById(R.id.tvMoneyBack01);
        tvAfterCouponPrice01 = mFragmentView.findViewById(R.id.tvAfterCouponPrice01);
        tvBuyNow01 = mFragmentView.findViewById(R.id.tvBuyNow01);
        tvBuyNow01Round = mFragmentView.findViewById(R.id.tvBuyNow01_round);
        llSuperHotContainer = mFragmentView.findViewById(R.id.llSuperHotContainer);
        ivItem02 = mFragmentView.findViewById(R.id.ivItem02);
        rlSuperHot02 = mFragmentView.findViewById(R.id.rlSuperHot02);
        ivIcon02 = mFragmentView.findViewById(R.id.ivIcon02);
        tvItem02 = mFragmentView.findViewById(R.id.tvItem02);
        tvTitle02 = mFragmentView.findViewById(R.id.tvTitle02);
        tvTitleExplain02 = mFragmentView.findViewById(R.id.tvTitleExplain02);
        llTicket02 = mFragmentView.findViewById(R.id.llTicket02);
        tvCoupon02 = mFragmentView.findViewById(R.id.tvCoupon02);
        tvCouponV202 = mFragmentView.findViewById(R.id.tvCouponV2_02);
        tvMoneyBack02 = mFragmentView.findViewById(R.id.tvMoneyBack02);
        tvAfterCouponPrice02 = mFragmentView.findViewById(R.id.tvAfterCouponPrice02);
        tvBuyNow02 = mFragmentView.findViewById(R.id.tvBuyNow02);
        tvBuyNow02Round = mFragmentView.findViewById(R.id.tvBuyNow02_round);
        clSuperHot = mFragmentView.findViewById(R.id.clSuperHot);
        ivArrow = mFragmentView.findViewById(R.id.ivArrow);
        llCoupon01 = mFragmentView.findViewById(R.id.llCoupon01);
        llCoupon02 = mFragmentView.findViewById(R.id.llCoupon02);
        llCouponV201 = mFragmentView.findViewById(R.id.llCoupon_v2_01);
        llCouponV202 = mFragmentView.findViewById(R.id.llCoupon_v2_02);
        tvSuperHotViewer = mFragmentView.findViewById(R.id.tvSuperHotViewer);
        tvSuperHotInfo = mFragmentView.findViewById(R.id.tvSuperHotInfo);
        ivSuperHotImgLeft = mFragmentView.findViewById(R.id.iv_img_left);
        ivSuperHotImgRight = mFragmentView.findViewById(R.id.iv_img_right);

        //隐藏超级爆款, 并开始数据请求
        llSuperHotContainer.setVisibility(View.GONE);
        // The super-hot block starts hidden and only appears once initSuperHot finds a title image
        // and a non-empty list.
        rlSuperHot01.setVisibility(View.GONE);
        rlSuperHot02.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);

        // These four requests run in parallel with each other and with the home data request.
        // Their handlers must cope with any arrival order: the highlight flag and the guide dialog
        // result both feed the later highlight decision in setSearchIconData.
        requestNoInterestData();
        requestNewPersonGuideDialog(); //新人引导
        getHighLightParams(); //请求高亮
        homeRollNoticeGetRequest(); //获取顶部滚动通知数据

        // The pager analyzer gets an empty extra-parameter map before any page is shown.
        HashMap addMap = new HashMap<>();
        mVpHome.setAdditionMap(addMap);

        // Listeners are attached before data arrives, so a pull-to-refresh works even while the
        // first request is still pending.
        setClickListener();
        // Uses the color saved by the last successful response, so the header is tinted before any
        // network reply.
        setThemeColor();

        return mFragmentView;
    }

    //获取不感兴趣的数据
    private void requestNoInterestData() {
        // Fetches data for NoInterestPopup. Only a successful response with data overwrites the
        // static NoInterestPopup.currentData, so errors and empty replies keep whatever value was
        // there before.
        NoInterestRequest request = new NoInterestRequest();
        request.setRequestListener(new ApiRequestListener<NoInterestModel>() {
            @Override
            public void onSuccess(NoInterestModel NoInterestModel) {
                handleNoInterestResult(NoInterestModel);
            }

            public void handleNoInterestResult(NoInterestModel NoInterestModel) {
                if (NoInterestModel.getSuccess() && NoInterestModel.getData() != null) {
                    NoInterestPopup.currentData = NoInterestModel.getData();
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue2(request);
    }

    //从缓存读取主题色, 设置首页顶部背景色
    private void setThemeColor() {
        // Reads the theme color that setThemeColor(DataBean) persisted under the same key and
        // converts it with BdUtils.parseColorWithFallback. Both header backgrounds get the same
        // color.
        String themeColor = PreferenceUtils.getString(this.getActivity(), "key_default_theme_color");
        int defaultThemeColor = BdUtils.parseColorWithFallback(themeColor, "");
        ivSearch.setBackgroundColor(defaultThemeColor);
        ivStrategy.setBackgroundColor(defaultThemeColor);
        ivStrategy.setVisibility(View.VISIBLE);
    }

    private void setClickListener() {
        // The pager re-broadcasts scroll progress as PageScrollEvent so child pages can react.
        // Events are suppressed once the pager's horizontal scroll exceeds one screen width. For
        // example, with a 1080 px screen, a scrollX of 800 posts the event and a scrollX of 1500
        // does not.
        mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, final float positionOffset, final int positionOffsetPixels) {
                //如果当前容器已经被滑动，不处理子的滑动事件
                boolean isContainerScrolled = (mVpHome.getScrollX() > BdUtils.getScreenWidth(getActivity()));
                if (!isContainerScrolled) {
                    PageScrollEvent payload = new PageScrollEvent(position, positionOffset, positionOffsetPixels);
                    EventBus.getDefault().post(payload);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        //下拉刷新
        bsPTNSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BsNestedScrollView>() {
            // A pull calls getHomeData directly, without resetting mCurrentPage or refreshing
            // message counts as reloadHomeData does.
            @Override
            public void onRefresh(PullToRefreshBase<BsNestedScrollView> refreshView) {
                getHomeData();
            }
        });
    }

    /**
     * Wires the icon pager listener, shows the fetching state and requests home data once the
     * activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        emptyView.resetAsFetching();
        getHomeData();
    }

    /**
     * Sets the static HomeAdapter.ENABLED flag before requesting. If the request from
     * onActivityCreated is still running, getHomeData finishes it and replaces it.
     */
    @Override
    public void onFirstLoadData() {
        super.onFirstLoadData();
        HomeAdapter.ENABLED = true;
        getHomeData();
    }

    /**
     * 新消息数据更新
     */
    public void onEventMainThread(MessageCenterCountModel messageCount) {
        // Only reacts while the right-hand button was configured as the message entry by
        // setRightIconData. A count of 0 hides the badge; any other count is shown as its decimal
        // value, so 5 displays "5".
        if (HomeTabBean.TAB_TYPE_MESSAGE.equals(mRightBtnType)) {
            if (mTvMessageUnreadCount != null) {
                if (messageCount.data.unreadMessage == 0) {
                    mTvMessageUnreadCount.setVisibility(View.GONE);
                } else {
                    mTvMessageUnreadCount.setVisibility(View.VISIBLE);
                    mTvMessageUnreadCount.setText(String.valueOf(messageCount.data.unreadMessage));
                }
            }
        }
    }

    //展示首页高亮引导
    private HighLightBuilder mHightLight;
    /**
     * True while the highlight guide is wanted but must wait for the new-person dialog. Whichever
     * comes first, the dialog's cancel callback or onResume, clears it and shows the guide.
     */
    private boolean hightLightCanShowStatus;
    /**
     * Set once the new-person dialog is cancelled, absent, or its request fails; setSearchIconData
     * shows the guide immediately only when this is already true.
     */
    private boolean newPersonDialogHasDone;
    /**
     * Builds a one-step guide around the left search icon. The highlight is added and shown only
     * after the builder reports layout. Showing it marks the highlight state not done; removing it
     * marks it done and lets DialogCenter show the dialogs queued behind it.
     */
    private void setHighLightView() {
        //进程内仅展示一次高亮引导
        if (hightLightViewShowFlag) {
            hightLightViewShowFlag = false;
        } else {
            HighLightBuilder.HighlightState.setHighLightDone(true);
            return;
        }

        mHightLight = new HighLightBuilder(getActivity())
                .intercept(false)
                .enableNext()
                .setGuideExplainLayout(new GuideExplainLayout() {
                    @Override
                    public void onViewCreated(View view) {
                        // The guide layout's button removes the guide, which in turn fires the
                        // remove callback below.
                        Button textView = (Button) view.findViewById(R.id.btMsgHasKnow);
                        if (textView != null) {
                            textView.setOnClickListener(view1 -> hideGuideLayer(view1));
                        }
                    }

                    private void hideGuideLayer(View view) {
                        mHightLight.remove();
                    }
                })
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        //高亮引导添加第一个引导
                        mHightLight.addHighLight(R.id.llSearchLeftBt, R.layout.highlight_home_chart, new HighLightShapeBuilder()
                                .setOffset(BdUtils.dpToPx(getActivity(), -6)));
                        //显示高亮
                        mHightLight.show();
                    }
                })
                .intercept(false)
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {

                    }

                })  //设置点击highlight 布局时回调
                .setOnShowCallback(view -> HighLightBuilder.HighlightState.setHighLightDone(false))
                .setOnRemoveCallback(() -> {
                    setGuideAndDialogStatus();
                    //高亮移除后开始弹窗
                    DialogCenter.INSTANCE.showDialogs(getActivity());
                });
    }

    //切换到指定分类tab
    public void onEventMainThread(PayloadHolder payload) {
        // Switches the category pager to the first tab whose nameEn equals the payload text. A
        // null payload, empty text, categories not yet loaded, or no match leaves the pager
        // unchanged.
        if (payload != null && !TextUtils.isEmpty(payload.text) && mCategorysBeans != null) {
            for (int i = 0; i < mCategorysBeans.size(); i++) {
                if (TextUtils.equals(mCategorysBeans.get(i).nameEn, payload.text)) {
                    mVpHome.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * 超级爆款
     */
    private void initSuperHot(final HomeDataokeModelBean.HomeModelData homePageData) {
        // Every super-hot view is hidden first, so a response without super-hot data also clears a
        // block shown by an earlier response.
        llSuperHotContainer.setVisibility(View.GONE);
        rlSuperHot01.setVisibility(View.GONE);
        rlSuperHot02.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        // The block needs a title image and at least one list entry. A list of one fills only the
        // first card; two or more fill both cards, and entries past the second are ignored.
        if (homePageData!= null && homePageData.super_hot_title_img != null && homePageData.super_hot_list != null && homePageData.super_hot_list.size() > 0) {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("e_name", "");
            PageTracker.getInstance().sendGlobalEvent("target_show", eventMap);
            llSuperHotContainer.setVisibility(View.VISIBLE);
            //设置超级爆款标题图
            tvSuperHotViewer.setText(homePageData.super_hot_title_img.buyer);
            tvSuperHotInfo.setText(homePageData.super_hot_title_img.info);
            //设置标题栏高度
            ViewGroup.LayoutParams params = clSuperHot.getLayoutParams();
            // Header height and left image width come from the server in design units and are
            // converted to pixels by BdUtils.designSizeToPx.
            params.height = BdUtils.designSizeToPx(homePageData.super_hot_title_img.img_height);
            clSuperHot.setLayoutParams(params);
            ViewGroup.LayoutParams paramsLeft = ivSuperHotImgLeft.getLayoutParams();
            paramsLeft.width = BdUtils.designSizeToPx(homePageData.super_hot_title_img.left_img_width);
            ivSuperHotImgLeft.setLayoutParams(paramsLeft);
            ImageLoader.with(getActivity()).load(homePageData.super_hot_title_img.left_img).into(ivSuperHotImgLeft);
            ImageLoader.with(getActivity()).load(homePageData.super_hot_title_img.right_img).into(ivSuperHotImgRight);
            // Color.parseColor throws on a missing or malformed color string. Catching it keeps
            // the rest of the cards populated and leaves the text in its previous color.
            try {
                //设置标题文字颜色
                tvSuperHotInfo.setTextColor(Color.parseColor(homePageData.super_hot_title_img.text_color));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置第一个商品
            final HomeDataokeModelBean.SuperHotList superHotLis1 = homePageData.super_hot_list.get(0);
            ImageLoadUtils.loadImage(getActivity(), superHotLis1.icon, ivItem01);
            tvItem01.setText(superHotLis1.viewer);      //第一个item的标题: super_hot_list.viewer
            tvTitleExplain01.setText(superHotLis1.item_desc);
            final ProductDataokeBean product01 = superHotLis1.product;
            // Without a product, the card is still shown with its list icon, viewer text and
            // description, but gets no product fields and no click listener.
            if (product01 != null) {
                if (product01.coupon != null) {
                    // A coupon shows the first coupon row with the formatted coupon amount. The
                    // second coupon row stays hidden in both branches.
                    tvCoupon01.setText(BdUtils.concatPriceText("", product01.coupon.coupon_money).toString());
                    llCouponV201.setVisibility(View.GONE);
                    llCoupon01.setVisibility(View.VISIBLE);
                } else {
                    llCoupon01.setVisibility(View.GONE);
                    llCouponV201.setVisibility(View.GONE);
                }
                ImageLoadUtils.loadImage(getActivity(), product01.item_pic_url, ivIcon01);
                tvTitle01.setText(product01.item_title);
                tvAfterCouponPrice01.setText(CommonUtils.formatTrimmedNumber(product01.item_discount_price, 100));
                // A share profit of 0 hides the cashback label; any other value is shown formatted
                // by BdUtils.formatPrice.
                if (product01.share_profit == 0) {
                    tvMoneyBack01.setVisibility(View.GONE);
                } else {
                    tvMoneyBack01.setText("" + BdUtils.formatPrice(product01.share_profit));
                    tvMoneyBack01.setVisibility(View.VISIBLE);
                }
                rlSuperHot01.setOnClickListener(v -> suprHotRouter(product01, superHotLis1, 0));
            }
            rlSuperHot01.setVisibility(View.VISIBLE);
            tvBuyNow01.setVisibility(View.GONE);
            tvBuyNow01Round.setVisibility(View.VISIBLE);

            // With a single entry the method stops here, so the second card, the header's more
            // link and its arrow all stay hidden even when more_url is set.
            if (homePageData.super_hot_list.size() <= 1) {
                return;
            }
            //设置第二个商品
            final HomeDataokeModelBean.SuperHotList superHotLis2 = homePageData.super_hot_list.get(1);
            ImageLoadUtils.loadImage(getActivity(), superHotLis2.icon, ivItem02);
            tvItem02.setText(superHotLis2.viewer);
            tvTitleExplain02.setText(superHotLis2.item_desc);

            // The second card repeats the first card's rules: an optional coupon row, a cashback
            // label hidden at zero profit, and a click listener only when the product exists.
            final ProductDataokeBean product02 = superHotLis2.product;
            if (product02 != null) {
                ImageLoadUtils.loadImage(getActivity(), product02.item_pic_url, ivIcon02);
                tvTitle02.setText(product02.item_title);
                tvAfterCouponPrice02.setText(CommonUtils.formatTrimmedNumber(product02.item_discount_price, 100));
                if (product02.coupon != null) {
                    tvCoupon02.setText(BdUtils.concatPriceText("", product02.coupon.coupon_money).toString());
                    llCouponV202.setVisibility(View.GONE);
                    llCoupon02.setVisibility(View.VISIBLE);
                } else {
                    llCoupon02.setVisibility(View.GONE);
                    llCouponV202.setVisibility(View.GONE);
                }
                if (product02.share_profit == 0) {
                    tvMoneyBack02.setVisibility(View.GONE);
                } else {
                    tvMoneyBack02.setText("" + BdUtils.formatPrice(product02.share_profit));
                    tvMoneyBack02.setVisibility(View.VISIBLE);
                }
                rlSuperHot02.setOnClickListener(v -> suprHotRouter(product02, superHotLis2, 1));
            }
            // The header only becomes clickable, with its arrow image, when a more link is
            // present. The click opens that link and sends a click event.
            if (!TextUtils.isEmpty(homePageData.super_hot_title_img.more_url)) {
                clSuperHot.setOnClickListener(v -> {
                    Router.open(getContext(), homePageData.super_hot_title_img.more_url);
                    HashMap<String, Object> eventMap01 = new HashMap<>();
                    eventMap01.put("e_name", " 首页-超级爆款-更多");
                    PageTracker.getInstance().sendGlobalEvent("event_click", eventMap01);
                });
                ivArrow.setVisibility(View.VISIBLE);
                ImageLoader.with(getActivity()).load(homePageData.super_hot_title_img.arrow_img).into(ivArrow);
            }

            tvBuyNow02.setVisibility(View.GONE);
            tvBuyNow02Round.setVisibility(View.VISIBLE);

            rlSuperHot02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the list entry's super_hot_target, not a product link, then logs a click carrying the
     * product's item_id and the card position (0 or 1). It is only wired when the product is
     * non-null, so the item_id read is safe there.
     */
    private void suprHotRouter(final ProductDataokeBean product01, final HomeDataokeModelBean.SuperHotList superHotLis1, final int posi) {
        Router.open(getContext(), superHotLis1.super_hot_target);
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("e_name", "");
        eventMap.put("itemId", product01.item_id);
        eventMap.put("position", posi);
        PageTracker.getInstance().sendGlobalEvent("event_click", eventMap);
    }

    /**
     * 设置tab viewPager滑动状态, 顶部滑动view
     */
    private void setTabIndicator() {
        // Binds the strip to mVpHome and scrolls it back to the start. Its page-selected listener
        // posts PositionEvent to other subscribers and sends a tab analytics event.
        mTabIndicator.setViewPager(mVpHome);
        mTabIndicator.smoothScrollTo(0, 0);
        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //通知切换到的tab位置
                PositionEvent payload = new PositionEvent(position);
                EventBus.getDefault().post(payload);

                HashMap<String, Object> tabData = new HashMap<>();
                // Position 0 sends an event without a tab entry; positions 1 to size-1 include
                // that category bean. For example, with 5 categories, selecting 3 sends
                // mCategorysBeans.get(3).
                if (position > 0 && position < mCategorysBeans.size()) {
                    tabData.put("tab", mCategorysBeans.get(position));
                }
                PageTracker.getInstance().sendEvent("", tabData);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabIndicator.setTextColor(BdUtils.parseColor(""));
        mTabIndicator.setTabTextColorSelected(BdUtils.parseColor(""));
        mTabIndicator.setBackgroundColor(BdUtils.parseColor(""));
        // Selected tabs use 15 text size and others 14, with a 3 dp indicator bar.
        mTabIndicator.setTabTextSizeSelected(15);
        mTabIndicator.setTextSize(14);
        mTabIndicator.setIndicatorHeight(BdUtils.dpToPxFloat(3.0F));
        mTabIndicator.setIndicatorColor(BdUtils.parseColor(""));
    }

    /**
     * 请求首页顶部滚动通知
     */
    private void homeRollNoticeGetRequest() {
        // Loads the scrolling notice bar. A successful response with at least one notice starts
        // the marquee and shows the bar. Any other result or an error hides it.
        HomeRollNoticeGetRequest request = new HomeRollNoticeGetRequest();
        request.setRequestListener(new ApiRequestListener<HomeRollNoticeGetBean>() {
            @Override
            public void onSuccess(HomeRollNoticeGetBean homeRollNoticeGetBean) {
                handleRollNoticeResult(homeRollNoticeGetBean);
            }

            public void handleRollNoticeResult(HomeRollNoticeGetBean homeRollNoticeGetBean) {
                Log.d(TAG, "homeRollNoticeGetRequest onSuccess");
                if (homeRollNoticeGetBean != null && homeRollNoticeGetBean.getSuccess() && homeRollNoticeGetBean.getData()
                        != null && homeRollNoticeGetBean.getData().getNotices() != null && homeRollNoticeGetBean.getData()
                        .getNotices().size() > 0) {
                    List<HomeRollNoticeGetBean.Notices> notices = homeRollNoticeGetBean.getData().getNotices();
                    // Titles and keys are collected in one pass, so index i of rollNotifyKeyList
                    // belongs to the i-th title shown.
                    List<String> list = new ArrayList<>(notices.size());
                    rollNotifyKeyList = new ArrayList<>(notices.size());
                    for (HomeRollNoticeGetBean.Notices bean: notices) {
                        list.add(bean.getTitle());
                        rollNotifyKeyList.add(bean.getKey());
                    }
                    // Titles are joined with a run of 25 spaces, and the same separator is passed
                    // to the marquee. Scroll speed comes from the window metrics and the pause
                    // interval from the response.
                    String separator = MarqueeTextView.Companion.createSpaces(25);
                    tvKnow.setText(homeRollNoticeGetBean.getData().getButtonText());
                    mtvNotify.initScrollTextView(getActivity().getWindowManager(), MarqueeTextView.Companion.joinWithSeparator(list, separator),
                            MarqueeTextView.Companion.computeScrollSpeed(getActivity().getWindowManager()), separator,
                            homeRollNoticeGetBean.getData().getTimeInterval());
                    mtvNotify.starScroll();
                    // The button opens the notice target first and then confirms every notice key;
                    // the bar only hides after a successful confirmation.
                    tvKnow.setOnClickListener(view -> openRollNoticeTarget(homeRollNoticeGetBean, view));
                    rlRollNotify.setVisibility(View.VISIBLE);
                } else {
                    adjustHomeFloatWindow();
                }
            }

            // The target opened comes from the response captured when the listener was set, not
            // from any later response.
            private void openRollNoticeTarget(HomeRollNoticeGetBean homeRollNoticeGetBean, View view) {
                Router.open(getActivity(), homeRollNoticeGetBean.getData().getTarget());
                homeRollNoticeConfirmRequest();
            }

            @Override
            public void onError(Exception e) {
                adjustHomeFloatWindow();
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue2(request);
    }

    /**
     * Despite its name, only hides the roll notice bar. It is used when there are no notices, when
     * the notice request fails, and after a confirmed or keyless button tap.
     */
    private void adjustHomeFloatWindow() {
        rlRollNotify.setVisibility(View.GONE);
    }

    /**
     * 首页通知--确认按钮点击confirm
     */
    private void homeRollNoticeConfirmRequest() {
        // Confirms every stored notice key at once. A successful reply hides the bar; a failed one
        // shows a toast and leaves the bar visible. With no stored keys the bar is hidden without
        // a request.
        if (rollNotifyKeyList != null && rollNotifyKeyList.size() > 0) {
            HomeRollNoticeConfirmRequest request = new HomeRollNoticeConfirmRequest();
            request.setKeys(rollNotifyKeyList);
            request.setRequestListener(new ApiRequestListener<HomeNotifyConfirmBean>() {
                @Override
                public void onSuccess(HomeNotifyConfirmBean bean) {
                    handleRollNoticeConfirmResult(bean);
                }

                public void handleRollNoticeConfirmResult(HomeNotifyConfirmBean bean) {
                    if (bean.getSuccess()) {
                        adjustHomeFloatWindow();
                    }
                }

                @Override
                public void onError(Exception e) {
                    ToastUtil.show(getActivity(), "");
                }

                @Override
                public void onComplete() {
                }
            });
            NetClient.enqueue2(request);
        } else {
            adjustHomeFloatWindow();
        }
    }

    private void initView() {
        // Keeps the icon tab texts and dots in step with swipes of the icon pager by routing every
        // page selection to onViewPagerSelected.
        iconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onViewPagerSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * doPause stamps the current time; doResume reloads home data only when needRefresh sees that
     * a refresh mark passed since then. Tab switches, onPause/onResume and hidden changes all
     * route through this pair.
     */
    public void doPause (){pauseMilli = System.currentTimeMillis();}
    public void doResume (){ if (needRefresh()){ reloadHomeData(); } }

    @Override
    public void onChangeToOtherFragment() {
        // Leaving this home tab counts as a pause for the refresh check.
        super.onChangeToOtherFragment();
        doPause();
    }

    @Override
    public void onChangeToThisFragment() {
        // Returning to this home tab runs the same refresh check as onResume.
        super.onChangeToThisFragment();
        doResume();
    }

    @Override
    public void onResume() {
        // After the refresh check, shows a highlight guide that was held back, clearing the
        // pending flag first so it cannot be shown twice from here.
        super.onResume();
        doResume();
        if (hightLightCanShowStatus) {
            hightLightCanShowStatus = false;
            setHighLightView();
        }
    }

    /**
     * Skips the request while the guide dialog is already on screen. Otherwise the dialog is built
     * on the top activity, not this fragment's activity. Every path without a dialog marks the
     * guide as dismissed and done so the highlight can proceed.
     */
    private void requestNewPersonGuideDialog() {
        if (personGuideDialog != null && personGuideDialog.isShowing()) {
            return;
        }
        RebateUserPopupGetRequest request = new RebateUserPopupGetRequest();
        request.routeToHome()
                .withType("newPersonGuide")
                .setRequestListener(new ApiRequestListener<RebateUserPopupModel>() {
                    @Override
                    public void onSuccess(RebateUserPopupModel rebateUserPopupModel) {
                        handlePersonGuidePopupResult(rebateUserPopupModel);
                    }
                    public void handlePersonGuidePopupResult(RebateUserPopupModel rebateUserPopupModel) {
                        if (rebateUserPopupModel.getSuccess() && rebateUserPopupModel.getData() != null
                                && rebateUserPopupModel.getData().getNewerPersonGuideInfo() != null) {
                            // The cancel callback is the hand-off point: it marks the dialog done
                            // and shows a highlight guide that was waiting for it.
                            personGuideDialog = new NewPersonGuideDialog(AppGlobals.getTopActivity(), rebateUserPopupModel.getData().getNewerPersonGuideInfo());
                            personGuideDialog.setCancelListener(new NewPersonGuideDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    //新人引导弹窗消失
                                    newPersonDialogHasDone = true;
                                    if (hightLightCanShowStatus) {
                                        hightLightCanShowStatus = false;
                                        setHighLightView();
                                    }
                                }
                            });
                            //弹窗显示, 计入埋点状态
                            HashMap<String, Object> eventMap = new HashMap<>();
                            eventMap.put("e_name", "");
                            PageTracker.getInstance().sendGlobalEvent("float_start", eventMap);
                            personGuideDialog.show();
                        } else {
                            //没有新人弹窗, 标记为已处理
                            NewPersonGuideDialog.Companion.setDismissed(true);
                            // No guide data means nothing to wait for; a later setSearchIconData
                            // call can show the highlight directly.
                            newPersonDialogHasDone = true;
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        //请求失败, 标记为已处理
                        NewPersonGuideDialog.Companion.setDismissed(true);
                        newPersonDialogHasDone = true;
                    }
                    @Override
                    public void onComplete() {
                    }
                });
        // Queued through the base class helper addRequestToQueue rather than NetClient.enqueue2,
        // unlike the other requests here.
        addRequestToQueue(request);
    }

    @Override
    public void onPause() {
        // Stamps the pause time so the next resume can decide whether to reload.
        super.onPause();
        Log.i(TAG, "onPause: ");
        doPause();
    }

    @Override
    public void onHomeFragmentHiddenChangeEvent(boolean hidden) {
        // Being hidden is treated as a pause and being shown again as a resume, so the time-based
        // refresh also covers hide/show switching.
        super.onHomeFragmentHiddenChangeEvent(hidden);
        if (hidden) {
            doPause();
        } else {
            doResume();
        }
    }

    /**
     * 请求首页数据
     */
    private void getHomeData() {
        // Finishes a still-running previous request before creating a new one, so overlapping
        // calls leave only the newest request live.
        if (homeDataRequest != null && !homeDataRequest.isFinish()) {
            homeDataRequest.finish();
        }
        homeDataRequest = new HomeDataokeDataRequest();
        homeDataRequest.setRequestListener(new ApiRequestListener<HomeDataokeModelBean>() {
            @Override
            public void onSuccess(HomeDataokeModelBean homeModelBean) {
                handleHomeDataResult(homeModelBean);
            }

            public void handleHomeDataResult(HomeDataokeModelBean homeModelBean) {
                // 结束下拉刷新
                bsPTNSV.onRefreshComplete();
                // A null model, a success flag of false, or missing data all show the failed
                // state. Its retry resets to fetching and runs reloadHomeData, which resets the
                // page and refreshes message counts.
                if (homeModelBean == null || !homeModelBean.success || homeModelBean.data == null) {
                    emptyView.resetAsFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.resetAsFetching();
                            reloadHomeData();
                        }
                    });
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the empty view here also clears the failed state left by an earlier
                    // error.
                    emptyView.setVisibility(View.GONE);
                    final HomeDataokeModelBean.HomeModelData homePageData = homeModelBean.data;
                    //第一页时更新total
                    if (mCurrentPage == 1) {
                        // Only the first page carries the total used for mProductTotalCount.
                        mProductTotalCount = homePageData.total;
                    }
                    //数据处理,赋予分页数据
                    if (mCurrentPage == 1) {
                        // The static list is created lazily and cleared rather than replaced, so
                        // holders of the same list object see the new contents.
                        if (homeDataFeedStream == null) {
                            homeDataFeedStream = new ArrayList<>();
                        }
                            homeDataFeedStream.clear();
                        //添加瀑布流广告及商品数据
                        if (homeModelBean.data.ad_info != null && homeModelBean.data.ad_info.water_fall_ad != null && homeModelBean.data.ad_info.water_fall_ad.size() > 0) {
                            // The ad_info object goes in ahead of the products only when it has
                            // waterfall ads. For example, with ads present and 20 products the
                            // list holds 21 entries, with ad_info at index 0.
                            homeDataFeedStream.add(homeModelBean.data.ad_info);
                        }
                        if (homeModelBean.data.home_products != null && homeModelBean.data.home_products.size() > 0) {
                            homeDataFeedStream.addAll(homeModelBean.data.home_products);
                        }
                        // Order matters: setViewMiddle runs after initSuperHot because it reads
                        // the super-hot container's visibility, and setTopBar runs after the theme
                        // color so the left icon is in place before the highlight decision inside
                        // it.
                        setIconsTabData(homePageData);
                        setHotLoopView(homePageData);//轮播广告
                        initSuperHot(homePageData);
                        setViewMiddle();
                        //设置首页浮层
                        setPopUpRedEnve(homePageData);
                        setPopUpActive(homePageData);
                        //tab 数据处理
                        mCategoryTarget = homeModelBean.data.rebate_home_category.categoryTarget;
                        TextUtils.isEmpty(mCategoryTarget);
                        // Persists and applies the response's theme color; themeBgReplace below
                        // may then cover it with images.
                        setThemeColor(homeModelBean.data.rebate_home_category);
                        setTopBar(homeModelBean.data.rebate_home_category);
                        setTab(homeModelBean.data.rebate_home_category);
                    }
                    // Theme images are applied on every successful response, not just page 1, and
                    // only when both images are present.
                    themeBgReplace(homePageData.theme_info);    //主题背景替换
                }
                // Runs after both the failed and successful branches of a delivered response.
                resizeBsNestedView();
            }

            @Override
            public void onError(Exception e) {
                // The base class handles the exception first; the refresh animation is then
                // stopped and the failed state shown.
                handleException(e);
                // 结束下拉刷新
                bsPTNSV.onRefreshComplete();
                // This retry also marks the highlight done, lets DialogCenter proceed, and
                // re-requests the highlight flag before reloading, unlike the retry used for a bad
                // response.
                emptyView.resetAsFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重置状态
                        setGuideAndDialogStatus();
                        //重新请求高亮
                        getHighLightParams();
                        emptyView.resetAsFetching();
                        reloadHomeData();
                    }
                });
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(homeDataRequest);
    }

    /**
     * The divider is shown only when at least one hotspot banner and the super-hot block are both
     * visible. For example, a visible super-hot block with both banners gone hides it.
     */
    private void setViewMiddle() {
        if ((bHSIV02.getVisibility() == View.VISIBLE ||  hotSpotImageView.getVisibility() == View.VISIBLE)
                && llSuperHotContainer.getVisibility() == View.VISIBLE) {
            vMiddle.setVisibility(View.VISIBLE);
        } else {
            vMiddle.setVisibility(View.GONE);
        }

    }

    /**
     * Uses only the first floating ad. It needs a positive width and height and a non-empty image,
     * otherwise the view is hidden. A width of 0, for instance, hides the ad even when an image is
     * present.
     */
    private void setPopUpActive(HomeDataokeModelBean.HomeModelData homePageData) {
        if (homePageData.ad_info != null && homePageData.ad_info.float_ad != null && homePageData.ad_info.float_ad.size() > 0) {
            final Ads floatAd = homePageData.ad_info.float_ad.get(0);
            if (floatAd != null && floatAd.width > 0 && floatAd.height > 0 && !TextUtils.isEmpty(floatAd.img)) {
                ivAdFloat.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivAdFloat.getLayoutParams();
                lp.width = BdUtils.designSizeToPx(floatAd.width);
                lp.height = BdUtils.designSizeToPx(floatAd.height);
                ivAdFloat.setLayoutParams(lp);
                // GIF images are loaded through Glide's asGif; anything else goes through
                // ImageLoader as a bitmap.
                if (floatAd.img.endsWith(".gif")) {
                    com.bumptech.glide.Glide.with(getActivity()).asGif().load(floatAd.img).into(ivAdFloat);
                } else {
                    ImageLoader.with(getActivity()).load(floatAd.img).asBitmap().into(ivAdFloat);
                }
                ivAdFloat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click opens the ad and reports ad_click with its event name, router
                        // path, rid, target and title.
                        Router.openAd(getContext(), floatAd);
                        HashMap<String, Object> datas = new HashMap<>();
                        datas.put("e_name", floatAd.e_name);
                        datas.put("router", "bfl/mart/home");
                        datas.put("", floatAd.rid);
                        datas.put("target", floatAd.target);
                        datas.put("title", floatAd.title);
                        Analyser.peekInstance().onEventWithParams("ad_click", datas);
                    }
                });
            } else{
                ivAdFloat.setVisibility(View.GONE);
            }
        } else {
            ivAdFloat.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the first award ad. Any running countdown is stopped and the popup hidden before
     * the new data is applied. The popup shows only while the end time still lies in the future,
     * as measured by TimeUtils.getTimeLeft.
     */
    private void setPopUpRedEnve(HomeDataokeModelBean.HomeModelData homePageData) {
        if (homePageData.ad_info != null && homePageData.ad_info.award_ad != null && homePageData.ad_info.award_ad.size() > 0) {
            countDownHelper.stop();
            // Calling onFinish directly reuses its hide logic, so a popup from an earlier response
            // disappears until the new countdown starts.
            mOnCountDownListener.onFinish();
            rlRedEnve.setVisibility(View.GONE);
            final HomeDataokeModelBean.AwardAd awardAds = homePageData.ad_info.award_ad.get(0);
            tvRedEnveAmount.setText(BdUtils.concatPriceText("", awardAds.amount));
            tvRedEnveDesc.setText(awardAds.desc);
            if (!TextUtils.isEmpty(awardAds.img) && awardAds.img.endsWith(".gif")) {
                com.bumptech.glide.Glide.with(getActivity()).asGif().load(awardAds.img).into(ivRedEnve);
            } else {
                ImageLoader.with(getActivity()).load(awardAds.img).asBitmap().into(ivRedEnve);
            }
            tvRedLeftTimeDesc.setText(awardAds.mCategoryTitle);
            long end = awardAds.end;
            if (TimeUtils.getTimeLeft(end) > 0) {
                // Starts ticking toward the award end time every REFRESH_TIME; onFinish hides the
                // popup again when time runs out.
                countDownHelper.setEndTime(end).setCountDownListener(mOnCountDownListener).start(REFRESH_TIME);
                llTimeContainer.setVisibility(View.VISIBLE);
                rlRedEnve.setVisibility(View.VISIBLE);
                rlRedEnve.setOnClickListener(view -> Router.openAd(getContext(), awardAds));
            } else {
                rlRedEnve.setVisibility(View.GONE);
            }
        } else {
            rlRedEnve.setVisibility(View.GONE);
        }
    }

    /**
     * Passes null to the loop view when the response has no ad_info at all.
     */
    private void setHotLoopView(HomeDataokeModelBean.HomeModelData homePageData) {
        hotSpotAdsLoopView.updateData(homePageData.ad_info == null ? null : homePageData.ad_info.activity_loop_hotspot_ads);
    }

    private void setHotPic(HomeDataokeModelBean.HomeModelData homePageData) {
        if (homePageData.ad_info != null && homePageData.ad_info.activity_banner_ad != null && homePageData.ad_info.activity_banner_ad.size() > 0) {
            final Ads ads = homePageData.ad_info.activity_banner_ad.get(0);
            if (ads != null) {
                ViewGroup.LayoutParams layoutParams = hotSpotImageView.getLayoutParams();
                layoutParams.height = CommonUtils.getResizedHeight(ads.width, ads.height, BdUtils.getScreenWidth(getContext()));
                hotSpotImageView.setLayoutParams(layoutParams);
                hotSpotImageView.setData(ads);
                if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) {
                    com.bumptech.glide.Glide.with(getActivity()).asGif().load(ads.img).into(hotSpotImageView);
                } else {
                    ImageLoader.with(getActivity()).load(ads.img).asBitmap().into(hotSpotImageView);
                }
                hotSpotImageView.setVisibility(View.VISIBLE);
            } else {
                hotSpotImageView.setVisibility(View.GONE);
            }
        } else {
            hotSpotImageView.setVisibility(View.GONE);
        }

        if (homePageData.ad_info != null && homePageData.ad_info.vice_activity_banner_ad != null && homePageData.ad_info.vice_activity_banner_ad.size() > 0) {
            final Ads ads = homePageData.ad_info.vice_activity_banner_ad.get(0);
            if (ads != null) {
                ViewGroup.LayoutParams layoutParams1 = bHSIV02.getLayoutParams();
                layoutParams1.height = CommonUtils.getResizedHeight(ads.width, ads.height, BdUtils.getScreenWidth(getContext()));
                bHSIV02.setLayoutParams(layoutParams1);
                bHSIV02.setData(ads);
                if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) {
                    com.bumptech.glide.Glide.with(getActivity()).asGif().load(ads.img).into(bHSIV02);
                } else {
                    ImageLoader.with(getActivity()).load(ads.img).asBitmap().into(bHSIV02);
                }
                bHSIV02.setVisibility(View.VISIBLE);
            } else {
                bHSIV02.setVisibility(View.GONE);
            }
        } else {
            bHSIV02.setVisibility(View.GONE);
        }
    }

    private HomeIconTabAdapter homeIconTabAdapter;
    /**
     * Does nothing when ad_info is missing, so the previous icon pager content stays. Otherwise a
     * new adapter is set on each call, built from the ad info and roll_style.
     */
    private void setIconsTabData(HomeDataokeModelBean.HomeModelData homePageData) {
        if (homePageData.ad_info != null) {
            HomeDataokeModelBean.AdInfo adInfo = homePageData.ad_info;
            // 设置首页分类的viewPager
            if (adInfo.icon_ad == null || adInfo.icon_ad.isEmpty()) {
                iconViewPager.setVisibility(View.GONE);
            } else {
                iconViewPager.setVisibility(View.VISIBLE);
            }

            homeIconTabAdapter = new HomeIconTabAdapter(getContext(), adInfo, homePageData.roll_style);
            iconViewPager.setAdapter(homeIconTabAdapter);
            // 设置首页分类的tab栏
            if (adInfo.icon_category_list == null || adInfo.icon_category_list.size() <= 1) {
                iconTabContainer.setVisibility(View.GONE);
                iconDotViewContainer.setVisibility(View.GONE);
            } else {
                iconTabContainer.setVisibility(View.VISIBLE);
                iconDotViewContainer.setVisibility(View.VISIBLE);
                initIconTabAndDotView(adInfo.icon_category_list);
            }
            //重新测量viewPager高度
            iconViewPager.postMeasure();
        }
    }

    /**
     * 设置分类的tab栏及dotView
     */
    private void initIconTabAndDotView(List<String> iconCategoryList) {
        // Rebuilds both rows from scratch, one tab text and one dot per category. Tab i selects
        // pager page i, so tabs and pages are matched by position.
        iconTabContainer.removeAllViews();
        for (int index = 0; index < iconCategoryList.size(); index++) {
            TextView iconTabView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.home_icon_tab_layout,
                    iconTabContainer, false);
            iconTabView.setText(iconCategoryList.get(index));
            iconTabContainer.addView(iconTabView);
            // The tag holds the tab's index, so the click handler needs no captured loop variable.
            iconTabView.setTag(index);
            iconTabView.setOnClickListener(v -> onIconTabSelected((int) v.getTag()));

        }

        iconDotViewContainer.removeAllViews();
        for (int index = 0; index < iconCategoryList.size(); index++) {
            ImageView dotView = new ImageView(getContext());
            dotView.setBackgroundResource(R.drawable.icon_tab_dots_default_enable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = CommonUtils.dpToPx(3.0F);
            // Each dot gets a 3 dp margin on top, right and bottom, and none on the left.
            layoutParams.setMargins(0, margin, margin, margin);
            iconDotViewContainer.addView(dotView, layoutParams);
        }

        // Styles the rows for the pager's current page right away, since no page-change callback
        // fires for the page already shown.
        onViewPagerSelected(iconViewPager.getCurrentItem());
    }

    /**
     * 点击分类的tab栏
     */
    private void onIconTabSelected(int index) {
        // Moving the pager fires its page-change listener, which restyles the tabs and dots;
        // selecting the page already shown produces no callback.
        iconViewPager.setCurrentItem(index);
    }

    /**
     * viewPager选中回调函数
     */
    private void onViewPagerSelected(int index) {
        // Every child of the tab container is cast to TextView, so that container must only hold
        // the tabs added by initIconTabAndDotView. An index with no matching child leaves every
        // tab and dot in the unselected style.
        int childCount = iconTabContainer.getChildCount();
        for (int j = 0; j < childCount; j++) {
            TextView tabView = (TextView) iconTabContainer.getChildAt(j);
            if (index == j) {
                tabView.setTextColor(Color.WHITE);
                tabView.setBackgroundResource(R.drawable.home_icon_tab_bg);
            } else {
                tabView.setTextColor(Color.BLACK);
                tabView.setBackgroundResource(0);
            }
        }

        int count = iconDotViewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View dotView = iconDotViewContainer.getChildAt(i);
            dotView.setEnabled(index == i);
            if (index == i) {
                dotView.setBackgroundResource(R.drawable.icon_tab_dots_default_enable);
            } else {
                dotView.setBackgroundResource(R.drawable.icon_tab_dots_default_disable);
            }
        }
    }

    private void resizeBsNestedView() {
        // Posted so it runs after the current layout pass, and skipped if the fragment has lost
        // its context by then.
        bsPTNSV.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                ViewGroup.LayoutParams lp = bsPTNSV.getLayoutParams();
                // density × 160 gives the screen dpi. For example, density 3.0 gives 480, which is
                // above 400, so 80 dp (240 px) is subtracted from the screen height. Density 2.0
                // gives 320, so 128 dp (256 px) is subtracted instead.
                if (getResources().getDisplayMetrics().density * 160f > 400) {
                    lp.height = BdUtils.getScreenHeight(getContext()) - BdUtils.dpToPx(getContext(), 80);
                } else {
                    lp.height = BdUtils.getScreenHeight(getContext()) - BdUtils.dpToPx(getContext(), 128);
                }

                bsPTNSV.setLayoutParams(lp);
            }
        });
    }

    /**
     * 保存并设置主题色
     */
    private void setThemeColor(HomeDataokeTabBean.DataBean dataBean) {
        // 设置默认主题色
        PreferenceUtils.putString(this.getActivity(), "key_default_theme_color", dataBean.default_theme_color);

        // Saving the color under key_default_theme_color is what lets the other overload tint the
        // header on the next onCreateView, before any response arrives.
        int defaultThemeColor = BdUtils.parseColorWithFallback(dataBean.default_theme_color, "");
        ivSearch.setBackgroundColor(defaultThemeColor);
        ivStrategy.setBackgroundColor(defaultThemeColor);
        ivStrategy.setVisibility(View.VISIBLE);
    }

    /**
     * 全部tab状态条
     */
    private void setTab(HomeDataokeTabBean.DataBean dataBean) {
        // The current adapter is kept only when the new list has the same size and containsAll
        // reports every new category present. containsAll ignores order and relies on
        // CategoryDataokeBean equality.
        boolean sameCategorys = false;
        if (mCategorysBeans != null && mCategorysBeans.size() == dataBean.categorys.size()) {
            sameCategorys = mCategorysBeans.containsAll(dataBean.categorys);
        }
        mCategorysBeans = dataBean.categorys;
        // A changed list gets a fresh adapter and a rebound tab strip; an unchanged list keeps
        // both and instead posts StateEvent to the existing pages.
        if (null == mAdapter || !sameCategorys) {
            mAdapter = new HomeViewPageAdapter(getChildFragmentManager(), mCategorysBeans);
            mVpHome.setAdapter(mAdapter);
            setTabIndicator();
        } else {
            EventBus.getDefault().post(new StateEvent());
        }

        // 底部文案
        if (dataBean.top_bar_info != null && dataBean.top_bar_info.bottom_tip != null) {
            llBottomTipContainer.setVisibility(View.VISIBLE);
            mTvTipTitle.setText(dataBean.top_bar_info.bottom_tip.title);
            mTvTipActionTitle.setText(dataBean.top_bar_info.bottom_tip.action_title);
            if (TextUtils.isEmpty(dataBean.top_bar_info.bottom_tip.target)) {
                mIvTipRightArrow.setVisibility(View.GONE);
            }else {
                mIvTipRightArrow.setVisibility(View.VISIBLE);
            }
            llBottomTipContainer.setOnClickListener(view -> Router.open(getContext(), dataBean.top_bar_info.bottom_tip.target));
        } else {
            llBottomTipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 首页顶部设置搜索输入框属性及左右两边图标内容
     */
    private void setTopBar(HomeDataokeTabBean.DataBean dataBean) {
        // Fills the search placeholder and wires the search box, then the left and right icons and
        // the search logo. A missing top bar only hides the left icon container, and in that case
        // the highlight decision inside setSearchIconData does not run.
        if (dataBean.top_bar_info != null) {
            mTvSearch.setText(TextUtils.isEmpty(dataBean.top_bar_info.search_place_holder) ? "" : dataBean.top_bar_info.search_place_holder);
            mVSearchBg.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("navigationBarHidden", "1");
                    // The search target opens with the extra navigationBarHidden set to "1", and a
                    // search click event is sent afterwards.
                    Router.openWithExtras(getContext(), dataBean.top_bar_info.search_target, bundle);
                HashMap<String, Object> eventMap = new HashMap<>();
                PageTracker.getInstance().sendGlobalEvent("bs_home_search_click", eventMap);
            });

            setSearchIconData(mIvSearchLeftBt, mTvSearchLeftBt, mLlSearchLeftBt, dataBean.top_bar_info.left_icon);
            setRightIconData(mIvSearchRightBt, mTvSearchRightBt, mLlSearchRightBt, mTvMessageUnreadCount, mVSearchBg, dataBean.top_bar_info.right_icon);
            // The logo is replaced only when a URL is given; otherwise the previous logo stays.
            if (dataBean.top_bar_info.search_icon != null && !TextUtils.isEmpty(dataBean.top_bar_info.search_icon.url)) {
                ImageLoadUtils.loadImageDefault(getContext(), dataBean.top_bar_info.search_icon.url, mIvSearchLogo);
            }
        } else {
            mLlSearchLeftBt.setVisibility(View.GONE);
        }
    }

    /**
     * 请求是否展示首页高亮引导
     */
    private void getHighLightParams() {
        // Fetches whether the highlight guide should appear. A null model, a false flag or an
        // error end the guide phase at once through setGuideAndDialogStatus. A true flag only
        // stores homeGuideChart, and the guide is shown later from setSearchIconData.
        HighLightRequest highLightRequest = new HighLightRequest();
        highLightRequest.setRequestListener(new ApiRequestListener<HighLightModel>() {
            @Override
            public void onSuccess(HighLightModel highLightModel) {
                handleHighLightResult(highLightModel);
            }

            public void handleHighLightResult(HighLightModel highLightModel) {
                if (highLightModel == null) {
                    setGuideAndDialogStatus();
                    Log.w(TAG, "onSuccess: result illegal");
                    return;
                }

                homeGuideChart = highLightModel.getData();
                if (!highLightModel.getData()) {
                    setGuideAndDialogStatus();
                }
            }

            @Override
            public void onError(Exception e) {
                setGuideAndDialogStatus();
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(highLightRequest);
    }

    /**
     * Ends the guide phase: marks the highlight done, then asks DialogCenter to show its dialogs.
     * It is called on every path where the guide is skipped or has been removed.
     */
    private void setGuideAndDialogStatus() {
        HighLightBuilder.HighlightState.setHighLightDone(true);
        DialogCenter.INSTANCE.showDialogs(getActivity());
    }

    /**
     * 设置首页顶部左侧图片和文案框
     *
     * @param ivSearch    左侧图标
     * @param tvSearch    左侧标题
     * @param iconInfoBean 图标信息
     */
    private void setSearchIconData(ImageView ivSearch, TextView tvSearch,
                                   ViewGroup llLeftRight, HomeDataokeTabBean.SearchIconInfoBean iconInfoBean) {
        // Fills the left icon and its click. A title-less entry hides the text and fixes the icon
        // at 22 dp square. A missing entry hides the whole container and ends the guide phase.
        if (iconInfoBean != null) {
            //动态设置左侧图标和文案
            if (TextUtils.isEmpty(iconInfoBean.title)) {
                tvSearch.setVisibility(View.GONE);
                //文案为空时icon固定大小
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivSearch.getLayoutParams();
                params.width = DeviceInfo.dpToPx(getContext(), 22.0F);
                params.height = DeviceInfo.dpToPx(getContext(), 22.0F);
                ivSearch.setLayoutParams(params);
            } else {
                tvSearch.setVisibility(View.VISIBLE);
                tvSearch.setText(iconInfoBean.title);
            }

            //左侧图片
            ImageLoadUtils.loadImage(getActivity(), iconInfoBean.url, ivSearch);
            //添加点击事件
            llLeftRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转目标页
                    Router.open(getContext(), iconInfoBean.target);
                    //点击埋点
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("e_name", "首页左上角icon点击");
                    PageTracker.getInstance().sendGlobalEvent("event_click", eventMap);
                }
            });

            //需要展示高亮引导时, 新人弹窗结束后再展示
            if (homeGuideChart && !TextUtils.isEmpty(iconInfoBean.url)) {
                hightLightCanShowStatus = true;
                HighLightBuilder.HighlightState.setHighLightDone(false);
                if (newPersonDialogHasDone) {
                    hightLightCanShowStatus = false;
                    setHighLightView();
                }
            } else {
                setGuideAndDialogStatus();
            }
        } else {
            setGuideAndDialogStatus();
            //如果数据为空,则隐藏图标和文字
            llLeftRight.setVisibility(View.GONE);
        }
    }

    /**
     * 设置首页顶部右边图片和文案框
     */
    private void setRightIconData(ImageView ivSearch, TextView tvSearch,
                                  ViewGroup viewGroup, TextView mTvMessageUnreadCount, View vSearchBg, HomeDataokeTabBean.SearchIconInfoBean iconInfoBean) {
        // Without a title, the right container becomes 46 dp wide and full height with no right
        // margin, the icon is 22 dp and centered, and the search box's right margin is also zeroed
        // so the box reaches the narrower button.
        if (iconInfoBean != null) {
            RelativeLayout.LayoutParams vgLp = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
            //动态设置右侧图标和文案, 文案为空时icon固定大小
            if (TextUtils.isEmpty(iconInfoBean.title)) {
                tvSearch.setVisibility(View.GONE);
                vgLp.rightMargin = 0;
                vgLp.width = DeviceInfo.dpToPx(getContext(), 46.0F);
                vgLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                viewGroup.setLayoutParams(vgLp);
                RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) ivSearch.getLayoutParams();
                iconLp.width = DeviceInfo.dpToPx(getContext(), 22.0F);
                iconLp.height = DeviceInfo.dpToPx(getContext(), 22.0F);
                iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivSearch.setLayoutParams(iconLp);
                RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) vSearchBg.getLayoutParams();
                slp.rightMargin = 0;
                vSearchBg.setLayoutParams(slp);
            } else {
                tvSearch.setVisibility(View.VISIBLE);
                tvSearch.setText(iconInfoBean.title);
            }

            //右侧图片
            ImageLoadUtils.loadImageDefault(getActivity(), iconInfoBean.url, ivSearch);
            //添加点击事件
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.open(getContext(), iconInfoBean.target);
                    //消息入口点击埋点
                    if (HomeTabBean.TAB_TYPE_MESSAGE.equals(iconInfoBean.type)) {
                        ClickEventTracker.trackClickEvent("e_name", "");
                    }
                }
            });

            // 消息中心
            if (HomeTabBean.TAB_TYPE_MESSAGE.equals(iconInfoBean.type)) {
                mRightBtnType = HomeTabBean.TAB_TYPE_MESSAGE;
                LogUtils.debug(TAG, "触发消息数字更新");
                MessageCenterManager.getInstance().start();
            }
        } else {
            //如果数据为空,则隐藏图标和文字
            viewGroup.setVisibility(View.GONE);
        }
    }

    //重新加载首页数据
    private void reloadHomeData() {
        // Full reload: returns to page 1, re-enables the adapter flag, refetches home data and
        // refreshes message counts.
        mCurrentPage = 1;
        HomeAdapter.ENABLED = true;
        getHomeData();
        MessageCenterManager.getInstance().refresh();
    }

    /**
     * Returns true when a 10:00, 15:00 or 20:00 mark of today lies after the last pause and before
     * now. For example, paused at 09:50 and resumed at 10:05 gives true. Paused at 10:05 and
     * resumed at 14:00 gives false.
     */
    private boolean needRefresh() {
        if (pauseMilli == -1) {
            return false;
        } else {
            Calendar calendarAm = Calendar.getInstance();
            calendarAm.set(Calendar.HOUR_OF_DAY, 10);
            calendarAm.set(Calendar.MINUTE, 0);
            calendarAm.set(Calendar.SECOND, 0);
            long timeMillis10Am = calendarAm.getTimeInMillis();

            calendarAm = Calendar.getInstance();
            calendarAm.set(Calendar.HOUR_OF_DAY, 15);
            calendarAm.set(Calendar.MINUTE, 0);
            calendarAm.set(Calendar.SECOND, 0);
            long timeMillis15Am = calendarAm.getTimeInMillis();

            calendarAm = Calendar.getInstance();
            calendarAm.set(Calendar.HOUR_OF_DAY, 20);
            calendarAm.set(Calendar.MINUTE, 0);
            calendarAm.set(Calendar.SECOND, 0);
            long timeMillis20Am = calendarAm.getTimeInMillis();

            Log.e("timeMillis10", timeMillis10Am + "");
            Log.e("timeMillis15", timeMillis15Am + "");
            Log.e("timeMillis20", timeMillis20Am + "");

            // Each comparison is strict, and only today's marks are checked. So a pause at 21:00
            // yesterday followed by a resume at 09:00 today gives false, while a resume at 11:00
            // today gives true.
            return (timeMillis10Am > pauseMilli && timeMillis10Am < System.currentTimeMillis())
                    || (timeMillis15Am > pauseMilli && timeMillis15Am < System.currentTimeMillis())
                    || (timeMillis20Am > pauseMilli && timeMillis20Am < System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the guide dialog held by this fragment and stops the award countdown so it no
        // longer updates views of a destroyed fragment.
        super.onDestroy();
        // a guide shown before the server's tabs replaced this container goes with it (the new one shows its own)
        if (personGuideDialog != null) {
            personGuideDialog.dismiss();
        }
        if (countDownHelper != null) {
            countDownHelper.stop();
        }
    }

    /**
     * Product total copied from the first page of home data.
     */
    private int mProductTotalCount = 0;
    /**
     * Shared by every countdown started in setPopUpRedEnve. onTick splits the remaining time into
     * hours, minutes within the hour, and seconds. For example, 3,725,000 ms gives minutes 62,
     * hour 1, minute part 2 and seconds 5.0. onFinish hides the award popup.
     */
    private CountDownHelper.OnCountDownListener mOnCountDownListener = new CountDownHelper.OnCountDownListener() {
        @Override
        public void onTick(long millis) {
            int minutes = (int) (millis / 1000 / 60);
            int hour = minutes / 60;
            tvCountdownHouer.setText(String.format(Locale.CHINA, "", hour));
            tvCountdownMinute.setText(String.format(Locale.CHINA, "", minutes - 60 * hour));
            tvCountdownSecond.setText(String.format(Locale.CHINA, "", millis / 1000F % 60));
        }

        @Override
        public void onFinish() {
            rlRedEnve.setVisibility(View.GONE);
        }
    };

    /**
     * Takes effect only when both the top and the cell background images are non-empty. It then
     * hides the colored strip and loads the top image into the header and the cell image into the
     * middle area; otherwise the theme color stays.
     */
    public void themeBgReplace(HomeDataokeModelBean.ActivityThemeInfo themeInfo) {
        if (themeInfo == null || themeInfo.cell_theme_info == null || themeInfo.top_theme_info == null) {
            return;
        }
        if (TextUtils.isEmpty(themeInfo.cell_theme_info.background_image) || TextUtils.isEmpty(themeInfo.top_theme_info.background_image)) {
            return;
        }
        ivStrategy.setVisibility(View.GONE);
        ImageLoadUtils.loadImageDefault(getContext(), themeInfo.top_theme_info.background_image, ivSearch);
        ImageLoadUtils.loadImageDefault(getContext(), themeInfo.cell_theme_info.background_image, ivMiddle);
    }

    private void setIconsData(HomeDataokeModelBean.HomeModelData homePageData) {
    }
}
