/*
 * Sends real gateway requests through NetClient to the local backend and checks what reaches the
 * listener and what the backend logged. setUp resets the backend's call log and clears the static
 * ApiDispatcher.apiBlocks, so no test sees another test's calls or blocks. send registers a
 * listener that stores the first outcome, then pumps the main looper until that outcome arrives.
 * Other tests cover a server error, a refused connection, cache keys and a blocked method.
 */
package com.valsaro.minebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.MineBexUserTag;
import com.valsaro.minebex.model.net.request.GetUserTagRequest;
import com.valsaro.minebex.netlibrary.ErrorTipException;
import com.valsaro.minebex.netlibrary.NetClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;

/**
 * A gateway request as the app sends it (NetClient → BaseApiRequest) against the local backend; ApiDispatcher holds
 * back a blocked method.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
        ApiDispatcher.apiBlocks = null;
    }

    /**
     * Waits up to 400 passes of 10 ms, about four seconds, and returns null if no callback came. A
     * null success is stored as the string "null" so it can be told apart from no answer yet.
     */
    private static Object send(BaseApiRequest request) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.setRequestListener(new ApiRequestListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                result.set(o == null ? "null" : o);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }

            @Override
            public void onComplete() {
            }
        });
        NetClient.enqueue(request);
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void requestGoesOutWithItsParamsAndItsAnswerReachesTheListenerParsed() throws Exception {
        Object result = send(new GetUserTagRequest());

        assertTrue(String.valueOf(result), result instanceof MineBexUserTag);
        List<Map<String, String>> calls = LocalBackend.get().calls("minebex.user.tag.get");
        // Exactly one call is logged under the method name.
        assertEquals(1, calls.size());
        Map<String, String> query = calls.get(0);
        // timestamp must carry a value; client_info only has to be present.
        assertNotNull(query.get("timestamp"));
        assertTrue(query.containsKey("client_info"));
    }

    @Test
    public void serverErrorReachesOnErrorAsApiError() throws Exception {
        // An unknown method name makes the backend answer with an error, which reaches the
        // listener as an ApiError carrying err_code.
        BaseApiRequest request = new GetUserTagRequest().setApiMethod("no.such.method");

        Object result = send(request);

        assertTrue(String.valueOf(result), result instanceof ApiError);
        assertNotNull(((ApiError) result).err_code);
    }

    @Test
    public void networkErrorReachesOnError() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port; closing the socket leaves that port refusing
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // reset comes before setProxy, and the request is then expected to fail to connect through
        // the closed proxy.
        NetClient.reset();
        NetClient.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
        try {
            // With the cache fallback off, a cached answer from an earlier test cannot turn the
            // failure into a success.
            Object result = send(new GetUserTagRequest().setUseCacheIfNetError(false));

            assertTrue(String.valueOf(result), result instanceof Exception);
            assertTrue(result instanceof java.io.IOException || result instanceof ErrorTipException);
        } finally {
            // Points the app at the local backend again for later tests.
            LocalBackend.pointApp(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void sameValueUnderDifferentParamNamesGivesDifferentCacheKeys() {
        BaseApiRequest first = new GetUserTagRequest();
        first.mUrlParams.put("item_id", "7");
        BaseApiRequest second = new GetUserTagRequest();
        second.mUrlParams.put("brand_id", "7");

        // Same value 7 under item_id and under brand_id: the key must depend on the parameter
        // name, not only the value.
        assertNotEquals(first.getCacheKey(), second.getCacheKey());
    }

    @Test
    public void blockedMethodIsNotSent() throws Exception {
        ApiBlock block = new ApiBlock();
        // A window from 0 to Long.MAX_VALUE covers any current time.
        block.gmt_begin = 0;
        block.gmt_end = Long.MAX_VALUE;
        ApiDispatcher.apiBlocks = Collections.singletonMap("minebex.user.tag.get", block);

        ApiDispatcher.dispatch(new GetUserTagRequest());
        // 200 ms gives a request time to reach the backend if it had been sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LocalBackend.get().calls("minebex.user.tag.get").isEmpty());
    }
}
