/*
 * Hosts a single video in an IjkVideoView, configured from the fragment's argument bundle, with a
 * controller overlay, a mute toggle and an optional download button. onCreateView reads the
 * arguments, works out the height-to-width ratio, wires the prepared, error and buffering
 * listeners and may start playback at once. The lifecycle methods save the playback position on
 * pause, release the player on destroy and switch the window's system bar colours between portrait
 * and landscape. Download needs the storage permission first: the hosting activity is asked for it
 * with this fragment as the PermissionListener, and execute then checks the network before queuing
 * a DownloadTask on a lazily created single-thread executor, which in turn queues a MediaScanTask
 * for the saved file.
 */
package com.valsaro.beifanli.compat.selectpic;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valsaro.android.hbvideoplayer.media.IjkVideoView;
import com.valsaro.android.hbvideoplayer.media.OnBufferingStatusListener;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.netlibrary.download.DownloadManager;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.selectpic.video.BeiDianMediaControllerBar;
import com.valsaro.beifanli.compat.selectpic.video.BeiDianMediaControllerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Arguments are read only in onCreateView, so create it through newInstance or otherwise set a
 * bundle before the view is built; getArguments() is dereferenced without a null check.
 */
public class PlayerFragment extends Fragment implements PermissionListener {
    /**
     * Created on the first download and shared by every DownloadTask and MediaScanTask, so those
     * tasks run one after another on the same thread.
     */
    private ExecutorService executorService;
    /**
     * 视频播放类型
     */
    public static final String KEY_TYPE = "type";
    /**
     * 视频标题
     */
    public static final String KEY_TITLE = "title";
    /**
     * 全屏是否带关闭按钮
     */
    public static final String KEY_FULL_SCREEN = "full_screen";
    /**
     * 是否带下载按钮
     */
    public static final String KEY_SHOW_DOWNLOAD = "show_download";
    /**
     * 全屏类型文案
     */
    public static final String KEY_TYPE_TEXT = "type_text";

    /**
     * Millisecond position to resume from; it is only applied in onPrepared when the type is not
     * 0.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_AUTO_PLAY = "auto_play";

    /**
     * Passed straight to IjkVideoView.setAsync before the path is set.
     */
    public static final String KEY_ASYNC = "async";

    /**
     * Adds a close action to the full-screen button; KEY_FULL_SCREEN forces it on regardless of
     * this value.
     */
    public static final String KEY_FULL_SCREEN_CLOSE = "full_screen_close";

    /**
     * 视频地址
     */
    public static final String KEY_PATH = "path";
    /**
     * Height divided by width, used only when KEY_FULL_SCREEN is false.
     */
    public static final String KEY_RATIO = "ratio";
    /**
     * Given to the controller as its bar-visible timeout.
     */
    private static final int CTRL_VIEW_GONE_TIME = 2000;

    private IjkVideoView mVideoView;
    private float mRatio;
    /**
     * Starts from the KEY_POSITION argument, is refreshed in onPause and reset to 0 in onDestroy.
     */
    private int mSaveCurrentPosition = 0;
    private ImageView ivBack;
    /**
     * Yields the remaining fallback paths for the error listener; it is built from at most the one
     * KEY_PATH value, which is taken before playback begins.
     */
    private Iterator<String> mIter = null;
    private BeiDianMediaControllerView mController;
    private BeiDianMediaControllerBar mCtrlBar;
    private RelativeLayout rlControllerView;
    /**
     * Stays null until the first onPrepared, which is why setSoundSwitch checks it before changing
     * the volume.
     */
    private IMediaPlayer mIMediaPlayer;
    /**
     * Status bar colour captured in onAttach, so portrait mode can put it back after landscape
     * made it transparent.
     */
    private int mStatusBarColor = 0;
    private String mVideoUrl;
    /**
     * Mute state kept across player re-preparation; onPrepared re-applies it to the new player.
     */
    private boolean isSoundOff = false;

    public static PlayerFragment newInstance(Bundle bundle) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd_fragment_player, container, false);
        // Type 0 means play at once and never seek; any other type waits for autoPlay or a user
        // start and seeks to the saved position when prepared.
        int type = getArguments().getInt(KEY_TYPE, 0);
        boolean downloadButton = getArguments().getBoolean(KEY_SHOW_DOWNLOAD, true);
        boolean currentFullScreen = getArguments().getBoolean(KEY_FULL_SCREEN_CLOSE, false);
        boolean fullScreen = getArguments().getBoolean(KEY_FULL_SCREEN, false);
        String typeText = getArguments().getString(KEY_TYPE_TEXT);
        mSaveCurrentPosition = getArguments().getInt(KEY_POSITION, 0);
        boolean autoPlay = getArguments().getBoolean(KEY_AUTO_PLAY, false); //是否自动播放
        boolean async = getArguments().getBoolean(KEY_ASYNC, false); //是否异步准备

        // The full-screen ratio is the usable height over the width, for example (1920 − 60 status
        // − 120 navigation) / 1080 ≈ 1.61, whereas the default argument ratio 0.5625 gives a 607.5
        // px tall area on a 1080 px wide screen.
        if (fullScreen) {
            if (BdUtils.hasNavigationBar(getActivity())) {
                //标准屏幕高度－状态栏－虚拟键
                mRatio = ((float) (BdUtils.getScreenHeight(getActivity()) - CommonUtils.getStatusBarHeight(AppGlobals.getTopActivity()) - BdUtils.getNavigationBarHeight((Context) getActivity()))) / (BdUtils.getScreenWidth(getActivity()));
            } else {
                //标准屏幕高度－状态栏
                mRatio = ((float) (BdUtils.getScreenHeight(getActivity()) - CommonUtils.getStatusBarHeight(AppGlobals.getTopActivity()))) / (BdUtils.getScreenWidth(getActivity()));
            }
            //全屏时总是带关闭按钮
            currentFullScreen = true;
        } else {
            mRatio = getArguments().getFloat(KEY_RATIO, 0.5625f);
        }
        List<String> urls = new ArrayList<>();
        String url = getArguments().getString(KEY_PATH);
        if (url != null) {
            mVideoUrl = url;
            urls.add(url);
        }
        // With no KEY_PATH the list is empty and the view is given an empty path instead of null.
        mIter = urls.iterator();
        if (mIter.hasNext()) {
            url = mIter.next();
        } else {
            url = "";
        }
        mController = view.findViewById(R.id.media_controller_view);
        mController.setTitle(getArguments().getString(KEY_TITLE));
        mController.setType(type);
        mController.setTypeText(typeText);
        mController.setVideoRatio(mRatio);
        mController.setCtrlBarVisibleTimeOut(CTRL_VIEW_GONE_TIME);
        mCtrlBar = view.findViewById(R.id.media_controller_bar);//底部控制区域
        mVideoView = (IjkVideoView) view.findViewById(R.id.video_view);
        mVideoView.setMediaController(mController);
        mVideoView.setRatio(0);
        mVideoView.setAsync(async);
        mVideoView.setVideoPath(url);
        mVideoView.requestFocus();
        mController.inflate();
        ivBack = view.findViewById(R.id.media_controller_bar_back);
        ivBack.setImageResource(R.drawable.ic_actionbar_close_white);
        // The close action finishes the whole hosting activity, not just this fragment.
        if (currentFullScreen) {
            mController.setFullScreenButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mController.showBufferingPb(false);
                mIMediaPlayer = mp;
                // Seeking happens only after preparation because the player cannot seek before
                // that.
                if (type != 0) {
                    mVideoView.seekTo(mSaveCurrentPosition);
                }
                //如果选中了无声按钮,则状态要一致
                if (isSoundOff) {
                    mIMediaPlayer.setVolume(0, 0);
                    mCtrlBar.updateSoundSwitchBtnState(2);
                }
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true consumes the error after switching to the next path; with no path
                // left, false lets the view handle the error its own way.
                if (mIter != null && mIter.hasNext()) {
                    mVideoView.setVideoPath(mIter.next());
                    return true;
                }
                return false;
            }
        });
        mVideoView.setOnBufferingStatusListener(new OnBufferingStatusListener() {
            @Override
            public void onBufferingStarted() {
                mController.showBufferingPb(true);
            }

            @Override
            public void onBufferingEnded() {
                mController.showBufferingPb(false);
            }
        });
        // Checked once when the view is created; later network changes are not reported.
        if (!NetUtils.isWifiConnected(AppGlobals.getApplication())) {
            ToastUtil.show(getActivity(), "当前非wifi环境，请注意流量消耗");
        }

        // Autoplay for a non-zero type still seeks, because onPrepared runs the seek after start
        // has been requested.
        if (type == 0 || autoPlay) {
            mVideoView.start();
        }

        mCtrlBar.setSoundSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is passed in, so before the first preparation the button state and
                // isSoundOff still toggle while no player volume changes.
                setSoundSwitch(mIMediaPlayer);
            }
        });

        ImageView downloadBtn = (ImageView) view.findViewById(R.id.media_controller_download);
        // findViewById on the button itself returns the button, so this simply sets its click
        // listener.
        downloadBtn.findViewById(R.id.media_controller_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hosts that do not implement PermissionCheckListener make the button do nothing.
                if (getActivity() != null && getActivity() instanceof PermissionCheckListener) {
                    ((PermissionCheckListener) getActivity()).requestPermission(PlayerFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        if (downloadButton) {
            downloadBtn.setVisibility(View.VISIBLE);
        } else {
            downloadBtn.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Unmuting restores the system music-stream level as a fraction, for example current 9 of max
     * 15 gives a player volume of 0.6 per channel; muting sets both channels to 0. The flag flips
     * only after the player and button are updated, so the branch taken depends on the state
     * before the click.
     */
    public void setSoundSwitch(IMediaPlayer mIMediaPlayer) {
        AudioManager am = (AudioManager) AppGlobals.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int mMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isSoundOff == true) {
            float volumePercent = (float) current * 1.0f / mMaxVolume;
            if (mIMediaPlayer != null) {
                mIMediaPlayer.setVolume(volumePercent, volumePercent);
            }
            mCtrlBar.updateSoundSwitchBtnState(1);
        } else {
            if (mIMediaPlayer != null) {
                mIMediaPlayer.setVolume(0, 0);
            }
            mCtrlBar.updateSoundSwitchBtnState(2);
        }
        isSoundOff = !isSoundOff; //回执当前状态
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume can run without a created view, so the controller is only adjusted when one
        // exists.
        if (getView() != null) {
            mController.setFitsSystemWindows(OrientationUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT);
            getView().requestLayout();
        }
    }

    @Override
    public void onPause() {
        mVideoView.pause();
        // A finished video saves 0, so returning to the fragment replays from the start instead of
        // seeking to the end.
        mSaveCurrentPosition = mVideoView.isCompleted() ? 0 : mVideoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the player is released, and the position is cleared so
        // nothing stale remains.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mSaveCurrentPosition = 0;
        if (executorService != null) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before any view exists; the original colour must be read here, before
        // changeStatusBarColor replaces it.
        Window window = getActivity().getWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarColor = window.getStatusBarColor();
        }
        int orientation = OrientationUtils.getOrientation(getActivity());
        changeStatusBarColor(orientation != Configuration.ORIENTATION_PORTRAIT, window);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Portrait keeps the controller out from under the system bars; landscape lets it extend
        // beneath the transparent bars.
        mController.setFitsSystemWindows(!landscape);
        changeStatusBarColor(landscape, getActivity().getWindow());
    }

    /**
     * On Lollipop and later the translucent flags are cleared and the bars are drawn with explicit
     * colours, transparent in landscape and the saved colour or black in portrait. On KitKat,
     * where bar colours cannot be set, translucency is toggled instead; older releases are left
     * unchanged.
     */
    private void changeStatusBarColor(boolean landscape, Window window) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(landscape ? Color.TRANSPARENT : mStatusBarColor);
            window.setNavigationBarColor(landscape ? Color.TRANSPARENT : Color.BLACK);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (landscape) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    public void execute() {
        // Wi-Fi downloads at once, a mobile connection asks for confirmation first, and with
        // neither connection only a toast is shown.
        if (NetUtils.isWifiConnected(AppGlobals.getApplication())) {
            downloadVideo();
        } else if (NetUtils.isMobileConnected(AppGlobals.getApplication())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadVideo();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setMessage("当前为蜂窝网络，确定下载视频吗？")
                    .create()
                    .show();
        } else {
            ToastUtil.show(getActivity(), "请检查网络连接");
        }

    }

    /**
     * The executor is made lazily here and not earlier because downloads are optional; an empty
     * URL shows no toast and queues nothing.
     */
    public void downloadVideo() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (!TextUtils.isEmpty(mVideoUrl)) {
            ToastUtil.show(getActivity(), "开始下载");
            executorService.execute(new DownloadTask(executorService, mVideoUrl));
        }
    }

    /**
     * Denial and a permanent refusal both show the same storage-permission explanation dialog.
     */
    @Override
    public void showDenied() {
        PermissionsHelper.showPermissionDialog(getActivity(), com.valsaro.beifanli.compat.R.string.string_permission_external_storage);
    }

    @Override
    public void showNeverAsk() {
        PermissionsHelper.showPermissionDialog(getActivity(), com.valsaro.beifanli.compat.R.string.string_permission_external_storage);
    }

    /**
     * Holds the view only weakly, so a queued release cannot keep a destroyed view in memory.
     */
    private static class ReleaseVideoTask implements Runnable {
        private WeakReference<IjkVideoView> viewRef;

        ReleaseVideoTask(IjkVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            IjkVideoView view = viewRef.get();
            if (view != null) {
                view.release(true);
            }
        }
    }

    /**
     * 视频下载任务
     **/
    private static class DownloadTask implements Runnable {
        /**
         * The same executor the task runs on; the scan task is queued on it after a successful
         * download.
         */
        private ExecutorService executor;
        private String url;

        public DownloadTask(ExecutorService executor, String url) {
            this.url = url;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Guards against an empty URL, although downloadVideo already checks this before
            // queuing the task.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String path = generateVideoPath();
            final File file = new File(path);
            DownloadManager manager = new DownloadManager();
            // Progress is ignored and failure only logs and toasts; the partly written file at
            // path is not removed here.
            manager.download(url, path, new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadProgress(float progressPercent) {

                }

                @Override
                public void onDownloadSuccess() {
                    // The media scan runs only once the file is complete, so the gallery indexes a
                    // finished video.
                    if (executor != null) {
                        new MediaScanTask(file).executeOnExecutor(executor.isShutdown() ? AsyncTask.THREAD_POOL_EXECUTOR : executor);
                        LogUtils.info("onDownloadSuccess", "成功");
                    }
                }

                @Override
                public void onDownloadFailed() {
                    ToastUtils.showShort("下载失败");
                    LogUtils.info("onDownloadFailed", "失败");
                }
            });
        }

        private String generateVideoPath() {
            File file = new File(getCameraDirectory());
            if (!file.exists()) {
                // The mkdirs result is not checked; a failure shows up later as a download
                // failure.
                file.mkdirs();
            }
            long timestamp = System.currentTimeMillis();
            String hashcode = toString().substring(toString().indexOf("@"));
            String imagePath = file.getAbsolutePath() + File.separator + timestamp + hashcode + ".mp4";
            LogUtils.info("generateImgPath", imagePath);
            return imagePath;
        }

        /**
         * The shared DCIM/Camera directory is used so downloaded videos appear next to camera
         * recordings.
         */
        public static String getCameraDirectory() {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        }

    }

    private static class MediaScanTask extends AsyncTask<Void, Void, Void> {
        private File file;

        public MediaScanTask(File file) {
            this.file = file;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                System.currentTimeMillis();
                // The scanner broadcast makes the new video visible to gallery apps; any exception
                // is only printed, and the completion toast still follows.
                AppGlobals.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask runs onPostExecute on the main thread, so the toast is shown from there
            // and not from the executor thread.
            showCompletionToast(aVoid);
        }

        protected void showCompletionToast(Void aVoid) {
            ToastUtils.showShort("下载完成");
        }
    }
}
