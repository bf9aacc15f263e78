/*
 * Developer options screen (routes bfl/user/development and bb/user/development, opened from the
 * debug overlay): one switch per DebugConfig setting, each stored as soon as it is flipped. It
 * opens only in a debuggable build; anywhere else it closes at once.
 */
package com.valsaro.beifanli.mine.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.beifanli.DebugConfig;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.mine.R;

@PageTag("开发者选项")
public class DevelopmentActivity extends BaseBeigouActivity {

    interface Setter {
        void set(boolean on);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_development;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceInfo.isDebuggable()) {
            finish();
            return;
        }
        setCenterTitle("开发者选项");
        DebugConfig config = DebugConfig.getInstance();
        bind(R.id.dev_web_http, config.getWebHttp(), config::setWebHttp);
        bind(R.id.dev_qr_scan, config.getQrScan(), config::setQrScan);
        bind(R.id.dev_force_http, config.getForceHttp(), config::setForceHttp);
        bind(R.id.dev_close_auto_https, config.getCloseAutoHttps(), config::setCloseAutoHttps);
        bind(R.id.dev_preview_privacy, config.getPreviewPrivacy(), config::setPreviewPrivacy);
        bind(R.id.dev_develop_view, config.getDevelopView(), config::setDevelopView);
        bind(R.id.dev_apollo_analyse, config.getApolloAnalyse(), config::setApolloAnalyse);
    }

    private void bind(int id, boolean checked, Setter setter) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((view, on) -> setter.set(on));
    }
}
