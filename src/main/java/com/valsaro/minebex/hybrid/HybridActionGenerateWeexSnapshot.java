/*
 * Takes a snapshot image of a Weex template for a call from a web page, and returns the saved file
 * path and, optionally, a base64 copy. doAction stores a busy marker on the window, parses the
 * request, arms a timeout and asks for storage permission; generateSnapshot then tries a cached
 * template whose poster file already exists on disk, and otherwise downloads the template. The
 * downloaded code reaches the main Handler, which checks the disk again or renders it in one
 * WXSDKInstance. A semaphore waits for onRenderSuccess before measuring the root view, whose
 * RenderBitmapTask draws, saves and delivers the image. Success, error, timeout and close all end
 * in onDestroy.
 */
package com.valsaro.minebex.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.util.ErrorInfo;
import com.valsaro.minebex.util.ErrorReport;
import com.valsaro.minebex.util.PosterImageUtils;
import com.valsaro.minebex.util.Singleton;
import com.valsaro.minebex.util.SnapshotModel;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.weex.R;
import com.valsaro.minebex.weex.component.PostLayout;
import com.valsaro.minebex.weex.component.PosterView;
import com.valsaro.minebex.weex.utils.JsCodeCheckUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成Weex快照
 */
@HyDefine(
        desc = "生成Weex快照",
        log = "2019年12月30日",
        maintainer = "alex.doe"
)
@HyParamDefine(param = {
        @ParamsDefine(
                desc = "weex_data",
                name = "weex_data",
                necessary = true,
                type = "Object"
        ),
        @ParamsDefine(
                desc = "超时时间",
                name = "timeout",
                necessary = false,
                type = "Long"
        ),
        @ParamsDefine(
                desc = "是否禁用缓存",
                name = "disable_use_cache",
                necessary = false,
                type = "Boolean"
        ),
        @ParamsDefine(
                desc = "图片宽度",
                name = "image_width",
                necessary = false,
                type = "Int"
        ),
        @ParamsDefine(
                desc = "weex资源（url）",
                name = "weex_source",
                necessary = false,
                type = "Object"
        ),
        @ParamsDefine(
                desc = "延时时间",
                name = "delay",
                necessary = false,
                type = "Int"
        ),
})
@HyResultDefine(resp = @ParamsDefine(
        desc = "返回数据",
        name = "data",
        necessary = true,
        type = "Object"
))
public class HybridActionGenerateWeexSnapshot implements HybridAction, LifeCycle.OnCloseListener,
        LifeCycle.OnRequestPermissionsResultListener, IWXRenderListener {
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String TAG = "HybridActionGenerateWeexSnapshot";
    private static final String LOG_TAG = "GenerateWeexSnapshot";

    // Width in pixels of every drawn snapshot. RenderBitmapTask scales the view so that its
    // measured width maps to this value: a 720-wide view gets scale 1.5, so a 2000-high view
    // becomes a 1080x3000 bitmap.
    private static final int BASE_WIDE = 1080;
    // renderByUrl treats HTTP status codes below this value, meaning 1xx and 2xx, as success; 3xx
    // and above go to the "获取数据失败" error.
    private static final int ERROR_CODE_300 = 300;
    // Size of the buffer used to copy the cached template file into memory.
    private static final int BYTE_4096 = 4096;
    /**
     * 下载完成，准备渲染时，传递的消息
     */
    private static final int MESSAGE_OF_JS_RENDER = 0;
    /**
     * js错误消息
     */
    private static final int MESSAGE_OF_JS_ERROR = 1;
    /**
     * 权限请求码
     */
    private static final int REQUEST_PERMISSION_CODE = 0;

    // Key enqueued on the semaphore when the instance is built and released in onRenderSuccess, so
    // the measure-and-layout step waits for Weex to finish rendering.
    private static final String ON_RENDER_SUCCESS = "onRenderSuccess";
    /**
     * 持有快照标记的根View，用于防止重复处理
     */
    private View mRootView;
    // Set in doAction and used for both the error result and the success result; onRequestError
    // dereferences it, so it must be set before any error can be reported.
    private HybridActionCallback mCallback;
    private Context mContext;
    // Parsed in initData. Its key field is overwritten with the template code before each
    // poster-file lookup, so the image path is looked up per template body.
    private SnapshotModel mWXSnapshotModel;
    // Passed both to the poster path lookup and to saveBitmapAs, so the format chosen changes
    // which cached file is found as well as how new files are written.
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    // Bound to the looper of the thread that runs doAction. onDestroy sets it to null, and every
    // sender checks for null, so late network or render callbacks after teardown are dropped.
    private Handler mHandler;
    /**
     * JS信号量
     */
    private PosterView.Semaphore mSemaphore;
    /**
     * 错误上报
     */
    private ErrorReport mErrorReport;
    // Kept so that onDestroy can cancel an unfinished disk load.
    private CacheBitmapLoadTask mBitmapTask;
    // Kept so that onDestroy can cancel an unfinished draw or encode.
    private RenderBitmapTask mSnapshotTask;
    /**
     * 保持单实例
     */
    private Singleton<WXSDKInstance> mInstanceSingleton = new Singleton<WXSDKInstance>() {

        // Builds the single WXSDKInstance. onDestroy destroys it and then sets the singleton field
        // to null, so one action object renders at most one instance.
        @Override
        protected WXSDKInstance create() {
            return createInstance();
        }

        protected WXSDKInstance createInstance() {
            WXSDKInstance instance = new WXSDKInstance(mContext);
            // Registers this object as the render listener, so onRenderSuccess and onException
            // come back here.
            instance.registerRenderListener(HybridActionGenerateWeexSnapshot.this);

            RenderContainer renderContainer = new RenderContainer(mContext);
            // 初始化默认的信号量
            mSemaphore = new PosterView.Semaphore(0) {
                // Runs the measure step on mHandler's looper, and skips it if onDestroy has
                // already cleared the handler.
                @Override
                public void execute() {
                    if (mHandler == null) {
                        return;
                    }

                    // 等待所有任务完成后，执行渲染
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 测量
                            View view = instance.getRootComponent().getRealView();
                            // The root component may have no real view yet; in that case nothing
                            // is measured and the action waits for the timeout.
                            if (view == null) {
                                return;
                            }

                            // Only a PostLayout root gets a RenderBitmapTask with no bitmap and an
                            // empty path, so the task draws the view itself; setTask also hands
                            // over the model and the handler.
                            if (view instanceof PostLayout) {
                                mSnapshotTask = new RenderBitmapTask(null, "");
                                PostLayout posterView = (PostLayout) view;
                                posterView.setTask(mSnapshotTask, mWXSnapshotModel, mHandler);
                            }

                            // The width spec carries the screen width in UNSPECIFIED mode, while
                            // the height is forced EXACTLY to the height Weex laid out.
                            int comMeasureWidthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(mContext), View.MeasureSpec.UNSPECIFIED);
                            int comMeasureHeightSpec = View.MeasureSpec.makeMeasureSpec((int) instance.getRootComponent().getLayoutHeight(),
                                    View.MeasureSpec.EXACTLY);

                            view.measure(comMeasureWidthSpec, comMeasureHeightSpec);
                            // Lays the view out at the origin with its measured size, so it can be
                            // drawn into an off-screen canvas without being attached to a window.
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        }
                    });
                }
            };
            // Enqueued before the instance is returned, so the release in onRenderSuccess has a
            // matching entry.
            mSemaphore.enqueue(ON_RENDER_SUCCESS);
            // 设置容器
            instance.setRenderContainer(renderContainer);
            // 添加布点
            instance.addUserTrackParameter("semaphore", mSemaphore);
            // Passed to the instance under the name "error", and also used by onException and
            // deliverResult; every report ends the whole action through onRequestError.
            mErrorReport = new ErrorReport() {
                @Override
                public void report(int code, String msg) {
                    // JS生成了错误
                    onRequestError(code, msg);
                }
            };
            instance.addUserTrackParameter("error", mErrorReport);
            return instance;
        }
    };

    // Must be called before generateSnapshot runs, because the format is read both when the cached
    // image is looked up and when a new one is saved.
    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        mCompressFormat = compressFormat;
    }

    // Returns 0 for a null context and the screen width in pixels otherwise; the value is only
    // used as the measure width.
    public static int getWidth(Context context) {
        if (context == null) {
            return 0;
        } else {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    // Only an Activity context is handled; any other context gets no callback at all. initData
    // runs before the permission request because generateSnapshot reads the model, and the timeout
    // starts there, so time spent on the permission prompt counts against it.
    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // 必须是activity
        if (context instanceof Activity) {
            mCallback = callback;
            mContext = context;
            interceptAction(context, callback);
            if (mRootView == null) {
                return;
            }
            initData(object);
            if (context instanceof LifeCycleListener) {
                LifeCycleListener listener = (LifeCycleListener) context;
                listener.addListener(this);
            }

            // Start mark read by logElapsedTime once the result has been delivered.
            PosterImageUtils.markStartTime();
            XXPermissions
                    .with(mContext)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Proceeds only when every storage permission is granted; a partial
                            // grant leaves the action pending until the timeout message fires.
                            if (all) {
                                generateSnapshot(true);
                            }
                        }
                    });
        }
    }

    /**
     * 拦截动作，处理防误触
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    private void interceptAction(Context context, HybridActionCallback callback) {
        // The decor view's tag acts as a per-window busy flag: a second request while it is set
        // gets error 25. onDestroy clears the tag.
        mRootView = ((Activity) context).getWindow().getDecorView();
        Object object = mRootView.getTag(R.id.tag_snapshot);
        if (object != null) {
            callback.actionDidFinish(new HybridActionError(25, "队列正忙"), null);
            mRootView = null;
        } else {
            mRootView.setTag(R.id.tag_snapshot, callback);
        }
    }

    private void initData(JSONObject object) {
        mWXSnapshotModel = SnapshotModel.fromJson(object);
        // Old poster files are cleared before the handler is prepared, so any disk hit later on
        // comes from files that survive this cleanup.
        PosterImageUtils.cleanPosterCache(mContext, mWXSnapshotModel);
        // The model's weex data is later passed as the url argument of render, and timeoutMillis
        // sets the delay of the timeout message.
        mHandler = prepareHandler(mWXSnapshotModel.getWeexData(), mWXSnapshotModel.timeoutMillis);
    }

    // With tryHybridCache false, or when the model disables the cache, the lookup of the web cache
    // is skipped and the template is always downloaded.
    private void generateSnapshot(boolean tryHybridCache) {
        String url = mWXSnapshotModel.sourceUrl;
        if (tryHybridCache && !mWXSnapshotModel.disableCache) {
            // 1. 尝试命中混合栈缓存
            String filePath = WebCacheUtils.getCachedPath(url);
            if (!TextUtils.isEmpty(filePath)) {
                // 读取这份文件
                try (FileInputStream fileInputStream = FileUtils.openInputStream(filePath.replace("file://", ""))) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[BYTE_4096];
                    int len;
                    while ((len = fileInputStream.read(bytes, 0, bytes.length)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, len);
                    }

                    // The bytes are decoded as UTF-8 to match how downloaded templates are read in
                    // renderByUrl.
                    String jsCode = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                    // The cached template code acts as the key of the poster file; true only means
                    // an image file exists and its load has started, so the method returns without
                    // any network call.
                    boolean result = generateSnapshotFromCache(jsCode);
                    if (result) {
                        // 命中缓存，直接返回
                        Log.d(LOG_TAG, "hit cache by hybrid cache");
                        return;
                    } else {
                        Log.d(LOG_TAG, "do not hit cache by  hybrid cache");
                    }
                } catch (Exception e) {
                    // Any read failure falls through to the network path.
                    e.printStackTrace();
                }
            }
        }

        // With an empty url nothing more happens, and the action waits for the timeout.
        if (!TextUtils.isEmpty(url)) {
            // 进入JS编译
            renderByUrl(url);
        }
    }

    /**
     * 2. 本地Disk缓存命中情况
     *
     * @param jsCode 本地缓存
     */
    private boolean generateSnapshotFromCache(String jsCode) {
        // The template code becomes the model key, from which PosterImageUtils derives the image
        // path.
        mWXSnapshotModel.key = jsCode;
        // 查找本地图片文件
        String file = PosterImageUtils.getPosterFilePathFor(mContext, mWXSnapshotModel, mCompressFormat);
        final File f = new File(file);
        boolean result = f.exists();
        // The asynchronous load starts only when the file exists; otherwise false tells the caller
        // to render from scratch.
        if (result) {
            mBitmapTask = new CacheBitmapLoadTask(f);
            // Each call builds a new cached thread pool to run the load.
            mBitmapTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
        return result;
    }

    /**
     * 准备Handler处理JS渲染
     *
     * @param bundleUrl 包
     * @param timeout   超时时间
     * @return 返回Handler实例
     */
    private Handler prepareHandler(final String bundleUrl, long timeout) {
        // Runs on the looper of the thread that called doAction, so error reporting, disk checks
        // and render calls from network threads all arrive back on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_OF_JS_ERROR:
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        onRequestError(errorInfo.code, errorInfo.message);
                        break;
                    case MESSAGE_OF_JS_RENDER:
                        // The singleton field is null after onDestroy, so a render message that
                        // arrives late is dropped.
                        if (mInstanceSingleton == null || mInstanceSingleton.getInstance() == null) {
                            return;
                        }

                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            handleError(new ErrorInfo(24, "获取数据失败"));
                            return;
                        }

                        String jsCode = bundle.getString("jsCode");
                        // The downloaded code may match an image already on disk even when the web
                        // cache missed, in which case no Weex render is needed.
                        final boolean ret = generateSnapshotFromCache(jsCode);
                        if (ret) {
                            // 生成图片成功
                            Log.d(LOG_TAG, "hit cache by disk");
                        } else {
                            // 没生成成功，开始渲染
                            Map<String, Object> config = new HashMap<>();
                            // The config's bundleUrl is the address the template was downloaded
                            // from, while render's own url argument is the model's weex data.
                            config.put("bundleUrl", bundle.getString("url"));
                            WXSDKInstance instance = mInstanceSingleton.getInstance();
                            // The outcome comes back through onRenderSuccess or onException on
                            // this object.
                            instance.render(TAG, jsCode, config, bundleUrl, WXRenderStrategy.APPEND_ASYNC);
                            Log.d(LOG_TAG, "开始渲染");
                        }
                        break;
                }
            }
        };
        // The timeout is armed as soon as the handler exists and reuses the error path with code
        // 21: with a timeout of 5000, no result within five seconds ends the action with "渲染超时".
        // onDestroy removes it after success.
        Message message = Message.obtain();
        message.what = MESSAGE_OF_JS_ERROR;
        message.obj = new ErrorInfo(21, "渲染超时");
        handler.sendMessageDelayed(message, timeout);
        return handler;
    }

    // Only request code 0 is handled, and only the first result is checked. On denial, both
    // choices in the dialog end the action with error code 2.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 申请成功之后，继续原来的逻辑
                generateSnapshot(true);
            } else {
                if (mContext instanceof Activity) {
                    PermissionsHelper.showPermissionDialogWithCallback((Activity) mContext, R.string.string_permission_external_storage,
                            false, new PermissionsHelper.NegativeCallBack() {
                                @Override
                                public void onGoToSettings() {
                                    onRequestError(2, "");
                                }

                                @Override
                                public void onCancel() {
                                    onRequestError(2, "图片获取失败");
                                }
                            });
                }
            }
        }
    }

    // Tears the action down when the page closes; returns false.
    @Override
    public boolean onClose(Activity activity) {
        onDestroy();
        return false;
    }

    // Reports the failure to the page as error code 2 with the given message, then releases
    // everything through onDestroy.
    private void onRequestError(int code, String msg) {
        mCallback.actionDidFinish(new HybridActionError(2, msg), null);
        Log.d(LOG_TAG, msg);
        onDestroy();
    }

    // Every resource is set to null after release, so a second call skips each step; it can run
    // both after a success and after an error.
    private void onDestroy() {
        Log.d(LOG_TAG, "销毁");
        // 销毁实例
        if (mInstanceSingleton != null && mInstanceSingleton.hasInstance()) {
            WXSDKInstance sdkInstance = mInstanceSingleton.getInstance();
            // Pause, stop and destroy are called in the order an activity goes through them, so
            // the instance shuts down as if its host were finishing.
            sdkInstance.onActivityPause();
            sdkInstance.onActivityStop();
            sdkInstance.onActivityDestroy();
            mInstanceSingleton = null;
        }
        // 释放Handler
        if (mHandler != null) {
            // Removes the pending timeout, so it cannot report an error after a success.
            mHandler.removeMessages(MESSAGE_OF_JS_ERROR);
            mHandler.removeMessages(MESSAGE_OF_JS_RENDER);
            mHandler = null;
        }
        // 干掉对RootView的持有引用
        if (mRootView != null) {
            // Clears the busy flag, so the window accepts the next snapshot request.
            mRootView.setTag(R.id.tag_snapshot, null);
            mRootView = null;
        }
        // 干掉生命周期监听器
        if (mContext instanceof LifeCycleListener) {
            LifeCycleListener listener = (LifeCycleListener) mContext;
            listener.removeListener(this);
        }
        // 干掉Bitmap任务
        if (mBitmapTask != null && mBitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
            mBitmapTask.cancel(true);
            mBitmapTask = null;
        }

        if (mSnapshotTask != null && mSnapshotTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSnapshotTask.cancel(true);
            mSnapshotTask = null;
        }
    }

    /**
     * 通过URL加载
     *
     * @param url 完整的URL地址
     */
    private void renderByUrl(final String url) {
        // The "http" prefix also matches "https"; any other scheme starts no request.
        if (url.startsWith("http") || url.startsWith("https")) {
            Request.Builder request = new Request.Builder();
            request.url(url).get();
            Call call = NetClient.getClient().newCall(request.build());
            // OkHttp runs these callbacks on its own thread, so results are only passed on to
            // mHandler and never touch views here.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handleError(new ErrorInfo(23, "模版url地址加载失败"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.code() < ERROR_CODE_300) {
                        String bundle = new String(response.body().bytes(), "utf-8");
                        // JsCodeCheckUtils checks the body against its url; a rejected template
                        // ends the action with code 20.
                        if (!JsCodeCheckUtils.isCompliant(url, bundle)) {
                            handleError(new ErrorInfo(20, "js模版错误"));
                            return;
                        }

                        Message message = Message.obtain();
                        message.what = MESSAGE_OF_JS_RENDER;
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        data.putString("jsCode", bundle);
                        message.setData(data);

                        // After teardown the handler is null, so the downloaded template is
                        // dropped.
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    } else {
                        if (response != null) {
                            response.close();
                        }
                        handleError(new ErrorInfo(24, "获取数据失败"));
                    }
                }
            });
        }
    }

    // Moves the error onto the handler's thread before onRequestError runs; it does nothing once
    // onDestroy has cleared the handler.
    private void handleError(ErrorInfo errorInfo) {
        Message message = Message.obtain();
        message.what = MESSAGE_OF_JS_ERROR;
        message.obj = errorInfo;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    // ------------------------------------Render Listener-------------------------------------------
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d(LOG_TAG, ON_RENDER_SUCCESS);
        // Releasing this key lets the semaphore run the measure-and-layout step.
        mSemaphore.release(ON_RENDER_SUCCESS);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        Log.d(LOG_TAG, "onRefreshSuccess");
    }

    // Every render exception is mapped to code 22 and ends the action.
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // js解析出错了
        mErrorReport.report(22, "模版解析出错");
    }
    // ------------------------------------Render Listener-------------------------------------------

    /**
     * 将渲染好的View绘制成图片并保存
     */
    public class RenderBitmapTask extends AsyncTask<View, Bitmap, String> {
        /**
         * A bitmap given to the constructor comes from the disk cache and is used as is; when it
         * is null, the task draws views[0] into a new bitmap.
         */
        private Bitmap bitmap;
        /**
         * Path returned to the page as local_url: either the cached file or the path that
         * saveBitmapAs returns.
         */
        private String filePath;
        /**
         * Set to true only after the result has been delivered.
         */
        public boolean finished;
        /**
         * Set when drawing, saving or encoding threw.
         */
        private boolean failed;

        public RenderBitmapTask(Bitmap bitmap, String filePath) {
            this.bitmap = bitmap;
            this.filePath = filePath;
        }

        @Override
        protected String doInBackground(View... views) {
            return createSnapshot(views);
        }

        /**
         * The base64 string is built only when the model asks for the default image width;
         * otherwise the result is null, which deliverResult accepts. Any exception also yields
         * null.
         */
        protected String createSnapshot(View... views) {
            try {
                if (bitmap == null) {
                    if (views == null || views[0] == null) {
                        return null;
                    }

                    View rootView = views[0];
                    // The scale ratio makes the output exactly BASE_WIDE pixels wide whatever the
                    // view's measured width.
                    float scale = BASE_WIDE / (float) rootView.getMeasuredWidth();

                    // 创建画布
                    bitmap = Bitmap.createBitmap(
                            (int) (rootView.getMeasuredWidth() * scale),
                            (int) (rootView.getMeasuredHeight() * scale),
                            Bitmap.Config.ARGB_8888);
                    // 根据rootView宽度进行缩放，得到最终的图片宽度
                    Canvas canvas = new Canvas(bitmap);
                    // Scaling the canvas lets the view draw in its own coordinates while filling
                    // the larger or smaller bitmap.
                    canvas.scale(scale, scale);

                    // 领取好画布后进行绘制
                    rootView.draw(canvas);
                    Log.d(LOG_TAG, "create bitmap：" + bitmap.getByteCount());
                    // Saving uses the same format and model as the lookup in
                    // generateSnapshotFromCache, so the same template is found on disk next time.
                    filePath = PosterImageUtils.saveBitmapAs(mContext, bitmap, mCompressFormat, mWXSnapshotModel);
                    Log.d(LOG_TAG, "save file：" + filePath);
                }

                String base64Bitmap = null;
                if (mWXSnapshotModel.applyDefaultImageWidth()) {
                    base64Bitmap = PosterImageUtils.toBase64(bitmap, mWXSnapshotModel);
                }
                // The bitmap is recycled after encoding in both modes, including a bitmap loaded
                // from the disk cache.
                bitmap.recycle();
                bitmap = null;
                return base64Bitmap;
            } catch (Exception e) {
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            deliverResult(path);
        }

        protected void deliverResult(String base64Bitmap) {
            if (failed) {
                onRequestError(2, "图片获取失败");
                return;
            }
            // When a base64 string is required but missing, the action ends with error 100 instead
            // of a result.
            if (mWXSnapshotModel.applyDefaultImageWidth() && TextUtils.isEmpty(base64Bitmap)) {
                mErrorReport.report(100, "base64为空");
                return;
            }

            JSONObject response = new JSONObject();
            try {
                if (mWXSnapshotModel.applyDefaultImageWidth()) {
                    response.put("image_base64", base64Bitmap);
                }
                // local_url is always included; image_base64 is only added in default-width mode.
                response.put("local_url", filePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            finished = true;
            mCallback.actionDidFinish(null, response);
            PosterImageUtils.logElapsedTime();
            // Releases everything after success, which also removes the pending timeout.
            onDestroy();
        }
    }

    /**
     * 磁盘读取任务器
     */
    private class CacheBitmapLoadTask extends AsyncTask<String, Bitmap, Bitmap> {
        /**
         * Poster image file whose existence was checked before the task started.
         */
        public File file;

        CacheBitmapLoadTask(File f) {
            this.file = f;
        }

        /**
         * 加载解析图片
         *
         * @param strings 传参
         * @return 返回图片
         */
        @Override
        protected Bitmap doInBackground(String[] strings) {
            // The string arguments are never read; the file comes from the constructor.
            return decodeBitmap(strings);
        }

        /**
         * 解析图片
         *
         * @param strings 传参
         * @return 返回图片
         */
        protected Bitmap decodeBitmap(String[] strings) {
            try (FileInputStream inputStream = new FileInputStream(file.getAbsoluteFile())) {
                // A missing file yields null, which onBitmapLoaded treats as no result.
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException fexp) {
                fexp.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        /**
         * 如果图片加载成功，那么直接用它输出结果
         *
         * @param bitmap 传递图片
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            // A failed decode deletes the unreadable file, so the download path does not find it
            // again, and falls back to rendering the template without the web cache.
            if (bitmap == null) {
                file.delete();
                generateSnapshot(false);
                return;
            }

            if (bitmap != null) {
                // 磁盘加载成功
                mSnapshotTask = new RenderBitmapTask(bitmap, file.getAbsolutePath());
                Log.d(LOG_TAG, "cache bitmap size：" + bitmap.getByteCount());
                mSnapshotTask.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                generateSnapshot(false);
            }
        }
    }
}
