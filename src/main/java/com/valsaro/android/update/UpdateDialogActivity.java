/*
 * Shows a dialog-styled screen that offers an app update described by the serialized
 * UpdateResponse in the launching intent, plus flags for an already downloaded, forced or
 * mandatory update. onCreate reads the extras and finishes at once without a response; otherwise
 * setupView binds views and listeners before setupData fills them. The confirm button installs,
 * downloads or calls updateFromYyb, chosen by the gray flag and AppUtils.isYingYongBaoAvailable;
 * setupData uses the same test to pick button labels. Download progress arrives through a listener
 * set on the shared HBUpdateAgent singleton and cleared in onDestroy. Button and back presses can
 * send a synchronous local broadcast carrying an operation code.
 */
package com.valsaro.android.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.AppUtils;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.android.update.view.RatingBar;

import java.util.Locale;

/**
 * 新版本升级对话框
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {


    /**
     *  用于弹出升级更新窗口触发的相关操作
     */
    public static final String ACTION_UPDATE_DIALOG_BROADCAST = "com.valsaro.android.action.hbupdate.updatedialog";
    /**
     * ACTION_UPDATE_DIALOG_BROADCAST
     * 广播发送的操作
     */
    public static final String BROADCAST_OPERATION  = "broadcast_operation";
    /**
     * ACTION_UPDATE_DIALOG_BROADCAST 广播中，点击“OK”响应的操作
     */
    public static final int BROADCAST_CLICK_OK  = 0;
    /**
     *ACTION_UPDATE_DIALOG_BROADCAST 广播中，点击“CANCEL”响应的操作
     */
    public static final int BROADCAST_CLICK_CANCLE  = 1;
    /**
     *ACTION_UPDATE_DIALOG_BROADCAST 广播中，点击“Back”响应的操作
     */
    public static final int BROADCAST_CLICK_BACK  = 2;

    /**
     * Upper bound of the progress bar; onDownloadComplete sets the bar to it on success, matching
     * the percent values passed to onDownloadProgress.
     */
    private static final int MAX_PERCENT = 100;
    private LinearLayout mLayoutNewVersion;
    private TextView mTextTitle;
    private TextView mTextSubTitle;
    private LinearLayout mLayoutSupportTip;
    private TextView mTextNewVersion;
    private TextView mTextInstallApk;
    private LinearLayout mLayoutContent;
    private TextView mTextContent;
    private RatingBar mRatingBar;
    private TextView mUpdateAppsotre;
    private Button buttonOk;
    private TextView buttonCancel;
    private ProgressBar mProgressBar;
    private TextView mTextProgress;
    private TextView mTextLowVersionWarning;
    /**
     * From the "isDownloaded" extra; makes confirm install instead of download and shows the
     * install hint on the non-updateFromYyb path.
     */
    private boolean isDownloaded = false;
    /**
     * From the "force" extra; its only effect here is hiding the "don't remind" checkbox.
     */
    private boolean isForce = false;
    /**
     * From the "must_update" extra; its only effect here is showing the low-version warning.
     */
    private boolean mustUpdate = false;
    /**
     * Always non-null once setupView runs, because onCreate finishes first otherwise, so the
     * listeners dereference it directly.
     */
    private UpdateResponse mResponse;
    //不再提示
    private boolean mIsIgnore = false;
    private CheckBox mCheckBoxUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it is the first step after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mResponse = (UpdateResponse) extras.getSerializable("response");
            isDownloaded = extras.getBoolean("isDownloaded", false);
            isForce = extras.getBoolean("force", false);
            mustUpdate = extras.getBoolean("must_update", false);
        }

        // Returning here keeps setupView and setupData from running, since both read fields of the
        // response.
        if (mResponse == null) {
            finish();
            return;
        }

        setupView();
        setupData();
    }

    private void setupView() {
        mLayoutNewVersion = (LinearLayout) findViewById(R.id.layout_new_version);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextSubTitle = (TextView) findViewById(R.id.text_sub_title);
        mLayoutSupportTip = (LinearLayout) findViewById(R.id.support_tip);
        mTextNewVersion = (TextView) findViewById(R.id.text_new_version);
        mTextInstallApk = (TextView) findViewById(R.id.text_install_apk);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mTextContent = (TextView) findViewById(R.id.text_content);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mUpdateAppsotre = (TextView) findViewById(R.id.update_appsotre);
        mTextLowVersionWarning = (TextView)findViewById(R.id.text_must_update_reason);
        mTextProgress = (TextView) findViewById(R.id.update_progress_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

        // Underlines the store link text by replacing the paint flags, then turns antialiasing
        // back on.
        mUpdateAppsotre.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUpdateAppsotre.getPaint().setAntiAlias(true);

        //如果配置为屏蔽本按钮，则隐藏
        if (HBUpdateConfig.isDisableMarketDownload()) {
            mUpdateAppsotre.setVisibility(View.GONE);
        }

        mUpdateAppsotre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMarketUI();
            }
        });

        mCheckBoxUpdate = (CheckBox)findViewById(R.id.update_check_box);
        mCheckBoxUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isCbCkecked) {
                // The stored flag is read again in onClick when the dialog closes.
                mIsIgnore = isCbCkecked;
                // Checking stores Long.MAX_VALUE for this version_code; unchecking overwrites it
                // with the current time, so toggling back undoes the MAX_VALUE entry.
                if (mIsIgnore) {
                    //点击“不再提醒”按钮以后，一直不弹窗
                    HBUpdateConfig.saveShowTime(UpdateDialogActivity.this, mResponse.version_code, Long.MAX_VALUE);
                } else {
                    //取消勾选后记录当前时间
                    HBUpdateConfig.saveShowTime(UpdateDialogActivity.this, mResponse.version_code, System.currentTimeMillis());
                }

            }
        });


        buttonOk = (Button) findViewById(R.id.update_btn_ok);
        buttonOk.setOnClickListener(this);
        buttonCancel = (TextView) findViewById(R.id.update_btn_cancel);
        buttonCancel.setOnClickListener(this);
    }

    private void loadMarketUI() {
        // Targets the store page for this app's own package; resolveActivity checks that some app
        // can open it, and a toast is shown instead of starting an activity that nothing handles.
        String url = "market://details?id=" + DeviceConfig.getPackageName(this);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.update_appsotre_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupData() {
        // The checkbox is hidden when the update is forced or the config hides it, so mIsIgnore
        // then stays false.
        if (isForce || HBUpdateConfig.isUpdateIgnoreNotShown()) {
            mCheckBoxUpdate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mResponse.update_title)) {
            mTextTitle.setText(mResponse.update_title);
        }

        if (!TextUtils.isEmpty(mResponse.update_sub_title)) {
            mLayoutSupportTip.setVisibility(View.VISIBLE);
            mTextSubTitle.setText(mResponse.update_sub_title);
            float star;
            // A null or non-numeric star string throws and falls back to 5; for example "4.5"
            // gives 4.5f and "abc" gives 5.
            try {
                star = Float.parseFloat(mResponse.star);
            } catch (Throwable e) {
                e.printStackTrace();
                star = 5;
            }
            mRatingBar.setStar(star);

        } else {
            mLayoutSupportTip.setVisibility(View.GONE);
        }

        mTextNewVersion.setText(mResponse.version);
        mTextContent.setText(mResponse.update_log);

        if (!TextUtils.isEmpty(mResponse.cancel_desc)) {
            buttonCancel.setText(mResponse.cancel_desc);
        }

        // Same condition as in onClick, so the label shown always matches the action the confirm
        // button takes.
        if (isGrayVersion() || !AppUtils.isYingYongBaoAvailable(this)) {
            if (!TextUtils.isEmpty(mResponse.confirm_desc)) {
                buttonOk.setText(mResponse.confirm_desc);
            }
            if (isDownloaded) {
                mTextInstallApk.setVisibility(View.VISIBLE);
            }
        } else {
            // On this path the store link and the install hint are hidden, whatever isDownloaded
            // says.
            buttonOk.setText(R.string.update_yingyongbao);
            mUpdateAppsotre.setVisibility(View.GONE);
            mTextInstallApk.setVisibility(View.GONE);
        }
        if(mustUpdate){
            mTextLowVersionWarning.setVisibility(View.VISIBLE);
        }

        // Replaces any listener the agent already holds; it points at this activity's views, which
        // is why onDestroy sets it back to null.
        HBUpdateAgent.getInstance().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart() {
                // The views are set up only on the first start; a later start while the bar is
                // visible keeps the current progress.
                if (mProgressBar.getVisibility() == View.GONE) {
                    mTextProgress.setVisibility(View.VISIBLE);
                    mTextProgress.setText("开始下载");
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(0);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                // For example, progress 42 shows "下载中：42%"; the doubled percent sign prints a
                // literal percent.
                mTextProgress.setText(String.format(Locale.CHINA, "下载中：%d%%", progress));
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onDownloadComplete(int result) {
                // Only a result of 1 counts as success; any other value shows failure and resets
                // the bar to 0.
                if (result == 1) {
                    mTextProgress.setText("下载完成");
                    mProgressBar.setProgress(MAX_PERCENT);
                } else {
                    mTextProgress.setText("下载失败");
                    mProgressBar.setProgress(0);
                }
            }
        });

    }

    private boolean isGrayVersion() {
        // The null check lets this run without depending on onCreate's guard; only is_gray equal
        // to 1 counts as gray.
        return mResponse != null && mResponse.is_gray == 1;
    }

    @Override
    public void onClick(View v) {
        // The OK branch never calls finish, so the dialog stays open and the download listener can
        // show progress on it.
        if (R.id.update_btn_ok == v.getId()) {
            if (isGrayVersion() || !AppUtils.isYingYongBaoAvailable(this)) {
                if (isDownloaded) {
                    HBUpdateAgent.getInstance().startInstall(mResponse);
                } else {
                    HBUpdateAgent.getInstance().startDownload(mResponse);
                }
            } else {
                HBUpdateAgent.getInstance().updateFromYyb(isDownloaded, mResponse);
            }
            sendBroadcast(BROADCAST_CLICK_OK);
        } else {
            // Cancel sends its broadcast and then falls through to finish.
            if (R.id.update_btn_cancel == v.getId()) {
                sendBroadcast(BROADCAST_CLICK_CANCLE);
            } else if (mIsIgnore) {
                // 勾选了不再提示
                HBUpdateAgent.getInstance().ignoreUpdate(mResponse);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the back broadcast is sent after
        // that call.
        super.onBackPressed();
        sendBroadcast(BROADCAST_CLICK_BACK);
    }

    private void sendBroadcast(int operation) {
        // Broadcasts go out only when the config enables them; otherwise clicks have no outside
        // signal.
        if(!HBUpdateConfig.isSendUpdateDialogBroadcast()){
            return;
        }

        Intent intent = new Intent(ACTION_UPDATE_DIALOG_BROADCAST);
        intent.putExtra(BROADCAST_OPERATION, operation);
        // sendBroadcastSync delivers to registered receivers before it returns, so they run before
        // the caller continues to finish.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the agent holds no reference to this destroyed activity's
        // views.
        HBUpdateAgent.getInstance().setDownloadListener(null);
    }
}
