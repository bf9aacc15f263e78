/*
 * Reads a response body on the calling thread, then hands the body or the error to the request on
 * the Handler's thread. Each dispatch call wraps request, response and error in a DeliveryTask.
 * The task's constructor does the reading, so the blocking I/O finishes before the task is posted,
 * and run() only delivers.
 */
package com.valsaro.minebex.netlibrary;

import android.os.Handler;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Response;

/**
 * 请求结果分发
 */
public class ResponseDispatcher {

    private final Executor mainExecutor;

    public ResponseDispatcher(final Handler handler) {
        // Every task is posted to the given Handler; NetClient passes a main-looper Handler, so
        // delivery happens on the UI thread.
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void dispatch(NetRequest request, Response response, Exception error) {
        mainExecutor.execute(new DeliveryTask(request, response, error));
    }

    public void dispatchResponse(NetRequest request, Response response) {
        mainExecutor.execute(new DeliveryTask(request, response, null));
    }

    public void dispatchError(NetRequest request, Exception error) {
        mainExecutor.execute(new DeliveryTask(request, null, error));
    }

    private class DeliveryTask implements Runnable {

        private final NetRequest request;
        private final Response response;
        private final Exception error;
        private String body;

        public DeliveryTask(NetRequest request, Response response, Exception error) {
            this.request = request;
            this.response = response;
            if (response != null) {
                try {
                    // With useMsgPack the body is read through a MessagePack unpacker over the
                    // byte stream instead of as text.
                    if (request.useMsgPack) {
                        MessageUnpacker unpackerSync = MessagePack.newDefaultUnpacker(response.body().byteStream());
                        try {
                            body = unpackerSync.unpackValue().toJson();
                        } finally {
                            unpackerSync.close();
                        }
                    } else {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                } catch (OutOfMemoryError error1) {
                    System.gc();
                    error = new ErrorTipException("您的手机内存不够啦，正在努力回收中...", error1);
                }
            }
            // This is set after the try, so an out-of-memory error while reading replaces the
            // incoming error with an ErrorTipException; an IOException leaves body null and
            // replaces the incoming error with the IOException.
            this.error = error;
        }

        @Override
        public void run() {
            // Skips requests that already report isFinish(); finish() is called after delivery
            // below.
            if (request.isFinish()) {
                return;
            }

            // When both an error and a response exist, the error is delivered first and the
            // response follows with whatever body was read, possibly null.
            if (error != null) {
                request.deliverError(error);
                if (response != null) {
                    request.deliverResponse(response, body);
                }
            } else if (response != null) {
                request.deliverResponse(response, body);
            }

            request.finish();
        }
    }

}
