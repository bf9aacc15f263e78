/*
 * Weex component that renders a link as a QR code bitmap in an ImageView and joins the same
 * readiness gate as PosterView. Creating the host view enqueues this component's tag. Setting
 * "link" records the larger of the layout width and height in mSize and starts a background task
 * that builds a square code of that size. When the bitmap lands on a still-live view the tag is
 * released, which may trigger the gate's execute. Destroying the activity cancels an unfinished
 * task.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valsaro.minebex.util.ErrorReport;
import com.valsaro.minebex.util.PosterImageUtils;
import com.valsaro.minebex.utils.CommonUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class QrCodeImage extends WXComponent<ImageView> {

    private static final String TAG = "QrCodeImage";

    /**
     * Only grows; it is read on the worker thread when the task runs.
     */
    private float mSize = 0;

    private PosterView.Semaphore mSemaphore;

    private ErrorReport mErrorReport;

    private BitmapWorkerTask mTask;

    public QrCodeImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        if (instance.getUserTrackParams() == null) return;
        mSemaphore = (PosterView.Semaphore) instance.getUserTrackParams().get("semaphore");
        mErrorReport = (ErrorReport) instance.getUserTrackParams().get("error");
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        if (mSemaphore != null) mSemaphore.enqueue(TAG);
        return new ImageView(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        String styleStr;
        switch (key) {
            case "link":
                styleStr = WXUtils.getString(param, "");
                handleSize(getLayoutWidth());
                handleSize(getLayoutHeight());
                mTask = new BitmapWorkerTask(getHostView(), styleStr);
                mTask.executeOnExecutor(Executors.newCachedThreadPool());
                // Returns without calling super, while width and height fall through to the base
                // handling below.
                return true;
            case "width":
            case "height":
                handleSize(param);
                break;
        }
        return super.setProperty(key, param);
    }

    private void handleSize(Object styleStr) {
        Float f = WXUtils.getFloat(styleStr, null);
        // Keeps the larger value, e.g. width 200 then height 180 leaves 200, so the square code
        // fits the bigger side.
        mSize = f != null && f > mSize ? f : mSize;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep the view alive; if the view is collected the
         * result is dropped.
         */
        private final WeakReference<ImageView> imageViewReference;

        private String link;

        public BitmapWorkerTask(ImageView imageView, String link) {
            imageViewReference = new WeakReference<>(imageView);
            this.link = link;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            try {
                // Any exception is logged and yields null, which onPostExecute reports as an error
                // so the gate does not keep waiting.
                return PosterImageUtils.createQrCode(link, CommonUtils.dpToPx(mSize), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                if (mErrorReport != null) mErrorReport.report(2, "二维码生成失败");
                return;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);

                    if (mSemaphore != null) mSemaphore.release(TAG);
                }
            }
        }
    }
}
