package com.valsaro.beifanli.home.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.minebex.android.hbrouter.HBRouter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.BaseFragmentStateAdapter;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.ViewPagerAnalyzer;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.model2.TabImage;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.views.PagerSlidingPictureTabStrip;
import com.valsaro.beifanli.base.BdBaseFragment;
import com.valsaro.beifanli.base.DialogPriorityManager;
import com.valsaro.beifanli.base.dialogcenter.DialogCenter;
import com.valsaro.beifanli.base.dialogcenter.NewPersonGuideDialog;
import com.valsaro.beifanli.base.dialogcenter.RebateUserPopupGetRequest;
import com.valsaro.beifanli.base.dialogcenter.RebateUserPopupModel;
import com.valsaro.beifanli.base.event.PayloadHolder;
import com.valsaro.beifanli.base.model.HighLightModel;
import com.valsaro.beifanli.base.model.MessageCenterCountModel;
import com.valsaro.beifanli.base.request.HighLightRequest;
import com.valsaro.beifanli.base.task.MessageCenterManager;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ClickEventTracker;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.UpdateUtils;
import com.valsaro.beifanli.base.utils.highlight.HighLightBuilder;
import com.valsaro.beifanli.base.utils.highlight.interfaces.GuideExplainLayout;
import com.valsaro.beifanli.base.utils.highlight.interfaces.HighLightInterface;
import com.valsaro.beifanli.base.utils.highlight.shape.HighLightShapeBuilder;
import com.valsaro.beifanli.base.view.HomeNestedScrollParent;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.event.ColorEvent;
import com.valsaro.beifanli.home.event.HiddenEvent;
import com.valsaro.beifanli.home.event.PageScrollEvent;
import com.valsaro.beifanli.home.event.PositionEvent;
import com.valsaro.beifanli.home.event.RefreshHomeEvent;
import com.valsaro.beifanli.home.event.UrlEvent;
import com.valsaro.beifanli.home.fragment.home.HomeFragment;
import com.valsaro.beifanli.home.fragment.home.HomeGuessULikeFragment;
import com.valsaro.beifanli.home.fragment.home.HomePageFragment;
import com.valsaro.beifanli.home.model.CategorysBean;
import com.valsaro.beifanli.home.model.HomeTabBean;
import com.valsaro.beifanli.home.request.HomeTabRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@PageTag("首页")
public class HomeContainerFragment extends BdBaseFragment {
    private static final String TAG = "HomeContainerFragment";

    private static final int ICON_TOP_HEIGHT = 19;
    public static final String KEY_DEFAULT_THEME_COLOR = "key_default_theme_color";
    private FrameLayout flBottom;
    private ImageView ivBottom;
    private ImageView ivSerach;
    private FrameLayout flSearch;
    private LinearLayout llHeader;
    private ImageView ivBottomTab;
    private TextView mTvSearch;
    private PagerSlidingPictureTabStrip mTabIndicator;
    private EmptyView mEmptyView;
    private CategoryPagerAdapter mAdapter;
    private String mCurrentDate = TimeUtils.getCurrentDate();
    private static final String KEY_BFL_APP_UPDATE = "key_bfl_app_update";
    private int mCurrentPosition = 0;
    private List<CategorysBean> mCategorysBeans; //已添加Tabs
    private ViewPagerAnalyzer mVpHome;
    private ImageView mIvCategory;
    private ImageView mIvSearchLogo;
    private ImageView mIvSearchLeftBt;
    private TextView mTvSearchLeftBt;
    private ImageView mIvSearchRightBt;
    private TextView mTvSearchRightBt;
    private HighLightBuilder mHightLight;
    private HomeNestedScrollParent mNSP;
    private boolean homeGuideChart;

    private ImageView mIvTipRightArrow;
    private LinearLayout mLlSearchLeftBt;
    private RelativeLayout mLlSearchRightBt;
    private View mVSearchBg;
    private LinearLayout llBottomTipContainer;
    private TextView mTvTipTitle;
    private TextView mTvTipActionTitle;

    private TextView mTvMessageUnreadCount;

    private String mCategoryTarget;//分类入口目标标识
    private boolean newPersonDialogHasDone;//新手引导
    private boolean hightLightCanShowStatus;//高光引导页展示状态

    private int mDefaultThemeColor;
    private String mRightBtnType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 请求新手引导数据
        requestNewPersonGuideDialog();
        getHighLightParams();
        mFragmentView = inflater.inflate(R.layout.fragment_home_container, container, false);
        mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.emptyView);
        mTvSearch = (TextView) mFragmentView.findViewById(R.id.tvSearch);
        flBottom = (FrameLayout) mFragmentView.findViewById(R.id.flBottom);
        ivBottom = (ImageView) mFragmentView.findViewById(R.id.ivBottom);
        ivBottomTab = (ImageView) mFragmentView.findViewById(R.id.ivBottomTab);
        ivSerach = (ImageView) mFragmentView.findViewById(R.id.ivSerach);
        mVSearchBg = mFragmentView.findViewById(R.id.vSearchBg);
        mIvSearchLogo = (ImageView) mFragmentView.findViewById(R.id.ivSearchLogo);
        flSearch = (FrameLayout) mFragmentView.findViewById(R.id.flSearch);
        llHeader = (LinearLayout) mFragmentView.findViewById(R.id.llHeader);
        llBottomTipContainer = (LinearLayout) mFragmentView.findViewById(R.id.llBottomTipContainer);
        mTvTipTitle = (TextView) mFragmentView.findViewById(R.id.tv_tip_title);
        mTvTipActionTitle = (TextView) mFragmentView.findViewById(R.id.tv_tip_action_title);
        mIvTipRightArrow = (ImageView) mFragmentView.findViewById(R.id.iv_tip_right_arrow);
        mVpHome = (ViewPagerAnalyzer) mFragmentView.findViewById(R.id.vp_home_frame);
        mNSP = (HomeNestedScrollParent) mFragmentView.findViewById(R.id.mNSP);
        // 注册分页头部需要联动的动画View
        HomeNestedScrollParent.addUnionMoveViewMap(HomeNestedScrollParent.HOME_IV_TOP, ivSerach);
        mIvCategory = (ImageView) mFragmentView.findViewById(R.id.img_category);
        mLlSearchLeftBt = (LinearLayout) mFragmentView.findViewById(R.id.llSearchLeftBt);
        mIvSearchLeftBt = (ImageView) mFragmentView.findViewById(R.id.ivSearchLeftBt);
        mTvSearchLeftBt = (TextView) mFragmentView.findViewById(R.id.tvSearchLeftBt);
        mLlSearchRightBt = (RelativeLayout) mFragmentView.findViewById(R.id.llSearchRightBt);
        mTvSearchRightBt = (TextView) mFragmentView.findViewById(R.id.tvSearchRightBt);
        mIvSearchRightBt = (ImageView) mFragmentView.findViewById(R.id.ivSearchRightBt);
        mTvMessageUnreadCount = (TextView) mFragmentView.findViewById(R.id.tvUnreadCount);
        mTabIndicator = (PagerSlidingPictureTabStrip) mFragmentView.findViewById(R.id.sliding_tab_strip);
        HashMap<String, Object> additionMap = new HashMap<>();
        mVpHome.setAdditionMap(additionMap);

        mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position > 0 && positionOffset == 0) {
                    EventBus.getDefault().post(new ColorEvent(mDefaultThemeColor));
                }
                if (!(mVpHome.getScrollX() > BdUtils.getScreenWidth(getActivity()))) {
                    EventBus.getDefault().post(new PageScrollEvent(position, positionOffset, positionOffsetPixels));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        mVSearchBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://m.shop.example/ctl/dist/weex/search.js");
                bundle.putString("navigationBarHidden", "1");
                HBRouter.open(getContext(), "beifanli://bb/base/weex", bundle);
                HashMap<String, Object> param = new HashMap<>();
                PageTracker.getInstance().sendEvent("首页商品搜索按钮", param);
            }
        });

        findViewById(R.id.btn_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openRouterOrUrl(getContext(), mCategoryTarget);//跳转分类页
                ClickEventTracker.trackClickEvent("e_name", "搜索分类入口_点击");
            }
        });

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return mFragmentView;
    }

    /**
     * 请求新手引导弹窗
     */
    private NewPersonGuideDialog personGuideDialog;
    private void requestNewPersonGuideDialog() {
        if (personGuideDialog != null && personGuideDialog.isShowing()) return;
        RebateUserPopupGetRequest request = new RebateUserPopupGetRequest();
        request.routeToHome().withType("newPersonGuide").setRequestListener(new ApiRequestListener<RebateUserPopupModel>() {
            @Override
            public void onSuccess(RebateUserPopupModel result) {
                showNewPersonGuide(result);
            }

            @Override
            public void onError(Exception e) {
                NewPersonGuideDialog.Companion.setDismissed(true);
                newPersonDialogHasDone = true;
            }

            @Override
            public void onComplete() {

            }

            private void showNewPersonGuide(RebateUserPopupModel result) {
                if (!result.getSuccess() ||
                        result.getData() == null ||
                        result.getData().getNewerPersonGuideInfo() == null) {
                    NewPersonGuideDialog.Companion.setDismissed(true);
                    newPersonDialogHasDone = true;
                    return;
                }
                personGuideDialog = new NewPersonGuideDialog(AppGlobals.getTopActivity(), result.getData().getNewerPersonGuideInfo());
                personGuideDialog.setCancelListener(new NewPersonGuideDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        if (hightLightCanShowStatus) {
                            hightLightCanShowStatus = false;
                            setHighLightView();
                        }
                        newPersonDialogHasDone = true;
                    }
                });
                HashMap<String, Object> param = new HashMap<>();
                param.put("e_name", "新手搜索教程浮层_曝光");
                PageTracker.getInstance().sendGlobalEvent("float_start", param);
                personGuideDialog.show();
            }
        });
        NetClient.enqueue2(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hightLightCanShowStatus) {
            hightLightCanShowStatus = false;
            setHighLightView();
        }
    }

    private void setGuideAndDialogStatus() {
        HighLightBuilder.HighlightState.setHighLightDone(true);
        DialogCenter.INSTANCE.showDialogs(getActivity());
    }


    private void setHighLightView() {
        mHightLight = new HighLightBuilder(getActivity()).intercept(false).enableNext().setGuideExplainLayout(new GuideExplainLayout() {
            @Override
            public void onViewCreated(View view) {
                Button button = (Button) view.findViewById(R.id.btMsgHasKnow);
                if (button != null) {
                    button.setOnClickListener(this::onKnowClicked);
                }
            }

            private void onKnowClicked(View view) {
                mHightLight.remove();
            }
        }).setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
            @Override
            public void onLayouted() {
                mHightLight.addHighLight(R.id.llSearchLeftBt, R.layout.highlight_home_chart,
                        new HighLightShapeBuilder().setOffset(BdUtils.dpToPx(getActivity(), -6)));
                mHightLight.show();
            }
        }).intercept(false).setClickCallback(new HighLightInterface.OnClickCallback() {
            @Override
            public void onClick() {

            }
        }).setOnShowCallback((HighLightInterface.OnShowCallback) view -> HighLightBuilder.HighlightState.setHighLightDone(false))
                .setOnRemoveCallback((HighLightInterface.OnRemoveCallback) () -> {
            setGuideAndDialogStatus();
            DialogCenter.INSTANCE.showDialogs(getActivity());
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        EventBus.getDefault().post(new HiddenEvent(hidden));
    }

    private void setTabIndicator() {
        mTabIndicator.setViewPager(mVpHome);
        mTabIndicator.smoothScrollTo(0, 0);
        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                EventBus.getDefault().post(new PositionEvent(mCurrentPosition));
                HashMap<String, Object> params = new HashMap<>();
                if (position > 0 && position < mCategorysBeans.size()) {
                    params.put("tab", mCategorysBeans.get(position));
                }
                PageTracker.getInstance().sendEvent("首页类目按钮点击", params);
            }
        });
        mTabIndicator.setTextColor(getResources().getColor(R.color.white));
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.white));
        mTabIndicator.setTabTextSizeSelected(15);
        mTabIndicator.setTextSize(14);
        mTabIndicator.setIndicatorHeight(BdUtils.dpToPxFloat(3.0F));
        mTabIndicator.setIndicatorColor(getResources().getColor(R.color.white));

    }

    private void getContainerData() {
        HomeTabRequest addTabRequest = new HomeTabRequest();
        addTabRequest.setRequestListener(new ApiRequestListener<HomeTabBean>() {
            @Override
            public void onSuccess(HomeTabBean result) {
                handleContainerData(result);
            }

            @Override
            public void onError(Exception e) {
                setGuideAndDialogStatus();
                mEmptyView.resetAsFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getHighLightParams();
                        getContainerData();
                    }
                });
            }

            @Override
            public void onComplete() {
            }

            private void handleContainerData(HomeTabBean result) {
                if (result == null || !result.success|| result.data == null) {
                    mEmptyView.resetAsFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContainerData();
                        }
                    });
                    return;
                }
                mEmptyView.setVisibility(View.GONE);
                final HomeTabBean.DataBean data = result.data;
                mCategoryTarget = result.data.categoryTarget;
                if (TextUtils.isEmpty(mCategoryTarget)) {
                    findViewById(R.id.img_category).setVisibility(View.GONE);
                    findViewById(R.id.btn_category).setVisibility(View.GONE);
                }
                PreferenceUtils.putSecureString(getActivity(), KEY_DEFAULT_THEME_COLOR, result.data.defaultThemeColor);
                mDefaultThemeColor = BdUtils.parseColorWithFallback(result.data.defaultThemeColor, "#FFFF4119");
                EventBus.getDefault().post(new ColorEvent(mDefaultThemeColor));

                if (data.topBarInfo != null) {
                    mTvSearch.setText(TextUtils.isEmpty(data.topBarInfo.searchPlaceholder) ? "搜全网商品，领优惠券拿返利" : data.topBarInfo.searchPlaceholder);
                    setSearchIconData(mIvSearchLeftBt, mTvSearchLeftBt, mLlSearchLeftBt, data.topBarInfo.leftIcon);
                    setRightIconData(mIvSearchRightBt, mTvSearchRightBt, mLlSearchRightBt, mTvMessageUnreadCount, mVSearchBg, data.topBarInfo.rightIcon);

                    if (data.topBarInfo.searchIcon != null && !TextUtils.isEmpty(data.topBarInfo.searchIcon.url))
                        ImageLoadUtils.loadImageDefault(getContext(), data.topBarInfo.searchIcon.url, mIvSearchLogo);
                } else {
                    mLlSearchLeftBt.setVisibility(View.GONE);
                }
                //加载分类icon
                if (!TextUtils.isEmpty(data.categoryIcon)) {
                    ImageLoadUtils.loadImageDefault(getContext(), data.categoryIcon, mIvCategory);
                }
                mCategorysBeans = data.categorys;
                if (mAdapter == null) {
                    mAdapter = new CategoryPagerAdapter(getChildFragmentManager(), mCategorysBeans);
                    mVpHome.setAdapter(mAdapter);
                    setTabIndicator();
                } else {
                    mAdapter.setTabs(mCategorysBeans);
                    mVpHome.setCurrentItem(mAdapter.findJingxuanPosition());

                    mTabIndicator.notifyDataSetChanged();
                    mTabIndicator.smoothScrollTo(0, 0);
                }
                if (data.topBarInfo != null && data.topBarInfo.bottomTip != null) {
                    llBottomTipContainer.setVisibility(View.VISIBLE);
                    mTvTipTitle.setText(data.topBarInfo.bottomTip.title);
                    mTvTipActionTitle.setText(data.topBarInfo.bottomTip.actionTitle);
                    if (TextUtils.isEmpty(data.topBarInfo.bottomTip.target)) {
                        mIvTipRightArrow.setVisibility(View.GONE);
                    } else {
                        mIvTipRightArrow.setVisibility(View.VISIBLE);
                    }
                    llBottomTipContainer.setOnClickListener(view -> onBottomTipClick(data, view));
                } else {
                    llBottomTipContainer.setVisibility(View.GONE);
                }
            }

            private void onBottomTipClick(final HomeTabBean.DataBean data, View view) {
                Router.openRouterOrUrl(getContext(), data.topBarInfo.bottomTip.target);
            }

        });

        NetClient.enqueue2(addTabRequest);
        mEmptyView.resetAsFetching();
    }

    private void setSearchIconData(ImageView mIvSearchLeftBt, TextView mTvSearchLeftBt, ViewGroup viewGroup, final HomeTabBean.SearchIconInfoBean iconInfo) {
        if (iconInfo != null) {
            if (TextUtils.isEmpty(iconInfo.title)) {
                mTvSearchLeftBt.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvSearchLeftBt.getLayoutParams();
                layoutParams.width = DeviceInfo.dpToPx(getContext(), 22.0F);
                layoutParams.height = DeviceInfo.dpToPx(getContext(), 22.0F);
                mIvSearchLeftBt.setLayoutParams(layoutParams);
            } else {
                mTvSearchLeftBt.setVisibility(View.VISIBLE);
                mTvSearchLeftBt.setText(iconInfo.title);
            }
            ImageLoadUtils.loadImageAutoGif(getActivity(), iconInfo.url, mIvSearchLeftBt);

            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openRouterOrUrl(getContext(), iconInfo.target);
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("e_name", "首页左上角icon点击");
                    PageTracker.getInstance().sendGlobalEvent("event_click", param);
                }
            });

            if (homeGuideChart && !TextUtils.isEmpty(iconInfo.url)) {
                hightLightCanShowStatus = true;
                HighLightBuilder.HighlightState.setHighLightDone(false);// 是高光引导页
                if (newPersonDialogHasDone) { //没有新手引导，直接走高光
                    hightLightCanShowStatus = false;
                    setHighLightView();
                }
            } else {
                setGuideAndDialogStatus();
            }
        } else {
            setGuideAndDialogStatus();
            viewGroup.setVisibility(View.GONE);
        }
    }

    private void setRightIconData(ImageView mIvSearchRightBt, TextView mTvSearchRightBt, ViewGroup viewGroup, TextView mTvMessageUnreadCount, View mVSearchBg, final HomeTabBean.SearchIconInfoBean iconInfo) {
        if (iconInfo != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewGroup.getLayoutParams();
            if (TextUtils.isEmpty(iconInfo.title)) {
                mTvSearchRightBt.setVisibility(View.GONE);

                layoutParams.rightMargin = 0;
                layoutParams.width = DeviceInfo.dpToPx(getContext(), 46.0F);
                layoutParams.height = -1;
                viewGroup.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mIvSearchRightBt.getLayoutParams();
                iconLayoutParams.width = DeviceInfo.dpToPx(getContext(), 22.0F);
                iconLayoutParams.height = DeviceInfo.dpToPx(getContext(), 22.0F);
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mIvSearchRightBt.setLayoutParams(iconLayoutParams);

                RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) mVSearchBg.getLayoutParams();
                bgLayoutParams.rightMargin = 0;
                mVSearchBg.setLayoutParams(bgLayoutParams);
            } else {
                mTvSearchRightBt.setVisibility(View.VISIBLE);
                mTvSearchRightBt.setText(iconInfo.title);
            }
            ImageLoadUtils.loadImageDefault(getActivity(), iconInfo.url, mIvSearchRightBt);


            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openRouterOrUrl(getContext(), iconInfo.target);
                    if (HomeTabBean.TAB_TYPE_MESSAGE.equals(iconInfo.type)) {
                        ClickEventTracker.trackClickEvent("e_name", "消息中心");
                    }
                }
            });

            if (HomeTabBean.TAB_TYPE_MESSAGE.equals(iconInfo.type)) {
                mRightBtnType = HomeTabBean.TAB_TYPE_MESSAGE;
                LogUtils.debug(TAG, "触发消息数字更新");
                MessageCenterManager.getInstance().start();
            }
        } else {
            viewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getContainerData();
    }

    private void getHighLightParams() {
        HighLightRequest highLightRequest = new HighLightRequest();
        highLightRequest.setRequestListener(new ApiRequestListener<HighLightModel>() {
            @Override
            public void onSuccess(HighLightModel result) {
                handleHighLightResult(result);
            }

            @Override
            public void onError(Exception e) {
                setGuideAndDialogStatus();
            }

            @Override
            public void onComplete() {
            }

            private void handleHighLightResult(HighLightModel result) {
                if (result == null) {
                    setGuideAndDialogStatus();
                    Log.w(TAG, "onSuccess: result illegal");
                    return;
                }
                homeGuideChart = result.getData();
                if (!result.getData()) {
                    setGuideAndDialogStatus();
                }
            }
        });
        NetClient.enqueue2(highLightRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private static class CategoryPagerAdapter extends BaseFragmentStateAdapter implements PagerSlidingPictureTabStrip.PromotionIconTabProvider {
        private List<CategorysBean> tabs;

        CategoryPagerAdapter(FragmentManager fm, List<CategorysBean> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title == null ? "" : tabs.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            CategorysBean bean = tabs.get(position);
            Bundle b = new Bundle();
            BaseFragment fm;

            if(bean.isRecommand()){
                fm = new HomeFragment();
            }else if (bean.isGuessULike()) {
                fm = new HomeGuessULikeFragment();
            }else {
                fm = new HomePageFragment();
            }
            fm.setTab(bean.title);

            b.putInt("position", position);
            b.putParcelable("category", bean);
            fm.setArguments(b);

            return fm;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setTabs(List<CategorysBean> tabs) {
            if(tabs == null){
                tabs = new ArrayList<>();
            }
            if(this.tabs == null){
                this.tabs = new ArrayList<>();
            }

            this.tabs.clear();
            this.tabs.addAll(tabs);
            notifyDataSetChanged();
        }

        private BaseFragment createFragment(CategorysBean categorysBean){
            Fragment f = null;
            return f instanceof BaseFragment ? ((BaseFragment)f) : new BaseFragment();
        }

        private int findJingxuanPosition(){
            if(tabs == null)
                return 0;
            for (int i = 0; i < tabs.size(); i++){
                if(tabs.get(i) != null && TextUtils.equals(tabs.get(i).nameEn , "jingxuan")){
                   return i;
                }
            }

            return 0;
        }

        @Override
        public TabImage getTabImage(int index) {
            return null;
        }
    }

    public void onEventMainThread(ColorEvent changeTitleBgEvent) {
        if(ivBottom != null && !mIsUsingThemeBg) {
            ivBottom.setBackgroundColor(changeTitleBgEvent.color);
            ivBottomTab.setBackgroundColor(changeTitleBgEvent.color);
            ivSerach.setBackgroundColor(changeTitleBgEvent.color);
        }
    }

    private boolean mIsUsingThemeBg = false;

    public void onEventMainThread(UrlEvent themeImgEvent) {
        ImageLoadUtils.loadIntoTarget(getContext(), themeImgEvent.url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    mIsUsingThemeBg = true;
                    ivSerach.setImageBitmap(resource);
                    ivBottomTab.setImageBitmap(resource);
                    ivBottom.setImageBitmap(resource);
                }
            }
        });
    }

    public void onEventMainThread(MessageCenterCountModel messageCenter) {
        if (HomeTabBean.TAB_TYPE_MESSAGE.equals(mRightBtnType)) {
            if (mTvMessageUnreadCount == null) return;
            if (messageCenter.data.unreadMessage == 0) {
                mTvMessageUnreadCount.setVisibility(View.GONE);
            } else {
                mTvMessageUnreadCount.setVisibility(View.VISIBLE);
                mTvMessageUnreadCount.setText(String.valueOf(messageCenter.data.unreadMessage));
            }
        }
    }

    public void onEventMainThread(RefreshHomeEvent updateEvent) {
        String date = PreferenceUtils.getString(getContext(), KEY_BFL_APP_UPDATE);
        if (!mCurrentDate.equals(date)) {
            UpdateUtils.checkUpdate(getContext(),false);
            PreferenceUtils.putSecureString(getContext(), KEY_BFL_APP_UPDATE, TimeUtils.getCurrentDate());
        } else {
            DialogPriorityManager.getInstance().requestNext();
        }
    }

    public void onEventMainThread(final PayloadHolder event) {
        if (event == null || TextUtils.isEmpty(event.text) || mCategorysBeans == null) {
            return;
        }
        for (int i = 0; i < mCategorysBeans.size(); i++) {
            if (TextUtils.equals(mCategorysBeans.get(i).nameEn, event.text)) {
                mVpHome.setCurrentItem(i);
                break;
            }
        }
    }
}
