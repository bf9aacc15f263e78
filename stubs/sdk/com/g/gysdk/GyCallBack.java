/* Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. */
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
