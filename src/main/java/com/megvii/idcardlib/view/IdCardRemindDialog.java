/*
 * Shows a centered dialog offering a reminder to retry ID card scanning, limited to once per 24
 * hours by a timestamp kept in shared preferences. Callers check shouldShowRemind first, and
 * constructing the dialog stores the new timestamp. Confirm sends an IdCardRemindRequest whose
 * type depends on the hour when the views were built. A successful reply swaps the prompt layout
 * for a success layout, whose button closes the dialog and calls OnCloseListener. Cancel closes at
 * once and notifies only when notifyOnCancel is set.
 */
package com.megvii.idcardlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnerex.beidai.helper.ClickTracker;
import com.calnerex.beidai.megvii.R;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.HtmlCompat;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.views.loading.LoadingView;
import com.megvii.idcardlib.request.IdCardRemindRequest;

import java.util.GregorianCalendar;

/**
 * @Description 身份证扫描的提醒弹框。
 */
public class IdCardRemindDialog extends Dialog implements View.OnClickListener {

    private static final String PREFS_NAME = "sp_idcard_remind_user";  //SharedPreferences的文件名。
    private static final String KEY_LAST_TIME = "key_of_last_time";    //存储弹框的时间。

    private LoadingView loadingView;
    private View remindView, remindSuccessView;  //两个界面切换。
    private OnCloseListener closeListener;       //关闭弹框的监听函数。
    /**
     * Kept so that a second confirm tap is ignored while the earlier request is still running.
     */
    private IdCardRemindRequest remindRequest;
    /**
     * Set once in initViews, so the prompt text, the request type and the success text agree even
     * if the clock passes 20:00 while the dialog is open.
     */
    private boolean isLateNight;

    /**
     * When true, cancel also calls closeListener; the success button calls it either way.
     */
    private boolean notifyOnCancel;

    /**
     * 判断两次弹框的间隔时间。
     *
     * @return 若超过24小时，则可以弹框。
     */
    public static boolean shouldShowRemind(Activity context) {
        // A null or finishing activity always gets false. With no stored time the default 0 makes
        // the difference huge, so the first check returns true.
        if (context != null && !context.isFinishing()) {
            long lastTime = PrefsUtils.getLong(context, PREFS_NAME, KEY_LAST_TIME, 0L);
            long current = System.currentTimeMillis();
            // Strictly more than 86,400,000 ms: after a dialog at 09:00 the next one may appear
            // only after 09:00 the following day. A clock set backwards gives a negative
            // difference and returns false.
            if (current - lastTime > 1000L * 60 * 60 * 24) {  //24小时。
                return true;
            }
        }
        return false;
    }

    /**
     * The constructor itself stores the timestamp, so building the dialog counts as showing it for
     * the 24-hour check even if show is never called.
     */
    public IdCardRemindDialog(Context context, boolean notifyOnCancel,OnCloseListener closeListener) {
        super(context, R.style.dialog_dim);
        this.notifyOnCancel = notifyOnCancel;
        this.closeListener = closeListener;
        //记录本次弹框的时间。
        PrefsUtils.putLong(context, PREFS_NAME, KEY_LAST_TIME, System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beidai_dialog_idcard_remind);
        // The back key and outside taps cannot close it, so it ends only through its buttons,
        // where the listener calls are handled.
        this.setCancelable(false);
        setWindowLayout();
        initViews();
    }

    //设置dialog的窗体布局。
    private void setWindowLayout() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        // The transparent background lets the layout draw its own shape; WRAP_CONTENT with CENTER
        // sizes the window to its content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wl);
    }

    private void initViews() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.dialog_loading);
        remindView = findViewById(R.id.ll_remind);
        remindSuccessView = findViewById(R.id.ll_remind_success);
        // The prompt view starts visible and the success view hidden; the success button gets its
        // listener only in showSuccessView.
        remindView.setVisibility(View.VISIBLE);
        remindSuccessView.setVisibility(View.GONE);

        TextView remindText = (TextView) findViewById(R.id.tv_prompt);
        // Hours 20 to 23 count as late night. At 20:10 the reminder moves to 10:00 tomorrow, while
        // at 19:59 it stays at 20:30 today.
        this.isLateNight = (new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) >= 20);
        if (isLateNight) {
            remindText.setText(HtmlCompat.fromHtml("设置一个提醒，<font color='#e2514a'>明天上午10点</font>将会通知您来再次认证。"));
        } else {
            remindText.setText(HtmlCompat.fromHtml("设置一个提醒，<font color='#e2514a'>今天晚上8点半</font>将会通知您来再次认证。"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {  //提醒我再次认证。
            ClickTracker.trackClick("e_name","OCR认证页面_弹窗_提醒我");
            // The dialog is not dismissed here; it stays open until the request succeeds and the
            // success button is tapped.
            sendRemindRequest();
        } else if (id == R.id.btn_cancel) {  //不需要提醒。
            ClickTracker.trackClick("e_name","OCR认证页面_弹窗_不用了");
            dismiss();
            if (notifyOnCancel) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        } else if (id == R.id.btn_confirm_success) {  //知道了。
            ClickTracker.trackClick("e_name","OCR认证页面_提醒成功弹窗_我知道了");
            // The success path always notifies, whatever notifyOnCancel says.
            dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * 发送设置提醒的请求。
     */
    private void sendRemindRequest() {
        // While the previous request is unfinished, taps do nothing; once it has finished, a new
        // request replaces it.
        if (remindRequest != null && !remindRequest.isFinish()) {
            return;
        }
        // onComplete hides the loading view again. onError only prints the stack trace, so the
        // prompt view stays for another try.
        loadingView.setVisibility(View.VISIBLE);
        remindRequest = new IdCardRemindRequest();
        remindRequest.setRemindType(isLateNight);
        remindRequest.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData result) {
                handleResult(result);
            }

            @Override
            public void onComplete() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        NetClient.enqueue2(remindRequest);
    }

    private void handleResult(CommonData result) {
        // A null result or a false success flag keeps the prompt view; a toast appears only when
        // the server sent a non-empty message.
        if (result == null || !result.success) {
            if (result != null && !TextUtils.isEmpty(result.message)) {
                ToastUtils.showShort(result.message);
            }
        } else {
            //设置提醒成功，显示第二个界面。
            showSuccessView();
        }
    }

    private void showSuccessView() {
        remindView.setVisibility(View.GONE);
        remindSuccessView.setVisibility(View.VISIBLE);
        // The listener is attached here rather than in initViews, so the success button responds
        // only after a successful request.
        findViewById(R.id.btn_confirm_success).setOnClickListener(this);

        TextView messageText = (TextView) findViewById(R.id.tv_prompt_success);
        if (isLateNight) {
            messageText.setText(HtmlCompat.fromHtml("将会于<font color='#e2514a'>明天上午10点</font>发短信提醒您再次来进行身份证扫描。"));
        } else {
            messageText.setText(HtmlCompat.fromHtml("将会于<font color='#e2514a'>今天晚上8点半</font>发短信提醒您再次来进行身份证扫描。"));
        }
    }


    /**
     * 关闭弹框时，触发此接口函数。
     */
    public interface OnCloseListener {
        /**
         * Called after dismissal: always from the success button, and from cancel only when
         * notifyOnCancel is true.
         */
        void onClose();
    }
}
