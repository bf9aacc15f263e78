/*
 * Reads the clipboard text and returns it to the page as the callback data. Single quotes are
 * escaped, and the text is URL-encoded when the current page URL matches a fixed path or a
 * configured value.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.config.HBConfigManager;

import java.net.URLEncoder;

import org.json.JSONObject;

@HyDefine(desc = "获取粘贴板的内容",
        log = "2020年1月2日",
        maintainer = "ming.zhou")
@HyParamDefine(
        param = {

        }
)
@HyResultDefine(
        resp = {

        }
)
public class HybridActionPaste implements HybridAction {

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // Starts empty so a missing clipboard or a clip without text still yields a string in the
        // callback.
        String text = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                // When getText yields nothing, toString throws and the catch keeps text empty.
                // Each single quote gains a backslash, so it's becomes it\'s.
                text = clipboard.getText().toString().trim().replace("'", "\\'");
            } catch (Throwable e) {
            }
        }
        try {
            String url = view.getUrl();
            String hideClipboardPopup = HBConfigManager.getInstance().getConfigValue("hide_clipboard_popup", String.class);
            // Encoding applies when the page URL contains usual/link_transfer or the
            // hide_clipboard_popup config value. For example, "a b" becomes "a+b" under
            // URLEncoder. Any failure in this block is printed, and the unencoded text is
            // returned.
            if (url.contains("usual/link_transfer") || url.contains(hideClipboardPopup)) {
                text = URLEncoder.encode(text, "utf-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        callback.actionDidFinish(null, text);
    }
}
