/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). Would keep response bodies for the debugger's network view; with no debugger it passes calls on. */
package com.taobao.weex.devtools.inspector.network.responsebody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class GetResponseBodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
