/*
 * Combines state bits into one int with OR.
 */
package com.valsaro.minebex.outlink;

/**
 * 返回条的状态位：1 请求显示，2 已关闭，4 被屏蔽，8 已添加到页面
 */
class BackViewState {
    private int flags;

    void addState(int state) {
        flags |= state;
    }

    boolean hasState(int state) {
        // Needs every bit of a combined mask: 3 needs both 1 and 2.
        return (flags & state) == state;
    }

    void clear() {
        flags = 0;
    }
}
