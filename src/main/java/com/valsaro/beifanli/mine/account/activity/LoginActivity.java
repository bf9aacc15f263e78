/*
 * Runs the login screen: a phone login button that hands off to LoginPhoneActivity, a third-party
 * login started through ShareManager, a visitor link, and a customer-service button that fetches
 * mentor data and shows a QR code dialog. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. Third-party results arrive as ShareEvent and go to the LoginManager
 * constructed with this activity, and results come back through the ILoginCallBack methods. A
 * UserLoginBean event marks a finished login, on which the screen closes and opens the target or
 * home page. Config updates refresh the benefit banner, and a logout extra shows a single account
 * dialog.
 */
package com.valsaro.beifanli.mine.account.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.event.ShareEvent;
import com.minebex.common.share.platform.ShareManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.config.ConfigUpdatedEvent;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.config.ConfigManager;
import com.valsaro.beifanli.base.config.LoginBenefitInfo;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.mine.MineRouter;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.manager.ILoginCallBack;
import com.valsaro.beifanli.mine.account.manager.LoginManager;
import com.valsaro.beifanli.mine.account.model.UserLoginBean;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;
import com.valsaro.beifanli.mine.dialog.OfficeMentorDialog;
import com.valsaro.beifanli.mine.model.OfficeMentorModel;
import com.valsaro.beifanli.mine.request.GetOfficeMentorInfoRequest;
import com.valsaro.beifanli.mine.view.CustomerServiceLayout;
import com.valsaro.beifanli.mine.view.ProtocolLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 登录界面
 */
@PageTag("")
public class LoginActivity extends BaseBeigouActivity implements View.OnClickListener, ILoginCallBack {
   private static final String TAG = "LoginActivity";
   private TextView phoneLoginView;
   private View wechatView;
   private LoginManager loginManager;
   private RelativeLayout rootLayout;
   /**
    * Saved from a third-party result whose account has no bound phone, just before the bind screen
    * opens.
    */
   private String openId;
   // 为true时登录成功后不打开首页
   private boolean dontOpenHome;
   /**
    * Time of the last accepted third-party login tap, used for the one-second debounce in onClick.
    */
   private long lastClickTime;
   private ImageView redBagIcon;
   private TextView redBagHint;

   /**
    * Static, so one reference spans every instance of this screen: a new logout dialog first
    * dismisses the old one, and each button and the dismiss listener reset it to null.
    */
   private static AlertDialog logoutDialog;

   private static final int ERROR_CODE_FIRST = -20301;
   private static final int ERROR_CODE_SECOND = -20302;
   private static final int ERROR_CODE_THIRD = -20202;

   private OfficeMentorDialog officeMentorDialog = null;

   private CustomerServiceLayout customerServiceLayout;
   private ProtocolLayout protocolLayout;

   @Override
   protected int getLayoutRes() {
      return R.layout.layout_activity_login;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registered first so that ConfigUpdatedEvent, ShareEvent and UserLoginBean events reach
      // this screen; unregistered in onDestroy.
      EventBus.getDefault().register(this);
      initViews();
      loginManager = new LoginManager(this);
      // When true, a successful login without an interest target just closes this screen instead
      // of opening the home page.
      dontOpenHome = getIntent().getBooleanExtra("dont_open_home", false);
      // Runs after initViews, which looks up the banner views this method writes to.
      refreshBenefitInfo();
   }

   private void refreshBenefitInfo() {
      LoginBenefitInfo benefitInfo = ConfigManager.getInstance().getLoginBenefitInfo();
      // With no config yet, the layout's default banner stays; a later ConfigUpdatedEvent calls
      // this again.
      if (benefitInfo == null) {
         return;
      }
      if (benefitInfo.hidden) {
         redBagHint.setVisibility(View.GONE);
         redBagIcon.setVisibility(View.GONE);
      } else {
         // Text and icon are applied only when both are non-empty; otherwise the views keep what
         // they had. The description is parsed as HTML.
         if (!TextUtils.isEmpty(benefitInfo.benefitDesc) && !TextUtils.isEmpty(benefitInfo.benefitIcon)) {
            //有文案和图标才显示
            redBagHint.setText(Html.fromHtml(benefitInfo.benefitDesc));
            ImageLoadUtils.loadImageDefault(mContext, benefitInfo.benefitIcon, redBagIcon);
         }
      }
   }

   /**
    * Config can arrive after the screen opens; this reruns the banner setup on the main thread.
    */
   public void onEventMainThread(ConfigUpdatedEvent event) {
      refreshBenefitInfo();
   }

   private void initViews() {
      phoneLoginView = (TextView) findViewById(R.id.tvGoPhoneLogin);
      protocolLayout = (ProtocolLayout) findViewById(R.id.ll_protocol_layout);


      wechatView = findViewById(R.id.llWechat);
      rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
      phoneLoginView.setOnClickListener(this);
      wechatView.setOnClickListener(this);
      findViewById(R.id.tv_to_visitor).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Router.openUrl(mContext, "beifanli://bb/base/weex?url=https://m.mall.example/ctl/dist/weex/look.js");
            HashMap<String, Object> param = new HashMap<>();
            param.put("e_name", "不登录，去看看");
            param.put("router", MineRouter.USER_LOGIN_PATH);
            Analyser.peekInstance().onEventWithParams("event_click", param);
         }
      });


      // Only a launch carrying the logout extra shows the account dialog; it is not cancelable, so
      // the user must press a button.
      if (getIntent().getBooleanExtra("logout", false)) {
         //显示退出导致的登录页面 + dialog提示
         if (!BdUtils.isActivityDead(this) && logoutDialog != null) {
            logoutDialog.dismiss();
         }
         if (!BdUtils.isActivityDead(this)) {
            logoutDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("")
                    .setMessage(R.string.error_account)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                          logoutDialog = null;
                       }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                          logoutDialog = null;
                       }
                    })
                    .show();
            // Also clears the static reference when the dialog goes away by any means, not only
            // through its buttons.
            logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
                  logoutDialog = null;
               }
            });
         }
      }
      phoneLoginView.setVisibility(View.VISIBLE);


      redBagIcon = findViewById(R.id.ivRedBag);
      redBagHint = findViewById(R.id.tvRedBagHint);


      customerServiceLayout = (CustomerServiceLayout) findViewById(R.id.ll_customer_service);
      // Each tap fires a new mentor request; the dialog appears only if the response succeeds and
      // carries data.
      customerServiceLayout.setClickListener(view -> {
         requestOfficeMentor(view);
      });
   }

   private void requestOfficeMentor(View view) {
      GetOfficeMentorInfoRequest request = new GetOfficeMentorInfoRequest();
      // Errors and completion are ignored, so a failed request leaves the screen unchanged.
      request.setRequestListener(new ApiRequestListener<OfficeMentorModel>() {
         @Override
         public void onSuccess(OfficeMentorModel request) {
            handleOfficeMentor(request);
         }

         @Override
         public void onError(Exception e) {

         }

         @Override
         public void onComplete() {

         }

         public void handleOfficeMentor(OfficeMentorModel officeMentorModel) {
            if (officeMentorModel == null || !officeMentorModel.getSuccess()) {
               return;
            }

            OfficeMentorModel.OfficeMentorData data = officeMentorModel.getData();
            if (data == null) {
               return;
            }
            showOfficeMentorDialog(officeMentorModel.getData());
         }
      });
      // Queued asynchronously; the success listener runs when the response arrives.
      NetClient.enqueue2(request);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Same dialog logic as initViews for a relaunch of this existing screen, except that a
      // visitor extra suppresses it.
      if(getIntent() != null && getIntent().getBooleanExtra("logout", false) && !getIntent().getBooleanExtra("visitor", false)
              ){
           //显示退出导致的登录页面 + dialog提示
           if(!BdUtils.isActivityDead(this) && logoutDialog != null){
               logoutDialog.dismiss();
           }
           if(!BdUtils.isActivityDead(this)) {
               logoutDialog = new AlertDialog.Builder(this)
                       .setCancelable(false)
                       .setTitle("")
                       .setMessage(R.string.error_account)
                       .setPositiveButton("", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               logoutDialog = null;
                           }
                       })
                       .setNegativeButton("", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               logoutDialog = null;
                           }
                       })
                       .show();
               logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {
                       logoutDialog = null;
                   }
               });
           }
       }
   }


   @Override
   public void onClick(View view) {
      if (view == phoneLoginView) {
         openPhoneLogin();
         trackClick("");
      } else if (view == wechatView) {
         // The protocol box must be checked before a third-party login starts; phone login has no
         // such gate here.
         if (!protocolLayout.isChecked()) {
            ToastUtils.showShort("请先阅读并同意页面协议");
            return;
         }

         // A tap within 1000 ms of the last accepted one is dropped and does not move
         // lastClickTime. Example: taps at 0, 600 and 1200 ms start a login at 0 and at 1200 only.
         if ((System.currentTimeMillis() - lastClickTime) < 1000) {
            return;
         }
         lastClickTime = System.currentTimeMillis();
         ShareManager.createPlatform(2).login(this);
         // Marks the flow as third-party in LoginManager once the share-platform login has been
         // started.
         loginManager.setThirdPartyLogin(true);
         trackClick("");
      }
   }

   private void openPhoneLogin() {
      Intent intent = new Intent(this, LoginPhoneActivity.class);
      // Forwards this screen's extras, such as dont_open_home, so the phone screen sees the same
      // launch options.
      if (getIntent() != null && getIntent().getExtras() != null) {
         intent.putExtras(getIntent().getExtras());
      }
      startActivityForResult(intent, 100);
   }

   private void trackClick(String value) {
      HashMap<String, Object> param = new HashMap<>();
      param.put("e_name", value);
      param.put("router", MineRouter.USER_LOGIN_PATH);
      Analyser.peekInstance().onEventWithParams("event_click", param);
   }

   /**
    * The login has finished: report RESULT_OK and close, then open the interest target if the
    * server sent one, else the home page unless dontOpenHome is set. finish() only schedules the
    * close, so the navigation below still runs.
    */
   public void onEventMainThread(UserLoginBean userLoginBean) {
      setResult(RESULT_OK);
      finish();

      if (userLoginBean.data != null && !TextUtils.isEmpty(userLoginBean.data.interestTarget)) {
         Router.openUrl(this, userLoginBean.data.interestTarget);
      } else {
         if (!dontOpenHome) {
            HBRouter.open(this, BdUtils.routerUrl("bfl/mart/home"));
         }
      }
   }

   public void onEventMainThread(ShareEvent event) {
      // Third-party results from the share platform are handed to LoginManager to continue the
      // login.
      loginManager.onEventReceived(event);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }

   @Override
   public void onLoginSuccess(UserLoginResponse response) {
      // A null response shows a toast; a response counts as success only with a non-empty session,
      // otherwise the server message is toasted.
      if (response == null) {
         showToast("");
         return;
      }
      if (response.success && response.data != null && !TextUtils.isEmpty(response.data.session)) {
         LoginManager.processLoginSuccess(this, response.data, response.loginType);
      } else {
         showToast(response.message);
      }
   }

   @Override
   public void onCodeSent(CommonData data) {

   }

   @Override
   public void onCountDownTick(long millisUntilFinished) {
   }

   @Override
   public void onCountDownFinish() {

   }

   /**
    * Requires data and data.data to be non-null, and onWechatLoginSuccess checks the inner data
    * before calling. An account without a bound phone goes to the bind screen with its openId;
    * otherwise the login completes. The return value is always true.
    */
   public boolean handleLoginResult(Activity activity, UserLoginResponse data, int loginMethod) {
      if (!data.data.phoneBinded) {
         // 说明用户没有绑定手机号
         openId = data.data.openId;
         startPhoneBind(activity, data.data.openId);
      } else {
         LoginManager.processLoginSuccess(activity, data.data, loginMethod);
      }
      return true;
   }

   private void startPhoneBind(Activity activity, String token) {
      Bundle bundle;
      // Starts from the current launch extras so options such as dont_open_home carry over, then
      // adds type 5, the token and a title.
      if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
         bundle = activity.getIntent().getExtras();
      } else {
         bundle = new Bundle();
      }
      bundle.putInt("type", 5);
      bundle.putString("token", token);
      bundle.putString("title", "");
      Intent intent = new Intent();
      intent.setClass(activity, BdUtils.routerActivity(MineRouter.PHONE_LOGIN_PATH));
      intent.putExtras(bundle);
      // Uses request code 100, the same as phone login; onActivityResult only defers to the
      // superclass.
      activity.startActivityForResult(intent, 100);
   }

   @Override
   protected boolean enableSwipeBack() {
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onWechatLoginSuccess(final UserLoginResponse response) {
      if (response == null) {
         ToastUtils.showShort("");
         return;
      }
      if (response.success && response.data != null) {
         handleLoginResult(this, response, response.loginType);
      } else {
         ToastUtils.showShort(response.message);
      }
   }

   @Override
   public void showLoading(String message) {
      showLoadingDialog(message);
   }

   @Override
   public void hideLoading() {
      dismissLoadingDialog();
   }

   @Override
   protected boolean useToolBarHelper() {
      return false;
   }

   private void showOfficeMentorDialog(OfficeMentorModel.OfficeMentorData data) {
      // Built and bound once; later calls reuse it without rebinding, so it keeps the first mentor
      // data, and show() is skipped while the dialog is already visible.
      if (officeMentorDialog == null) {
         officeMentorDialog = new OfficeMentorDialog(LoginActivity.this);
         officeMentorDialog.bindMentorData(data);
         officeMentorDialog.setSaveClickListener(view -> {
            onQrcodeClick(data, view);
         });
      }

      if (!officeMentorDialog.isShowing()) {
         officeMentorDialog.show();
      }
   }

   private void onQrcodeClick(OfficeMentorModel.OfficeMentorData data, View view) {
      // Saving needs storage write permission; only the granted callback is handled, so a denial
      // does nothing here.
      XXPermissions.with(this)
              .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .request(new OnPermissionCallback() {
                 @Override
                 public void onGranted(List<String> permissions, boolean all) {
                    saveQrcode(data.getClassQrcode());
                 }
              });
   }

   /**
    * 保存二维码
    */
   public void saveQrcode(String qrcodeUrl) {
      // Fetches the image and, on load, saves it when the result is a Bitmap; other result types
      // are ignored. A successful save also dismisses the mentor dialog, and a failed save, an
      // exception or a failed load each show a toast.
      ImageLoader.with(this).load(qrcodeUrl)
              .setListener(new ImageLoaderListener() {
                 @Override
                 public void onLoadStarted(View view) {

                 }

                 @Override
                 public void onLoadSuccessed(View v, String url, Object result) {
                    if (result instanceof Bitmap) {
                       try {
                          if (BdUtils.saveImage(LoginActivity.this, (Bitmap) result)) {
                             //保存成功
                             ToastUtil.show(LoginActivity.this, "");

                             if(officeMentorDialog != null && officeMentorDialog.isShowing()) {
                                officeMentorDialog.dismiss();
                             }

                          } else {
                             ToastUtil.show(LoginActivity.this, "");
                          }
                       } catch (Exception e) {
                          ToastUtil.show(LoginActivity.this, "");
                       }
                    }
                 }

                 @Override
                 public void onLoadFailed(View v, String url, String failReason) {
                    ToastUtil.show(LoginActivity.this, "");
                 }
              }).fetch();
   }

}
