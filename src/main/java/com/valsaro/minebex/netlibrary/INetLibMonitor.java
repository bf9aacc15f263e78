/*
 * Receives callbacks from NetClient when a request is sent, fails with an I/O error, or gets a
 * response.
 */
package com.valsaro.minebex.netlibrary;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface INetLibMonitor {

	void onRequest(Request request);

	void onRequestFailed(Request request, IOException e);

	void onResponse(Request request, Response response);
}
