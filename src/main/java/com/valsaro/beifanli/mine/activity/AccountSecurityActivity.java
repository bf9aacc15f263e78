/*
 * "Account and security" screen (route bfl/user/account_security): one row per item that the
 * account security request returns (title, state, and a link when the item can be changed). A
 * failed load shows the empty view with a retry.
 */
package com.valsaro.beifanli.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.model.AccountSecurityModel;
import com.valsaro.beifanli.mine.request.AccountSecurityRequest;
import com.valsaro.beifanli.mine.view.CommonItemViewSetting;

@PageTag("账号与安全")
public class AccountSecurityActivity extends BaseBeigouActivity {

    private LinearLayout container;
    private EmptyView emptyView;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("账号与安全");
        container = (LinearLayout) findViewById(R.id.security_container);
        emptyView = (EmptyView) findViewById(R.id.security_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a change made on a linked page shows at once.
        loadItems();
    }

    private void loadItems() {
        AccountSecurityRequest request = new AccountSecurityRequest();
        request.setRequestListener(new ApiRequestListener<AccountSecurityModel>() {
            @Override
            public void onSuccess(AccountSecurityModel model) {
                if (model == null || !model.success || model.data == null) {
                    showFailed();
                    return;
                }
                emptyView.setVisibility(View.GONE);
                container.removeAllViews();
                for (AccountSecurityModel.AccountSecurityItem item : model.data) {
                    CommonItemViewSetting view = new CommonItemViewSetting(AccountSecurityActivity.this);
                    view.setItemViewData(item);
                    container.addView(view);
                }
            }

            @Override
            public void onError(Exception e) {
                showFailed();
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue2(request);
    }

    private void showFailed() {
        container.removeAllViews();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.resetAsFailed(v -> loadItems());
    }
}
