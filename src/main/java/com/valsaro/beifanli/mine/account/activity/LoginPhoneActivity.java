package com.valsaro.beifanli.mine.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.manager.ILoginCallBack;
import com.valsaro.beifanli.mine.account.manager.LoginManager;
import com.valsaro.beifanli.mine.account.model.UserLoginBean;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;
import com.valsaro.beifanli.mine.view.ProtocolLayout;

@PageTag("手机号登录")
public class LoginPhoneActivity extends BaseBeigouActivity implements View.OnClickListener, ILoginCallBack {
    public static final String LOGIN_PRIVACY_KEY = "login_privacy";
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button loginButton;
    private LoginManager loginManager;
    private ProtocolLayout protocolView;

    private String token;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_activity_login_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        token = getIntent().getStringExtra("token");
        loginManager = new LoginManager(this);
        initViews();
        registerEventbus();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edt_phone_number);
        codeInput = (EditText) findViewById(R.id.edt_verify_code);
        getCodeButton = (TextView) findViewById(R.id.btn_get_code);
        loginButton = (Button) findViewById(R.id.btn_login);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        setCenterTitle(TextUtils.isEmpty(title) ? "手机号登录" : title);
        protocolView = (ProtocolLayout) findViewById(R.id.ll_protocol_layout);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            if (!protocolView.isChecked()) {
                ToastUtils.showShort("请先阅读并同意页面协议");
                return;
            }
            String phone = phoneInput.getText().toString();
            if (LoginManager.validatePhone(phone, phoneInput)) {
                loginManager.sendLoginCode(phone);
                showLoadingDialog(R.string.mine_message_auth_code_sending, false);
            }
        } else if (v == loginButton) {
            if (!protocolView.isChecked()) {
                ToastUtils.showShort("请先阅读并同意页面协议");
                return;
            }
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            if (LoginManager.validatePhone(phone, phoneInput) && LoginManager.validateAuthCode(code, codeInput)) {
                loginManager.login(phone, code, token, TextUtils.isEmpty(token)? 1 : 3);
                showLoadingDialog(R.string.mine_loginning, false);
            }
            // 保存已经阅读和同意隐私页的状态
            PreferenceUtils.putBoolean(AppGlobals.getApplication(), LOGIN_PRIVACY_KEY, true);
        }
    }

    public void onEventMainThread(UserLoginBean bean) {
        if (bean.data != null && !TextUtils.isEmpty(bean.data.interestTarget)) {
            Router.openRouterOrUrl(this, bean.data.interestTarget);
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
        if (result == null) {
            ToastUtils.showShort("获取验证码失败");
            return;
        }
        if (result.success) {
            ToastUtils.showShort(result.message);
            loginManager.startCountDown();
            codeInput.setFocusable(true);
            codeInput.requestFocus();
            try {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(result.message);
        }
    }

    @Override
    public void onLoginSuccess(UserLoginResponse result) {
        if (result == null) {
            showToast("登录失败");
            return;
        }
        if (result.success && result.data != null
                && !TextUtils.isEmpty(result.data.session)) {
            LoginManager.processLoginSuccess(this, result.data, result.loginType);
        } else {
            showToast(result.message);
        }
    }

    @Override
    public void onWechatLoginSuccess(UserLoginResponse result) {

    }

    @Override
    public void onCountDownFinish() {
        if(getCodeButton != null){
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_orange_radius);
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            getCodeButton.setText("重新获取");
        }
    }

    @Override
    public void onCountDownTick(long millisUntilFinished) {
        if(getCodeButton != null){
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_grey_radius);
            getCodeButton.setTextColor(getResources().getColor(R.color.text_main_00));
            getCodeButton.setText(String.format("%d秒",millisUntilFinished/1000));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }
}
