/*
 * Builds a GET to rebate.user.badge.get whose reply is read into a MessageCenterCountModel; this
 * class adds no parameters of its own.
 */
package com.valsaro.beifanli.base.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.base.model.MessageCenterCountModel;

public class MessageCenterRequest extends BaseApiRequest<MessageCenterCountModel> {
    public MessageCenterRequest(){
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("rebate.user.badge.get");
    }
}
