/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. */
package com.alibaba.alibcprotocol.callback;

public interface AlibcLoginCallback {
    void onSuccess(String userId, String userNick);

    void onFailure(int code, String msg);
}
