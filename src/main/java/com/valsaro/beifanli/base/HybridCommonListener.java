/*
 * Declares image-saving actions for one URL and for a JSON array of URLs, each taking a post body
 * and reporting through a HybridActionCallback.
 */
package com.valsaro.beifanli.base;

import com.valsaro.android.hbhybrid.HybridActionCallback;

import org.json.JSONArray;

public interface HybridCommonListener {

    void saveImgWithCheck(String url,
                          String postBody,
                          HybridActionCallback hybridActionCallback);

    void saveImgsWithCheck(JSONArray imgUrls,
                           String postBody,
                           HybridActionCallback hybridActionCallback);

}
