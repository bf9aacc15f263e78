/*
 * Builds a request for the "beifanli.user.center" API method, parsed into EvaluationResponse; no
 * request type is set, so the base class default applies.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.account.model.EvaluationResponse;

/**
 * 获取用户中心信息
 */
public class EvaluationRequest extends BaseApiRequest<EvaluationResponse>{
    public EvaluationRequest(){
        setApiMethod("beifanli.user.center");
    }
}
