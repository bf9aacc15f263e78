/*
 * The map Alipay's PayTask.payV2 returns: resultStatus (9000 paid, 8000 being confirmed, other
 * values failed or cancelled), result and memo.
 */
package com.valsaro.minebex.trade.payapi.alipay;

import java.util.Map;

public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
