/*
 * Builds a POST API request whose response is parsed as UpyunParam; callers create it and then
 * chain setUpsign to supply the encrypted upload descriptor.
 */
package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.model2.UpyunParam;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.SecurityUtils;

/**
 * 上传照片签名值加密
 */
public class GetUpyunParamRequest extends BaseApiRequest<UpyunParam> {

    public GetUpyunParamRequest() {
        setApiMethod("minebex.outer.upyun.param.get");
        setRequestType(NetRequest.RequestType.POST);
    }

    public GetUpyunParamRequest setUpsign(String baseDir, int width, int height, String fileExt) {
        try {
            // The four values are joined with semicolons, e.g. ("img", 0, 0, "jpg") gives
            // "img;0;0;jpg", which is then encrypted into upsign; on any exception the parameter
            // is left out and the request is still returned.
            mEntityParams.put("upsign", SecurityUtils.encrypt(String.format("%s;%d;%d;%s", baseDir, width, height, fileExt)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
