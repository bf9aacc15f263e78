/*
 * Builds a POST API request whose response is parsed as AliyunParam; callers create it and then
 * chain setUpsign to attach the encrypted upload descriptor.
 */
package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.imgupload.aliyun.AliyunParam;

/**
 * 获取阿里云文件上传参数
 */
public class GetAliyunParamRequest extends BaseApiRequest<AliyunParam> {

    public GetAliyunParamRequest() {
        setApiMethod("minebex.outer.oss.param.get");
        setRequestType(NetRequest.RequestType.POST);
    }

    public GetAliyunParamRequest setUpsign(String baseDir, int width, int height, String fileExt) {
        try {
            // The four values are joined with semicolons, so ("img", 640, 480, "jpg") gives
            // "img;640;480;jpg", which is then encrypted into the upsign entity parameter; if
            // encryption throws, upsign stays unset and the same request is still returned.
            mEntityParams.put("upsign", SecurityUtils.encrypt(String.format("%s;%d;%d;%s", baseDir, width, height, fileExt)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
