/*
 * Downloads a URL to a file on a background thread through the shared OkHttpClient, reporting
 * progress, success and failure to a DownloadListener on the main thread. A failed download leaves
 * no partial file behind.
 */
package com.valsaro.minebex.netlibrary.download;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.minebex.netlibrary.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each download builds a plain GET, enqueues it on the shared client and streams the body to the
 * target path in 8 KB chunks on okhttp's callback thread. Every outcome goes through post, whose
 * Boolean argument picks the event: null for progress, true for success, false for failure. The
 * listener's default methods chain its event names, so one override catches a whole event group.
 * Instances keep no state, and the main-thread Handler is static and shared.
 */
public class DownloadManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The callers name the same three events in several ways; each name hands on to the next, so
     * a listener overrides whichever it uses.
     */
    public interface DownloadListener {
        /**
         * onSuccess calls onDownloadSuccess, which calls onComplete. Overriding a middle name
         * without calling on ends the chain there.
         */
        default void onSuccess() {
            onDownloadSuccess();
        }

        default void onDownloadSuccess() {
            onComplete();
        }

        default void onComplete() {
        }

        default void onFailure() {
            onDownloadFailed();
        }

        default void onDownloadFailed() {
            onError();
        }

        default void onError() {
        }

        default void onProgress(float progress) {
            onDownloadProgress(progress);
        }

        default void onDownloadProgress(float progress) {
        }
    }

    public void download(String url, final String path, final DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            // A URL the builder cannot parse makes it throw. The listener then hears a failure on
            // the main thread instead of the caller getting an exception.
            post(listener, false, 0);
            return;
        }
        NetClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures before any response arrive here, so no file has been opened yet.
                post(listener, false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                boolean ok = false;
                // try-with-resources closes the body on every path, including non-2xx answers that
                // are never read.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        // contentLength is -1 when no length is known, and the check below then
                        // skips progress events instead of dividing by it.
                        long total = body.contentLength();
                        long done = 0;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    // Gives the percentage done: 4096 of 16384 bytes gives 25.0.
                                    // One event is posted for each chunk read.
                                    post(listener, null, done * 100f / total);
                                }
                            }
                        }
                        ok = true;
                    }
                } catch (IOException e) {
                    ok = false;
                }
                if (!ok) {
                    // Removes a partly written file, if one was created, so a failure leaves no
                    // stale output at path.
                    file.delete();
                }
                // The 100 is ignored here, because success is non-null and only progress events
                // use the number.
                post(listener, ok, 100);
            }
        });
    }

    private static void post(final DownloadListener listener, final Boolean success, final float progress) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // A null success marks a progress event. The boxed Boolean lets one helper carry
                // all three kinds of event.
                if (success == null) {
                    listener.onProgress(progress);
                } else if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
