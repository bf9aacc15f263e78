package com.valsaro.beifanli.mine.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.RouterIntents;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.R2;
import com.valsaro.beifanli.mine.account.manager.LoginManager;
import com.valsaro.beifanli.mine.account.model.InviteConfirm;
import com.valsaro.beifanli.mine.account.model.InviteConfirmInfo;
import com.valsaro.beifanli.mine.account.model.InviteInterestConfirm;
import com.valsaro.beifanli.mine.account.model.InviterInfo;
import com.valsaro.beifanli.mine.account.request.InviteConfirmRequest;
import com.valsaro.beifanli.mine.account.request.InviteInterestRequest;
import com.valsaro.beifanli.mine.account.request.InviterGetRequest;
import com.valsaro.beifanli.mine.account.request.InviterInfoGetRequest;
import com.valsaro.beifanli.mine.account.views.ConfirmInviterDialog;
import com.valsaro.beifanli.mine.adapter.LoginInviteRecAdapter;
import com.valsaro.beifanli.mine.dialog.InviteCodeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@PageTag("邀请码填写页")
public class LoginInviteActivity extends BaseBeigouActivity {

    private EditText inviteCodeInput;
    private Button bindButton;
    private InviterInfo inviterInfo;
    private TextView inputCodeHint;
    private LinearLayout containerLayout;
    private EmptyView emptyView;
    private View inviteCodeLayout;
    List<InviterInfo.RecomInviterBean> recommendInviters;
    private TextView recommendHintView;
    private RecyclerView recommendList;
    private String session;
    private String uid;
    private int loginType;
    private View recommendLayout;
    private TextWatcher inputWatcher;
    private InviteCodeDialog skipDialog;
    private TextView skipView;
    private boolean enableFreeRegist;
    private boolean noSkip;
    private TextView skipHintView;

    @OnClick(R2.id.tv_back)
    public void onClickBack(View view) {
        RouterIntents.finishSlideOutRight(this);
    }

    @OnClick(R2.id.tv_skip)
    public void onSkip(View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("e_name", "有推荐_暂时跳过点击");
        PageTracker.getInstance().sendGlobalEvent("event_click", params);
        skipInvite();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login_invite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        noSkip = TextUtils.equals(HBRouter.getString(getIntent().getExtras(),"no_skip"), "1");
        Intent getIntent = getIntent();
        session = getIntent.getStringExtra("session");
        uid = getIntent.getStringExtra("uid");
        loginType = getIntent.getIntExtra("loginType",0);
        loadInviter();
    }

    private void findViews() {
        inviteCodeInput = (EditText) findViewById(R.id.edt_invite_code);
        bindButton = (Button) findViewById(R.id.btn_bind);
        inputCodeHint = (TextView) findViewById(R.id.tvInput);
        skipView = (TextView) findViewById(R.id.tvSkip);
        skipHintView = (TextView) findViewById(R.id.tv_skip);
        recommendLayout = findViewById(R.id.rlRecommend);
        containerLayout = (LinearLayout) findViewById(R.id.llContainer);
        emptyView = (EmptyView) findViewById(R.id.evEmpty);
        inviteCodeLayout = findViewById(R.id.rlInviteCode);
        recommendHintView = (TextView) findViewById(R.id.tvRecListHint);
        recommendList = (RecyclerView) findViewById(R.id.rvRecommend);
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bindButton.setEnabled(s != null && s.length() > 0);
            }
        };
        skipView.setOnClickListener((view) -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("e_name", "手动输入_暂时跳过点击");
            PageTracker.getInstance().sendGlobalEvent("event_click", params);
            showSkipDialog();
        });
    }

    private void showSkipDialog() {
        if (skipDialog != null && skipDialog.isShowing()) {
            return;
        }
        skipDialog = new InviteCodeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipInvite();
                skipDialog.dismiss();
            }
        });
        skipDialog.show();
    }

    private void loadInviter() {
        InviterGetRequest request = new InviterGetRequest();
        request.setRequestListener(new ApiRequestListener<InviterInfo>() {
            @Override
            public void onSuccess(InviterInfo inviterInfo) {
                handleInviter(inviterInfo);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            public void handleInviter(InviterInfo inviterInfo) {
                if (inviterInfo == null) {
                    showError("请求失败");
                    return;
                }
                if (!inviterInfo.success) {
                    showError(inviterInfo.message);
                    return;
                }
                if (inviterInfo != null && inviterInfo.data != null) {
                    enableFreeRegist = inviterInfo.data.enableFreeRegist;
                }
                showInviter(inviterInfo, false);
            }

            @Override
            public void onError(Exception e) {
                showError("请求失败");
            }
        });
        NetClient.enqueue2(request);
        emptyView.setVisibility(View.GONE);
        showLoadingDialog();
    }

    private void showInviter(final InviterInfo inviter, boolean forceInput) {
        inviterInfo = inviter;
        emptyView.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        // Manual input unless there are recommended inviters to pick from
        if (noSkip || inviter.data == null || BdUtils.isEmpty(inviter.data.recomInviterList) || forceInput) {
            inviteCodeLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            inputCodeHint.setVisibility(View.GONE);
            if (noSkip || !enableFreeRegist) {
                skipView.setVisibility(View.GONE);
            } else {
                skipView.setVisibility(View.VISIBLE);
            }
            skipHintView.setVisibility(View.GONE);
            bindButton.setEnabled(inviteCodeInput.length() > 0);
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("e_name", "手动输入_确认绑定点击");
                    PageTracker.getInstance().sendGlobalEvent("event_click", params);
                    checkInviteCode(inviteCodeInput.getText().toString());
                }
            });
            inviteCodeInput.addTextChangedListener(inputWatcher);
        } else {
            inviteCodeInput.removeTextChangedListener(inputWatcher);
            inviteCodeLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.VISIBLE);
            inputCodeHint.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.GONE);
            if (noSkip || !enableFreeRegist) {
                skipHintView.setVisibility(View.GONE);
            } else {
                skipHintView.setVisibility(View.VISIBLE);
            }
            bindButton.setEnabled(true);
            if (recommendInviters == null) {
                recommendInviters = new ArrayList<>();
                for (int i = 0; i < 2 && i < inviter.data.recomInviterList.size(); i++) {
                    recommendInviters.add(inviter.data.recomInviterList.get(i));
                    inviter.data.recomInviterList.get(i).checked = i == 0;
                }
            }
            if (recommendInviters.size() > 1) {
                recommendHintView.setText("是Ta邀请您的吗？选择您想要绑定的邀请码");
            } else {
                recommendHintView.setText("是Ta邀请您的吗？确认即可一键绑定邀请码");
            }
            LoginInviteRecAdapter adapter = new LoginInviteRecAdapter(mContext, recommendInviters);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recommendList.setLayoutManager(layoutManager);
            recommendList.setAdapter(adapter);
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String offerCode = recommendInviters.get(0).offerCode;
                    for (int i = 0; i < recommendInviters.size(); i++) {
                        if (recommendInviters.get(i).checked) {
                            offerCode = recommendInviters.get(i).offerCode;
                            break;
                        }
                    }
                    checkInviteCode(offerCode);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("e_name", "有推荐_确认绑定点击");
                    PageTracker.getInstance().sendGlobalEvent("event_click", params);
                }
            });
            inputCodeHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInviter(inviter, true);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("e_name", "有推荐_手动输入邀请码点击");
                    PageTracker.getInstance().sendGlobalEvent("event_click", params);
                }
            });
            HashMap<String, Object> params = new HashMap<>();
            params.put("e_name", "推荐绑定弹窗");
            params.put("router", "bfl/user/invite");
            Analyser.peekInstance().onEventWithParams("float_start", params);
        }
    }

    private void showError(String errorMsg) {
        showToast(errorMsg);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.resetAsFailed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInviter();
            }
        });
    }

    private void checkInviteCode(final String inviteCode) {
        InviterInfoGetRequest request = new InviterInfoGetRequest();
        request.setOfferCode(inviteCode);
        request.setRequestListener(new ApiRequestListener<InviteConfirmInfo>() {
            @Override
            public void onSuccess(final InviteConfirmInfo inviteInfo) {
                handleInviteConfirmInfo(inviteInfo);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            public void handleInviteConfirmInfo(final InviteConfirmInfo inviteInfo) {
                if (inviteInfo == null) {
                    showToast("请求失败");
                    return;
                }
                if (!inviteInfo.success) {
                    showToast(inviteInfo.message);
                    return;
                }
                if (inviteInfo.data == null) {
                    showToast("请求失败");
                    return;
                }
                ConfirmInviterDialog confirmInviterDialog = new ConfirmInviterDialog(mContext, inviteInfo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                confirmInviteCode(inviteInfo.data.offerCode);
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("e_name", "确认弹窗_确认绑定按钮点击");
                                PageTracker.getInstance().sendGlobalEvent("event_click", params);
                            }
                        },
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("e_name", "确认弹窗_取消点击");
                        PageTracker.getInstance().sendGlobalEvent("event_click", params);
                    }
                });
                showDialogSafely(confirmInviterDialog);
                HashMap<String, Object> params = new HashMap<>();
                params.put("e_name", "确认弹窗曝光");
                PageTracker.getInstance().sendGlobalEvent("float_start", params);
            }

            @Override
            public void onError(Exception e) {
                showToast("网络连接错误");
            }
        });
        ApiDispatcher.dispatch(request);
        showLoadingDialog();
    }

    private void confirmInviteCode(final String inviteCode) {
        InviteConfirmRequest request = new InviteConfirmRequest();
        request.setOfferCode(inviteCode);
        request.setRequestListener(new ApiRequestListener<InviteConfirm>() {
            @Override
            public void onSuccess(InviteConfirm inviteConfirm) {
                handleInviteConfirm(inviteConfirm);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            public void handleInviteConfirm(InviteConfirm inviteConfirm) {
                if (inviteConfirm == null) {
                    showToast("请求失败");
                    return;
                }
                if (inviteConfirm.success) {
                    bindInviteInterest(inviteCode, 0);
                } else {
                    showToast(inviteConfirm.message);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络连接错误");
            }
        });
        ApiDispatcher.dispatch(request);
        showLoadingDialog();
    }

    private void bindInviteInterest(final String inviteCode, int status) {
        InviteInterestRequest request = new InviteInterestRequest();
        request.setOfferCode(inviteCode);
        request.setRequestListener(new ApiRequestListener<InviteInterestConfirm>() {
            @Override
            public void onSuccess(final InviteInterestConfirm inviteConfirm) {
                handleInviteInterest(inviteConfirm);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            public void handleInviteInterest(final InviteInterestConfirm inviteConfirm) {
                if (inviteConfirm == null) {
                    showToast("请求失败");
                    return;
                }
                if (inviteConfirm.success) {
                    LoginManager.saveLoginState(mContext, session, uid, loginType, null);
                    finish();
                } else {
                    showToast(inviteConfirm.message);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络连接错误");
            }
        });
        ApiDispatcher.dispatch(request);
        showLoadingDialog();
    }

    private void skipInvite() {
        InviteConfirmRequest request = new InviteConfirmRequest();
        request.setSkip(true);
        request.setRequestListener(new ApiRequestListener<InviteConfirm>() {
            @Override
            public void onSuccess(InviteConfirm inviteConfirm) {
                handleInviteConfirm(inviteConfirm);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            public void handleInviteConfirm(InviteConfirm inviteConfirm) {
                if (inviteConfirm == null) {
                    showToast("请求失败");
                    return;
                }
                if (inviteConfirm.success) {
                    LoginManager.saveLoginState(mContext, session, uid, loginType, null);
                    finish();
                } else {
                    showToast(inviteConfirm.message);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络连接错误");
            }
        });
        ApiDispatcher.dispatch(request);
        showLoadingDialog();
    }

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }
}
