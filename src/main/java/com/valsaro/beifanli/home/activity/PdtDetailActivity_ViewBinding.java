/*
 * Binds PdtDetailActivity's product-detail views to its fields and later clears them. The
 * constructor assigns every field from the source view by layout id through Utils.b, which also
 * takes the expected class, or through Utils.a, which takes none. unbind nulls the same fields and
 * drops the target. Construction has to come first, and unbind may run only once.
 */
package com.valsaro.beifanli.home.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.home.R;

/**
 * 商品详情
 */


public class PdtDetailActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind; a null value is what marks the bindings as cleared.
	 */
	private PdtDetailActivity target;

	/**
	 * Takes the activity's window decor view as the source root that is handed to every lookup
	 * below.
	 */
	public PdtDetailActivity_ViewBinding(PdtDetailActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	/**
	 * The fields are written directly from this class, so they must stay non-private in
	 * PdtDetailActivity; each description string names its field.
	 */
	public PdtDetailActivity_ViewBinding(PdtDetailActivity target, View source) {
		this.target = target;

		target.mRvDetail = Utils.findRequiredViewAsType(source, R.id.rvDetail, "field 'mRvDetail'", PullToRefreshRecyclerView.class);
		target.mTopbarBg = Utils.findRequiredViewAsType(source, R.id.topbar_container, "field 'mTopbarBg'", ImageView.class);
		target.mHbTopbar = Utils.findRequiredViewAsType(source, R.id.hb_topbar, "field 'mHbTopbar'", HBTopbar.class);
		target.mTvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'mTvTopTitle'", TextView.class);
		target.mViewBack = Utils.findRequiredViewAsType(source, R.id.topbar_back_container, "field 'mViewBack'", ImageView.class);

		// mLlShare, mLlCollect and mDividingLine are the only fields bound through Utils.a, with
		// no class argument, unlike the rest.
		target.mLlShare = Utils.findRequiredView(source, R.id.llShare, "field 'mLlShare'");
		target.mLlCollect = Utils.findRequiredView(source, R.id.llCollect, "field 'mLlCollect'");
		target.mImgCollect = Utils.findRequiredViewAsType(source, R.id.imgCollect, "field 'mImgCollect'", ImageView.class);
		target.mTvCollect = Utils.findRequiredViewAsType(source, R.id.tvCollect, "field 'mTvCollect'", TextView.class);

		target.mTvBuySavePrice = Utils.findRequiredViewAsType(source, R.id.tvBuySavePrice, "field 'mTvBuySavePrice'", TextView.class);
		target.mTvBuySavePriceHint = Utils.findRequiredViewAsType(source, R.id.tvBuySavePriceHint, "field 'mTvBuySavePriceHint'", TextView.class);
		target.mTvShareSavePrice = Utils.findRequiredViewAsType(source, R.id.tvShareSavePrice, "field 'mTvShareSavePrice'", TextView.class);
		target.mTvShareSavePriceHint = Utils.findRequiredViewAsType(source, R.id.tvShareSavePriceHint, "field 'mTvShareSavePriceHint'", TextView.class);
		target.mIvBuyIcon = Utils.findRequiredViewAsType(source, R.id.ivBuyIcon, "field 'mIvBuyIcon'", ImageView.class);
		target.mTvBuyHint = Utils.findRequiredViewAsType(source, R.id.tvBuyHint, "field 'mTvBuyHint'", TextView.class);
		target.mLlBuyHint = Utils.findRequiredViewAsType(source, R.id.llBuyHint, "field 'mLlBuyHint'", LinearLayout.class);
		target.llBuy = Utils.findRequiredViewAsType(source, R.id.llBuy, "field 'llBuy'", LinearLayout.class);
		target.mLlCashBackHint = Utils.findRequiredViewAsType(source, R.id.llCashBackHint, "field 'mLlCashBackHint'", LinearLayout.class);
		target.mLlCashBackHintBottom = Utils.findRequiredViewAsType(source, R.id.llCashBackHintBottom, "field 'mLlCashBackHintBottom'", LinearLayout.class);
		target.mTvCashBackHint = Utils.findRequiredViewAsType(source, R.id.tvCashBackHint, "field 'mTvCashBackHint'", TextView.class);
		target.tvGoToBuy = Utils.findRequiredViewAsType(source, R.id.tvGoToBuy, "field 'tvGoToBuy'", TextView.class);
		target.mIvNewerIntroduce = Utils.findRequiredViewAsType(source, R.id.ivNewerIntroduce, "field 'mIvNewerIntroduce'", ImageView.class);
		target.mFlNewerIntroduce = Utils.findRequiredViewAsType(source, R.id.flNewerIntroduce, "field 'mFlNewerIntroduce'", FrameLayout.class);
		target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
		target.mRlBuyAndShare = Utils.findRequiredViewAsType(source, R.id.buy_and_share, "field 'mRlBuyAndShare'", RelativeLayout.class);
		target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rlBottom, "field 'rlBottom'", RelativeLayout.class);
		target.mDividingLine = Utils.findRequiredView(source, R.id.dividing_line, "field 'mDividingLine'");
		target.mIvPdtFloatAds = Utils.findRequiredViewAsType(source, R.id.iv_pdt_float_ads, "field 'mIvPdtFloatAds'", ImageView.class);
		target.tvShareToFriend = Utils.findRequiredViewAsType(source, R.id.tvShareToFriend, "field 'tvShareToFriend'", TextView.class);
	}

	/**
	 * Calling unbind a second time throws IllegalStateException, because the first call leaves
	 * target null.
	 */
	@Override
	public void unbind() {
		PdtDetailActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// The field is cleared before the views, and the local copy keeps the activity reachable
		// for the nulling below.
		this.target = null;

		// Every field assigned in the constructor is nulled here, so a binding added there needs a
		// matching line here, or unbind leaves that view referenced.
		target.mRvDetail = null;
		target.mTopbarBg = null;
		target.mHbTopbar = null;
		target.mTvTopTitle = null;
		target.mViewBack = null;
		target.mLlShare = null;
		target.mLlCollect = null;
		target.mImgCollect = null;
		target.mTvCollect = null;
		target.mTvBuySavePrice = null;
		target.mTvBuySavePriceHint = null;
		target.mTvShareSavePrice = null;
		target.mTvShareSavePriceHint = null;
		target.mIvBuyIcon = null;
		target.mTvBuyHint = null;
		target.mLlBuyHint = null;
		target.llBuy = null;
		target.mLlCashBackHint = null;
		target.mLlCashBackHintBottom = null;
		target.mTvCashBackHint = null;
		target.tvGoToBuy = null;
		target.mIvNewerIntroduce = null;
		target.mFlNewerIntroduce = null;
		target.mEmptyView = null;
		target.mRlBuyAndShare = null;
		target.rlBottom = null;
		target.mDividingLine = null;
		target.mIvPdtFloatAds = null;
		target.tvShareToFriend = null;
	}
}
