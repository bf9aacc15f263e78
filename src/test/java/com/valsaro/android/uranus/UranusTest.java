/*
 * Checks the push layer's channel choice and message delivery under Robolectric. A recording
 * handler turns each callback into a prefixed string in a shared queue. Registration results and a
 * click are fed straight into the Xiaomi receiver, channels are started with faked manufacturers,
 * and the vivo and Huawei agents' pause and resume are read back from the log. Assertions poll the
 * queue with a timeout, so callbacks that arrive after a call returns are still seen, in arrival
 * order.
 */
package com.valsaro.android.uranus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valsaro.android.uranus.hw.HuaweiAgent;
import com.valsaro.android.uranus.vivo.VivoAgent;
import com.valsaro.android.uranus.xm.MsgReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UranusTest {

    /**
     * A blocking queue lets each assertion wait up to a timeout for the next callback. JUnit
     * builds a new instance for each test method, so entries never carry over between tests.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * The prefixes show which callback fired: onSelected("reg-1") queues "selected:reg-1".
     */
    private BusinessHandler recordingHandler() {
        return new BusinessHandler() {
            @Override
            public void onReceive(String data) {
                received.add("receive:" + data);
            }

            @Override
            public void onSelected(String data) {
                received.add("selected:" + data);
            }
        };
    }

    @Test
    public void xiaomiRegistrationSelectsTheChannelAndAClickReachesTheHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The handler is registered before any result arrives, so the Xiaomi channel's selection
        // can reach the recorder.
        Uranus.registerHandler(Uranus.CHANNEL_XIAOMI, recordingHandler());
        MsgReceiver receiver = new MsgReceiver();

        // a failed registration selects nothing
        receiver.onReceiveRegisterResult(context, new MiPushCommandMessage("register", 70000001L, Collections.singletonList("x")));
        // the push service hands the regId over
        receiver.onReceiveRegisterResult(context, new MiPushCommandMessage("register", 0L, Collections.singletonList("reg-1")));
        // Had the failed result selected its "x", this poll would return "selected:x" instead.
        assertEquals("selected:reg-1", received.poll(5, TimeUnit.SECONDS));

        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"target\":\"beibei://bb/base/home\"}");
        // The clicked message's content must reach onReceive unchanged, because the next assertion
        // compares the exact JSON string.
        receiver.onNotificationMessageClicked(context, message);
        assertEquals("receive:{\"target\":\"beibei://bb/base/home\"}", received.poll(5, TimeUnit.SECONDS));
        // A short extra poll shows that no further callback followed the click.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void startUsesGetuiOffVendorRomsAndGetsNoIdWithoutAPushService() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's default build values match no vendor here, so start settles on Getui. With
        // no push service, no registration id exists.
        Uranus.start(context);
        assertEquals(Uranus.CHANNEL_GETUI, Uranus.detectChannel());
        assertEquals("getui", Uranus.currentChannelName());
        assertNull(Uranus.getRegistrationId(context));
    }

    @Test
    public void oppoFallsBackToGetuiWhenRegistrationFailsOrTheDeviceIsNotOppo() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("OPPO");
        Uranus.startChannel(context, Uranus.CHANNEL_OPPO);
        // registration is pending: the channel stays OPPO until the SDK answers
        assertEquals("oppo", Uranus.currentChannelName());
        // Running the main looper's queued work delivers the SDK's answer. Registration fails on
        // this host, so the channel falls back to Getui.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("getui", Uranus.currentChannelName());

        ShadowBuild.setManufacturer("Google");
        // Asking for OPPO on a non-OPPO manufacturer leaves the channel on Getui.
        Uranus.startChannel(context, Uranus.CHANNEL_OPPO);
        assertEquals("getui", Uranus.currentChannelName());
        // CHANNEL_UNKNOWN is not reported as registered, and 99, an id outside the known channels,
        // maps to the name "unkown".
        assertFalse(Uranus.isPlatformRegistered(Uranus.CHANNEL_UNKNOWN));
        assertTrue(Uranus.getChannelName(99).equals("unkown"));
    }

    @Test
    public void pauseTurnsPushOffAndResumeTurnsItBackOn() {
        Context context = RuntimeEnvironment.getApplication();
        LogConfig.debugEnabled = true; // vivo's answers are logged only while debugging
        try {
            VivoAgent.AGENT.pause(context);
            VivoAgent.AGENT.resume(context);
            HuaweiAgent.agent.pause(context);
            HuaweiAgent.agent.resume(context);
        } finally {
            // Reset in finally so that debug logging does not leak into later tests, even when one
            // of the calls throws.
            LogConfig.debugEnabled = false;
        }
        List<String> logged = new ArrayList<>();
        // Only messages logged under LogConfig.TAG are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogConfig.TAG)) {
            logged.add(item.msg);
        }
        // The exact list pins both order and count: vivo's off and on messages first, then
        // Huawei's, and nothing else under the tag.
        assertEquals("[关闭push成功, 打开push成功, turn off successfully, turn on successfully]", logged.toString());
    }
}
