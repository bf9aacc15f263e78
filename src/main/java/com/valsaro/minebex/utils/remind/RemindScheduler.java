/*
 * Public entry for item reminders: each add or delete first calls the server, and only after a
 * successful reply updates the locally stored event list and the single pending alarm, then
 * forwards the reply to the caller's RemindCallback. Stored events live in RemindStorage and alarm
 * timing in RemindAlarmHelper. Times passed in are seconds since the epoch. hasRemind answers from
 * local storage alone.
 */
package com.valsaro.minebex.utils.remind;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.utils.remind.model.RemindEvent;
import com.valsaro.minebex.utils.remind.model.RemindEvents;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;
import com.valsaro.minebex.utils.remind.request.RemindAddCouponTakeRequest;
import com.valsaro.minebex.utils.remind.request.RemindAddRequest;
import com.valsaro.minebex.utils.remind.request.RemindDelRequest;

/**
 * 提醒入口
 * <p/>
 * 抢购预约入口
 */
public final class RemindScheduler {


    /**
     * Seconds subtracted from the begin time when an event has no positive count-down, so by
     * default the alert fires 300 seconds before the start.
     */
    static final int DEFAULT_COUNT_DOWN = 5 * 60;   //默认五分钟倒计时
    private static boolean initialized = false;
    private static final int DEFAULT_LEVEL = 15;
    private RemindScheduler() {

    }

    /**
     * 标记提醒功能已初始化
     */
    @Deprecated
    public static void markInitialized() {
        initialized = true;
    }


    /**
     * Matches by iid only, because RemindEvent.equals compares mIId alone; the cid set here does
     * not affect the result, and no network call is made.
     */
    public static boolean hasRemind(String cid, int iid) {
        RemindEvent event = new RemindEvent();
        event.mIId = iid;
        event.mClassId = cid;
        RemindEvents events = RemindStorage.loadEvents(AppGlobals.getApplication());
        if (events.events.size() > 0) {
            for (RemindEvent item : events.events) {
                if (item != null && item.equals(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null event fails at once through callback.onError, no request is sent and onComplete is
     * not called. On success the event is stored and scheduled before callback.onSuccess runs, so
     * the caller already sees hasRemind return true; onSuccess is still called when storage
     * refused an expired begin time.
     */
    public static void addCouponTakeRemind(final RemindEvent event, final String activityId, final int couponType, final RemindCallback callback) {
        if (event == null) {
            callback.onError(new RemindException(RemindException.REASON_MODEL_ILLEGAL));
            return;
        }

        RemindAddCouponTakeRequest request = new RemindAddCouponTakeRequest()
                .setActivityId(activityId)
                .setCouponType(couponType)
                .setIid(event.mIId);
        request.setRequestListener(new ApiRequestListener<RemindResponseModel>() {
            @Override
            public void onSuccess(RemindResponseModel result) {
                addEventAndSchedule(event);
                callback.onSuccess(result);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
                HandlerExceptionUtils.handleApiError(e);
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * 显式添加
     *
     * @param event    事件
     * @param callback 添加结果
     */
    public static void addRemind(final RemindEvent event, final RemindCallback callback) {
        if (event == null) {
            callback.onError(new RemindException(RemindException.REASON_MODEL_ILLEGAL));
            return;
        }
        // Only the iid goes to the server; title, times and target are kept locally for the alarm.
        RemindAddRequest request = new RemindAddRequest().setIid(event.mIId);
        request.setRequestListener(new ApiRequestListener<RemindResponseModel>() {
            @Override
            public void onSuccess(RemindResponseModel result) {
                addEventAndSchedule(event);
                callback.onSuccess(result);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
                HandlerExceptionUtils.handleApiError(e);
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * Returns 0 when the event was stored or was already present, and only then is an alarm
     * considered; an expired begin time returns 2 and neither stores nor schedules anything.
     */
    private static int addEventAndSchedule(RemindEvent event) {
        int result = RemindStorage.addEvent(AppGlobals.getApplication(), event);
        if (result == 0) {
            RemindAlarmHelper.scheduleIfEarliest(AppGlobals.getApplication(), event);
        }
        return result;
    }

    /**
     * beginTime and countDown are in seconds; a countDown of 0 or less falls back to
     * DEFAULT_COUNT_DOWN when the alarm is set.
     */
    public static void addRemindByParams(String cid, int iid, String notifyTitle, String notifyContent, long beginTime, String eventType, String notifyText, long countDown, String target, RemindCallback callback) {
        RemindEvent remindEvent = new RemindEvent();
        remindEvent.mIId = iid;
        remindEvent.mClassId = cid;
        remindEvent.mNotifyTitle = notifyTitle;
        remindEvent.mNotifyContent = notifyContent;
        remindEvent.mBeginTime = beginTime;
        remindEvent.mType = eventType;
        remindEvent.mFloatText = notifyText;
        remindEvent.mCountDown = countDown;
        remindEvent.mTarget = target;
        addRemind(remindEvent, callback);
    }

    /**
     * 显式删除
     *
     * @param event    事件
     * @param callback 删除结果
     */
    public static void deleteRemind(final RemindEvent event, final RemindCallback callback) {
        // event must be non-null, because its mIId is read before any request is built.
        RemindDelRequest request = new RemindDelRequest().setIid(event.mIId);
        request.setRequestListener(new ApiRequestListener<RemindResponseModel>() {
            @Override
            public void onSuccess(RemindResponseModel result) {
                removeEventAndCancel(event);
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
                HandlerExceptionUtils.handleApiError(e);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * removeEvent returns -1 when no stored event matched, and then the alarm is left unchanged.
     */
    private static int removeEventAndCancel(RemindEvent event) {
        int result = RemindStorage.removeEvent(AppGlobals.getApplication(), event);
        if (result == 0) {
            RemindAlarmHelper.cancelAlarmIfUnused(AppGlobals.getApplication(), event);
        }
        return result;
    }

    /**
     * 提醒定时器的 request code
     *
     * @param cid 业务类型
     * @return request code
     */
    static int getAlarmRequestCode(String cid) {
        // The cid is ignored and every reminder gets the same code, so each newly set alarm
        // replaces the previous one and only one reminder alarm is pending at a time.
        return 1120000;
    }
}
