/*
 * Tells DialogPriorityManager how many dialog callbacks to expect, then registers each callback
 * with its list index as its priority; postShowEvent hands a new RefreshHomeEvent to
 * EventBus.getDefault().e.
 */
package com.valsaro.beifanli.home;

import com.valsaro.beifanli.base.DialogPriorityManager;
import com.valsaro.beifanli.home.event.RefreshHomeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeDialogQueue {
    private DialogPriorityManager.RequestDialogCallBack callback = () -> {
            postShowEvent();
    };

    public void enqueueDialogs() {
        List<DialogPriorityManager.RequestDialogCallBack> callbacks = new ArrayList<>();
        callbacks.add(callback);
        // begin gets the count before any registerCallback call, so the count and the
        // registrations stay in step.
        DialogPriorityManager.getInstance().begin(callbacks.size());

        // Enqueue those priority orderly so call registerCallback on the correct order
        for (int i = 0; i < callbacks.size(); i++) {
            DialogPriorityManager.getInstance().registerCallback(callbacks.get(i), i);
        }
    }

    private static void postShowEvent() {
        EventBus.getDefault().post(new RefreshHomeEvent());
    }
}
