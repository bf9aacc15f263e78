/*
 * Polls the message count every 300 seconds through PollingTaskManager and passes each successful
 * MessageCenterCountModel to EventBus post. The polling task is built once in the constructor.
 * start schedules it, and refresh sends the same request on demand, outside the polling cycle.
 */
package com.valsaro.beifanli.base.task;

import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.beifanli.base.model.MessageCenterCountModel;
import com.valsaro.beifanli.base.request.MessageCenterRequest;

import de.greenrobot.event.EventBus;

public class MessageCenterManager {

    public static final int DEFAULT_INTERVAL = 300;
    public static final int ENABLED_FLAG = 1;
    private static MessageCenterManager instance;

    private PollingTaskManager.PollingTask pollingTask = null;

    private MessageCenterManager() {
        // The delay is 300 * 1000 = 300000 ms, onStartInterval is 1000 ms and needRunNow is true.
        // So start sends the request at once, and wakeup sends it again if more than a second has
        // passed since the last run.
        pollingTask = new PollingTaskManager.PollingTask("MessageCenterManager", new Runnable() {
            @Override
            public void run() {
                // Catching here stops an exception thrown while building or enqueuing the request
                // from reaching the handler's thread uncaught.
                try {
                    requestMessageCount();
                } catch (Exception e) {
                    LogUtils.errorWithStack("ConfigUtils.configManager task err", e);
                }
            }
        }, DEFAULT_INTERVAL * 1000, 1000, true, false);
    }

    public static MessageCenterManager getInstance() {
        if (instance == null) {
            synchronized(MessageCenterManager.class) {
                if (instance == null) {
                    instance = new MessageCenterManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        // Calling start again has no effect, because schedule ignores a name that is already
        // registered.
        PollingTaskManager.getInstance().schedule(pollingTask);
    }

    public void refresh(){
        // Leaves the polling task's lastRunTime unchanged, so the next periodic run keeps its
        // schedule.
        requestMessageCount();
    }

    private void requestMessageCount() {
        MessageCenterRequest request = new MessageCenterRequest();
        request.setRequestListener(new ApiRequestListener() {
            @Override
            public void onSuccess(Object result) {
                handleCount((MessageCenterCountModel) result);
            }

            public void handleCount(MessageCenterCountModel result) {
                // Failed responses are dropped without any event.
                if (result.success){
                    EventBus.getDefault().post(result);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
        NetClient.enqueue2(request);
    }

}
