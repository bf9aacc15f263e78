/*
 * One scheduled notification alarm kept for re-scheduling: request code, notification, time in
 * milliseconds and PendingIntent flags.
 */
package com.valsaro.minebex.utils.alarmmannager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.NotificationModel;

public class RestartAlarmModel {
    @SerializedName("request_code")
    public int mRequestCode;

    @SerializedName("notification")
    public NotificationModel mNotifacation;

    @SerializedName("alarm_time")
    public long mAlarmTime;

    @SerializedName("flag")
    public int mFlag;
}
