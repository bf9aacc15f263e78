/*
 * Builds a POST API request whose response is parsed as TxyunParam; callers create it and then
 * chain setUpsign to attach the encrypted upload descriptor.
 */
package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.imgupload.txyun.TxyunParam;

/**
 * 获取腾讯云文件上传参数
 */
public class GetTxyunParamRequest extends BaseApiRequest<TxyunParam> {

    public GetTxyunParamRequest() {
        setApiMethod("minebex.outer.cos.param.get");
        setRequestType(NetRequest.RequestType.POST);
    }

    public GetTxyunParamRequest setUpsign(String baseDir, int width, int height, String fileExt) {
        try {
            // The values are joined as "baseDir;width;height;fileExt", so ("avatar", 200, 200,
            // "png") gives "avatar;200;200;png", which is then encrypted into upsign; an exception
            // leaves upsign unset but still returns this request.
            mEntityParams.put("upsign", SecurityUtils.encrypt(String.format("%s;%d;%d;%s", baseDir, width, height, fileExt)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
