/*
 * Pairs a presenter taking url, method code and params with a view receiving it.
 */
package com.valsaro.minebex.hbautumn.activity;

import java.util.Map;

public interface AutumnContact {

    interface Presenter {
        void setRequest(String url, int method, Map<String, Object> params);
    }

    interface View {
        void setPresenter(Presenter presenter);
    }
}
