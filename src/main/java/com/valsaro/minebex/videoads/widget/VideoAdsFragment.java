/*
 * Plays a downloaded ad video full-screen with a countdown, then shows a close button and a prompt
 * image and reports completion to the server. The arguments supply a callback id, which is
 * resolved through VideoListenerRegistry to a VideoStatusListener, along with AdsInfo and optional
 * WidgetInfo; without AdsInfo the activity finishes at once. PlayerView callbacks drive the flow:
 * preparation starts a one-second NoLeakHandler tick, completion stops it, unlocks back on
 * VideoAdsActivity and sends VerifyVideoAdsRequest, and an error finishes the screen. Clicks on
 * the widget button or the prompt image open the app store and log a DownloadRecordRequest.
 */
package com.valsaro.minebex.videoads.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbvideoplayer.view.PlayerView;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.minebex.videoads.VideoListenerRegistry;
import com.valsaro.minebex.videoads.launcher.VideoAdsLauncher;
import com.valsaro.minebex.videoads.listener.VideoStatusListener;
import com.valsaro.minebex.videoads.model.AdsInfo;
import com.valsaro.minebex.videoads.model.WidgetInfo;
import com.valsaro.minebex.videoads.request.DownloadRecordRequest;
import com.valsaro.minebex.videoads.request.VerifyVideoAdsRequest;

import java.io.File;

public class VideoAdsFragment extends BaseFragment implements View.OnClickListener,
                                                              NoLeakHandler.MessageHandler {

    /**
     * Height-to-width factor for the prompt image: on a 1080-pixel-wide screen its height becomes
     * (int)(1080 * 1.3333334) = 1440.
     */
    public static final float IMG_PROMPT_SIZE = 1.3333334F;
    /**
     * Interval between countdown ticks, and also the delay before the first tick after
     * preparation.
     */
    public static final int DEFAULT_DURATION_UPDATE_TIME = 1000;//毫秒
    /**
     * The only message handleMessage processes; removing it stops the countdown.
     */
    public static final int MESSAGE_KEY_OF_UPDATE_TIME = 0;

    private PlayerView mPlayerView;
    private View mBtnClose;
    private ImageView mIvPrompt;
    private ImageView mIvVoice;
    private TextView mTvTime;

    /**
     * Created lazily on the first onVideoPrepared and cleared in onDestroy; handleMessage stops
     * rescheduling once it is null.
     */
    private NoLeakHandler mHandler;

    /**
     * Required for view and player setup; onCreateView skips both when it is missing.
     */
    private AdsInfo mAdsInfo;
    private VideoStatusListener mListener;
    /**
     * Kept so that onDestroy can unregister the listener from VideoListenerRegistry.
     */
    private String mListenerId;
    /**
     * Toggled by clickVoice and true while the music stream is muted.
     */
    private boolean mCloseVoice;
    /**
     * Set after completion so that onResume does not resume the finished player.
     */
    private boolean mVideoFinish;
    private AudioManager mAudioManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_video_ads, container, false);
        // Views and playback are set up only when AdsInfo was found; otherwise initData has
        // already finished the activity and notified the listener.
        if (initData()) {
            initView();
            playVideo();
            adsShow("widget");
        }
        return mFragmentView;
    }

    /**
     * Reads the callback id, AdsInfo and WidgetInfo from the arguments, ignoring parcelables of
     * the wrong type. WidgetInfo is attached only when AdsInfo exists. Returns false, after
     * calling playError, when no AdsInfo is available.
     */
    private boolean initData() {

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mListenerId = bundle.getString("callbackId");
            mListener = VideoListenerRegistry.getInstance().getListener(mListenerId);
            Parcelable adsInfo = bundle.getParcelable("adsInfo");
            if (adsInfo instanceof AdsInfo) {
                mAdsInfo = (AdsInfo) adsInfo;
            }
            Parcelable widget = bundle.getParcelable("widgetInfo");
            if (widget instanceof WidgetInfo && mAdsInfo != null) {
                mAdsInfo.widgetInfo = (WidgetInfo) widget;
            }
        }
        if (mAdsInfo == null) {
            playError();
            return false;
        }
        return true;
    }

    private void initView() {
        ImageView ivIcon = (ImageView) mFragmentView.findViewById(R.id.iv_icon);
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) mFragmentView.findViewById(R.id.tv_desc);
        TextView btnDownload = (TextView) mFragmentView.findViewById(R.id.btn_download);
        // Without WidgetInfo, the widget views keep their layout defaults, but the button still
        // responds to clicks.
        if (mAdsInfo.widgetInfo != null) {
            ImageLoader.with(getContext()).load(mAdsInfo.widgetInfo.widgetIconUrl).into(ivIcon);
            tvTitle.setText(mAdsInfo.widgetInfo.widgetTitle);
            tvDesc.setText(mAdsInfo.widgetInfo.widgetDesc);
            btnDownload.setText(mAdsInfo.widgetInfo.widgetBtnContent);
        }
        btnDownload.setOnClickListener(this);

        mBtnClose = mFragmentView.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);

        mTvTime = (TextView) mFragmentView.findViewById(R.id.tv_time);
        mIvVoice = (ImageView) mFragmentView.findViewById(R.id.iv_voice);
        mIvVoice.setOnClickListener(this);

        mIvPrompt = (ImageView) mFragmentView.findViewById(R.id.iv_prompt);
        mIvPrompt.setOnClickListener(this);
        // Expects the prompt image to sit in a RelativeLayout; its height is the screen width
        // times IMG_PROMPT_SIZE.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mIvPrompt.getLayoutParams();
        layoutParams.height = (int) (DeviceInfo.getScreenWidth(getContext()) * IMG_PROMPT_SIZE);
        mIvPrompt.setLayoutParams(layoutParams);
        ImageLoader.with(getContext()).load(mAdsInfo.promptUrl).into(mIvPrompt);


        mPlayerView = (PlayerView) mFragmentView.findViewById(R.id.player_view);
    }

    private void playVideo() {

        // These callbacks are registered before mPlayerView.onCreateView receives the file path.
        mPlayerView.setOnVideoPlayStateListener(new PlayerView.OnVideoPlayStateListener() {

            @Override
            public void onVideoPrepared() {
                // The listener gets onSkip once the video is ready, and the first countdown tick
                // follows one second later.
                if (mListener != null) {
                    mListener.onSkip();
                }
                if (mHandler == null) {
                    mHandler = new NoLeakHandler(VideoAdsFragment.this);
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_KEY_OF_UPDATE_TIME,
                        DEFAULT_DURATION_UPDATE_TIME);
                // Shows the full length in whole seconds until the first tick; for example, a
                // duration of 15500 ms displays 15.
                int duration = mPlayerView.getDuration() / 1000;
                mTvTime.setText(String.valueOf(duration));
            }

            @Override
            public void onVideoCompletion() {
                // The countdown is stopped so that no tick updates the hidden time view after
                // completion.
                whenVideoFinish();
                mVideoFinish = true;
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_KEY_OF_UPDATE_TIME);
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                // Finishes the activity and reports onPlayError and then onFinish(false), stops
                // the countdown, then deletes the local file at filePath if it exists.
                playError();
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_KEY_OF_UPDATE_TIME);
                }
                //删除本地缓存文件
                File file = new File(mAdsInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

        // The ratio is screen height over screen width, for example 2340 / 1080 ≈ 2.17, and is
        // passed to the player together with the file path.
        Bundle arguments = new Bundle();
        arguments.putString("path", mAdsInfo.filePath);
        arguments.putFloat("ratio", DeviceInfo.getScreenHeight(getContext()) /
                (float) DeviceInfo.getScreenWidth(getContext()));
        mPlayerView.onCreateView(arguments);
        // Tabs, the seek bar, the title bar and adjustment are all turned off, leaving the viewer
        // no playback controls.
        mPlayerView.dissableAllTab();
        mPlayerView.dissableSeekBar();
        mPlayerView.dissableTitleBar();
        mPlayerView.setAdjustEnable(false);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each tick shows the remaining whole seconds and schedules the next tick. For example, a
        // duration of 15000 ms at position 4300 ms gives 10700 / 1000 = 10. The loop ends when the
        // message is removed or mHandler is null.
        if (msg.what == MESSAGE_KEY_OF_UPDATE_TIME) {
            int time = (mPlayerView.getDuration() - mPlayerView.getCurrentPosition()) / 1000;
            mTvTime.setText(String.valueOf(time));
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_KEY_OF_UPDATE_TIME,
                        DEFAULT_DURATION_UPDATE_TIME);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The widget button and the prompt image both open the store, but they report different
        // block names.
        if (id == R.id.btn_download) {
            clickDownload("widget");

        } else if (id == R.id.iv_prompt) {
            clickDownload("alert");

        } else if (id == R.id.btn_close) {
            clickClose();

        } else if (id == R.id.iv_voice) {
            clickVoice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player resumes only while attached and not finished; mPlayerView stays null when
        // initData failed.
        if (getActivity() != null && !mVideoFinish && mPlayerView != null) {
            mPlayerView.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed and the handler is nulled before the player is destroyed, so a
        // queued tick cannot reach the destroyed player.
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_KEY_OF_UPDATE_TIME);
            mHandler = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        if (mCloseVoice && mAudioManager != null) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mCloseVoice = false;
        }
        // Unregisters this callback id; VideoAdsActivity keeps the reference it obtained earlier.
        VideoListenerRegistry.getInstance().removeListener(mListenerId);
        super.onDestroy();
    }

    /**
     * Can run from initData before any view exists, so it only finishes the activity and notifies
     * the listener.
     */
    private void playError() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        if (mListener != null) {
            mListener.onPlayError("视频播放失败");
            mListener.onFinish(false);
        }
    }

    /**
     * The close button is shown only after completion; it finishes the activity and calls
     * onResume, the same call VideoAdsActivity makes on back.
     */
    private void clickClose() {

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        if (mListener != null) {
            mListener.onResume();
        }
    }

    private void clickDownload(String block) {

        // Opens the store for AdsInfo.packageName, logs the click, then passes the block name
        // ("widget" or "alert") to the listener's onDownloadError.
        VideoAdsLauncher.openAppStore(getContext(), mAdsInfo.packageName);
        downloadRecord();
        if (mListener != null) {
            mListener.onDownloadError(block);
        }
    }

    // 广告展现
    private void adsShow(String block) {

        // Called with "widget" when the view is created and with "alert" when completion reveals
        // the prompt image.
        if (mListener != null) {
            mListener.onWarning(block);
        }
    }

    private void clickVoice() {
        // The AudioManager is fetched on first use and reused afterwards.
        if (mAudioManager == null && getContext() != null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            // Mute state is tracked in mCloseVoice rather than read back from AudioManager, and
            // the icon switches with it.
            if (mCloseVoice) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                mCloseVoice = false;
                mIvVoice.setImageResource(R.drawable.ic_video_ads_voice);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                mCloseVoice = true;
                mIvVoice.setImageResource(R.drawable.ic_video_ads_voice_close);
            }
        }
    }

    private void whenVideoFinish() {

        // Order: swaps the countdown and widget views for the close button and the prompt, enables
        // back, calls the listener's onPause, and only then verifies the view with the server.
        mBtnClose.setVisibility(View.VISIBLE);
        mIvPrompt.setVisibility(View.VISIBLE);
        adsShow("alert");
        mTvTime.setVisibility(View.GONE);
        mIvVoice.setVisibility(View.GONE);
        mFragmentView.findViewById(R.id.rl_widget).setVisibility(View.GONE);
        mFragmentView.findViewById(R.id.fl_time).setVisibility(View.GONE);
        FragmentActivity activity = getActivity();
        // Back stays disabled in VideoAdsActivity until this point; other hosts are left
        // untouched.
        if (activity instanceof VideoAdsActivity) {
            ((VideoAdsActivity) activity).setBackEnabled(true);
        }
        if (mListener != null) {
            mListener.onPause();
        }
        verifyVideo();
    }

    private void verifyVideo() {
        // Sends bizId, sceneId and extra from AdsInfo. The listener gets onFinish(true) only for a
        // non-null response with success set, and onFinish(false) on failure or error.
        VerifyVideoAdsRequest request = new VerifyVideoAdsRequest();
        request.setBizId(mAdsInfo.bizId);
        request.setSceneId(mAdsInfo.sceneId);
        request.setExtra(mAdsInfo.extra);
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData data) {
                handleResult(data);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onFinish(false);
                }
            }

            @Override
            public void onComplete() {
            }

            private void handleResult(CommonData data) {

                if (mListener != null) {
                    mListener.onFinish(data != null && data.success);
                }
            }
        });
        ApiDispatcher.dispatch(request);
    }

    private void downloadRecord() {

        // Fire-and-forget: the response is ignored and errors are only printed.
        DownloadRecordRequest request = new DownloadRecordRequest();
        request.setLayoutScene("rebate_fish_video");
        request.setBackflowScene("fish");
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData data) {
                handleResult(data);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

            private void handleResult(CommonData data) {
            }
        });
        ApiDispatcher.dispatch(request);
    }
}
