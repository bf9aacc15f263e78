/*
 * Opens the multi-image upload screen with the page's maximum picture count and upload directory,
 * and passes that screen the page's callback through a static setter. This method never calls the
 * callback itself; any answer to the page comes from UploadMultiImageActivity.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.RouterIntents;
import com.valsaro.beifanli.compat.selectpic.UploadMultiImageActivity;

import org.json.JSONObject;

@HyDefine(desc = "选择相册多图后上传，callback 图片链接",
        log = "2018年8月20日",
        maintainer ="leo.hart")
@HyParamDefine(param = {
        @ParamsDefine(name="max_pic_count",type = "String",desc="图片数量",necessary = true),
        @ParamsDefine(name="basedir",type = "String",desc="bucket",necessary = true),
})
@HyResultDefine(resp = {})
public class HybridActionUploadManyImages implements HybridAction {

    private Activity mActivity;

    // These keys are used twice: to read the page's JSON and to name the Bundle extras sent to the
    // upload screen.
    public static final String BASE_DIR = "basedir";
    public static final String MAX_PIC_COUNT = "max_pic_count";

    @Override
    public void doAction(JSONObject params, WebView view,
                         Context context, HybridActionCallback callback) {
        final String basedir = params.optString(BASE_DIR);
        // Defaults to 9 when "max_pic_count" is missing or not numeric. optInt also converts
        // numeric strings such as "5", matching the String type the annotation declares.
        final int max_count = params.optInt(MAX_PIC_COUNT, 9);
        // The context must be an Activity; any other Context throws ClassCastException at this
        // cast.
        mActivity = (Activity) context;

        Intent it = new Intent();
        it.setClass(mActivity, UploadMultiImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_PIC_COUNT, max_count);
        bundle.putString(BASE_DIR, basedir);
        it.putExtras(bundle);
        RouterIntents.startActivitySlideIn(mActivity, it);
        UploadMultiImageActivity.setCallback(callback);
    }
}
