/*
 * Lets the page pick one image through the host's file chooser, uploads it, and returns the
 * uploaded URL. The result arrives in two asynchronous steps: the chooser delivers a Uri, then the
 * upload listener reports either the URL or an error message. When "basedir" is empty the image
 * goes through uploadHybrid; otherwise uploadToDir receives basedir as the target. The cast to
 * HybridContextListener requires the host context to implement it.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.utils.ImageUploadHelper;

import java.net.URLDecoder;

import org.json.JSONObject;

@HyDefine(desc = "上传图片",
        log = "2016年5月30日",
        maintainer ="leo.hart")
@HyParamDefine(param = {
        @ParamsDefine(name="basedir",type = "String",desc="地址",necessary = true)
})
@HyResultDefine(resp = {
        @ParamsDefine(desc="上传结果",name="",type = "String",necessary = true)
})
public class HybridActionUploadImage implements HybridAction {

    // Overwritten on every doAction, so the listeners of an earlier, still-pending call answer to
    // the latest callback.
    private HybridActionCallback mCallback;

    @Override
    public void doAction(JSONObject params, WebView view,
                         Context context, HybridActionCallback callback) {
        mCallback = callback;

        final String basedir = params.optString("basedir");

        ((HybridContextListener) context).openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                handleSelectedFile(value);
            }

            public void handleSelectedFile(Uri value) {
                // A cancelled chooser delivers null, and then nothing is sent to the page.
                if (value == null) {
                    return;
                }
                String path = value.toString().replace("file://", "");

                try {
                    // Percent escapes are decoded, so "/sdcard/a%20b.jpg" becomes "/sdcard/a
                    // b.jpg". URLDecoder also turns "+" into a space. If decoding fails, the
                    // undecoded path is kept.
                    path = URLDecoder.decode(path, "utf-8");
                } catch (Exception e) {
                    //ignore
                }

                if (TextUtils.isEmpty(basedir)) {
                    ImageUploadHelper.uploadHybrid(path, new ImageUploadHelper.UploadListener() {
                        @Override
                        public void onSuccess(String filePath, String url) {
                            // On success the page receives only the uploaded URL; the local
                            // filePath is not returned.
                            mCallback.actionDidFinish(null, url);
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure the page gets the generic failed error, with the helper's
                            // message as the result value.
                            mCallback.actionDidFinish(HybridActionError.getFailedError(), msg);
                        }

                        public void onUploadStart() {
                            //do nothing
                        }

                        public void onUploadFinish() {
                            //do nothing
                        }
                    });
                } else {
                    // Same listener behaviour as above; basedir is passed as the last argument and
                    // names the target directory.
                    ImageUploadHelper.uploadToDir(path, new ImageUploadHelper.UploadListener() {
                        @Override
                        public void onSuccess(String filePath, String url) {
                            mCallback.actionDidFinish(null, url);
                        }

                        @Override
                        public void onError(String msg) {
                            mCallback.actionDidFinish(HybridActionError.getFailedError(), msg);
                        }

                        public void onUploadStart() {
                            //do nothing
                        }

                        public void onUploadFinish() {
                            //do nothing
                        }
                    }, basedir);
                }
            }
        });
    }
}
