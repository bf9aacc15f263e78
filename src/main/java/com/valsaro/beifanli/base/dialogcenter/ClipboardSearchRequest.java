/*
 * Builds a POST call to beifanli.home.parseClipboard that sends the clipboard keywords and a fixed
 * platformSource; the response is parsed into ClipboardSearchResultBean.
 */
package com.valsaro.beifanli.base.dialogcenter;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

/**
 * 解析剪贴板关键词、查询淘系商品信息的接口
 */
public class ClipboardSearchRequest extends BaseApiRequest<ClipboardSearchResultBean> {

    public ClipboardSearchRequest(String keyWords) {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.home.parseClipboard");
        mEntityParams.put("keyWords", keyWords);
        mEntityParams.put("platformSource", "taobao");
    }

}
