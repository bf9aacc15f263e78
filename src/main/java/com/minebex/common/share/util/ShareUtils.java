/*
 * Static helpers for the share module: toast display, finding the Application through reflection
 * when no context is given, bitmap encoding under byte-size caps, posting share results to
 * EventBus, clipboard copy and screen metrics. The compress...Under helpers rescale the source
 * bitmap and re-encode it, round after round, until the byte count fits. Each rescaled copy after
 * the first is recycled by compressJpeg or compressPng.
 */
package com.minebex.common.share.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.event.ShareChannel;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

/**
 * 分享工具类
 *
 */
public final class ShareUtils {
    /**
     * One Toast reused across calls, so a new message replaces the text of the current one; it is
     * created with the application context.
     */
    private static Toast toast;

    /**
     * Empty or null text is ignored. A null context falls back to getApplication, and the method
     * returns quietly if that is also null.
     */
    public static void showToast(Context context, CharSequence msg) {
        if(TextUtils.isEmpty(msg)){
            return;
        }
        context = context == null ? getApplication() : context;
        if (context == null){
            return;
        }
        if(toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }
    /**
     * A resource id of 0 is ignored. Here context must be non-null, since getString is called on
     * it before showToast's fallback.
     */
    public static void showToastRes(Context context, int msgRes) {
        if(msgRes == 0){
            return;
        }
        showToast(context, context.getString(msgRes));
    }
    /**
     * Obtains the current Application by reflectively calling the static
     * ActivityThread.currentApplication. Any reflection failure prints the stack trace and returns
     * null.
     */
    public static Application getApplication() {
        try {
            final Application application = (Application) Class
                    .forName(
                            "android.app." + "ActivityThread")
                    .getMethod(
                            "currentApplication").invoke(null,
                            (Object[]) null);
            return application;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes at JPEG quality 90 into memory. When recycle is true, the input bitmap is recycled
     * after encoding, so the caller must not use it again.
     */
    public static byte[] compressJpeg(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] compressPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Encodes at full size first, then shrinks both sides to 80% each round until the JPEG is at
     * most 500000 bytes. Sizes are truncated to int, for example 1000 wide becomes 800 and then
     * 640.
     */
    public static byte[] compressJpegUnder500k(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        byte[] bytes = compressJpeg(Bitmap.createScaledBitmap(bm, width, height, true), false);
        while (bytes.length > 500000) {
            width *= 0.8;
            height *= 0.8;
            bytes = compressJpeg(Bitmap.createScaledBitmap(bm, width, height, true), true);
        }
        return bytes;
    }

    /**
     * Caps the longer side at 400 px first, for example 1200x800 becomes 400x266, then shrinks
     * both sides by 10% per round until the PNG is at most 128000 bytes.
     */
    public static byte[] compressPngUnder128k(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if(Math.max(width, height) > 400) {
            float ratio = 400.f / Math.max(width, height);
            width *= ratio;
            height *= ratio;
        }
        byte[] bytes = compressPng(Bitmap.createScaledBitmap(bm, width, height, true), false);
        while (bytes.length > 128000) {
            width *= 0.9;
            height *= 0.9;
            bytes = compressPng(Bitmap.createScaledBitmap(bm, width, height, true), true);
        }
        return bytes;
    }

    /**
     * Caps the longer side at 150 px, for example 300x600 becomes 75x150, then shrinks by 20% per
     * round until the PNG is at most 32000 bytes.
     */
    public static byte[] compressPngUnder32k(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if(Math.max(width, height) > 150) {
            float ratio = 150.f / Math.max(width, height);
            width *= ratio;
            height *= ratio;
        }
        byte[] bytes = compressPng(Bitmap.createScaledBitmap(bm, width, height, true), false);
        while (bytes.length > 32000) {
            width *= 0.8;
            height *= 0.8;
            bytes = compressPng(Bitmap.createScaledBitmap(bm, width, height, true), true);
        }
        return bytes;
    }

    /**
     * Throws NullPointerException with String.valueOf(msg) as its message, so a null msg yields
     * "null"; otherwise returns obj unchanged.
     */
    public static <T> T requireNonNull(T obj, Object msg) {
        if (obj == null)
            throw new NullPointerException(String.valueOf(msg));
        return obj;
    }

    /**
     * Passes a ShareChannel carrying status and channel to EventBus through getDefault().post. The model's
     * extra string, which ShareBuilder fills from pageTitle, is included only when the model is
     * non-null and extra is non-empty.
     */
    public static void postShareEvent(int status, ShareModel model, String channel) {
        if(model != null && !TextUtils.isEmpty(model.extra)) {
            EventBus.getDefault().post(new ShareChannel(status, model.extra).setChannel(channel));
        }else {
            EventBus.getDefault().post(new ShareChannel(status).setChannel(channel));
        }

    }

    /**
     * From Honeycomb on, the text goes in as ClipData labelled with desc. Older systems use the
     * text ClipboardManager, where desc is not used.
     */
    public static void copyToClipboard(Context context, String text, String desc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(desc, text);
            cm.setPrimaryClip(mClipData);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A null context returns 0; otherwise this gives the display height in pixels from the
     * resources' current metrics.
     */
    public static int getScreenHeight(Context context) {
        if (context == null)
            return 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Same as getScreenHeight but for width, with 0 for a null context.
     */
    public static int getScreenWidth(Context context) {
        if (context == null)
            return 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return  dm.widthPixels;
    }

}
