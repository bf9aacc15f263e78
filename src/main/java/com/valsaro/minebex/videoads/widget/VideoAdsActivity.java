/*
 * Hosts VideoAdsFragment full-screen, passing its intent extras through as the fragment's
 * arguments, and looks up the same VideoStatusListener by the callbackId extra. Back presses are
 * ignored until the fragment calls setBackEnabled(true) when the video completes. After that, a
 * back press closes the screen and calls the listener's onResume.
 */
package com.valsaro.minebex.videoads.widget;

import android.os.Bundle;

import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.FragmentSwitcher;
import com.valsaro.minebex.videoads.VideoListenerRegistry;
import com.valsaro.minebex.videoads.listener.VideoStatusListener;

public class VideoAdsActivity extends BaseActivity {

    private VideoStatusListener mListener;
    private boolean mBackEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolBarHelper(false);
        setContentView(R.layout.activity_video_ads);
        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher(this);
        Bundle bundle = getIntent().getExtras();
        // An empty Bundle is used when there are no extras, so the fragment still receives
        // arguments and can report its own error.
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragmentSwitcher.replaceFragment(VideoAdsFragment.class.getName(), bundle);
        String listenerId = bundle.getString("callbackId");
        mListener = VideoListenerRegistry.getInstance().getListener(listenerId);
    }

    @Override
    public void onBackPressed() {
        // Until enabled, a back press does nothing at all.
        if (mBackEnabled) {
            super.onBackPressed();
            if (mListener != null) {
                mListener.onResume();
            }
        }
    }

    public void setBackEnabled(boolean backEnabled) {
        mBackEnabled = backEnabled;
    }
}
