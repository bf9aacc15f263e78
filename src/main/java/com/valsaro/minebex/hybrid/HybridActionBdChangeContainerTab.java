/*
 * Switches the native container to another tab: it posts a TabSwitch event on the default EventBus
 * carrying the page's switch_tab value, then finishes with no data.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.model.TabSwitch;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 跳转到某个tab
 */
@HyDefine(desc = "", maintainer = "", log = "")
@HyParamDefine(
        param = {
                @ParamsDefine(name = "switch_tab", desc = "", type = "Int", necessary = true),
        })
@HyResultDefine(resp = {
})
public class HybridActionBdChangeContainerTab implements HybridAction {

	@Override
	public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
		// optInt gives 0 when switch_tab is missing or not a number, so such a call still posts a
		// switch to tab 0.
		int switchTab = params.optInt("switch_tab");
		EventBus.getDefault().post(new TabSwitch(switchTab));
		// Reports success right after posting, whether or not any subscriber handles the event.
		callback.actionDidFinish(null, null);

	}
}
