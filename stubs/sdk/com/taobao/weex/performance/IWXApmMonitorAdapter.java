/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Receives the stages of one instance's render. */
package com.taobao.weex.performance;

public interface IWXApmMonitorAdapter {
    void onStart(String instanceId);

    void onStage(String name, long timestamp);

    void onEnd();
}
