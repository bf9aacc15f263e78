/*
 * Wraps a native bank-card recognizer: it loads the native library, keeps a native handle and
 * turns the native JSON output into a BankCardResult. initialize() must succeed before recognize()
 * is useful. release() frees the native instance, and calling initialize() again replaces it.
 */
package com.megvii.bankcard.impl;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.bankcard.model.BankCardResult;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionImpl {
    static {
        // Loaded in a static block so the native methods can be resolved before any instance or
        // getVersion() call.
        System.loadLibrary("bankcard_v1.0.0");
    }

    /**
     * Zero means no native instance exists; initialize() and release() keep this true.
     */
    private long handle = 0;
    private Context context = null;

    public RecognitionImpl(Context context) {
        if (context == null)
            throw new InvalidParameterException("context could not be null");
        // Only the application context is kept, so the object does not hold on to the caller's
        // possibly shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public final boolean initialize(byte[] ckcModel) {
        // A second initialize() first frees the old native instance, so the earlier handle is not
        // left allocated.
        if (handle != 0) {
            nativeRelease(handle);
        }
        handle = nativeInit(context, ckcModel);
        return (handle != 0);
    }

    /**
     * 银行卡识别
     */
    public final BankCardResult recognize(byte[] data, int width, int height, Rect roi) {
        // A null region means the whole frame is scanned.
        if (roi == null)
            roi = new Rect(0, 0, width, height);
        // The region must lie inside the frame and have all edges on even coordinates. For a
        // 640x480 frame, (10,20,630,460) passes, but a left edge of 11 throws.
        boolean roiValid = (roi.left >= 0 && roi.top >= 0 && roi.bottom <= height && roi.right <= width &&
                roi.left % 2 == 0 && roi.top % 2 == 0 && roi.bottom % 2 == 0 && roi.right % 2 == 0);

        if (!roiValid)
            throw new InvalidParameterException("Roi is not valid");

        // The native result is a JSON string; the type argument is always passed as 0.
        String res = nativeRecognizeData(handle, data, 0, width, height, roi.left, roi.top, roi.right, roi.bottom);
        try {
            JSONObject json = new JSONObject(res);
            BankCardResult ret = new BankCardResult();
            ret.bankCardNumber = json.getString("bankCardNumber");
            ret.confidence = (float) json.getDouble("confidence");
            JSONArray charArry = json.getJSONArray("chars");
            BankCardResult.CharInfo[] chars = new BankCardResult.CharInfo[charArry.length()];
            for (int i = 0; i < charArry.length(); i++) {
                JSONObject itemObj = charArry.getJSONObject(i);
                BankCardResult.CharInfo itemInfo = new BankCardResult.CharInfo();
                itemInfo.character = itemObj.getString("char");
                itemInfo.confidence = (float) itemObj.getDouble("confidence");
                chars[i] = itemInfo;
            }
            ret.chars = chars;
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void release() {
        nativeRelease(handle);
        // Resetting to zero stops a later initialize() from freeing the same handle again.
        handle = 0;
    }

    public static String getVersion() {
        return nativeGetVersion();
    }

    private native long nativeInit(Context context, byte[] ckcModel);

    private native String nativeRecognizeData(long handle, byte[] data, int type, int width, int height,
                                              int roiLeft, int roiTop, int roiRight, int roiBottom);

    private native void nativeRelease(long handle);

    private native static String nativeGetVersion();
}
