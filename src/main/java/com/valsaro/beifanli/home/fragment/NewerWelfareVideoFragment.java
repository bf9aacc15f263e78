/*
 * Plays a welfare video full-screen with a per-second countdown, then opens a jump link and closes
 * the host activity when playback completes. The arguments are handed to the player view and also
 * supply the link. Once the player is prepared, a handler message repeats every second to refresh
 * the remaining-seconds text until completion removes it. On attach the window's status bar color
 * is saved and the bars go transparent outside portrait, and each configuration change applies
 * that choice again. Completion also enqueues a finish request, sends a tracking event with the
 * duration, and posts a VideoEndEvent.
 */
package com.valsaro.beifanli.home.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.hbvideoplayer.media.CustomMediaControllerView;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.android.hbvideoplayer.view.PlayerView;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.beifanli.base.BdBaseFragment;
import com.valsaro.beifanli.base.event.VideoEndEvent;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.request.NewerWelfareVideoFinishRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NewerWelfareVideoFragment extends BdBaseFragment implements NoLeakHandler.MessageHandler {

    private TextView mTvCountdown;
    private ImageView mBtnClose;
    /**
     * Created on the first prepare callback and reused afterwards; it carries the countdown ticks
     * as messages with what 0.
     */
    private NoLeakHandler mHandler;
    protected PlayerView mPlayerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_video, container, false);
        mPlayerView = (PlayerView) view.findViewById(R.id.player_view);
        mTvCountdown = (TextView) view.findViewById(R.id.countdown_tv);
        mBtnClose = (ImageView) view.findViewById(R.id.btn_close);
        // The arguments must be non-null here, since both this call and the link lookup below read
        // them.
        mPlayerView.onCreateView(getArguments());

        // Read before initView so the completion callback can open it later.
        targetUrl = getArguments().getString(WELFARE_VIDEO_TARGET_URL);

        initView(view);

        reportVideoPlayState(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Resume is passed to the player only once the view exists; requestLayout then asks
            // for a fresh layout pass.
            mPlayerView.onResume(getActivity());
            getView().requestLayout();
        }
    }

    @Override
    public void onPause() {
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    /**
     * 进入页面时窗口原有的状态栏颜色
     */
    private int mStatusBarColor = Color.TRANSPARENT;

    /**
     * The window's original status bar color is captured before anything is changed, so portrait
     * mode can restore it; below Lollipop the getter is not called and the field keeps its
     * transparent default.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarColor = window.getStatusBarColor();
        }
        // Here any orientation other than portrait, including an undefined one, counts as
        // full-screen.
        changeStatusBarColor(OrientationUtils.getOrientation(getActivity()) != Configuration.ORIENTATION_PORTRAIT, window);
    }

    /**
     * On Lollipop and newer, full makes both bars transparent, and otherwise restores the saved
     * status color with a black navigation bar; on KitKat only the translucent flags are toggled,
     * and older versions are left untouched.
     */
    private void changeStatusBarColor(boolean full, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with the translucent status flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence these flag changes first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(full ? Color.TRANSPARENT : mStatusBarColor);
            window.setNavigationBarColor(full ? Color.TRANSPARENT : Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (full) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onAttach, only landscape counts as full-screen here.
        changeStatusBarColor(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
                getActivity().getWindow());
    }

    // 以下是业务相关

    /**
     * 福利视频跳转链接
     */
    private String targetUrl = "";
    /**
     * Argument key under which the jump link is read in onCreateView.
     */
    private static final String WELFARE_VIDEO_TARGET_URL = "jumpUrl";

    public void initView(View rootView) {
        mPlayerView.setCustomViewListener(new CustomMediaControllerView.OnCustomViewListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onHidden() {
            }
        });
        mPlayerView.setOnVideoPlayStateListener(new PlayerView.OnVideoPlayStateListener() {
            @Override
            public void onVideoPrepared() {
                // 开始倒计时
                if (mHandler == null) {
                    mHandler = new NoLeakHandler(NewerWelfareVideoFragment.this);
                }
                // The first tick fires one second after prepare, while setVideoTime below shows
                // the starting value at once.
                mHandler.sendEmptyMessageDelayed(0, 1000);
                // 设置倒计时的时间
                setVideoTime();
            }

            @Override
            public void onVideoError(int what, int extra) {
            }

            @Override
            public void onVideoCompletion() {
                // 播放完成后跳转目标链接并关闭页面
                Router.openRouterOrUrl(getContext(), targetUrl);
                // The activity is finished right after the link is opened, and pending ticks are
                // removed so none runs after completion.
                getActivity().finish();
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                }
                reportVideoPlayState(1);

                NetClient.enqueue2(new NewerWelfareVideoFinishRequest());
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("e_name", "贝省网购视频播放结束");
                // play_ts carries the length reported by getDuration.
                eventProperties.put("play_ts", mPlayerView.getDuration());
                PageTracker.getInstance().sendGlobalEvent("video_end", eventProperties);

                EventBus.getDefault().post(new VideoEndEvent());
            }

        });

        // 禁用进度条、标题栏和手势调节
        mPlayerView.dissableSeekBar();
        mPlayerView.dissableTitleBar();
        mPlayerView.setAdjustEnable(false);
        mPlayerView.setPlayPauseButtonDrawables(new int[]{R.drawable.video_play,
                R.drawable.video_stop});
        // 关闭按钮
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing early finishes the activity without the completion path, so no link is
                // opened and no finish request is sent.
                getActivity().finish();
                PageTracker.getInstance().sendEvent("贝省网购视频_关闭", null);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Each what-0 message refreshes the text and posts the next one, forming a one-second
            // loop that onVideoCompletion or onDestroy removes.
            case 0: {
                setVideoTime();
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            break;
            default:
                break;
        }
    }

    public void setVideoTime() {
        // Returns early if the countdown view is not set yet.
        if (mTvCountdown == null) {
            return;
        }
        // Remaining whole seconds, truncated: a duration of 15000 ms at position 3400 ms gives
        // 11600 / 1000 = 11.
        int t2 = (mPlayerView.getDuration() - mPlayerView.getCurrentPosition()) / 1000;

        mTvCountdown.setText("还有" + t2 + "秒即可领取红包");
    }

    public void reportVideoPlayState(int state) {
    }
}
