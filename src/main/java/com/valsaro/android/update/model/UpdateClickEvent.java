/*
 * Immutable event pairing the update response shown in a dialog with an int state for the click;
 * both are set once in the constructor.
 */
package com.valsaro.android.update.model;

/**
 * 更新对话框 点击事件
 */
public class UpdateClickEvent {
    private final int mState;
    private final UpdateResponse mResponse;

    public UpdateClickEvent(UpdateResponse response, int state) {
        this.mResponse = response;
        this.mState = state;
    }

    public int getState() {
        return mState;
    }

    public UpdateResponse getResponse() {
        return mResponse;
    }
}
