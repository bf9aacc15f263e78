/*
 * Action returning the WebViewFragment class object; no fragment is created here, and the caller
 * builds it.
 */
package com.valsaro.beifanli.compat.action;

import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.beifanli.compat.webview.WebViewFragment;

public class HybridFragmentAction extends AbstractAction<Void> {

    @Override
    public Object action() {
        return WebViewFragment.class;
    }
}
