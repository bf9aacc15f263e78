/*
 * Confirms an authorization for a login whose session, uid and loginType arrive as intent extras.
 * Tapping the confirm view sends a ConfirmAuthRequest with auth type "beidian_login". A successful
 * response stores those intent values through LoginManager.saveLoginState and closes the page,
 * while a null or unsuccessful response only shows a toast. A UserLoginBean event on the bus also
 * closes the page, opening its interestTarget first when one is present. Of the ILoginCallBack
 * methods, only showLoading and hideLoading do anything here: they map to the loading dialog.
 */
package com.valsaro.beifanli.mine.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.manager.ILoginCallBack;
import com.valsaro.beifanli.mine.account.manager.LoginManager;
import com.valsaro.beifanli.mine.account.model.ConfirmBdAuthResponse;
import com.valsaro.beifanli.mine.account.model.UserLoginBean;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;
import com.valsaro.beifanli.mine.account.request.ConfirmAuthRequest;

@PageTag("贝店授权登录")
public class LoginBdAuthActivity extends BaseBeigouActivity implements View.OnClickListener, ILoginCallBack {
    /**
     * Created in onCreate with this activity as its callback, and cancelled in onDestroy.
     */
    private LoginManager loginManager;

    /**
     * Read once in onCreate and passed unchanged to saveLoginState, so a missing extra is stored
     * as null.
     */
    private String session;
    private String uid;
    private int loginType;

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_activity_login_beidian_auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        loginManager = new LoginManager(this);
        setupTitle();
        // Paired with unregisterEventbus in onDestroy; while registered, onEventMainThread
        // receives UserLoginBean events.
        registerEventbus();
        Intent intent = getIntent();
        session = intent.getStringExtra("session");
        uid = intent.getStringExtra("uid");
        // Falls back to 0 when the launching intent has no loginType extra.
        loginType = intent.getIntExtra("loginType",0);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Reached through the generated binding, which calls this when the tvConfirm view is clicked.
     */
    @OnClick(R.id.tvConfirm)
    void confirmAuth(){
        ConfirmAuthRequest request = new ConfirmAuthRequest();
        request.setAuthType("beidian_login");
        request.setRequestListener(new ApiRequestListener() {
            @Override public void onSuccess(Object response) {
                // A null response still reaches handleConfirmResult, where it takes the
                // failure-toast branch.
                handleConfirmResult((ConfirmBdAuthResponse) response);
            }


            @Override public void onComplete() {}

            public void  handleConfirmResult(ConfirmBdAuthResponse result){
                dismissLoadingDialog();
                if(result == null){
                    showToast("请求失败");
                    return;
                }
                // An unsuccessful result shows the server's message and leaves the stored login
                // state unchanged.
                if(!result.success){
                    showToast(result.message);
                    return;
                }

                // The confirm response only decides success; the saved state comes from the intent
                // extras plus a fresh, empty UserLoginResponse.Data.
                LoginManager.saveLoginState(mContext, session, uid, loginType, new UserLoginResponse.Data());
                finish();
            }
            @Override public void onError(Exception e) {
                dismissLoadingDialog();
                showToast("请求失败");
            }
        });
        NetClient.enqueue2(request);

        // The dialog shown here is dismissed by handleConfirmResult or onError, because onComplete
        // does nothing.
        showLoadingDialog();
    }

    private void setupTitle() {
        setCenterTitle("授权");
    }

    /**
     * Finishes in every case; the router is opened only when the event carries data with a
     * non-empty interestTarget.
     */
    public void onEventMainThread(UserLoginBean event) {
        if (event.data != null && !TextUtils.isEmpty(event.data.interestTarget)) {
            Router.openUrl(this, event.data.interestTarget);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginManager.cancelAll();
        unregisterEventbus();
    }

    @Override
    public void onCodeSent(CommonData result) {
    }

    @Override
    public void onLoginSuccess(UserLoginResponse result) {
    }

    @Override
    public void onWechatLoginSuccess(UserLoginResponse result){

    }

    @Override
    public void onCountDownFinish() {

    }

    @Override
    public void onCountDownTick(long millisUntilFinished) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showLoading(String tip) {
        this.showLoadingDialog(tip);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
