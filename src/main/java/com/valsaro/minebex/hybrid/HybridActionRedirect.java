/*
 * Checks that the url parameter points to a script bundle, then passes it to whichever redirect
 * target the calling page provides. The url must be non-empty and its URI path must end in .js;
 * otherwise the callback gets an invalid-param error for url and nothing else happens. On success
 * the callback is completed first. The Context itself is then tried as an IPageRedirect. Failing
 * that, the activity's fragments are searched for a WXDevFragment whose instance id equals
 * weex_instance_id.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.weex.WXDevFragment;
import com.valsaro.minebex.weex.listener.IPageRedirect;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

@HyDefine(desc = "Weex容器重定向功能", log = "2020年01月06日", maintainer = "wei.zhao")
@HyParamDefine(param = {
        @ParamsDefine(name = "url", type = "String", desc = "重定向url", necessary = true)
})
@HyResultDefine(resp = {

})
public class HybridActionRedirect implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        } else {
            try {
                boolean isJsBundleUrl = new URI(url).getPath().endsWith(".js");
                if (!isJsBundleUrl) {
                    callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
                return;
            }
        }
        // Success is reported before any redirect target is looked up, and the outcome of that
        // lookup is not reported.
        callback.actionDidFinish(null, null);
        if (context instanceof IPageRedirect) {
            ((IPageRedirect) context).redirect(url);
        } else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if(activity.getSupportFragmentManager() != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if(fragments.size() > 0) {
                    String weexInstanceId = params.optString("weex_instance_id");
                    // The url goes to the first WXDevFragment that has a non-null instance with
                    // this id and also implements IPageRedirect, and the loop stops after that one
                    // redirect.
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof WXDevFragment) {
                            WXDevFragment wxDevFragment = (WXDevFragment) fragment;
                            if(wxDevFragment.getInstance() != null) {
                                String instanceId = wxDevFragment.getInstance().getInstanceId();
                                if (TextUtils.equals(weexInstanceId, instanceId) && fragment instanceof IPageRedirect) {
                                    ((IPageRedirect) fragment).redirect(url);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
