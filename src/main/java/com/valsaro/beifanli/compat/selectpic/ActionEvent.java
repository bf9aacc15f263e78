/*
 * Event carrying an action code; SelectPicActivity opens the camera on ACTION_CONFIRM.
 */
package com.valsaro.beifanli.compat.selectpic;

/**
 * 选择页面的操作事件
 */
public class ActionEvent {

    //确认事件，触发拍照
    public static final int ACTION_CONFIRM = 0;

    //取消事件
    public static final int ACTION_CANCEL = 1;

    //事件类型
    public int action;

    public ActionEvent(int action) {
        this.action = action;
    }
}
