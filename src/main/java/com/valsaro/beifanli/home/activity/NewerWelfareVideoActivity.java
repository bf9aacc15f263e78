/*
 * Shows a full-screen video page. It hosts NewerWelfareVideoFragment, which is fed the launch
 * intent's extras plus fixed playback options, then fires a NewerWelfareTriggerRequest and a
 * video_play tracking event.
 */
package com.valsaro.beifanli.home.activity;

import android.os.Bundle;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.FragmentSwitcher;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.fragment.NewerWelfareVideoFragment;
import com.valsaro.beifanli.home.request.NewerWelfareTriggerRequest;

import java.util.HashMap;

/**
 * 新人福利视频页
 */
public class NewerWelfareVideoActivity extends BaseBeigouActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_newer_video_player;

    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }


    @Override
    protected boolean enableSwipeBack() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarStyle(this, true, false);
        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher(this);
        Bundle bundle = getIntent().getExtras();
        // Intents started without extras still work, because the options below then go into a
        // fresh Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        String vidioUrl = bundle.getString("videoUrl", "");
        // Height below the status bar over screen width, computed in float: for example (1920 -
        // 60) / 1080 ≈ 1.72.
        bundle.putFloat("ratio", (float) (BdUtils.getScreenHeight(mContext) - CommonUtils.getStatusBarHeight(AppGlobals.getTopActivity())) / BdUtils.getScreenWidth(mContext));
        // The videoUrl extra is copied to path and defaults to an empty string when it is absent.
        bundle.putString("path", vidioUrl);
        bundle.putBoolean("show_download", false);
        bundle.putBoolean("full_screen_close", false);
        bundle.putInt("type", 1);
        bundle.putBoolean("auto_play", true);

        fragmentSwitcher.replaceFragment(NewerWelfareVideoFragment.class.getName(), bundle);
        // Fires once per onCreate, so an activity that the system recreates sends it again.
        NetClient.enqueue2(new NewerWelfareTriggerRequest());
        HashMap<String, Object> map = new HashMap();
        map.put("e_name", "贝省网购视频曝光");
        PageTracker.getInstance().sendGlobalEvent("video_play", map);

    }


}
