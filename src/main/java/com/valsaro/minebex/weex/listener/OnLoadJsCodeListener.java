/*
 * Progress of GetJsCodeUtils.getJsCode: onStart before the fetch, then onSuccess with the bundle's code
 * (cache true when it came from the offline cache) or onError.
 */
package com.valsaro.minebex.weex.listener;

public interface OnLoadJsCodeListener {
    void onStart();

    void onSuccess(String jsCode, boolean cache);

    void onError();
}
