/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. The app's handler for URLs the trade pages open. */
package com.alibaba.alibctriver;

import android.content.Context;

public final class AlibcNavigateCenter {
    private static IUrlNavigate sNavigate;

    private AlibcNavigateCenter() {
    }

    public interface IUrlNavigate {
        boolean openUrl(Context context, String uri);
    }

    public static void registerNavigateUrl(IUrlNavigate navigate) {
        sNavigate = navigate;
    }

    public static IUrlNavigate getNavigate() {
        return sNavigate;
    }
}
