package com.valsaro.beifanli.compat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsaro.minebex.analyse.monitor.LaunchTimeMonitor;
import com.valsaro.minebex.privacy.AbstractPrivacyListener;
import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.compat.c.SplashAdCache;
import com.valsaro.beifanli.compat.launch.LaunchScheduler;
import com.valsaro.beifanli.compat.model.SplashAdResponse;
import com.valsaro.beifanli.compat.view.SplashAdView;

/**
 * 启动页
 * The launcher: runs the splash launch module, asks for privacy consent (the dialog shows when the
 * policy needs it; refusing ends the app), then runs the after-consent module, shows the cached
 * splash ad if there is one, and opens the home screen with the launch intent's data and extras,
 * the feature introduction over it once per introduction version.
 */
public class SplashActivity extends BaseBeigouActivity {

    private FrameLayout container;
    private boolean homeOpened;

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LaunchTimeMonitor.getInstance().recordStage(LaunchTimeMonitor.STAGE_SPLASH_START);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);
        LaunchScheduler.runModule(LaunchScheduler.MODULE_SPLASH_CREATE, this);
        PrivacyManager.getInstance().checkPrivacy(this, new SplashPrivacyListener(this));
    }

    /** Consent given, or no consent needed. */
    void onPrivacyPassed() {
        LaunchScheduler.runModule(LaunchScheduler.MODULE_PRIVACY_AGREE, this);
        final SplashAdResponse.SplashAd ad = SplashAdCache.loadCachedSplashAd(this);
        if (ad == null) {
            openHome();
            return;
        }
        SplashAdView adView = new SplashAdView(this);
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView.setAdAndCountDown(ad.img, ad.duration, new SplashAdView.SplashAdListener() {
            @Override
            public void onSkip() {
                runOnUiThread(SplashActivity.this::openHome);
            }

            @Override
            public void onAdClick() {
                runOnUiThread(() -> {
                    openHome();
                    Router.openAd(SplashActivity.this, ad);
                });
            }
        });
    }

    private void openHome() {
        if (homeOpened || isFinishing()) {
            return;
        }
        homeOpened = true;
        Intent home = new Intent(this, HomeActivity.class);
        Intent launch = getIntent();
        if (launch != null) {
            home.setData(launch.getData());
            if (launch.getExtras() != null) {
                home.putExtras(launch.getExtras());
            }
        }
        startActivity(home);
        if (PreferenceUtils.getLong(this, "splash_introduce_version") < IntroduceActivity.SPLASH_VERSION) {
            startActivity(new Intent(this, IntroduceActivity.class));
        }
        finish();
    }

    private static class SplashPrivacyListener extends AbstractPrivacyListener<SplashActivity> {

        SplashPrivacyListener(SplashActivity activity) {
            super(activity);
        }

        @Override
        public void onAgree() {
            if (isOK()) {
                getActivity().onPrivacyPassed();
            }
        }

        @Override
        public void onRefuse() {
            // the dialog tells the user and ends the app
        }

        @Override
        public void onDismiss() {
            if (isOK()) {
                getActivity().onPrivacyPassed();
            }
        }

        @Override
        public String getPolicyKey() {
            return PrivacyManager.KEY_PRIVACY_POLICY;
        }

        @Override
        public boolean isDialogShowing() {
            return false;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public String getTitle() {
            // no fallback title: the document pages show their own
            return null;
        }
    }
}
