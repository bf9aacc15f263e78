/*
 * Starts a new thread for every ping() call and runs PingRunner.ping there, so the caller never
 * blocks and the callback is handed to PingRunner on that worker thread.
 */
package com.valsaro.minebex.netlibrary.ping;

public class PingProcess {

    public void ping(final String host, final PingConfig config, final Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                PingRunner.ping(host, config, callback);
            }
        });
        thread.start();
    }

    public interface Callback {

        void onResult(PingResult pingResult);

        void onFinish();
    }


}
