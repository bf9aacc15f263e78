/*
 * Provides a login screen that takes a phone number and a verification code. The get-code view
 * validates the phone and asks LoginManager to send a code. The answer arrives in onCodeSent,
 * which starts a countdown, and the ticks and finish of that countdown disable the get-code view
 * and then re-enable it. The login button validates both inputs and logs in with type 4.
 * onLoginSuccess accepts only a successful result that carries a session, and then finishes. A
 * UserLoginBean bus event also closes the screen, opening its interestTarget first when present.
 */
package com.valsaro.beifanli.mine.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.manager.ILoginCallBack;
import com.valsaro.beifanli.mine.account.manager.LoginManager;
import com.valsaro.beifanli.mine.account.model.UserLoginBean;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;

/**
 * 手机号+验证码登录页，另带一段用户协议相关的文案。
 */

@PageTag("贝店登录")
public class LoginBeidianActivity extends BaseBeigouActivity implements View.OnClickListener, ILoginCallBack {


    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button loginButton;
    private TextView richTextView;
    /**
     * Created in onCreate with this activity as the ILoginCallBack; its outstanding work is
     * cancelled in onDestroy.
     */
    private LoginManager loginManager;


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
        return R.layout.layout_activity_login_beidian;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        loginManager = new LoginManager(this);
        initViews();//初始化View
        registerEventbus();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edt_phone_number);
        codeInput = (EditText) findViewById(R.id.edt_verify_code);
        getCodeButton = (TextView) findViewById(R.id.btn_get_code);
        loginButton = (Button) findViewById(R.id.btn_login);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // A non-empty "title" extra replaces the default title; both null and empty fall back to
        // it.
        String title = getIntent().getStringExtra("title");
        setCenterTitle(TextUtils.isEmpty(title) ? "手机号登录" : title);

        richTextView = (TextView) findViewById(R.id.tv_rich_text);
        BdUtils.setAgreementText(mContext, richTextView);
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the views stored in initViews; clicks on any other view are
        // ignored.
        if (v == getCodeButton) {
            String phone = phoneInput.getText().toString();
            // Nothing is sent and no dialog appears unless validation passes.
            if (LoginManager.validatePhone(phone, phoneInput)) {
                loginManager.sendLoginCode(phone);
                showLoadingDialog(R.string.mine_message_auth_code_sending, false);
            }
        } else if (v == loginButton) {
            String phone = phoneInput.getText().toString();
            String authCode = codeInput.getText().toString();

            // Because && short-circuits, the code is checked only after the phone passes.
            if (LoginManager.validatePhone(phone, phoneInput) && LoginManager.validateAuthCode(authCode, codeInput)) {
                loginManager.login(phone, authCode, null,4);//loginType：手机验证码登录
                showLoadingDialog(R.string.mine_loginning, false);
            }
        }
    }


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
        // A null result means the request gave no usable answer, so a generic failure toast is
        // shown.
        if (result == null) {
            ToastUtils.showShort("获取验证码失败");
        } else {
            if (result.success) {
                ToastUtils.showShort(result.message);
                // The countdown starts only after a successful send, so a failed send leaves the
                // get-code view enabled.
                loginManager.startCountDown();
                codeInput.setFocusable(true);
                codeInput.requestFocus();
                // Any Throwable from forcing the keyboard open is logged and ignored, so the focus
                // already moved to the code field is kept.
                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//弹出输入法
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShort(result.message);
            }
        }
    }

    @Override
    public void onLoginSuccess(UserLoginResponse result) {
        if (result == null) {
            showToast("登录失败");
        } else {
            // Requires the success flag, non-null data and a non-empty session; anything else
            // shows the server message and keeps the screen open.
            if (result.success && result.data != null && !TextUtils.isEmpty(result.data.session)) {
                // Passes the loginType carried on the result, not a value fixed by this screen.
                LoginManager.processLoginSuccess(this, result.data, result.loginType);
                finish();
            } else {
                showToast(result.message);
            }
        }
    }

    @Override
    public void onCountDownFinish() {
        // The null check protects against countdown callbacks arriving before initViews has
        // assigned the view.
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_orange_radius);
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            // After the countdown ends, the view becomes clickable again with retry text and the
            // orange background.
            getCodeButton.setText("重新获取");
        }
    }

    @Override
    public void onCountDownTick(long millisUntilFinished) {
        if (getCodeButton != null) {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_grey_radius);
            getCodeButton.setTextColor(getResources().getColor(R.color.text_main_00));
            // Integer division drops the fraction: 59500 ms gives 59500 / 1000 = 59, so the text
            // is "59秒".
            getCodeButton.setText(String.format("%d秒", (millisUntilFinished / 1000)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showLoading(String tip) {
        // Lets LoginManager-side callers show a tip-bearing loading dialog through ILoginCallBack.
        this.showLoadingDialog(tip);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onWechatLoginSuccess(UserLoginResponse result) {

    }
}
