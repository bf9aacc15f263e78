/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. Its security component needs no set-up here. */
package com.alibaba.baichuan.trade.common.security;

public final class AlibcSecurityGuard {
    private static final AlibcSecurityGuard INSTANCE = new AlibcSecurityGuard();

    public static AlibcSecurityGuard getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
