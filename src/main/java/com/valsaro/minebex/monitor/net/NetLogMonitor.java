/*
 * Logs the URL and outcome of network requests to the NetInfo logger, skipping URLs that end in
 * .gif.
 */
package com.valsaro.minebex.monitor.net;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.netlibrary.INetLibMonitor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class NetLogMonitor implements INetLibMonitor {

    @Override
    public void onRequest(Request request) {
        if (request != null && request.url() != null) {
            String url = request.url().toString();
            // Matched on the whole URL string, so a .gif path followed by a query string is still
            // logged; the report endpoint in LogReporterFactory ends in .gif.
            if (url.endsWith(".gif")) {
                return;
            }
            // Only header names are logged, not their values.
            MineBexLogger.getLogger("NetInfo").info("xlog request url:" + request.url() + "; header:" + request.headers().names());
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        if (request != null && request.url() != null) {
            String url = request.url().toString();
            if (url.endsWith(".gif")) {
                return;
            }
            MineBexLogger.getLogger("NetInfo").info("xlog response success code:" + response.code() + "; url:" + request.url());
        }
    }

    @Override
    public void onRequestFailed(Request request, IOException e) {
        // Failures are logged for every URL, including .gif ones.
        MineBexLogger.getLogger("NetInfo").error("xlog response failure url:" + request.url() + "; excepiton:" + e.toString());
    }
}
