/*
 * Response envelope with a success flag, code and message around the newer-task state. The state
 * holds a title, icon, button text and target, a numeric status, and the end and status-change
 * times, stored as ints.
 */
package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class HomeNewerTaskStateResponse extends MineBexBaseModel {

    public boolean success;
    public int code;
    public String message;
    public HomeNewerTaskStateBean data;

    public static class HomeNewerTaskStateBean extends MineBexBaseModel {

        /**
         * 任务标题
         */
        public String taskTitle;

        /**
         * 按钮文案
         */
        public String buttonText;

        /**
         * 按钮跳转
         */
        public String buttonTarget;

        /**
         * 任务icon
         */
        public String taskIcon;

        /**
         * 任务状态
         */
        public int taskStatus;

        /**
         * 任务结束时间
         */
        public int taskEndTime;

        /**
         * 任务状态发生改变的时间
         */
        public int changeStatusTime;

    }
}
