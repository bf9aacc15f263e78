/*
 * "About us" screen (route bfl/user/about_us): the app's version, then the rows that the server
 * returns for the about page, drawn like the settings rows. A row with a target opens it (an http
 * page in the web view, as the settings rows do; a route through the router); the version row has none.
 */
package com.valsaro.beifanli.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.settings.model.SettingDatasModel;
import com.valsaro.beifanli.mine.settings.view.CommonSettingView;
import com.valsaro.beishop.mine.settings.model.AboutModel;
import com.valsaro.beishop.mine.settings.request.GetAccountInfo;

import java.util.List;

/**
 * Only the version text sits outside the row container, so it stays on screen whatever the about
 * request returns.
 */
@PageTag("关于我们")
public class AboutUsActivity extends BaseBeigouActivity {

    /**
     * Holds one CommonSettingView per server row. It is emptied each time a response is drawn.
     */
    private LinearLayout container;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("V" + DeviceInfo.getVersionName(this));
        container = (LinearLayout) findViewById(R.id.about_container);
        // Loaded once per creation; unlike a resume-driven screen, returning here does not refresh
        // the rows.
        loadAbout();
    }

    private void loadAbout() {
        GetAccountInfo request = new GetAccountInfo();
        request.setRequestListener(new ApiRequestListener<AboutModel>() {
            @Override
            public void onSuccess(AboutModel model) {
                showRows(model);
            }

            // A failed request changes nothing and nothing retries it, so the page keeps only the
            // version line.
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue2(request);
    }

    private void showRows(AboutModel model) {
        // Cleared before the checks, so a response that is null or unsuccessful also leaves the
        // container with no rows.
        container.removeAllViews();
        if (model == null || !model.getSuccess()) {
            return;
        }
        // The list is typed as Object, but each element is cast to SettingDatasModel below. Any
        // other element type would throw ClassCastException.
        List<Object> rows = model.getSettingList();
        if (rows == null) {
            return;
        }
        for (Object row : rows) {
            final SettingDatasModel item = (SettingDatasModel) row;
            CommonSettingView view = new CommonSettingView(this);
            view.setData(item);
            // A row with a null or empty target gets no click listener, so tapping it does
            // nothing.
            if (!TextUtils.isEmpty(item.target)) {
                view.setOnClickListener(v -> {
                    if (item.target.startsWith("http")) {
                        startActivity(new Intent(this, BdUtils.getActivityClass("bb/base/webview")).putExtra("url", item.target));
                    } else {
                        HBRouter.open(this, item.target);
                    }
                });
            }
            // Rows are appended in the order the server lists them.
            container.addView(view);
        }
    }
}
