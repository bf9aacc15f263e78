/*
 * Declares the callback contract payment channels use to report results.
 */
package com.valsaro.minebex.trade.payapi;

public abstract class AbstractPayApi {

    public interface PayListener {

        void onPaySuccess(String code, String msg);

        void onPayFailed(String code, String msg);
    }
}
