/*
 * Empty-state value object with a code, message, optional subtitle and title, set once through a
 * constructor and read only through getters. It does not extend the base model, so it is built in
 * code rather than parsed.
 */
package com.valsaro.minebex.bizview.model;

/**
 * desc: 空状态 VO
 */
public class EmptyStateModel implements IBaseBizModel {

    private int code;
    private String message;
    private String subtitle;
    private String title;

    // 默认文案
    @Deprecated
    public EmptyStateModel() {
        // Fills in a fixed code of -2 with built-in message and title copy, and leaves subtitle
        // null.
        this(-2, "当前暂无东东，赶紧去逛逛吧！", "逛逛今日特卖");
    }

    /**
     * Subtitle stays null with this constructor.
     */
    public EmptyStateModel(int code, String message, String title) {
        this.code = code;
        this.message = message;
        this.title = title;
    }

    public EmptyStateModel(int code, String message, String subtitle, String title) {
        this.code = code;
        this.message = message;
        this.subtitle = subtitle;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
