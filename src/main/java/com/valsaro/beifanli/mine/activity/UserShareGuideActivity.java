/*
 * Shows one share on/off setting fetched from the server and lets the user toggle it. onCreate
 * binds the views and click handler first, then requests the current setting, whose success fills
 * the title, description and shareOpen. Each icon tap sends the opposite of shareOpen to the
 * server, and only a successful reply flips shareOpen and redraws the icon. Both requests show a
 * loading dialog that is dismissed in onComplete.
 */
package com.valsaro.beifanli.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.model.ShareSettingModel;
import com.valsaro.beifanli.mine.request.ShareSettingGetRequest;
import com.valsaro.beifanli.mine.request.ShareSettingUpdateRequest;

@PageTag("分享设置页")
public class UserShareGuideActivity extends BaseBeigouActivity {

    private TextView titleView;
    private TextView descView;
    private ImageView shareSetImage;

    /**
     * Mirrors the server's value. It stays false until the load succeeds, so a tap before then
     * asks the server to turn sharing on.
     */
    private boolean shareOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterTitle("分享设置");
        // Views must be bound before loadShareSetting, because its callback writes to them.
        onCountDownFinish();
        loadShareSetting();
    }

    private void onCountDownFinish() {
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        shareSetImage = findViewById(R.id.iv_share_set);
        shareSetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server gets 0 to turn sharing off and 1 to turn it on, always the opposite
                // of the current local state.
                if (shareOpen) {
                    updateShareSetting(0);
                } else {
                    updateShareSetting(1);
                }
            }
        });
    }

    private void loadShareSetting() {
        ShareSettingGetRequest request = new ShareSettingGetRequest();
        request.setRequestListener(new ApiRequestListener<ShareSettingModel>() {
            @Override
            public void onSuccess(ShareSettingModel model) {
                onLoaded(model);
            }

            @Override
            public void onComplete() {
                // onComplete dismisses the dialog after both success and error. Errors are
                // otherwise ignored, which leaves the screen unchanged.
                dismissLoadingDialog();
            }

            @Override
            public void onError(Exception e) {

            }

            private void onLoaded(ShareSettingModel model) {
                // Only a non-null, successful reply with data updates the screen; any other reply
                // keeps the defaults.
                if (model != null && model.success && model.data != null) {
                    titleView.setText(model.data.title);
                    descView.setText(model.data.desc);
                    shareOpen = model.data.on;
                    refreshShareIcon();
                }
            }
        });
        addRequestToQueue(request);
        showLoadingDialog();
    }

    private void updateShareSetting(int on) {
        ShareSettingUpdateRequest request = new ShareSettingUpdateRequest();
        request.setOn(on);
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData data) {
                onUpdated(data);
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Exception e) {

            }

            private void onUpdated(CommonData data) {
                if (data != null && data.success) {
                    // The local state is flipped instead of read back from the reply. For example,
                    // with shareOpen true a tap sends 0, and on success shareOpen becomes false
                    // and the closed icon is shown.
                    shareOpen = !shareOpen;
                    refreshShareIcon();
                }
            }
        });
        addRequestToQueue(request);
        showLoadingDialog();
    }

    /**
     * Chooses the open or closed drawable from shareOpen. It is called only after a successful
     * load or update.
     */
    private void refreshShareIcon() {
        if (shareOpen) {
            shareSetImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_open_share_setting));
        } else {
            shareSetImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_share_setting));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_user_share_guide;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }
}
