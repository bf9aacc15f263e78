/*
 * Tracks running requests by tag, starts each after an optional one-time delay on a Handler, and
 * wraps its listener so the loading UI, the refresh view and the callback owner are updated on
 * every outcome. addRequest stores the request, starts its LoadingView at once, then posts a task
 * that installs the wrapping listener and enqueues NetRequest instances with NetClient. setDelay
 * must come before the addRequest it is meant for, because each addRequest uses the delay and then
 * resets it to zero. cancelAll finishes and forgets every tracked request and removes the pending
 * tasks.
 */
package com.valsaro.minebex.frame;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.frame.loadstrategy.LoadingView;
import com.valsaro.minebex.frame.reflect.CallbackDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;

import java.util.HashMap;
import java.util.Map;

public interface ControlManager {
    /**
     * 可控型Request<br>
     * 可通过{@link #cancelAll()}方法将所有请求中的<code>Request</code>取消
     * @param request 请求，标签可通过{@link Request#getTag()}指定
     */
    public <T> void addRequest(Request<T> request);

    /**
     * 结束并移除指定的<code>Request</code>
     * @param request 请求，标签可通过{@link Request#getTag()}指定
     */
    public void removeRequest(Request request);

    /**
     * 取消所有请求
     */
    public void cancelAll();

    /**
     * 设置延时加载时间
     *
     * @param delayTime 延时时长
     */
    void setDelay(int delayTime);

    public static class DefaultControlManager implements ControlManager {
        /**
         * Keyed by Request.getTag(), so at most one request per tag is tracked; an entry leaves on
         * completion, on removeRequest or on cancelAll.
         */
        private Map<String, Request> requests = new HashMap<String, Request>();
        /**
         * A no-argument Handler uses the Looper of the thread that builds the manager, so the
         * delayed task runs on that thread.
         */
        private Handler handler;
        private CallbackListener callbackListener;
        /**
         * One-time delay in milliseconds, used only by the next addRequest.
         */
        private int delayMillis = 0;
        /**
         * Only the most recently posted task is kept here; cancelAll removes every task posted
         * to the handler.
         */
        private Runnable pendingTask;

        public DefaultControlManager(CallbackListener callbackListener) {
            handler = new Handler();
            this.callbackListener = callbackListener;
        }

        @Override
        public <T> void addRequest(final Request<T> request) {
            if (request == null) return;
            final String tag = request.getTag();

            // Same tag still running: if needCancelLast is false the new request is dropped and
            // the old one goes on; if true the old one is finished and replaced. An entry whose
            // request has already finished is simply overwritten.
            if (requests.containsKey(tag) && !requests.get(tag).isFinish()) {
                if (!request.needCancelLast()) {
                    return;
                } else {
                    requests.get(tag).finish();
                }
            }

            this.requests.put(tag, request);
            final ApiRequestListener<T> listener = request.getRequestListener();
            // The loading UI starts now, before any delay has passed, so it shows during the wait.
            final LoadingView loadingView = LoadingView.create(request, requests, callbackListener);
            loadingView.start();
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // The caller's listener, captured above, is swapped out only when the task
                    // runs, and the wrapper passes each callback on to it before
                    // CallbackDispatcher.
                    request.setRequestListener(new ApiRequestListener<T>() {

                        @Override
                        public void onComplete() {
                            loadingView.dismiss();
                            PullToRefreshBase refreshView = callbackListener.getRefreshView();
                            if (refreshView != null) {
                                refreshView.onRefreshComplete();
                            }
                            // Dropping the tag here lets a later request with the same tag be
                            // accepted without the duplicate check.
                            requests.remove(tag);
                            if (listener != null) {
                                listener.onComplete();
                            }

                            if (callbackListener != null) {
                                CallbackDispatcher.dispatchComplete(callbackListener, request);
                            }
                        }

                        @Override
                        public void onSuccess(T data) {
                            // Null data reaches neither the caller's listener nor
                            // CallbackDispatcher, but loadingView.onData still receives it.
                            if (listener != null && data != null)
                                listener.onSuccess(data);
                            loadingView.onData(data);

                            if (callbackListener != null && data != null) {
                                CallbackDispatcher.dispatchSuccess(callbackListener, request, data);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            loadingView.onError();
                            if (listener != null) {
                                listener.onError(e);
                            }

                            if (callbackListener != null) {
                                callbackListener.callbackException(e);
                                CallbackDispatcher.dispatchError(callbackListener, request, e);
                            }
                        }
                    });
                    // Only NetRequest instances are enqueued; any other Request type gets the
                    // wrapper but this manager does not start it.
                    if (request instanceof NetRequest) {
                        NetClient.enqueue((NetRequest) request);
                    }
                }
            };
            handler.postDelayed(pendingTask, delayMillis);
            // Example: after setDelay(200), the next addRequest posts its task 200 ms later; a
            // second addRequest with no new setDelay posts after 0 ms.
            delayMillis = 0; // reset the delay time.
        }

        @Override
        public void setDelay(int delayTime) {
            delayMillis = delayTime;
        }

        @Override
        public void removeRequest(final Request request) {
            try {
                // Errors from finish or getTag are printed, not thrown; the map entry is removed
                // only after finish returns.
                request.finish();
                requests.remove(request.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancelAll() {
            try {
                // Every tracked request is finished before the map is cleared, so no tag stays
                // blocked for later requests.
                for (Map.Entry<String, Request> request : requests.entrySet()) {
                    request.getValue().finish();
                }
                requests.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pendingTask != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }
}
