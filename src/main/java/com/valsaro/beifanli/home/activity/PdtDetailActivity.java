/*
 * Shows one product's detail page. onCreate reads the item and platform extras, and
 * requestProductDetail fetches the product. The response either builds a sold-out layout or binds
 * the full header, the bottom buy/share/collect bar and a floating ad. A second request fills the
 * grid below the header with similar or hot products, whose exposure goes through a tracker that
 * getPageListener creates lazily, so results that arrive earlier are parked in mPendingTask. Buy
 * taps go through the per-type IProductDetailAdapter held in mBuyAction and then requestBuyUrl,
 * while a main-looper Handler cycles a fading buyer marquee that the lifecycle methods start and
 * stop.
 */
package com.valsaro.beifanli.home.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.common.analyse.Analyser;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageLifeCycleListener;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.RecyclerExposureTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.StatusBarUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.views.ParallaxViewPager;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.event.OperationResult;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.model.ProductBelt;
import com.valsaro.beifanli.base.model.ProductRidUrlResponse;
import com.valsaro.beifanli.base.request.ProductRidBuyUrlRequest;
import com.valsaro.beifanli.base.utils.AliBcResultStore;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ClickEventTracker;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.base.view.ViewPagerIndicator;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.R2;
import com.valsaro.beifanli.home.adapter.AdsAdapter;
import com.valsaro.beifanli.home.adapter.NewerActivityIntroAdapter;
import com.valsaro.beifanli.home.adapter.OrdinaryIntroAdapter;
import com.valsaro.beifanli.home.adapter.PdtDetailAdapter;
import com.valsaro.beifanli.home.adapter.RebateAdvantageAdapter;
import com.valsaro.beifanli.home.adapter.SecKillIntroView;
import com.valsaro.beifanli.home.adapter.SeckillIntroAdapter;
import com.valsaro.beifanli.home.adapter.ShopEvaluationAdapter;
import com.valsaro.beifanli.home.dialog.TransferPopupDialog;
import com.valsaro.beifanli.home.model.ProductDetailTem;
import com.valsaro.beifanli.home.model.SeckillDetailModel;
import com.valsaro.beifanli.home.model.SimilarProductResponse;
import com.valsaro.beifanli.home.request.ProductCollectRequest;
import com.valsaro.beifanli.home.request.ProductDetailRequest;
import com.valsaro.beifanli.home.request.ProductSeckillRequest;
import com.valsaro.beifanli.home.request.SimilarProductRequest;
import com.valsaro.beifanli.home.viewholder.MarqueeBuyerViewHolder;
import com.valsaro.beifanli.home.viewholder.SimilarRecommendView;
import com.valsaro.beifanli.interfaces.IProductDetailAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product page activity; it also implements LifeCycleListener, but its add and remove methods keep
 * nothing.
 */
@PageTag("商品详情")
public class PdtDetailActivity extends BaseBeigouActivity implements LifeCycleListener {
    TextView mTvShopName;
    /**
     * Public header slots looked up in initHeaderView; this class never adds anything to them.
     */
    public FrameLayout mFlContainer1;
    public FrameLayout mFlContainer2;
    /**
     * Popup shown for one second before the buy-url request when the product carries a transfer
     * popup that is not self; set back to null once dismissed.
     */
    TransferPopupDialog mTransferDialog;
    /**
     * The adapter's only header. It receives either the sold-out header or the normal header, and
     * its top offset drives the top bar fade in updateTitleAlpha.
     */
    private FrameLayout mHeaderContainer;
    /**
     * Footer view, inflated in initFooterView before onCreate attaches it to the adapter.
     */
    private View mFooterView;
    private PdtDetailAdapter mAdapter;
    /**
     * Product set by bindNormalProduct. It stays null on the sold-out path, so the buy and share
     * handlers only work once a normal product has loaded; toggleCollect returns early while it is
     * null.
     */
    private ProductBean mProductBean;

    private LinearLayout mLlPromotion;
    private TextView mTvPromotionDesc;
    // 从 Intent 中读取的商品参数
    private String mItemId;
    private String mSourcePlatform;
    private String mPlatformSource;
    private String mType;
    /**
     * Hint bubbles bound from the activity layout. hideBuyHints hides all of them before
     * bindProductDetail picks at most one to show.
     */
    @BindView(R2.id.llCashBackHint)
    LinearLayout mLlCashBackHint;
    @BindView(R2.id.tvCashBackHint)
    TextView mTvCashBackHint;
    @BindView(R2.id.llCashBackHintBottom)
    LinearLayout mLlCashBackHintBottom;

    @BindView(R2.id.llBuyHint)
    LinearLayout mLlBuyHint;
    @BindView(R2.id.ivBuyIcon)
    ImageView mIvBuyIcon;
    @BindView(R2.id.tvBuyHint)
    TextView mTvBuyHint;

    @BindView(R2.id.flNewerIntroduce)
    FrameLayout mFlNewerIntroduce;
    @BindView(R2.id.ivNewerIntroduce)
    ImageView mIvNewerIntroduce;

    /**
     * Rank row in the header; it is hidden when the product has no rank description.
     */
    private RelativeLayout mRlBank;
    private TextView mTvBankType;
    private ImageView mIvBankArrow;

    /**
     * Recommendation row and text. A tap copies the text to the clipboard.
     */
    private View mLlRecommend;
    private TextView mTvRecommend;

    private RelativeLayout mRlAdvantage;
    private TextView mTvAdvantage;
    private RecyclerView mRvAdvantage;

    private View mVRecommendDivider;
    private View mVAdvantageDivider;

    private ImageView mIvProductBelt;

    /**
     * Cash bonus block. It shares mVAdvantageDivider with the advantage block.
     */
    private View mCashBonusView;
    private TextView mTvCashBonus;
    private TextView mTvCashBonusContent;

    /**
     * VIP profit block, hidden in initHeaderView and shown only when the response has profitInfo.
     */
    private RelativeLayout mLlUpdate;
    private ImageView mVipIcon;
    private ImageView mIvVipBg;
    private TextView mTvVipFanliMoney;
    private TextView mBtUpgradeVip;

    private View mRlCashBackCard;
    private ImageView mIvCashBackCard;

    /**
     * In-header similar products view. Only requestSimilarProducts on the normal page shows or
     * hides it.
     */
    private View mVSimilarRecommendDivider;
    private SimilarRecommendView mSimilarRecommendView;
    private ViewGroup mBuyerInfoContainer;

    /**
     * Buy strategy chosen in bindBuyActions from data.type and null before that. requestBuyUrl
     * calls it first thing, so buy requests may only start after a normal product is bound.
     */
    private IProductDetailAdapter mBuyAction = null;
    private int mSeckillStatus = 0;  // 0-正常 1-未开始 2-可抢 3-已抢光
    /**
     * Page opened when a realSeckill tap finds status 3. It is empty until setSoldOutTarget or a
     * failed seckill response sets it.
     */
    private String mSoldOutTarget = "";

    /**
     * Set when the detail response takes the sold-out branch. It selects the grid click event name
     * and, through applyAbnormalLayout, the exposure event name.
     */
    private boolean mIsAbnormalProduct;
    /**
     * Set once hot products have been added to the grid. It switches the grid click event name,
     * unless the product is abnormal, which takes priority.
     */
    private boolean mHasHotProducts;

    /**
     * Last collect request, kept so toggleCollect can ignore taps while it is still running.
     */
    private ProductCollectRequest mCollectRequest;
    /**
     * Current collected state. It is seeded from collectionInfo and flips only after a successful
     * collect request.
     */
    private boolean mItemCollected;

    /**
     * Buyers cycled by the marquee. While this is null or empty, scheduleMarquee queues nothing.
     */
    private List<ProductDetailTem.MarqueeBuyer> mMarqueeBuyers;
    private MarqueeBuyerViewHolder mMarqueeView;

    /**
     * Tells requestSimilarProducts which layout sent it. Only SOURCE_NORMAL touches the in-header
     * similar view, which exists only after initHeaderView.
     */
    private static final int SOURCE_NORMAL = 1;
    private static final int SOURCE_ABNORMAL = 2;

    private static final int MENU_COPY = 10086;
    private static final String TAG3 = "PdtDetailActivity";
    /**
     * Scroll distance in dp for the top bar fade. updateTitleAlpha subtracts the status bar and a
     * 44 dp bar from it.
     */
    private static final int SCROLL_THRESHOLD_DP = 150;
    /**
     * Step guide image height as a fraction of screen width. A 1080 px screen gives 1080 ×
     * 0.19733334 ≈ 213.12, cast to 213 px.
     */
    private static final float STEP_IMAGE_HEIGHT_RATIO = 0.19733334F;
    private LinearLayout mLlStepIntroduce;
    private ImageView mIvStepIntroduce;

    /**
     * Optional campaign values from the Intent. appendUtmParams adds them to share events only
     * when both are present.
     */
    private String mUtmSource;
    private String mCid;

    private RecyclerView mRvShopEvaluation;

    /**
     * Builds the list shell before any data arrives: top bar, footer, an adapter with a header
     * container and footer, a two-span grid with pull-to-refresh off, and event bus registration.
     * It then reads the Intent extras. It finishes at once if itemId, platformSource or
     * sourcePlatform is empty; otherwise it starts the detail request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar();
        initFooterView();
        // The top bar starts fully transparent and only appears through scrolling. This relies on
        // initTopBar having already set up the back button and divider that setTopBarAlpha
        // changes.
        setTopBarAlpha(0);
        mAdapter = new PdtDetailAdapter(mContext, new ArrayList<>());
        // Later headers are added inside this container, so the adapter keeps one fixed header
        // while the sold-out and normal layouts differ.
        mHeaderContainer = new FrameLayout(mContext);
        mHeaderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(mHeaderContainer);
        mAdapter.setFooterView(mFooterView);
        // Grid taps open the product's target and send one click event. Its name is chosen when
        // the tap happens: the sold-out page first, then hot-product mode, otherwise the plain
        // product click.
        mAdapter.setOnItemClickListener(new PdtDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ProductBean product) {
                Router.navigate(mContext, product.target);
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("iid", product.itemId);
                paramsMap.put("item_id", product.itemId);
                paramsMap.put("router", "bfl/product/detail");
                paramsMap.put("position", product.homePosition);
                if (mIsAbnormalProduct) {
                    Analyser.getInstance().onEventWithParams("售完页面相似商品点击", paramsMap);
                } else if (mHasHotProducts) {
                    Analyser.getInstance().onEventWithParams("商祥大家都在买_商品点击", paramsMap);
                } else {
                    Analyser.getInstance().onEventWithParams("商品点击", paramsMap);
                }
            }
        });

        RecyclerView rvDetail = mRvDetail.getRefreshableView();
        // Two-column grid that holds the detail images and the similar or hot products added
        // later.
        rvDetail.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvDetail.setAdapter(mAdapter);
        // Pull-to-refresh is turned off; the view is used only as a scrolling list and for
        // exposure tracking.
        mRvDetail.setMode(PullToRefreshBase.Mode.DISABLED);
        // Registers for events such as OperationResult, which arrive in onEventMainThread;
        // onDestroy unregisters.
        registerEventbus();

        Intent intent = getIntent();
        mItemId = intent.getStringExtra("itemId");
        mSourcePlatform = intent.getStringExtra("sourcePlatform");
        mPlatformSource = intent.getStringExtra("platformSource");
        mType = intent.getStringExtra("type");
        mUtmSource = intent.getStringExtra("utm_source");
        mCid = intent.getStringExtra("cid");
        // When the page is opened from the new-user task, fires the task award action once; its
        // result is ignored.
        if ("true".equals(intent.getStringExtra("inNewerTask"))) {
            MineBexActionManager.getFirstResult("beibeiaction://minebex/newer_task_award");
        }

        // All three values are needed later: itemId and platformSource for the detail request,
        // sourcePlatform and itemId for the similar request.
        if (TextUtils.isEmpty(mItemId) || TextUtils.isEmpty(mPlatformSource) || TextUtils.isEmpty(mSourcePlatform)) {
            Log.e(TAG3, "processProduct: no product info, finish activity");
            finish();
            return;
        }
        retryLoad();
    }

    /**
     * Adds utm_source and cid to an event map only when both are non-empty, so an event never
     * carries just one of them. A null map is ignored.
     */
    public void appendUtmParams(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (TextUtils.isEmpty(mUtmSource) || TextUtils.isEmpty(mCid)) {
            return;
        }
        map.put("utm_source", mUtmSource);
        map.put("cid", mCid);
    }

    /**
     * Flushes buffered analytics, swallowing any failure including one from the cast. It then
     * restarts the marquee, which does nothing until buyers have been loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Analyser.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMarqueeActive = true;
        scheduleMarquee();
    }

    /**
     * Flushes analytics again and removes the queued marquee tick, so no new buyer cycle starts
     * from the queue while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Analyser.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMarqueeActive = false;
        mHandler.removeMessages(MARQUEE_WHAT);
    }

    /**
     * Exposure report deferred because similar or hot results arrived before getPageListener built
     * mExposureTracker. It runs once there and is then cleared.
     */
    private Runnable mPendingTask = null;
    /**
     * Page params shared with the exposure tracker. applyAbnormalLayout overwrites e_name and adds
     * f_item_id for the sold-out page, but only if this map already exists.
     */
    private Map<String, String> mPageParams;
    private RecyclerExposureTracker mExposureTracker;

    /**
     * Collects page listeners for page tracking. It creates the exposure tracker on mRvDetail and
     * the default params only once, hands the same map to the tracker on every call, and runs any
     * pending exposure report so results that came back earlier are still counted.
     */
    @Override
    public List<PageLifeCycleListener> getPageListener() {
        List<PageLifeCycleListener> listeners = new ArrayList<>();
        if (mExposureTracker == null) {
            mExposureTracker = new RecyclerExposureTracker(mRvDetail);
        }
        if (mPageParams == null) {
            mPageParams = new HashMap<>();
            mPageParams.put("e_name", "相似商品");
            mPageParams.put("tab", "相似商品");
            mPageParams.put("router", "bfl/product/detail");
        }
        listeners.add(mExposureTracker);
        mExposureTracker.setExtraParams(mPageParams);

        if (mPendingTask != null) {
            mPendingTask.run();
            mPendingTask = null;
        }
        return listeners;
    }

    private void initFooterView() {
        // Inflated without a parent because the adapter attaches it as a footer in onCreate.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.item_pdt_footer, null);
    }

    /**
     * Header for the sold-out branch. The caller has already checked that productStatus is
     * non-null, and both the image and the description come from it.
     */
    private void showAbnormalHeader(ProductDetailTem.ProductDetailTemData id) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_pdt_abnormal_header, null);
        TextView tvDesc = (TextView) headerView.findViewById(R.id.tvDesc);
        ImageView ivPic = (ImageView) headerView.findViewById(R.id.ivPic);
        mHeaderContainer.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoadUtils.loadImage(mContext, id.productStatus.img, ivPic);
        tvDesc.setText(id.productStatus.desc);
    }

    /**
     * Inflates the normal header into mHeaderContainer and looks up every view that
     * bindProductDetail, requestSimilarProducts and the scroll listener use, so it must run before
     * them. It also makes the image pager a square as wide as the screen and wires image taps to
     * the preview page.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_pdt_normal_header, null);

        mHeaderContainer.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIndicator = (ViewPagerIndicator) headerView.findViewById(R.id.indicator);
        mParallaxViewPager = (ParallaxViewPager) headerView.findViewById(R.id.product_detail_viewpager);
        mIvProductBelt = (ImageView) headerView.findViewById(R.id.iv_product_belt);
        mFlContainer1 = (FrameLayout) headerView.findViewById(R.id.flContainer1);
        mFlContainer2 = (FrameLayout) headerView.findViewById(R.id.flContainer2);
        mTvName = (TextView) headerView.findViewById(R.id.tvName);
        mTvTaoBaoDetail = (TextView) headerView.findViewById(R.id.tvTaoBaoDetail);
        mTvShopName = (TextView) headerView.findViewById(R.id.tvShopName);
        mRvShopEvaluation = (RecyclerView) headerView.findViewById(R.id.rvShopEvaluation);

        mRlBank = (RelativeLayout) headerView.findViewById(R.id.rlBank);
        mTvBankType = (TextView) headerView.findViewById(R.id.tvBankType);
        mIvBankArrow = (ImageView) headerView.findViewById(R.id.ivBankArrow);

        mLlPromotion = (LinearLayout) headerView.findViewById(R.id.ll_promotion);
        mTvPromotionDesc = (TextView) headerView.findViewById(R.id.tv_promotion_desc);

        mLlStepIntroduce = (LinearLayout) headerView.findViewById(R.id.llStepIntroduce);
        mIvStepIntroduce = (ImageView) headerView.findViewById(R.id.ivStepIntroduce);
        LinearLayout.LayoutParams stepLayoutParams = (LinearLayout.LayoutParams) mIvStepIntroduce.getLayoutParams();
        // Sizes the step guide from the screen width so the image keeps one aspect ratio on every
        // device.
        stepLayoutParams.height = (int) (CommonUtils.getScreenWidth(this) * STEP_IMAGE_HEIGHT_RATIO);
        mIvStepIntroduce.setLayoutParams(stepLayoutParams);

        mLlRecommend = headerView.findViewById(R.id.llRecommend);
        mTvRecommend = (TextView) headerView.findViewById(R.id.tvRecommend);

        mRlAdvantage = (RelativeLayout) headerView.findViewById(R.id.rlAdvantage);
        mTvAdvantage = (TextView) headerView.findViewById(R.id.tvAdvantage);
        mRvAdvantage = (RecyclerView) headerView.findViewById(R.id.rvAdvantage);
        mVRecommendDivider = headerView.findViewById(R.id.vRecommendDivider);
        mVAdvantageDivider = headerView.findViewById(R.id.vAdvantageDivider);

        mCashBonusView = headerView.findViewById(R.id.cashBonus);
        mTvCashBonus = (TextView) headerView.findViewById(R.id.tvCashBonus);
        mTvCashBonusContent = (TextView) headerView.findViewById(R.id.tvCashBonusContent);
        mLlUpdate = (RelativeLayout) headerView.findViewById(R.id.ll_update);
        mVipIcon = (ImageView) headerView.findViewById(R.id.vip_icon);
        mIvVipBg = (ImageView) headerView.findViewById(R.id.iv_vip_bg);
        mTvVipFanliMoney = (TextView) headerView.findViewById(R.id.tvVipFanliMoney);
        mBtUpgradeVip = (TextView) headerView.findViewById(R.id.btUpgradeVip);

        // The VIP and cash back card blocks start hidden; bindProductDetail shows them only when
        // their data is present.
        mLlUpdate.setVisibility(View.GONE);

        mRlCashBackCard = headerView.findViewById(R.id.rl_cash_back_card);
        mIvCashBackCard = (ImageView) headerView.findViewById(R.id.iv_cash_back_card);
        mRlCashBackCard.setVisibility(View.GONE);

        mVSimilarRecommendDivider = headerView.findViewById(R.id.vSimilarRecommendDivider);
        mSimilarRecommendView = (SimilarRecommendView) headerView.findViewById(R.id.view_similar_recommend);

        mBuyerInfoContainer = (ViewGroup) headerView.findViewById(R.id.buyer_info_container);

        // Square pager: a 1080 px wide screen gives a pager 1080 px high, with the suggested and
        // maximum heights pinned to the same value.
        int width = CommonUtils.getScreenWidth(mContext);
        mParallaxViewPager.getLayoutParams().height = width;
        mParallaxViewPager.setSuggestedHeight(width);
        mParallaxViewPager.setMaxHeight(width);

        mAdsAdapter = new AdsAdapter(this, mParallaxViewPager);
        // An image tap opens the picture preview with every image URL and the tapped index, and
        // replaces the enter transition with a fade.
        mAdsAdapter.setCallback(new AdsAdapter.ICallback() {
            @Override
            public void onItemClick(int index, ArrayList<String> imgs) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("urls", imgs);
                bundle.putInt("index", index);
                Router.navigateWithBundle(mContext, "bfl/compat/picture_preview", bundle);
                overridePendingTransition(R.anim.alpha_in, 0);
            }
        });
        mParallaxViewPager.setAdapter(mAdsAdapter);
        // Hidden until bindProductDetail knows there is more than one image.
        mIndicator.setVisibility(View.GONE);
    }

    private void onBrandRankClick(ProductBean product, View view) {
        // The rank arrow only gets this listener when subdivisionRankTarget is non-empty.
        Router.navigate(mContext, product.subdivisionRankTarget);
    }

    /**
     * Opens the advantage target, then reports the click with the product's platform and item id.
     */
    private void onAdvantageClick(ProductDetailTem.AdvantageBean advantage, ProductBean product, View view) {
        Router.navigate(mContext, advantage.target);
        HashMap<String, Object> map = new HashMap<>();
        map.put("e_name", "贝省优势按钮提示点击");
        map.put("router", "bfl/product/detail");
        map.put("platform", product.platformSource);
        map.put("item_id", product.itemId);
        PageTracker.getInstance().sendGlobalEvent("event_click", map);
    }

    /**
     * Fills the normal header and parts of the bottom bar from one detail response. Each optional
     * block is shown when its data is present and hidden otherwise, and a show event is sent as a
     * block appears. It needs initHeaderView to have run, and it appends detail images to the
     * adapter, so each call adds them again.
     */
    private void bindProductDetail(final ProductDetailTem.ProductDetailTemData data) {
        final ProductBean product = data.productInfo;

        BdUtils.setTextWithIcon(mTvShopName, product.shopName, product.sourcePlatformImg, 32, 32);
        mTvName.setText(product.itemTitle);
        // A long press on the title opens the copy menu built in onCreateContextMenu.
        registerForContextMenu(mTvName);

        // The rank row appears only when there is a description; its arrow appears only when there
        // is also a target to open.
        if (TextUtils.isEmpty(product.subdivisionRankDesc)) {
            mRlBank.setVisibility(View.GONE);
        } else {
            mRlBank.setVisibility(View.VISIBLE);
            mTvBankType.setText(Html.fromHtml(product.subdivisionRankDesc));
            if (TextUtils.isEmpty(product.subdivisionRankTarget)) {
                mIvBankArrow.setVisibility(View.GONE);
            } else {
                mIvBankArrow.setVisibility(View.VISIBLE);
                mIvBankArrow.setOnClickListener(v -> onBrandRankClick(product, v));
            }
        }

        // With no share profit the plain share text is shown. Otherwise the share button shows ¥
        // followed by the profit formatted by BdUtils.formatPrice.
        if ((product.itemShareProfit == 0)) {
            tvShareToFriend.setVisibility(View.VISIBLE);
            mLlShare.setVisibility(View.GONE);
        } else {
            tvShareToFriend.setVisibility(View.GONE);
            mLlShare.setVisibility(View.VISIBLE);
            mTvShareSavePriceHint.setText("分享赚");
            mTvShareSavePrice.setText("¥" + BdUtils.concatPriceText("", product.itemShareProfit));
        }
        // A non-zero saving swaps the plain buy text for the price button, whose shape background
        // is recoloured with buyButtonColor through a SRC colour filter.
        if (product.showProvinceMoney != 0) {
            llBuy.setVisibility(View.VISIBLE);
            tvGoToBuy.setVisibility(View.GONE);
            mTvBuySavePrice.setText("¥" + BdUtils.concatPriceText("", product.showProvinceMoney));
            mTvBuySavePriceHint.setText(product.buyButtonDesc);
            GradientDrawable bgDrawable = (GradientDrawable) llBuy.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(BdUtils.parseColorWithFallback(product.buyButtonColor, "#FFFF4119"), PorterDuff.Mode.SRC);
            bgDrawable.setColorFilter(filter);
        } else {
            llBuy.setVisibility(View.GONE);
            tvGoToBuy.setVisibility(View.VISIBLE);
        }

        // Images replace the pager data only when present; the dot check below uses the adapter
        // count either way.
        if (product.smallImages != null) {
            mAdsAdapter.setData(product.smallImages, false);
            mAdsAdapter.notifyDataSetChanged();
        }
        // A single image, or none, gets no dots.
        if (mAdsAdapter.getCount() <= 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setViewPager(mParallaxViewPager);
            mIndicator.refreshView(R.drawable.selector_home_loop_view_dots,
                    2.5f);
        }

        // All four hints start hidden; below, at most one of the guide, the cash back bubble or
        // the buy bubble is shown.
        hideBuyHints();
        // Version code of the build that last showed the new-user guide, 0 if it never did.
        // Because && binds tighter than ||, the test reads (stored is non-zero and equals this
        // build) or no guide. Example: stored 0 with a guide present shows the guide and stores
        // the current version, so later visits on the same build show the bubbles instead.
        int lastVersionCode = PreferenceUtils.getInt(mContext, "newer_purchase_version_code");
        // 当前版本已展示过新人引导或没有新人引导时，显示气泡
        if (lastVersionCode != 0 && lastVersionCode == DeviceInfo.getVersionCode(mContext) || data.guideInfo == null) {
            // The cash back bubble takes priority over the buy bubble. It needs non-empty HTML
            // bubble text, and its exposure is sent on every bind.
            if (data.profitPopover != null && !TextUtils.isEmpty(data.profitPopover.bubbleText)) {
                mLlCashBackHint.setVisibility(View.VISIBLE);
                mLlCashBackHintBottom.setVisibility(View.VISIBLE);
                mTvCashBackHint.setText(Html.fromHtml(data.profitPopover.bubbleText));
                HashMap<String, Object> map = new HashMap<>();
                map.put("e_name", "返利+平台补贴气泡曝光");
                map.put("router", "bfl/product/detail");
                map.put("platform", product.platformSource);
                map.put("item_id", product.itemId);
                PageTracker.getInstance().sendGlobalEvent("target_show", map);
            } else if (product.purchasePopover != null && !TextUtils.isEmpty(product.purchasePopover.icon) && !TextUtils.isEmpty(product.purchasePopover.text)) {
                // 没有返利+平台补贴气泡才显示购买行为气泡
                ProductBean.PurchasePopover purchasePopover = product.purchasePopover;
                ImageLoadUtils.loadImage(mContext, purchasePopover.icon, mIvBuyIcon);
                mTvBuyHint.setText(purchasePopover.text);
                mLlBuyHint.setVisibility(View.VISIBLE);
            } else {
                mLlBuyHint.setVisibility(View.GONE);
            }
        } else {
            // The version is saved before the guide is shown, so the guide appears only once per
            // app version.
            PreferenceUtils.putInt(mContext, "newer_purchase_version_code", DeviceInfo.getVersionCode(mContext));
            mFlNewerIntroduce.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImage(mContext, data.guideInfo.img, mIvNewerIntroduce);
            HashMap<String, Object> map = new HashMap<>();
            map.put("e_name", "商详新人引导");
            map.put("iid", product.itemId);
            PageTracker.getInstance().sendGlobalEvent("target_show", map);
        }

        final ProductDetailTem.PromotionInfo promotionInfo = data.promotionInfo;
        // The promotion row needs a non-empty title; a tap opens its target.
        if (promotionInfo != null && !TextUtils.isEmpty(promotionInfo.title)) {
            mLlPromotion.setVisibility(View.VISIBLE);
            mTvPromotionDesc.setText(promotionInfo.title);
            mLlPromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.navigate(mContext, promotionInfo.target);
                }
            });
        } else {
            mLlPromotion.setVisibility(View.GONE);
        }

        // 步骤引导图
        String stepImageUrl = data.freeOrderGuidePicUrl;
        // With a URL the step image loads over a bundled placeholder; without one the whole block
        // is hidden.
        if (TextUtils.isEmpty(stepImageUrl)) {
            mLlStepIntroduce.setVisibility(View.GONE);
        } else {
            mLlStepIntroduce.setVisibility(View.VISIBLE);
            ImageLoader.with(this).placeholder(R.drawable.img_pdt_setp_introduce).load(stepImageUrl).into(mIvStepIntroduce);
        }

        final ProductDetailTem.ExtInfoBean extInfoBean = data.extInfo;
        // Detail images are appended to the grid as item type 0. Products only arrive from the
        // similar request that starts after binding, so they land after these images.
        if (extInfoBean != null && BdUtils.isNotEmpty(extInfoBean.detailImgList)) {
            mAdapter.setItemType(0);
            mAdapter.addData(extInfoBean.detailImgList);
        }

        // Shop scores fill a three-column grid inside the header.
        if ((extInfoBean != null) && (BdUtils.isNotEmpty(extInfoBean.shopScoreList))) {
            mRvShopEvaluation.setVisibility(View.VISIBLE);
            ShopEvaluationAdapter shopEvaluationAdapter = new ShopEvaluationAdapter(mContext, extInfoBean.shopScoreList);
            mRvShopEvaluation.setLayoutManager(new GridLayoutManager(mContext, 3));
            mRvShopEvaluation.setAdapter(shopEvaluationAdapter);
        } else {
            mRvShopEvaluation.setVisibility(View.GONE);
        }

        final ProductDetailTem.CashBackCardModel multipleCardInfo = data.multipleCardInfo;
        // The banner block has no hide branch here; without data it keeps the GONE state that
        // initHeaderView set.
        if (multipleCardInfo != null) {
            mRlCashBackCard.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImageWithPlaceholder(this, multipleCardInfo.banner, mIvCashBackCard);
            mIvCashBackCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.navigate(PdtDetailActivity.this, multipleCardInfo.target);
                    HashMap<String, Object> map = new HashMap();
                    map.put("item_id", product.itemId);
                    map.put("target", multipleCardInfo.target);
                    Analyser.getInstance().onEventWithParams("商详页_banner区块_点击", map);
                }
            });
            HashMap<String, Object> map = new HashMap();
            map.put("e_name", "商详页_banner区块_曝光");
            map.put("item_id", product.itemId);
            PageTracker.getInstance().sendGlobalEvent("target_show", map);
        }
        final ProductDetailTem.ProfitInfoData profitInfo = data.profitInfo;
        // The VIP block is shown whenever profitInfo exists; each part inside it is filled only
        // when its own field is present.
        if (profitInfo != null) {
            mLlUpdate.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(profitInfo.vipBg)) {
                ImageLoader.with(this).load(profitInfo.vipBg).into(mIvVipBg);
            }
            if (profitInfo.brandNewIcon != null && !TextUtils.isEmpty(profitInfo.brandNewIcon.url)) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVipIcon.getLayoutParams();
                // The icon height is fixed at 50 dp and its width follows the icon's ratio: a 120
                // by 40 icon gets 120 × 50 / 40 = 150 dp.
                lp.height = BdUtils.dpToPxFloat(50);
                lp.width = BdUtils.dpToPxFloat(profitInfo.brandNewIcon.width * 50.0F / profitInfo.brandNewIcon.height);
                mVipIcon.setLayoutParams(lp);
                ImageLoader.with(mContext).load(profitInfo.brandNewIcon.url).noPlaceholder().into(mVipIcon);
            }
            if (profitInfo.activityDescAttribute != null) {
                // Builds a two-colour line. The prefix span covers 0 to the prefix length, and the
                // suffix span covers from there to the end.
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(profitInfo.activityDescAttribute.prefixText);
                int start = sb.length();
                sb.setSpan(new ForegroundColorSpan(profitInfo.activityDescAttribute.getPrefixTextColor()), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.append(profitInfo.activityDescAttribute.suffixText);
                sb.setSpan(new ForegroundColorSpan(profitInfo.activityDescAttribute.getSuffixTextColor()), start, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mTvVipFanliMoney.setText(sb);
            }
            mBtUpgradeVip.setText(profitInfo.jumpText);
            // Color.parseColor throws IllegalArgumentException on a malformed string, so a
            // non-empty jumpTextColor must be a valid colour such as #RRGGBB.
            if (!TextUtils.isEmpty(profitInfo.jumpTextColor)) {
                mBtUpgradeVip.setTextColor(Color.parseColor(profitInfo.jumpTextColor));
            }
            mBtUpgradeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.navigate(mContext, profitInfo.jumpTarget);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("e_name", "VIP升级点击");
                    map.put("router", "bfl/product/detail");
                    map.put("platform", product.platformSource);
                    map.put("item_id", product.itemId);
                    PageTracker.getInstance().sendGlobalEvent("event_click", map);
                }
            });
            HashMap<String, Object> map = new HashMap<>();
            map.put("e_name", "VIP升级曝光");
            map.put("router", "bfl/product/detail");
            map.put("platform", product.platformSource);
            map.put("item_id", product.itemId);
            PageTracker.getInstance().sendGlobalEvent("target_show", map);
        } else {
            mLlUpdate.setVisibility(View.GONE);
        }

        // A tap copies the recommendation to the clipboard and sends a copy event keyed by the
        // Intent item id.
        if (extInfoBean != null && !TextUtils.isEmpty(extInfoBean.recomText)) {
            mTvRecommend.setText(extInfoBean.recomText);
            mVRecommendDivider.setVisibility(View.VISIBLE);
            mLlRecommend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BdUtils.copyToClipboard(mContext, extInfoBean.recomText);
                    showToast("复制成功");
                    HashMap hashMap = new HashMap();
                    hashMap.put("item_id", mItemId);
                    PageTracker.getInstance().sendEvent("商详推荐语复制", hashMap);
                }
            });
        } else {
            mLlRecommend.setVisibility(View.GONE);
            mVRecommendDivider.setVisibility(View.GONE);
        }

        final ProductDetailTem.AdvantageBean advantage = data.advantageInfo;
        // The advantage block needs a non-empty array, shown in a horizontal list; a tap on the
        // row goes to onAdvantageClick.
        if (advantage != null && BdUtils.isNotEmpty(advantage.array)) {
            mRlAdvantage.setVisibility(View.VISIBLE);
            mVAdvantageDivider.setVisibility(View.VISIBLE);
            mTvAdvantage.setText(advantage.title);
            mRlAdvantage.setOnClickListener(v -> onAdvantageClick(advantage, product, v));

            RebateAdvantageAdapter adapter = new RebateAdvantageAdapter(mContext, advantage.array);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRvAdvantage.setLayoutManager(layoutManager);
            mRvAdvantage.setAdapter(adapter);
            HashMap<String, Object> map = new HashMap<>();
            map.put("e_name", "贝省优势曝光");
            map.put("router", "bfl/product/detail");
            map.put("platform", product.platformSource);
            map.put("item_id", product.itemId);
            PageTracker.getInstance().sendGlobalEvent("target_show", map);
        } else {
            mRlAdvantage.setVisibility(View.GONE);
        }

        final ProductDetailTem.CashBonus cashBonus = data.cashBonus;
        // The cash bonus block needs non-empty HTML content; a tap opens its target and is tracked
        // with the Intent item id.
        if (null != cashBonus && !TextUtils.isEmpty(cashBonus.content)) {
            mCashBonusView.setVisibility(View.VISIBLE);
            mVAdvantageDivider.setVisibility(View.VISIBLE);
            mTvCashBonus.setText(cashBonus.title);
            mTvCashBonusContent.setText(Html.fromHtml(cashBonus.content));
            mCashBonusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.navigate(PdtDetailActivity.this, cashBonus.target);
                    ClickEventTracker.trackClickEvent("e_name", "红包优惠助手_点击", "item_id", mItemId);
                }
            });
        } else {
            mCashBonusView.setVisibility(View.GONE);
        }

        final ProductDetailTem.ProductCollectBean collectionInfo = data.collectionInfo;
        // Without collectionInfo the collect button keeps its layout state and mItemCollected
        // stays false.
        if (collectionInfo != null) {
            setCollectVisible(collectionInfo.showBtn);
            if (collectionInfo.itemCollected) {
                mImgCollect.setImageResource(R.drawable.img_pdt_collect_yes);
                mTvCollect.setText("已收藏");
            } else {
                mImgCollect.setImageResource(R.drawable.img_pdt_collect_no);
                mTvCollect.setText("收藏");
            }
            mItemCollected = collectionInfo.itemCollected;
        }

        final ProductBelt productBelt = data.productBelt;
        // The belt image is resized with BdUtils.scaleSize only when both dimensions are positive.
        // A tap opens the belt's product only when it has a target, but the tap is tracked either
        // way.
        if (productBelt != null && !TextUtils.isEmpty(productBelt.img)) {
            mIvProductBelt.setVisibility(View.VISIBLE);
            HashMap<String, Object> map = new HashMap<>();
            map.put("e_name", "商祥大促腰封_曝光");
            map.put("item_id", mItemId);
            PageTracker.getInstance().sendGlobalEvent("float_start", map);
            ViewGroup.LayoutParams params = mIvProductBelt.getLayoutParams();
            if (productBelt.width > 0 && productBelt.height > 0) {
                params.width = BdUtils.designSizeToPx(productBelt.width);
                params.height = BdUtils.designSizeToPx(productBelt.height);
                mIvProductBelt.setLayoutParams(params);
            }
            ImageLoader.with(mContext).load(productBelt.img).noPlaceholder().into(mIvProductBelt);
            mIvProductBelt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemId = productBelt.itemId;
                    if (!TextUtils.isEmpty(productBelt.target)) {
                        Router.navigateToProduct(PdtDetailActivity.this, productBelt.target, productBelt.platformSource, itemId);
                    }
                    ClickEventTracker.trackClickEvent("e_name", "商祥大促腰封_点击", "item_id", mItemId);
                }
            });
        } else {
            mIvProductBelt.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the floating ad at its scaled size, or hides it when the response has none. GIF URLs,
     * recognised by the .gif suffix, go through Glide's GIF loader so they animate; other images
     * use ImageLoader with no fade. A show event is sent each time an ad is bound.
     */
    private void showFloatAds(final Ads ads) {
        if (ads != null) {
            mIvPdtFloatAds.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = mIvPdtFloatAds.getLayoutParams();
            params.width = BdUtils.designSizeToPx(ads.width);
            params.height = BdUtils.designSizeToPx(ads.height);
            mIvPdtFloatAds.setLayoutParams(params);

            if (!TextUtils.isEmpty(ads.img) && ads.img.endsWith(".gif")) {
                Glide.with(mContext).asGif().load(ads.img).into(mIvPdtFloatAds);
            } else {
                ImageLoader.with(mContext).load(ads.img).noAnimation().into(mIvPdtFloatAds);
            }
            mIvPdtFloatAds.setOnClickListener(v -> onFloatAdsClick(ads, v));

            HashMap<String, Object> map = new HashMap<>();
            map.put("e_name", ads.e_name);
            map.put("router", "bfl/product/detail");
            map.put("rid", ads.rid);
            map.put("target", ads.target);
            map.put("title", ads.title);
            map.put("gdesc", ads.mCategoryTitle);
            Analyser.getInstance().trackEvent("ad_show", map);
        } else {
            mIvPdtFloatAds.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the ad click event before navigating, with the same fields as the show event.
     */
    private void onFloatAdsClick(Ads ad, View view) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("e_name", ad.e_name);
        map.put("router", "bfl/product/detail");
        map.put("rid", ad.rid);
        map.put("target", ad.target);
        map.put("title", ad.title);
        map.put("gdesc", ad.mCategoryTitle);
        Analyser.getInstance().trackEvent("ad_click", map);
        Router.navigateToAd(mContext, ad);
    }

    /**
     * Picks the buy strategy from data.type, passes it the data and wires every bottom bar button.
     * The realSeckill type reads its starting status from the response, so
     * realSeckillActivity.seckillInfo must be present. The listeners keep data but read
     * mSeckillStatus and mProductBean when tapped, so later status updates take effect.
     */
    private void bindBuyActions(final ProductDetailTem.ProductDetailTemData data) {
        if ("newerFreeActivity".equals(data.type)) {
            mBuyAction = new NewerActivityIntroAdapter(PdtDetailActivity.this);
            // This type always shows the price button, whatever showProvinceMoney decided in
            // bindProductDetail.
            tvGoToBuy.setVisibility(View.GONE);
            llBuy.setVisibility(View.VISIBLE);
        } else if ("seckill".equals(data.type)) {
            mBuyAction = new SecKillIntroView(PdtDetailActivity.this);
        } else if ("realSeckill".equals(data.type)) {
            mBuyAction = new SeckillIntroAdapter(PdtDetailActivity.this);
            mSeckillStatus = data.realSeckillActivity.seckillInfo.seckillStatus;
        } else {
            mBuyAction = new OrdinaryIntroAdapter(PdtDetailActivity.this);
        }
        mBuyAction.onDataLoaded(data);
        mTvTaoBaoDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header detail link never passes a transfer popup, so its request goes out at
                // once.
                requestBuyUrl(null);
                mBuyAction.onProductEvent("bfl/product/detail", mProductBean.itemId);
            }
        });
        llBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Seckill taps act on the current status: 1 shows a toast, 2 requests a slot, 3
                // opens the sold-out page and 0 does nothing. The tap is tracked in every case.
                if ("realSeckill".equals(data.type)) {
                    if (mSeckillStatus == 1) {
                        ToastUtil.showOnUiThread("商品还未开抢哦～");
                    } else if (mSeckillStatus == 2) {
                        requestSeckill(data.productInfo);
                    } else if (mSeckillStatus == 3) {
                        Router.navigate(mContext, mSoldOutTarget);
                    }
                    mBuyAction.trackProductEvent("bfl/product/detail", mProductBean.itemId, mProductBean.platformSource, mUtmSource, mCid);
                } else {
                    requestBuyUrl(data.productInfo.transferPopup);
                    mBuyAction.trackProductEvent("bfl/product/detail", mProductBean.itemId, mProductBean.platformSource, mUtmSource, mCid);
                }
            }
        });
        // Same handling as the price button, for the plain buy text shown when there is no saving.
        tvGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("realSeckill".equals(data.type)) {
                    if (mSeckillStatus == 1) {
                        ToastUtil.showOnUiThread("商品还未开抢哦～");
                    } else if (mSeckillStatus == 2) {
                        requestSeckill(data.productInfo);
                    } else if (mSeckillStatus == 3) {
                        Router.navigate(mContext, mSoldOutTarget);
                    }
                    mBuyAction.trackProductEvent("bfl/product/detail", mProductBean.itemId, mProductBean.platformSource, mUtmSource, mCid);
                } else {
                    requestBuyUrl(data.productInfo.transferPopup);
                    mBuyAction.trackProductEvent("bfl/product/detail", mProductBean.itemId, mProductBean.platformSource, mUtmSource, mCid);
                }
            }
        });
        // Both share entries run the share action and send the same click event, including the
        // campaign values when both are present.
        mLlShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCountDownFinish();
                HashMap<String, Object> map = new HashMap<>(); // 埋点
                map.put("e_name", "分享赚按钮点击");
                map.put("router", "bfl/product/detail");
                map.put("platform", mProductBean.platformSource);
                map.put("item_id", mProductBean.itemId);
                appendUtmParams(map);
                PageTracker.getInstance().sendGlobalEvent("event_click", map);
            }
        });
        //单独分享赚
        tvShareToFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCountDownFinish();
                HashMap<String, Object> map = new HashMap<>(); // 埋点
                map.put("e_name", "分享赚按钮点击");
                map.put("router", "bfl/product/detail");
                map.put("platform", mProductBean.platformSource);
                map.put("item_id", mProductBean.itemId);
                appendUtmParams(map);
                PageTracker.getInstance().sendGlobalEvent("event_click", map);
            }
        });
        mLlCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCollect();
            }
        });
    }

    /**
     * Public setter; a realSeckill tap reads this value when the status is 3.
     */
    public void setSoldOutTarget(String soldOutTarget) {
        mSoldOutTarget = soldOutTarget;
    }

    /**
     * Asks the server for a seckill slot. On success the returned client URL replaces
     * mProductBean.clickUrl, so the requestBuyUrl that follows builds its request from it. On
     * failure it opens the sold-out page if one is given, or toasts the hint, then restyles the
     * buy button and stores the new status for the next tap. A reply without data changes
     * nothing, a network error shows a 请求失败 toast, and no loading dialog is shown.
     */
    void requestSeckill(ProductBean product) {
        ProductSeckillRequest request = new ProductSeckillRequest();
        request.setItemId(String.valueOf(product.itemId));
        request.setSeckillType(mType);
        request.setRequestListener(new ApiRequestListener<SeckillDetailModel>() {
            @Override
            public void onSuccess(SeckillDetailModel result) {
                if (result.success && result.data != null && result.data.seckillSuccess) {
                    mProductBean.clickUrl = result.data.seckillClientUrl;
                    requestBuyUrl(null);
                } else if (result.data != null) {
                    if (!TextUtils.isEmpty(result.data.soldOutTarget)) {
                        mSoldOutTarget = result.data.soldOutTarget;
                        Router.navigate(mContext, mSoldOutTarget);
                    } else {
                        ToastUtil.showOnUiThread(result.data.seckillToast);
                    }
                    setBuyButtonStyle(result.data.seckillBackgroundColor, result.data.seckillHint);
                    mSeckillStatus = result.data.seckillStatus;
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("请求失败");
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(request);
    }

    /**
     * Serialises the whole current product to JSON, URL-encodes it as UTF-8 and passes it as the
     * data query of the share action URL. Any exception is printed and the share is skipped.
     */
    void onCountDownFinish() {
        try {
            String jsonStr = GsonUtils.toJson(mProductBean);
            String shareUrl = "beibeiaction://minebex/pdtShare?data=" + URLEncoder.encode(jsonStr, "utf-8");
            MineBexActionManager.getFirstResult(shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the opposite of the current collect state. The tap is tracked before the in-flight
     * check, so repeated taps are counted but only one request runs at a time. The state and icon
     * flip only on success, and the loading dialog shown after enqueueing closes in onComplete.
     */
    private void toggleCollect() {
        if (mProductBean == null){
            return;
        }
        String label = mItemCollected ? "商详取消收藏点击" : "商详收藏按钮点击";
        ClickEventTracker.trackClickEvent("e_name", label, "item_id", mProductBean.itemId);
        if (mCollectRequest != null && !mCollectRequest.isFinished) {
            return;
        }
        mCollectRequest = new ProductCollectRequest();
        mCollectRequest.setCollect(!mItemCollected);
        mCollectRequest.setItemId(String.valueOf(mProductBean.itemId));
        mCollectRequest.setPlatform(mProductBean.sourcePlatform);
        mCollectRequest.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData result) {
                if (result != null && result.success) {
                    mItemCollected = !mItemCollected;
                    if (mItemCollected) {
                        showToast("已收藏至「我的—收藏夹」");
                        mImgCollect.setImageResource(R.drawable.img_pdt_collect_yes);
                        mTvCollect.setText("已收藏");
                    } else {
                        showToast("取消收藏");
                        mImgCollect.setImageResource(R.drawable.img_pdt_collect_no);
                        mTvCollect.setText("收藏");
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                showToast("请求失败");
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }
        });
        NetClient.enqueue2(mCollectRequest);
        showLoadingDialog();
    }

    /**
     * Fetches the buy link for the current product and opens it, unless the strategy intercepts
     * first. The response is checked in order: null, two codes handed to the strategy, a failed
     * flag, missing data, and only then is the link opened along with the product's degrade URL.
     * The loading dialog closes in onComplete.
     */
    public void requestBuyUrl(final ProductBean.TransferPopup tranPopup) {
        if (mBuyAction.isLoading()) {
            return;
        }
        final ProductRidBuyUrlRequest request = new ProductRidBuyUrlRequest();
        request.withClickUrl(mProductBean.clickUrl);
        request.withItemId(mProductBean.itemId);
        request.withPlatformSource(mProductBean.platformSource);
        if (tranPopup != null) {
            // The isTlj flag is sent only when a popup is given; a null popup leaves the request
            // default.
            request.withTlj(tranPopup.isTlj);
        }
        request.setRequestListener(new ApiRequestListener<ProductRidUrlResponse>() {
            @Override
            public void onSuccess(ProductRidUrlResponse response) {
                if (response == null) {
                    showToast("请求失败");
                } else if (response.code == 220316) {
                    mBuyAction.showGoTaoBaoDialog(PdtDetailActivity.this);
                } else if (response.code == 220359) {
                    ToastUtils.showLong(response.message);
                    ((OrdinaryIntroAdapter) mBuyAction).showExpired(response.message);
                } else if (!response.success) {
                    showToast(response.message);
                } else if (response.data == null) {
                    showToast("请求失败");
                } else {
                    AliBcResultStore.openBuyUrl(mContext, mProductBean.platformSource, response.data.clickUrl, response.data.schemaUrl, mProductBean.degradeUrl, new Bundle());
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("请求失败");
                Log.e(TAG3, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }
        });

        // A popup that is not self stays up for 1000 ms, timed on mEmptyView. Then the request is
        // sent and the popup, if still showing, is dismissed and cleared. Otherwise the loading
        // dialog and the request start at once.
        if (tranPopup != null && !tranPopup.self) {
            mTransferDialog = new TransferPopupDialog(this).bindTransferPopup(tranPopup);
            mTransferDialog.show();
            mEmptyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                    NetClient.enqueue2(request);
                    if (mTransferDialog != null && mTransferDialog.isShowing()) {
                        mTransferDialog.dismiss();
                        mTransferDialog = null;
                    }
                }
            }, 1000);
        } else {
            showLoadingDialog();
            NetClient.enqueue2(request);
        }

    }

    /**
     * 商品详情请求
     */
    private void requestProductDetail() {
        // The request carries the item id and platformSource, plus type only when the Intent
        // supplied one. Results split three ways: code 220326 with productStatus builds the
        // sold-out page, any other success with productInfo builds the normal page, and everything
        // else shows the retry view.
        ProductDetailRequest request = new ProductDetailRequest().setItemId(mItemId).setPlatformSource(mPlatformSource);
        if (!TextUtils.isEmpty(mType)) {
            request.setType(mType);
        }
        request.setRequestListener(new ApiRequestListener<ProductDetailTem>() {

            @Override
            public void onSuccess(ProductDetailTem result) {
                if (result == null) {
                    showLoadFailed();
                    return;
                }
                // This branch hides the bottom bar, removes the list's margins so it fills the
                // space, and loads similar products into the grid.
                if (result.code == 220326) {
                    if (result.data == null || result.data.productStatus == null) {
                        showLoadFailed();
                        return;
                    }
                    mIsAbnormalProduct = true;
                    mEmptyView.setVisibility(View.GONE);
                    applyAbnormalLayout(result.data);

                    requestSimilarProducts(SOURCE_ABNORMAL);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRvDetail.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    mRvDetail.setLayoutParams(params);
                    rlBottom.setVisibility(View.GONE);
                } else {
                    // The bottom bar is shown before the validity check, so it stays visible under
                    // the failure view.
                    rlBottom.setVisibility(View.VISIBLE);
                    if (!result.success || result.data == null || result.data.productInfo == null) {
                        showLoadFailed();
                        return;
                    }
                    mEmptyView.setVisibility(View.GONE);

                    // Binding comes before requestSimilarProducts because that handler touches the
                    // in-header similar view created by initHeaderView.
                    bindNormalProduct(result.data);

                    requestSimilarProducts(SOURCE_NORMAL);

                    showFloatAds(result.data.itemDetailAd);
                    showMarquee(result.data.marqueeBuyerList);
                }
            }

            @Override
            public void onError(Exception e) {
                showLoadFailed();
            }

            @Override
            public void onComplete() {

            }
        });
        // Shows the loading state before queueing; onSuccess or onError replaces it with content
        // or the retry view.
        mEmptyView.resetAsFetching();
        addRequestToQueue(request);
    }

    /**
     * Turns the empty view into a failure view whose tap repeats the whole detail request.
     */
    private void showLoadFailed() {
        mEmptyView.resetAsFailed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        requestProductDetail();
    }

    /**
     * Builds the sold-out layout: adds the sold-out header, hides the buy button, share and bottom
     * bar, and makes the top bar fully opaque because this path adds no scroll listener to fade
     * it. The caller sets mIsAbnormalProduct first, and the page params change only if
     * getPageListener has already created them.
     */
    private void applyAbnormalLayout(final ProductDetailTem.ProductDetailTemData data) {
        showAbnormalHeader(data);
        llBuy.setVisibility(View.GONE);
        mLlShare.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);
        setTopBarAlpha(1);
        if (mIsAbnormalProduct) {
            if (mPageParams != null) {
                mPageParams.put("e_name", "售完商品页相似商品曝光");
                mPageParams.put("f_item_id", mItemId);
            }
        }
    }

    /**
     * Message id for the marquee tick. Every removal and scheduling uses it, so at most one tick
     * is queued at a time.
     */
    private static final int MARQUEE_WHAT = 0x1234;
    /**
     * Index of the next buyer to show; it wraps to 0 when it reaches the list size.
     */
    private int mMarqueeIndex = 0;
    /**
     * True between onResume and onPause; the animation end only queues the next tick while set.
     */
    private boolean mMarqueeActive = false;

    /**
     * Returns false for every message, so the Handler's own handleMessage also runs; for a plain
     * Handler it does nothing.
     */
    private boolean handleMarqueeMessage(Message msg) {
        if (msg.what == MARQUEE_WHAT) {
            playMarqueeAnimation();
        }
        return false;
    }

    /**
     * Bound to the main looper, so the tick and the animation it starts run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), (msg) -> handleMarqueeMessage(msg));

    /**
     * Stores the buyers and starts the cycle. A null or empty list cancels any queued tick and
     * drops the view holder. The holder is created once from the buyer_info view and reused
     * afterwards.
     */
    private void showMarquee(List<ProductDetailTem.MarqueeBuyer> marqueeBuyers) {
        if (marqueeBuyers == null || marqueeBuyers.isEmpty()) {
            mHandler.removeMessages(MARQUEE_WHAT);
            mMarqueeView = null;
            return;
        }
        mMarqueeBuyers = marqueeBuyers;
        if (mMarqueeView == null) {
            mMarqueeView = new MarqueeBuyerViewHolder(findViewById(R.id.buyer_info));
        }
        scheduleMarquee();
    }

    /**
     * Replaces any queued tick with one due in 1000 ms, so calls from onResume and from the
     * animation end never stack ticks.
     */
    private void scheduleMarquee() {
        if (mMarqueeBuyers == null || mMarqueeBuyers.isEmpty()) {
            return;
        }
        mHandler.removeMessages(MARQUEE_WHAT);
        mHandler.sendEmptyMessageDelayed(MARQUEE_WHAT, 1000);
    }

    /**
     * Shows the next buyer with a 1.5 s fade in, a 1.5 s hold and a 1.5 s fade out, then, while
     * the page is resumed, schedules the next tick. With the 1 s delay each buyer takes 5.5 s; with
     * 3 buyers the order is 0, 1, 2, 0 and so on.
     */
    private void playMarqueeAnimation() {
        if (mMarqueeIndex >= mMarqueeBuyers.size()) {
            mMarqueeIndex = 0;
        }
        // The post-increment leaves the index pointing at the following buyer for the next tick.
        ProductDetailTem.MarqueeBuyer buyer = mMarqueeBuyers.get(mMarqueeIndex++);
        mMarqueeView.bind(buyer);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mMarqueeView.getView(), "alpha", 0, 1);
        animator1.setDuration(1500);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        // A 1-to-1 alpha animation acts as the hold step inside the sequence.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mMarqueeView.getView(), "alpha", 1, 1);
        animator2.setDuration(1500);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mMarqueeView.getView(), "alpha", 1, 0);
        animator3.setDuration(1500);
        animator3.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playSequentially(animator1, animator2, animator3);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mMarqueeActive) {
                    scheduleMarquee();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Set once the similar module's exposure event has been sent, so the event fires at most once
     * per page.
     */
    private boolean mSimilarExposed = false;
    /**
     * Total vertical scroll of the list, summed from the dy values in onScrolled.
     */
    private int mScrollY;

    /**
     * Stores the product, adds the scroll listener, then builds the header, binds the details and
     * wires the buy actions in that order. bindProductDetail needs the views that initHeaderView
     * finds, and bindBuyActions reads mProductBean in its handlers.
     */
    private void bindNormalProduct(ProductDetailTem.ProductDetailTemData data) {
        mProductBean = data.productInfo;

        setTopBarAlpha(0);
        mRvDetail.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step recomputes the top bar fade from the header's current top
                // offset.
                updateTitleAlpha();
                mScrollY += dy;
                // Fires once the similar view comes within one screen height: with the view top at
                // 3000 px and a 2000 px screen, it fires when mScrollY passes 1000.
                if (mSimilarRecommendView != null && mSimilarRecommendView.getVisibility() == View.VISIBLE &&
                        !mSimilarExposed && mScrollY > mSimilarRecommendView.getTop() - CommonUtils.getScreenHeight(mContext)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("e_name", "相似推荐_模块曝光");
                    map.put("router", "bfl/product/detail");
                    PageTracker.getInstance().sendGlobalEvent("target_show", map);
                    mSimilarExposed = true;
                }
            }
        });

        initHeaderView();
        bindProductDetail(data);
        bindBuyActions(data);
    }

    /**
     * Passes similarProductList to the exposure tracker, even when called from bindHotProducts,
     * together with the page track data, or an empty string when there is none.
     */
    private void reportSimilarExposure(SimilarProductResponse response) {
        if (mExposureTracker != null && response != null && response.data != null && response.data.similarProductList != null) {
            String shareData = response.data.pageTrackData;
            if (shareData == null) {
                shareData = "";
            }
            mExposureTracker.recordItems(true, shareData, response.data.similarProductList);
        }
    }

    /**
     * Requests similar products for the product_detail scene. With useGray set, hot products go
     * into the grid and, on the normal page, similar products go into the header view, which is
     * hidden when the list is empty. Otherwise the header view is hidden on the normal page and
     * similar products go into the grid. Errors and null responses leave the page unchanged.
     */
    private void requestSimilarProducts(final int source) {
        final SimilarProductRequest request = new SimilarProductRequest();
        request.setPlatformSource(mSourcePlatform).setItemId(mItemId).setFromSource("product_detail");
        request.setRequestListener(new ApiRequestListener<SimilarProductResponse>() {

            @Override
            public void onSuccess(SimilarProductResponse response) {
                if (response == null) {
                    Log.e(TAG3, "onSuccess: SimilarProductResponse is null");
                    return;
                }
                if (response.success && response.data != null && response.data.useGray) {
                    bindHotProducts(response);
                    if (source == SOURCE_NORMAL) {
                        if (response.data.similarProductList != null && response.data.similarProductList.size() > 0) {
                            mVSimilarRecommendDivider.setVisibility(View.VISIBLE);
                            mSimilarRecommendView.setVisibility(View.VISIBLE);
                            mSimilarRecommendView.updateView(response.data.similarProductList, response.data.similarProductListSize, response.data.hasMoreSimilar, response.data.moreSimilarTarget);
                        } else {
                            mVSimilarRecommendDivider.setVisibility(View.GONE);
                            mSimilarRecommendView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (source == SOURCE_NORMAL) {
                        mVSimilarRecommendDivider.setVisibility(View.GONE);
                        mSimilarRecommendView.setVisibility(View.GONE);
                    }
                    bindSimilarProducts(response);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * Appends the list to the grid as display type 3 and item type 2, numbers each product and
     * tags its place in the list. Exposure is reported now, or deferred until getPageListener
     * runs.
     */
    private void bindSimilarProducts(final SimilarProductResponse response) {
        if (response.success && response.data != null) {
            if (response.data.similarProductList != null && response.data.similarProductList.size() > 0) {
                mAdapter.setDisplayType(PdtDetailAdapter.typeSimilar);
                mAdapter.setItemType(2);
                mAdapter.addData(response.data.similarProductList);
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < response.data.similarProductList.size(); i++) {
                    ProductBean product = response.data.similarProductList.get(i);
                    product.homePosition = i;
                    // Covers a list of one item, which is both first and last. Examples: one item
                    // gets 3; three items get 1, 0, 2.
                    boolean isA = i == 0 & i == response.data.similarProductList.size() - 1; // 同时是第一行和最后一行
                    if (isA) {
                        product.similarPositionType = PdtDetailAdapter.SimilarVH.MODE_ALL;
                    } else if (i != 0 && i == response.data.similarProductList.size() - 1) { //最后一行并且不是第一行
                        product.similarPositionType = PdtDetailAdapter.SimilarVH.MODE_BOTTOM;
                    } else if (i == 0 && i != response.data.similarProductList.size() - 1) { //第一行并且不是最后一行
                        product.similarPositionType = PdtDetailAdapter.SimilarVH.MODE_TOP;
                    } else if (i != 0 && i != response.data.similarProductList.size() - 1) {
                        product.similarPositionType = PdtDetailAdapter.SimilarVH.MODE_NONE;
                    }
                }
                if (mExposureTracker == null) {
                    mPendingTask = new Runnable() {
                        @Override
                        public void run() {
                            reportSimilarExposure(response);
                        }
                    };
                } else {
                    reportSimilarExposure(response);
                }
            }
        }
    }

    /**
     * Appends hot products as display type 5 and item type 4. Position types alternate by index
     * parity, so four items get 1, 2, 1, 2. The hot-product flag is set last and changes the grid
     * click event name.
     */
    private void bindHotProducts(final SimilarProductResponse response) {
        if (response.success && response.data != null) {
            if (response.data.hotProductList != null && response.data.hotProductList.size() > 0) {
                mAdapter.setDisplayType(PdtDetailAdapter.typeHotProduct);
                mAdapter.setItemType(4);
                mAdapter.addData(response.data.hotProductList);
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < response.data.hotProductList.size(); i++) {
                    ProductBean hotProduct = response.data.hotProductList.get(i);
                    hotProduct.homePosition = i;
                    if (i % 2 == 0) {
                        hotProduct.similarPositionType = 1;
                    } else {
                        hotProduct.similarPositionType = 2;
                    }
                }
                if (mExposureTracker == null) {
                    mPendingTask = new Runnable() {
                        @Override
                        public void run() {
                            reportSimilarExposure(response);
                        }
                    };
                } else {
                    reportSimilarExposure(response);
                }
                mHasHotProducts = true;
            }
        }
    }

    /**
     * Event bus callback for OperationResult. The message is toasted in both cases; only the log
     * line differs.
     */
    public void onEventMainThread(OperationResult result) {
        if (result.success) {
            showToast(result.message);
            Log.i(TAG3, "onEventMainThread: auth success");
        } else {
            showToast(result.message);
            Log.i(TAG3, "onEventMainThread: auth failed");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus first, lets the strategy release its resources, then
        // removes the queued marquee tick so no tick outlives the activity.
        unregisterEventbus();
        super.onDestroy();
        if (null != mBuyAction) {
            mBuyAction.destroy();
        }
        mHandler.removeMessages(MARQUEE_WHAT);
    }

    /**
     * 更新标题的透明度
     */
    private void updateTitleAlpha() {
        // The fade span is 150 dp minus the status bar and a 44 dp bar. At density 3 with a 72 px
        // status bar it is 450 − 72 − 132 = 246 px. A header top of −123 gives titleHeight 123 and
        // alpha 1 − 123/246 = 0.5; once the header has moved 246 px or more, alpha is 1.
        float AlphaStart = CommonUtils.dpToPx(SCROLL_THRESHOLD_DP)
                - CommonUtils.getStatusBarHeight(mContext) - CommonUtils.dpToPx(44);
        float titleHeight = AlphaStart - Math.abs(mHeaderContainer.getTop());
        // At rest the header top is 0, so titleHeight equals AlphaStart and alpha is 0.
        float alpha =
                titleHeight >= AlphaStart ? 0
                        : titleHeight < AlphaStart && titleHeight > 0 ? (1.0f - titleHeight * 1.0f / AlphaStart)
                        : 1.0f;
        setTopBarAlpha(alpha);
    }

    /**
     * Returns 0 below Lollipop, so the top bar then gets no extra top margin.
     */
    private int getStatusBarHeight() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return CommonUtils.getStatusBarHeight(this);
        }
        return 0;
    }

    /**
     * Fades the title and background with alpha and cross-fades the back icon around 0.5. Below
     * 0.5 the black icon fades out as 1 − 2a, so 0.25 gives 0.5. At 0.5 or above the white icon
     * fades in as (a − 0.5) × 2, so 0.75 gives 0.5. The divider shows only in the upper half.
     */
    public void setTopBarAlpha(float alpha) {
        mTvTopTitle.setAlpha(alpha);
        mTopbarBg.setAlpha(alpha);
        if (alpha < 0.5) {
            mViewBack.setImageResource(R.drawable.ic_shop_back_black);
            setBackButtonAlpha(1.0f - alpha * 2.0f);
            mHbTopbar.setDiviedLine(false);
        } else {
            mViewBack.setImageResource(R.drawable.ic_shop_back_white);
            setBackButtonAlpha((float) (alpha - 0.5) * 2);
            mHbTopbar.setDiviedLine(true);
        }
    }

    private void setBackButtonAlpha(float alpha) {
        mViewBack.setAlpha(alpha);
    }

    /**
     * 初始化顶部条
     */
    private void initTopBar() {
        // Makes the status bar transparent and pushes the top bar down by the status bar height so
        // it sits below it. The white back icon and divider set here are replaced when onCreate
        // sets alpha 0.
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, true);
        mHbTopbar = (HBTopbar) findViewById(R.id.hb_topbar);
        int statusBarHeight = getStatusBarHeight();
        FrameLayout.LayoutParams topBarLayoutParams = (FrameLayout.LayoutParams) mHbTopbar.getLayoutParams();
        topBarLayoutParams.topMargin = statusBarHeight;
        mHbTopbar.setLayoutParams(topBarLayoutParams);
        // 点击返回
        mViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mViewBack.setImageResource(R.drawable.ic_shop_back_white);
        mHbTopbar.setDiviedLine(true);
    }

    private void hideBuyHints() {
        // Resets every hint so a rebind never leaves an earlier bubble visible.
        mFlNewerIntroduce.setVisibility(View.GONE);
        mLlCashBackHint.setVisibility(View.GONE);
        mLlCashBackHintBottom.setVisibility(View.GONE);
        mLlBuyHint.setVisibility(View.GONE);
    }

    /**
     * With the collect button hidden, the buy/share row gets a 12 dp left margin instead of 0; its
     * other margins are kept.
     */
    private void setCollectVisible(boolean isShow) {
        mLlCollect.setVisibility(isShow ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams rlBuyAndShare = (RelativeLayout.LayoutParams) mRlBuyAndShare.getLayoutParams();
        if (isShow) {
            rlBuyAndShare.setMargins(0, rlBuyAndShare.topMargin, rlBuyAndShare.rightMargin, rlBuyAndShare.bottomMargin);
            mRlBuyAndShare.setLayoutParams(rlBuyAndShare);
        } else {
            rlBuyAndShare.setMargins(BdUtils.dpToPxFloat(12), rlBuyAndShare.topMargin, rlBuyAndShare.rightMargin, rlBuyAndShare.bottomMargin);
            mRlBuyAndShare.setLayoutParams(rlBuyAndShare);
        }
    }

    /**
     * 设置底部分享赚入口和购买入口/分割线是否显示并修改按钮样式
     */
    public void setBottomBarShown(boolean isShow) {
        // Public and not called in this class. Showing restores share and the divider with the
        // normal buy background. Hiding also hides the plain share text and switches both buy
        // entries to the free-buy background. Either way the cash back bubble is re-anchored to
        // the horizontal centre.
        if (isShow) {
            mDividingLine.setVisibility(View.VISIBLE);
            mLlShare.setVisibility(View.VISIBLE);
            llBuy.setBackgroundResource(R.drawable.bg_pd_detail_buy);
            tvGoToBuy.setBackgroundResource(R.drawable.bg_pd_detail_buy);
        } else {
            mDividingLine.setVisibility(View.GONE);
            mLlShare.setVisibility(View.GONE);
            tvShareToFriend.setVisibility(View.GONE);
            llBuy.setBackgroundResource(R.drawable.bg_pd_detail_free_buy);
            tvGoToBuy.setBackgroundResource(R.drawable.bg_pd_detail_free_buy);
        }
        RelativeLayout.LayoutParams rlCashBackHint = (RelativeLayout.LayoutParams) mLlCashBackHint.getLayoutParams();
        rlCashBackHint.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlCashBackHint.removeRule(RelativeLayout.ALIGN_RIGHT);
        mLlCashBackHint.setLayoutParams(rlCashBackHint);
    }

    /**
     * Recolours the buy button's background, hides the saving hint and shows hint in white in the
     * price text. color must parse with Color.parseColor or it throws, and the background must be
     * a GradientDrawable for the cast.
     */
    public void setBuyButtonStyle(String color, String hint) {
        GradientDrawable drawable = (GradientDrawable) llBuy.getBackground();
        drawable.setColor(Color.parseColor(color));
        mTvBuySavePriceHint.setVisibility(View.GONE);
        mTvBuySavePrice.setText(hint);
        mTvBuySavePrice.setTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pdt_layout;
    }

    /**
     * Page-level tracking params: the Intent item id under both iid and item_id, plus type and
     * platformSource.
     */
    @Override
    public HashMap<String, Object> getExtMapInfo() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("iid", mItemId);
        paramsMap.put("item_id", mItemId);
        paramsMap.put("type", mType);
        paramsMap.put("platform", mPlatformSource);
        return paramsMap;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds the single copy entry; MENU_COPY lets onContextItemSelected recognise it.
        menu.add(1, MENU_COPY, 1, "复制");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mTvName != null) {
            if (item.getItemId() == MENU_COPY) {
                BdUtils.copyToClipboard(mContext, mTvName.getText().toString());
                showToast("复制成功");
                HashMap map = new HashMap();
                map.put("item_id", mItemId);
                PageTracker.getInstance().sendEvent("商详标题复制", map);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    /**
     * Empty, so hybrid lifecycle listeners are never kept by this activity.
     */
    @Override
    public void addListener(LifeCycle listener) {

    }

    @Override
    public void removeListener(LifeCycle listener) {

    }

    /**
     * Label for statuses 1 to 3, and empty for 0 or any other value. It is public and not called
     * in this class.
     */
    public String getSeckillStatusText() {
        if (mSeckillStatus == 1) {
            return "即将开始";
        } else if (mSeckillStatus == 2) {
            return "立即抢购";
        } else if (mSeckillStatus == 3) {
            return "抢光了";
        }
        return "";
    }

    /**
     * Bottom bar and top bar views bound from R2 ids. initTopBar uses them right after
     * super.onCreate, so they must be bound by the time it returns.
     */
    @BindView(R2.id.view_back)
    ImageView mViewBack;
    @BindView(R2.id.ll_buy)
    LinearLayout llBuy;
    @BindView(R2.id.ll_collect)
    public View mLlCollect;
    @BindView(R2.id.btn_collect)
    public TextView mTvCollect;
    @BindView(R2.id.btn_collect_img)
    public ImageView mImgCollect;
    @BindView(R2.id.ll_share)
    public View mLlShare;
    @BindView(R2.id.tv_buy_save_price_hint)
    public TextView mTvBuySavePriceHint;
    @BindView(R2.id.tv_buy_save_price)
    public TextView mTvBuySavePrice;
    @BindView(R2.id.tv_share_save_price)
    TextView mTvShareSavePrice;
    @BindView(R2.id.tv_share_save_price_hint)
    TextView mTvShareSavePriceHint;
    @BindView(R2.id.tv_share)
    TextView tvShareToFriend;
    @BindView(R2.id.ly_total)
    RelativeLayout mRlBuyAndShare;
    @BindView(R2.id.iv_pdt_float_ads)
    ImageView mIvPdtFloatAds;
    /**
     * Pull-to-refresh wrapper; its inner RecyclerView holds the adapter, the scroll listener and
     * the exposure tracker.
     */
    @BindView(R2.id.rv_detail)
    PullToRefreshRecyclerView mRvDetail;
    @BindView(R2.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R2.id.hb_topbar)
    HBTopbar mHbTopbar;
    @BindView(R2.id.tv_top_title)
    TextView mTvTopTitle;
    @BindView(R2.id.iv_top_bg)
    ImageView mTopbarBg;
    /**
     * Looked up in initHeaderView rather than bound, because it lives in the inflated header.
     */
    private TextView mTvTaoBaoDetail;
    @BindView(R2.id.empty_view)
    EmptyView mEmptyView;
    private TextView mTvName;
    @BindView(R2.id.tv_go_to_buy)
    TextView tvGoToBuy;
    @BindView(R2.id.view_dividing_line)
    View mDividingLine;
    /**
     * Pager adapter created in initHeaderView; its count decides whether the dot indicator shows.
     */
    private AdsAdapter mAdsAdapter;
    private ViewPagerIndicator mIndicator;
    private ParallaxViewPager mParallaxViewPager;

}
