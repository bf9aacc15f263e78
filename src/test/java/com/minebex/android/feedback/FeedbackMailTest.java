/*
 * Drives the feedback screens under Robolectric against an SMTP server that each test starts on
 * loopback. The server's listener accepts every recipient and records each delivered message as
 * raw bytes, and its validator records each login user name. QqMailSender is pointed at that
 * server before any form opens, so a submit from FeedbackActivity lands in the mails list, where
 * the test parses it back as a MIME message. Forms open with a stored project, tracker, member and
 * key. The project-list tests swap the JVM-wide ProxySelector for a loopback HTTP server and
 * restore it in finally, and every wait loop idles the main looper and sleeps until its condition
 * holds or a deadline passes.
 */
package com.minebex.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.feedback.activity.FeedbackActivity;
import com.minebex.android.feedback.activity.SnapImageEditActivity;
import com.minebex.android.feedback.mail.QqMailSender;
import com.minebex.android.feedback.util.FeedbackUtil;
import com.minebex.android.feedback.widget.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.sun.net.httpserver.HttpServer;

/**
 * The feedback tool's report: the screenshot editor hands its picture to the issue form, which mails
 * the issue with the picture attached to an SMTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMailTest {
    /**
     * openForm stores this as the token preference. Its 40 characters pass the form's key check,
     * so the mail test can send, while the five-character key typed in the last test is refused.
     */
    private static final String KEY = "0123456789012345678901234567890123456789";

    /**
     * The server fills this from its own delivery threads while the test thread reads it, which is
     * why a copy-on-write list is used; each entry is one whole raw message.
     */
    private final List<byte[]> mails = new CopyOnWriteArrayList<>();
    /**
     * The validator lambda only records the user name and throws nothing, so every login succeeds
     * and leaves exactly one entry here.
     */
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private SMTPServer smtp;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, which is read back after start; binding to the
        // loopback address keeps it off other interfaces.
        smtp = SMTPServer.port(0)
                .bindAddress(InetAddress.getLoopbackAddress())
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> logins.add(user)))
                .simpleMessageListener(new SimpleMessageListener() {
                    @Override
                    public boolean accept(String from, String recipient) {
                        // Accepting every recipient means deliver sees the mail whatever address
                        // the form sends to, and the test checks the recipient itself after
                        // parsing.
                        return true;
                    }

                    @Override
                    public void deliver(String from, String recipient, InputStream data) throws java.io.IOException {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        // Copies the DATA stream 4096 bytes at a time until read stops returning
                        // bytes, so the stored entry is the complete message.
                        while ((n = data.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        mails.add(out.toByteArray());
                    }
                })
                .build();
        smtp.start();
        // Must follow start, because getPortAllocated only gives the chosen port once the server
        // is running. The call is static, so every form opened later in the test mails here.
        QqMailSender.setServer("127.0.0.1", String.valueOf(smtp.getPortAllocated()));
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port, and the next test starts a fresh server with empty
        // lists.
        smtp.stop();
    }

    /**
     * Makes the shadow WifiManager report a connection to the given SSID. Callers wrap the name in
     * double quotes, matching how the platform reports SSIDs, so the form's office-network check
     * compares like with like.
     */
    private void connectWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Writes a blank 40×80 PNG to the cache directory, always under the name snap.png. The mail
     * test expects the attachment to carry that file name and that byte count.
     */
    private File screenshot() throws Exception {
        File file = new File(app.getCacheDir(), "snap.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Seeds the choices the form restores as id|name pairs. For example "7|App" ends up as
     * "project_id: 7" in the mailed issue, and "3|Alice" as "assigned_to_id: 3 (Alice)". setup
     * then runs the activity through create, start and resume with the image path extra.
     */
    private ActivityController<FeedbackActivity> openForm(File image) {
        FeedbackUtil.saveString("beibe_feedback_pre_token_key", KEY, app);
        FeedbackUtil.saveString("beibe_feedback_pre_project_key", "7|App", app);
        FeedbackUtil.saveString("beibe_feedback_pre_tracker_key", "1|Bug", app);
        FeedbackUtil.saveString("beibe_feedback_pre_user_key", "3|Alice", app);
        Intent intent = new Intent(app, FeedbackActivity.class).putExtra(FeedbackActivity.IMAGE_PATH_KEY, image.getAbsolutePath());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    /**
     * The submit work finishes off the main thread, so this polls: it idles the main looper to run
     * posted callbacks, then sleeps 20 ms, for up to 15 seconds. At the deadline it returns
     * without failing and leaves the assertion to the caller.
     */
    private void awaitFinish(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theEditedScreenshotGoesToTheIssueForm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SnapImageEditActivity.class).putExtra("snap_shot_path_key", screenshot().getAbsolutePath());
        SnapImageEditActivity editor = Robolectric.buildActivity(SnapImageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping next saves the edited image and starts the form through the looper. The loop
        // polls getNextStartedActivity until an intent appears or 10 seconds pass, and a null
        // intent then fails the assertion below.
        editor.findViewById(R.id.tv_next).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(editor).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The extra must name a file that exists on disk, not just a path string.
        assertTrue(new File(next.getStringExtra(FeedbackActivity.IMAGE_PATH_KEY)).exists());
    }

    @Test
    public void submittingMailsTheIssueWithTheScreenshotAttached() throws Exception {
        // Quoted like a real SSID so that the office-network check passes; with any other network
        // the submit does nothing, as the last test shows.
        connectWifi("\"" + FeedbackUtil.OFFICE_WIFI_SSID + "\"");
        File image = screenshot();
        FeedbackActivity form = openForm(image).get();
        ((EditText) form.findViewById(R.id.et_title)).setText("  Crash on start ");
        ((EditText) form.findViewById(R.id.et_content)).setText("steps");

        // The commit click starts the send, and awaitFinish waits for the form to close itself
        // once the mail is out.
        form.findViewById(R.id.tv_commit).performClick();
        awaitFinish(form);

        assertTrue(form.isFinishing());
        // One commit gives exactly one delivery.
        assertEquals(1, mails.size());
        assertEquals("[feedback@mail.example]", logins.toString());
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new java.io.ByteArrayInputStream(mails.get(0)));
        // The title was typed with leading and trailing spaces, so this shows it is trimmed before
        // it becomes the subject.
        assertEquals("Crash on start", mail.getSubject());
        assertEquals(FeedbackUtil.ISSUE_MAIL_RECEIVER, mail.getAllRecipients()[0].toString());
        // The mail is multipart. Part 0 is the issue text, built from the stored ids and names
        // plus the content field, and part 1 is the screenshot.
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        String issue = (String) parts.getBodyPart(0).getContent();
        assertTrue(issue, issue.contains("project_id: 7"));
        assertTrue(issue, issue.contains("tracker_id: 1"));
        assertTrue(issue, issue.contains("assigned_to_id: 3 (Alice)"));
        assertTrue(issue, issue.contains("steps"));
        Part attachment = parts.getBodyPart(1);
        assertEquals("snap.png", attachment.getFileName());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        attachment.getDataHandler().writeTo(body);
        // Compares the decoded attachment length with the file length, so the PNG is shown to
        // survive transfer encoding whole.
        assertEquals(Files.readAllBytes(image.toPath()).length, body.size());
    }

    @Test
    public void anotherProjectDropsTheMemberChosenForTheOldOne() throws Exception {
        connectWifi("\"" + FeedbackUtil.OFFICE_WIFI_SSID + "\"");
        // Two projects give the picker a row at position 1, project 8, which differs from the
        // stored project 7.
        byte[] projects = ("<projects total_count=\"2\"><project><id>7</id><name>App</name></project>"
                + "<project><id>8</id><name>Web</name></project></projects>").getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        HttpServer tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tracker.createContext("/projects.xml", exchange -> {
            exchange.sendResponseHeaders(200, projects.length);
            exchange.getResponseBody().write(projects);
            exchange.close();
        });
        tracker.start();
        // The default selector is JVM-wide. It is saved here so finally can put it back; otherwise
        // later tests' HTTP traffic would still go to this server.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(tracker.getAddress())); // the tracker's host, answered on loopback
        try {
            FeedbackActivity form = openForm(screenshot()).get();
            ((EditText) form.findViewById(R.id.et_title)).setText("title");
            form.findViewById(R.id.tv_project).performClick();
            long end = System.currentTimeMillis() + 10000;
            // The project list is fetched off the main thread, so the test polls until a
            // PickerDialog is the latest dialog shown, or 10 seconds pass.
            while (!(ShadowDialog.getLatestDialog() instanceof PickerDialog) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Dialog picker = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker's content view holds the RecyclerView as its first child; idling the
            // looper first lets the rows bind.
            RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            // Chooses the second row, project 8, so the member stored for project 7 no longer
            // applies.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();

            form.findViewById(R.id.tv_commit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With a title set, the submit is now refused only for the missing member, and it
            // shows this toast. That proves the project change cleared the stored member.
            assertEquals("请选择指派给谁", ShadowToast.getTextOfLatestToast());
        } finally {
            ProxySelector.setDefault(system);
            tracker.stop(0);
        }
    }

    @Test
    public void aListArrivingAfterTheFormIsLeftOpensNoPicker() throws Exception {
        connectWifi("\"" + FeedbackUtil.OFFICE_WIFI_SSID + "\"");
        byte[] projects = "<projects total_count=\"1\"><project><id>7</id><name>App</name></project></projects>"
                .getBytes(StandardCharsets.UTF_8);
        // Holds back the server's reply until the form has been destroyed, so the project list
        // arrives after the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tracker.createContext("/projects.xml", exchange -> {
            try {
                // Waits at most 10 seconds and then answers anyway, so the request cannot hang the
                // test if the countdown never happens.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, projects.length);
            exchange.getResponseBody().write(projects);
            exchange.close();
        });
        tracker.start();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(tracker.getAddress()));
        try {
            ActivityController<FeedbackActivity> controller = openForm(screenshot());
            FeedbackActivity form = controller.get();
            form.findViewById(R.id.tv_project).performClick();
            // The whole remaining lifecycle runs before the response is released.
            controller.pause().stop().destroy();
            left.countDown();
            long end = System.currentTimeMillis() + 10000;
            // The private projects field is read by reflection. Once it is non-null the late
            // response has been handled, so the later check that no picker opened means something.
            while (ReflectionHelpers.getField(form, "projects") == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(ReflectionHelpers.getField(form, "projects"));
            assertFalse(ShadowDialog.getLatestDialog() instanceof PickerDialog);
        } finally {
            ProxySelector.setDefault(system);
            tracker.stop(0);
        }
    }

    @Test
    public void nothingIsSentOutsideTheOfficeWifiOrWithAShortKey() throws Exception {
        // Any SSID other than the office one makes the form refuse the submit and stay open.
        connectWifi("\"Guest\"");
        FeedbackActivity form = openForm(screenshot()).get();
        ((EditText) form.findViewById(R.id.et_title)).setText("title");
        form.findViewById(R.id.tv_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());

        connectWifi("\"" + FeedbackUtil.OFFICE_WIFI_SSID + "\"");
        ((EditText) form.findViewById(R.id.et_key)).setText("short");
        // On the office network now, but the five-character key typed above is refused as well.
        form.findViewById(R.id.tv_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // Neither refused submit reached the SMTP server.
        assertTrue(mails.isEmpty());
        // the typed key replaces the stored one even when it is refused
        assertEquals("short", FeedbackUtil.getString("beibe_feedback_pre_token_key", app));
    }
}
