/*
 * Connects UI add and remove actions for item reminders to RemindScheduler and reports the outcome
 * through ICallback. Both public notice fields run the same checks first: the callback is set, the
 * activity is still alive and the user is logged in. The add path also requires system
 * notifications to be enabled. Only then do they call the scheduler with an inner callback that
 * holds the item's mIId. The activity is held weakly and the callback can be cleared, so results
 * that arrive later are dropped by the null checks in each result method that uses it.
 */
package com.valsaro.minebex.utils.remind.tools;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.remind.RemindCallback;
import com.valsaro.minebex.utils.remind.RemindScheduler;
import com.valsaro.minebex.utils.remind.model.RemindEvent;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;

import java.lang.ref.WeakReference;

public class RemindHelper {

    public interface ICallback {

        void setLoading(boolean loading);

        void onFavorResult(boolean isDel, int iid);

        void onLoadingChanged(boolean loading);

    }


    /**
     * Held weakly so a pending scheduler request does not keep a finished activity alive; each
     * notice returns early once the activity has been collected.
     */
    public WeakReference<FragmentActivity> activityRef;

    private ICallback callback;

    /**
     * Once this is cleared, both notices return immediately and the inner callbacks ignore success
     * and completion, so nothing reaches a closed screen.
     */
    public void clearCallback() {
        callback = null;
    }


    public RemindHelper(FragmentActivity activity, ICallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }


    public AddFavorNotice<RemindEvent> addFavorNotice = new AddFavorNotice<RemindEvent>() {
        @Override
        public void onAddFavor(RemindEvent remindEvent) {
            if (callback == null) {
                return;
            }
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // A logged-out user is sent to login instead; the reminder is not queued, so the
            // action has to be triggered again afterwards.
            if (!AccountManager.isLoggedIn()) {
                IntentHelper.requireLogin(activityRef.get());
                return;
            }
            // When the app's notifications are turned off, a dialog is shown instead and no
            // request is made.
            if (!RemindHelper.isNotificationEnabled()) {
                NotifyUnableDialog.newInstance().show(activityRef.get().getSupportFragmentManager(), NotifyUnableDialog.class.getSimpleName());
                return;
            }
            // 设置加载中
            callback.setLoading(false);
            // The item id is captured in the callback, so onFavorResult can report which item
            // changed even when several requests are pending.
            RemindScheduler.addRemind(remindEvent, new AddFavorCallback(remindEvent.mIId));
        }
    };


    public DelFavorNotice<RemindEvent> delFavorNotice = new DelFavorNotice<RemindEvent>() {
        @Override
        public void onDelFavor(RemindEvent remindEvent) {
            if (callback == null) {
                return;
            }
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (!AccountManager.isLoggedIn()) {
                IntentHelper.requireLogin(activityRef.get());
                return;
            }
            callback.setLoading(true);
            RemindScheduler.deleteRemind(remindEvent, new DelFavorCallback(remindEvent.mIId));
        }
    };

    private class AddFavorCallback implements RemindCallback<RemindResponseModel> {
        private int addFavorId;

        public AddFavorCallback(int addFavorId) {
            this.addFavorId = addFavorId;
        }

        @Override
        public void onSuccess(RemindResponseModel remindListModel) {
            if (callback == null) {
                return;
            }
            // false marks an add result; the delete callback passes true with its own id.
            callback.onFavorResult(false, this.addFavorId);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
            if (callback == null) {
                return;
            }
            callback.onLoadingChanged(false);
        }
    }


    private class DelFavorCallback implements RemindCallback<RemindResponseModel> {
        private int delFavorId;

        public DelFavorCallback(int delFavorId) {
            this.delFavorId = delFavorId;
        }

        @Override
        public void onSuccess(RemindResponseModel remindListModel) {
            if (callback == null) {
                return;
            }
            callback.onFavorResult(true, this.delFavorId);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (callback == null) {
                return;
            }
        }

        @Override
        public void onComplete() {
            if (callback == null) {
                return;
            }
            callback.onLoadingChanged(true);
        }
    }


    /**
     * 通知点是否开启？
     */
    public static boolean isNotificationEnabled() {
        // Reads the app-level notification switch through the application context, so it works
        // without an activity reference.
        NotificationManagerCompat notification = NotificationManagerCompat.from(AppGlobals.getApplication());
        return notification.areNotificationsEnabled();
    }

}
