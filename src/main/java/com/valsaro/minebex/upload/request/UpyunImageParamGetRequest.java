/*
 * Builds a POST request to a fixed gateway host that asks for UpYun direct-upload parameters for
 * an image, signing the bucket and the image's measured size into one upsign value.
 */
package com.valsaro.minebex.upload.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.upload.util.UploadUtil;
import com.valsaro.minebex.upload.model.UpyunParam;
import com.valsaro.minebex.utils.SecurityUtils;

/**
 * 图片直传参数获取
 */
public class UpyunImageParamGetRequest extends BaseApiRequest<UpyunParam> {
    public UpyunImageParamGetRequest(String bucket, String path) {
        int[] size = UploadUtil.getImageSize(path);
        // bucket, imageWidth, imageHeight, extension
        setApiMethod("minebex.outer.upyun.param.get");
        try {
            // Fields are joined with semicolons, and the extension is always .jpg whatever the
            // file is; if encryption throws, upsign is left out and the request is still built.
            mEntityParams.put("upsign", SecurityUtils.encrypt(String.format("%s;%d;%d;%s",bucket, size[0], size[1], ".jpg")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setRequestType(NetRequest.RequestType.POST);
    }

    @Override
    protected String getHost() {
        return "http://api.shop.example/gateway/route";
    }
}
