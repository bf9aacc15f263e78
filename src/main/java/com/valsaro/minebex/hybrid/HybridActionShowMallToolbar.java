/*
 * Lets a web page open a floating rebate panel over a WebViewActivity. doAction checks that id and
 * brokerageDesc are present and may show a rebate dialog that closes by itself. It then inflates
 * the floating layer into the activity's container, at most once per activity, and reports success
 * straight away. From then on the layer's checkbox drives everything. Checking it fetches mall
 * tool data for the stored id and fills the panel. Unchecking it hides the panel and clears its
 * click handling. The view fields set in addToolView are shared by every later callback, so they
 * must be bound before any expand happens.
 */
package com.valsaro.minebex.hybrid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.adapter.MallToolAdapter;
import com.valsaro.beifanli.compat.dialog.GotoMallDialog;
import com.valsaro.beifanli.compat.model.MallTollResponse;
import com.valsaro.beifanli.compat.request.MallToolRequest;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(desc = "", log = "", maintainer = "ming.li")
@HyParamDefine(param = {@ParamsDefine(desc = "title",name = "id",type = "String",necessary = true),
        @ParamsDefine(desc = "",name = "brokerageDesc",type = "String",necessary = false),
        @ParamsDefine(desc = "logo",name = "logoUrl",type = "String",necessary = false),
        @ParamsDefine(desc = "",name = "rebatePercent",type = "String",necessary = false),
})
@HyResultDefine(resp = {@ParamsDefine(desc = "",name = "data",type = "String",necessary = true)})
public class HybridActionShowMallToolbar implements HybridAction {
    // The tag is 23 characters long, which is the length limit older Android versions enforce for
    // log tags.
    private static final String TAG = "HybridActionShowMallToo";
    private NestedScrollView mSvContent;
    // Zero means the scroll view height has not been pinned yet. setSVHeight sets it once to the
    // first non-zero height it measures.
    private int mSVHeight;
    private TextView mTvStep1, mTvStep2, mTvStep3;
    private TextView mTvFlowTitle, mTvSecondFlowTitle, mTvSecondFlowDesc, mTvFloatRebate;
    private TextView mFirstFlowTitle, mFirstFlowDesc;
    private RecyclerView mRvList;
    private TextView mTvTitle, mTvSettlement;
    private CheckBox mCbFloatExpand;
    private View mToolView, mVAboveContent;
    private LinearLayout mLlFloatExpand;
    private View mLlContent;
    private View mRlFloat;
    // This is the list handed to MallToolAdapter. loadContent changes it only through the
    // adapter's clearItems and addItems.
    private List<MallTollResponse.ListBean> mListBeans;
    private ImageView mVClose;
    private MallToolAdapter mMallToolAdapter;
    // This is the id from the page parameters, stored by addToolView. requestData sends it each
    // time the panel is expanded.
    private String mId;
    private WebViewActivity mWebViewActivity;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // The layer is inflated into this activity's container, and its loading dialog is used
        // later, so any other host is rejected as an invalid parameter.
        if (!(context instanceof WebViewActivity)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError(""), null);
            return;
        }
        Log.i(TAG, "doAction: start");
        String id = null;
        // getString throws when the key is absent, so a missing value leaves the local null rather
        // than ending the action.
        try {
            id = params.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String brokerageDesc = null;
        try {
            brokerageDesc = params.getString("brokerageDesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String logoUrl = null;
        try {
            logoUrl = params.getString("logoUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rebatePercent = null;
        try {
            rebatePercent = params.getString("rebatePercent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only id and brokerageDesc are required; logoUrl and rebatePercent may stay null. An
        // empty string counts as missing here too.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(brokerageDesc)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError(""), null);
            return;
        }

        mWebViewActivity = (WebViewActivity) context;
        // The rebate dialog appears only when rebatePercent is non-empty. Its close button and the
        // delayed timer both go through dismissDialogSafely.
        if(!TextUtils.isEmpty(rebatePercent)) {
            GotoMallDialog dialog = new GotoMallDialog(mWebViewActivity, logoUrl, rebatePercent, new GotoMallDialog.OnCloseListener() {
                @Override
                public void onClose(Dialog dialog) {
                    BdUtils.dismissDialogSafely(mWebViewActivity, dialog);
                }
            });
            BdUtils.showDialogSafely(mWebViewActivity, dialog);
            // Close the dialog automatically after two seconds
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so this line needs doAction to
            // run on a thread that has one.
            handler.postDelayed(() -> BdUtils.dismissDialogSafely(mWebViewActivity, dialog), 2000);

        }

        // If the layer already exists, addToolView returns before assigning any field.
        addToolView(brokerageDesc, id);

        // Success is reported as soon as the layer is in place. Later data loading does not report
        // back to the page.
        callback.actionDidFinish(null, true);


    }

    // loadContent registers this listener after each content fill. setSVHeight removes it once it
    // has recorded a non-zero height.
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setSVHeight();
        }
    };

    // Replaces the adapter's items and every text in the panel. The max rebate fills both the
    // title and the floating label, overwriting the brokerageDesc that addToolView put there.
    private void loadContent(MallTollResponse.Data data) {
        mMallToolAdapter.clearItems();
        if (data.getList() != null) {
            mMallToolAdapter.addItems(data.getList());
        }
        mTvStep1.setText(data.getFirstStep());
        mTvStep2.setText(data.getSecondStep());
        mTvStep3.setText(data.getThirdStep());
        mTvFlowTitle.setText(data.getFlowTitle());
        mFirstFlowTitle.setText(data.getFirstFlowTitle());
        mFirstFlowDesc.setText(data.getFirstFlowDesc());
        mTvSecondFlowTitle.setText(data.getSecondFlowTitle());
        mTvSecondFlowDesc.setText(data.getSecondFlowDesc());
        mTvSettlement.setText(data.getSettlement());
        mTvTitle.setText(data.getMaxRebate());
        mTvFloatRebate.setText(data.getMaxRebate());

        // The height is read in a layout pass so that it reflects the content just set, not the
        // hidden state.
        mLlContent.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    // Builds the request from mId, enqueues it and shows the loading dialog. onComplete hides the
    // dialog again whatever the outcome.
    private void requestData() {
        MallToolRequest request =
                new MallToolRequest()
                        .setId(mId);
        request.setRequestListener(new ApiRequestListener<MallTollResponse>() {
            @Override
            public void onSuccess(MallTollResponse result) {
                handleResult(result);
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onComplete() {
                mWebViewActivity.dismissLoadingDialog();
            }

            // Each of the three failure cases shows a toast and leaves the panel hidden while the
            // checkbox stays checked.
            public void handleResult(MallTollResponse result) {
                if (result == null) {
                    ToastUtil.showOnUiThread("");
                    return;
                }
                if (!result.success) {
                    ToastUtil.showOnUiThread(result.message);
                    return;
                }
                if (result.data == null) {
                    ToastUtil.showOnUiThread("");
                    return;
                }
                mLlContent.setVisibility(View.VISIBLE);
                // An alpha of 128 out of 255 dims the page behind the panel to about half opacity.
                mRlFloat.setBackgroundColor(Color.argb(128,0,0,0));
                // Swallow clicks on the dimmed background
                mRlFloat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Tapping the strip above the content unchecks the box, which runs the collapse
                // branch of the checkbox listener.
                mVAboveContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCbFloatExpand.setChecked(false);
                    }
                });
                // The collapse branch clears these listeners and clickable flags, so they must be
                // set again on every successful expand.
                mRlFloat.setClickable(true);
                mVAboveContent.setClickable(true);
                loadContent(result.data);
            }
        });
        NetClient.enqueue2(request);
        mWebViewActivity.showLoadingDialog();
    }

    private void addToolView(String brokerageDesc, String id) {
        Log.i(TAG, "addToolView: start");
        // The floating layer has already been added
        if (mWebViewActivity.findViewById(R.id.llFloatExpand) != null) {
            return;
        }
        RelativeLayout flContainer = mWebViewActivity.findViewById(R.id.fl_container);
        // When View.inflate gets a root, it attaches the layout to that root and returns the root
        // itself. mToolView is therefore the container, and the lookups below search all of it.
        mToolView = View.inflate(mWebViewActivity, R.layout.view_floating_layer_for_store, flContainer);
        mLlFloatExpand = mToolView.findViewById(R.id.llFloatExpand);
        mLlContent = (LinearLayout) mToolView.findViewById(R.id.llContent);
        HBWebView webView = mToolView.findViewById(R.id.activity_webview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // The web view's bottom margin becomes 40dp, converted to pixels for the current screen
        // density.
        params.bottomMargin = BdUtils.dpToPxFloat(40.0F);
        webView.setLayoutParams(params);

        mTvFlowTitle = mToolView.findViewById(R.id.tvFlowTitle);
        mTvStep1 = mToolView.findViewById(R.id.tvStep1);
        mFirstFlowTitle = mToolView.findViewById(R.id.firstFlowTitle);
        mFirstFlowDesc = mToolView.findViewById(R.id.firstFlowDesc);
        mTvStep2 = mToolView.findViewById(R.id.tvStep2);
        mTvSecondFlowTitle = mToolView.findViewById(R.id.tvSecondFlowTitle);
        mTvSecondFlowDesc = mToolView.findViewById(R.id.tvSecondFlowDesc);
        mTvStep3 = mToolView.findViewById(R.id.tvStep3);
        mTvSettlement = mToolView.findViewById(R.id.tvSettlement);
        mRvList = mToolView.findViewById(R.id.rvList);
        mRlFloat = mToolView.findViewById(R.id.rlFloat);
        mVAboveContent = mToolView.findViewById(R.id.vAboveContent);
        mSvContent = mToolView.findViewById(R.id.svContent);
        mTvTitle = mToolView.findViewById(R.id.tvTitle);
        mTvFloatRebate = mToolView.findViewById(R.id.tvFloatRebate);
        mVClose = mToolView.findViewById(R.id.vClose);
        mCbFloatExpand = mToolView.findViewById(R.id.cbFloatExpand);
        // The layer starts collapsed: unchecked, content gone, background transparent. setChecked
        // runs before the listener is attached, so no event fires here.
        mCbFloatExpand.setChecked(false);
        mLlContent.setVisibility(View.GONE);

        mRlFloat.setBackgroundColor(Color.argb(0,0,0,0));

        // The checked branch only starts a fetch, and the content appears later in handleResult,
        // so every expand fetches again. Both branches send an event_click tracking event.
        mCbFloatExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                HashMap<String, Object> map = new HashMap<>();
                if (checked) {
                    requestData();
                    map.put("e_name", "");
                } else {
                    mLlContent.setVisibility(View.GONE);
                    mRlFloat.setBackgroundColor(Color.argb(0,0,0,0));
                    mVAboveContent.setOnClickListener(null);
                    mRlFloat.setOnClickListener(null);
                    mRlFloat.setClickable(false);
                    mVAboveContent.setClickable(false);
                    map.put("e_name", "关闭返利下拉框");
                }
                PageTracker.getInstance().sendEvent("event_click", map);
            }
        });

        mLlFloatExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row toggles the checkbox, so it goes through the same listener as a
                // direct check.
                mCbFloatExpand.setChecked(!mCbFloatExpand.isChecked());
            }
        });

        mVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCbFloatExpand.setChecked(false);
            }
        });

        mListBeans = new ArrayList<>();
        mMallToolAdapter = new MallToolAdapter(mWebViewActivity, mListBeans);
        mRvList.setLayoutManager(new LinearLayoutManager(mWebViewActivity));
        mRvList.setAdapter(mMallToolAdapter);

        // The floating label shows brokerageDesc until loadContent replaces it with the max
        // rebate.
        mTvFloatRebate.setText(brokerageDesc);
        mId = id;
    }

    // Pins the scroll view to its first measured height
    private void setSVHeight() {
        // A height of 0 means layout has not happened yet, so the listener keeps firing until it
        // sees a real value. For example, if the first measured height is 600px,
        // layoutParams.height is fixed at 600 from then on and later content no longer resizes the
        // view.
        if (mSVHeight == 0) {
            mSVHeight = mSvContent.getHeight();
            if (mSVHeight != 0) {
                ViewGroup.LayoutParams layoutParams = mSvContent.getLayoutParams();
                layoutParams.height = mSVHeight;
                mSvContent.setLayoutParams(layoutParams);
                mLlContent.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    }
}
