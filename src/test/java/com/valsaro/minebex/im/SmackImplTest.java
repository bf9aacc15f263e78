/*
 * Runs SmackImpl against a real prosody server on loopback, with a second plain Smack connection
 * acting as the other account. startProsody picks a free port and writes a config with internal
 * plain authentication and no encryption. It then registers users 1001 and 1002 with the passwords
 * token-1001 and token-1002, starts prosody in the foreground and waits until the port accepts
 * connections. stopProsody ends the process and deletes the temporary directory. Each test calls
 * client first, because it sets the application globals and the manager's port before a SmackImpl
 * is built. waitFor idles the main looper between checks, so callbacks posted to it run.
 */
package com.valsaro.minebex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.minebex.AppGlobals;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The IM client as the app drives it (SmackImpl over BXmppManager) against Debian's prosody, started on a free
 * loopback port with the accounts the test registers: log in, send, receive, log out; a refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class SmackImplTest {

    /**
     * Used for the VirtualHost and for every JID built in the tests, so both sides must agree on
     * it.
     */
    private static final String DOMAIN = "im.example";
    /**
     * Holds the config, data, pid and log files, and is deleted as a whole after the class
     * finishes.
     */
    private static File dir;
    private static Process prosody;
    private static int port;

    @BeforeClass
    public static void startProsody() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed straight away so
        // that prosody can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = Files.createTempDirectory("prosody").toFile();
        File config = new File(dir, "prosody.cfg.lua");
        // Only client-to-server connections listen, on the chosen port; the other port lists are
        // empty and s2s is disabled. allow_unencrypted_plain_auth lets the test connections log in
        // with SecurityMode.disabled.
        String lua = "run_as_root = true\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\n"
                + "data_path = \"" + dir + "\"\n"
                + "certificates = \"" + dir + "\"\n"
                + "interfaces = { \"127.0.0.1\" }\n"
                + "c2s_ports = { " + port + " }\n"
                + "s2s_ports = { }\nhttp_ports = { }\nhttps_ports = { }\nc2s_direct_tls_ports = { }\n"
                + "modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"ping\", \"posix\" }\n"
                + "modules_disabled = { \"s2s\" }\n"
                + "authentication = \"internal_plain\"\n"
                + "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
                + "log = { info = \"" + dir + "/prosody.log\" }\n"
                + "VirtualHost \"" + DOMAIN + "\"\n";
        Files.write(config.toPath(), lua.getBytes(StandardCharsets.UTF_8));
        // Each account's password is token- followed by its user name, which matches the tokens
        // the tests log in with.
        for (String user : new String[]{"1001", "1002"}) {
            Process register = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, DOMAIN,
                    "token-" + user).redirectErrorStream(true).start();
            // waitFor returns false if registration is still running after 30 seconds, which fails
            // the class setup.
            assertTrue(register.waitFor(30, TimeUnit.SECONDS));
        }
        // -F keeps prosody in the foreground, so this Process is the server itself and destroy
        // stops it.
        prosody = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
        // Probes every 100 ms with a 200 ms connect timeout; the loop ends at the first connection
        // that succeeds.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", port), 200);
                break;
            } catch (IOException e) {
                // After 102 failed probes the last IOException is rethrown, so a server that never
                // starts fails setup.
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        if (prosody != null) {
            prosody.destroy();
            prosody.waitFor(10, TimeUnit.SECONDS);
        }
        if (dir != null) {
            // Sorting the paths in reverse puts children before their parents, so each directory
            // is already empty when it is deleted.
            Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    private static SmackImpl client() {
        Application app = RuntimeEnvironment.getApplication();
        // Points AppGlobals at the Robolectric application, so code reading these globals sees
        // this test's app.
        AppGlobals.application = app;
        AppGlobals.context = app;
        // ImServiceHelper.startLogin hands the port of the IP token to the manager before the login.
        BXmppManager.getInstance(app).setPort(port);
        return new SmackImpl(app, null);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 seconds. It returns quietly on timeout, so the
        // assertion that follows reports the failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void logsInSendsReceivesAndLogsOut() throws Exception {
        SmackImpl client = client();
        final List<Message> received = new CopyOnWriteArrayList<>();
        // Every message the client's listener delivers is collected for the check below.
        client.setMsgListener(received::add);

        // The client logs in as 1001 with its registered token against the loopback host.
        client.login("1001", "token-1001", "push", "device1", "127.0.0.1");
        assertTrue(client.isAuthenticated());

        // The peer logs in as 1002 with encryption disabled, which matches the server's
        // unencrypted plain-auth setting.
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(port).setXmppDomain(DOMAIN)
                .setUsernameAndPassword("1002", "token-1002")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        final List<Message> atPeer = new CopyOnWriteArrayList<>();
        // The filter passes only message stanzas, so the cast to Message cannot fail.
        peer.addSyncStanzaListener(stanza -> atPeer.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        peer.connect().login();
        try {
            ChatMessage out = new ChatMessage();
            out.setParticipant("1002");
            out.setBody("hello 1002");
            client.sendChatMessage(out);
            waitFor(() -> !atPeer.isEmpty());
            assertEquals("hello 1002", atPeer.get(0).getBody());
            // The stanza id that arrives equals the ChatMessage's unique id, which shows the
            // client sends that id as the stanza id.
            assertEquals(out.getmUniqueId(), atPeer.get(0).getStanzaId());

            Message in = new Message(JidCreate.from("1001@" + DOMAIN), "hello 1001");
            // Sent with type chat, which is the type the client's message listener is expected to
            // deliver.
            in.setType(Message.Type.chat);
            peer.sendStanza(in);
            waitFor(() -> !received.isEmpty());
            assertEquals("hello 1001", received.get(0).getBody());
        } finally {
            // The peer disconnects even when an assertion fails, so a stale session does not
            // remain on the server.
            peer.disconnect();
        }

        client.logout();
        assertFalse(client.isAuthenticated());
    }

    @Test
    public void refusedTokenIsBroadcastAndLeavesTheClientLoggedOut() throws Exception {
        SmackImpl client = client();
        final List<String> actions = new CopyOnWriteArrayList<>();
        // Listens on LocalBroadcastManager for IM_badToken only, so any action collected must be
        // that one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("IM_badToken"));

        // The wrong password is refused by prosody, and the client reports this as a broadcast
        // instead of throwing.
        client.login("1001", "wrong", "push", "device1", "127.0.0.1");
        waitFor(() -> !actions.isEmpty());

        assertEquals("IM_badToken", actions.get(0));
        assertFalse(client.isAuthenticated());
        // logout is still called after the failed login, so the next test starts from a logged-out
        // client.
        client.logout();
    }

    @Test
    public void redirectHeadlineBindsTheServiceAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmackImpl client = client();
        client.login("1001", "token-1001", "push", "device1", "127.0.0.1");
        assertTrue(client.isAuthenticated());
        // The service's own client takes the session's messages, as when the service logged in.
        ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
                controller.get().onBind(new Intent(app, MsgService.class)));
        // A manager of this application, whatever an earlier test class left.
        Field instance = MsgServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MsgServiceManager manager = MsgServiceManager.getInstance();
        // Adding an observer is followed by exactly one bound connection after the looper idles,
        // as the assertion below requires.
        manager.addObserver("chat", new BaseMsgObserver() {
            @Override
            public void onMessage(Message msg) {
            }
        });
        // Runs the work posted to the main looper, so the binding is recorded before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final List<android.content.ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, bound.size());
        final android.content.ServiceConnection first = bound.get(0);

        XMPPTCPConnection server = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(port).setXmppDomain(DOMAIN)
                .setUsernameAndPassword("1002", "token-1002")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        server.connect().login();
        try {
            Message redirect = new Message(JidCreate.from("1001@" + DOMAIN), "{\"business\":\"redirect\"}");
            // A headline whose body has business redirect is the message that makes the manager
            // unbind and bind again.
            redirect.setType(Message.Type.headline);
            server.sendStanza(redirect);
            // Waits until the first connection appears among the unbound ones.
            waitFor(() -> shadowOf(app).getUnboundServiceConnections().contains(first));
            assertTrue(shadowOf(app).getUnboundServiceConnections().contains(first));
            // Runs the rebinding posted after the unbind.
            shadowOf(Looper.getMainLooper()).idle();

            // Stopped and bound again: the new binding's service connects.
            List<android.content.ServiceConnection> again = shadowOf(app).getBoundServiceConnections();
            assertEquals(1, again.size());
            // The new binding uses a different ServiceConnection object from the first one.
            assertNotSame(first, again.get(0));
        } finally {
            server.disconnect();
            // Cleanup stops the service, resets the singleton again so later classes build their
            // own manager, destroys the service and logs the client out.
            manager.stopService();
            instance.set(null, null);
            controller.destroy();
            client.logout();
        }
    }
}
