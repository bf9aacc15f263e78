/*
 * Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. There is no Taobao app to open a trade page in: a page whose show params allow the H5
 * fallback opens its degradeUrl through the app's registered URL handler; any other fails.
 */
package com.baichuan.nb_trade;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibctriver.AlibcNavigateCenter;

import java.util.Map;

public final class AlibcTrade {
    public static final int CODE_OPENED_H5 = 0;
    public static final int CODE_NOT_AVAILABLE = -1;

    private AlibcTrade() {
    }

    public static void openByCode(Activity activity, String template, AlibcBizParams bizParams, AlibcShowParams showParams,
                                  AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        AlibcNavigateCenter.IUrlNavigate navigate = AlibcNavigateCenter.getNavigate();
        if (activity != null && showParams != null && showParams.getDegradeType() == AlibcDegradeType.H5
                && !TextUtils.isEmpty(showParams.getDegradeUrl()) && navigate != null
                && navigate.openUrl(activity, showParams.getDegradeUrl())) {
            if (callback != null) {
                callback.onSuccess(CODE_OPENED_H5, showParams.getDegradeUrl());
            }
        } else if (callback != null) {
            callback.onFailure(CODE_NOT_AVAILABLE, "Taobao app not available");
        }
    }
}
