/*
 * Verifies the app signature through DeviceInfo. On failure, a registered interceptor handles it;
 * otherwise every activity is closed and the app exits one second later.
 */
package com.valsaro.minebex.utils;

import android.os.Handler;

/**
 * 签名校验工具类
 */
public final class SignCheckUtil {

    /**
     * 签名校验失败后退出应用的延时
     */
    public static final long RETRY_DELAY_MS = 1000L;

    public static SignErrorInterceptor interceptor;

    private SignCheckUtil()
    {
    }

    /**
     * 校验签名
     * 签名不合法，应用将关闭
     */
    public static void checkSign()
    {
        if (!DeviceInfo.isSignatureValid())
        {
            if (interceptor != null) {
                interceptor.onSignError();
                return;
            }
            //延时退出应用
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    ActivityStackManager.finishAllAndExit();
                }
            }, RETRY_DELAY_MS);
        }
    }

    public interface SignErrorInterceptor {
        void onSignError();
    }
}
