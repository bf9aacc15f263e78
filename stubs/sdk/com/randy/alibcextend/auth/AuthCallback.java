/* Stand-in for the Alibc auth extension (com.randy.alibcextend), which no registry serves. */
package com.randy.alibcextend.auth;

public interface AuthCallback {
    void onSuccess(String accessToken, String expireTime);

    void onError(String code, String msg);
}
