/*
 * Robolectric tests that drive the personal info and edit pages against the local backend. setUp
 * starts the app host and logs in one phone number, and keeps the session so serverNick can read
 * the stored nick back from the backend. saveNick opens the edit page in nick mode, types a nick
 * and clicks the button labelled save. The tests then wait on the toast text and check the
 * backend's stored nick, whether the page is finishing, and the backend's call log.
 */
package com.valsaro.beifanli.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.LocalBackend;

/**
 * Personal info: the page shows the server's profile; a nickname saved on the edit page reaches
 * the server and closes the page; a nickname the server refuses keeps the page with its message;
 * an empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * Session returned by login; serverNick uses it to look up this user's record on the backend.
     */
    private String session;

    @Before
    public void setUp() {
        AppHost.start();
        session = AppHost.login("13800000001");
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly, or null
     * when none matches, so calling performClick on the result throws a NullPointerException if
     * the label is missing.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the edit page with the nick edit type and an earlier nick as its content, puts nick
     * into the input and clicks save; returns the activity so the caller can check whether it
     * finishes.
     */
    private PersonalInfoEditActivity saveNick(String nick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
                .putExtra(PersonalInfoEditActivity.EXTRA_EDIT_TYPE, PersonalInfoEditActivity.EDIT_TYPE_NICK)
                .putExtra(PersonalInfoEditActivity.EXTRA_CONTENT, "旧昵称");
        PersonalInfoEditActivity activity = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edt_info)).setText(nick);
        // The save button is found by its label, not by an id.
        withText(activity.getWindow().getDecorView(), "保存").performClick();
        return activity;
    }

    /** The text of the last toast; the app's toasts show it in their own view. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // The app's own toast view is searched for the base module's tv_content; with no toast, no
        // view or no such child, the text comes from ShadowToast instead.
        TextView content = view == null ? null : view.findViewById(com.valsaro.beifanli.base.R.id.tv_content);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private String serverNick() {
        return LocalBackend.get().user(session).get("nick").getAsString();
    }

    @Test
    public void infoShowsTheServerNick() {
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView nick = activity.findViewById(R.id.tv_nickname);

        // The nick arrives asynchronously, so waitFor polls until the label matches the backend's
        // value.
        assertTrue(AppHost.waitFor(() -> serverNick().contentEquals(nick.getText())));
    }

    @Test
    public void savedNickReachesTheServerAndCloses() {
        PersonalInfoEditActivity activity = saveNick("新的昵称");

        assertTrue(AppHost.waitFor(() -> "修改成功".equals(toastText())));
        assertEquals("新的昵称", serverNick());
        // Two seconds of main looper time let a finish that is posted with a delay after success
        // run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedNickKeepsThePage() {
        String before = serverNick();
        // One character, below the 2 to 16 range that the expected refusal message names.
        PersonalInfoEditActivity activity = saveNick("新");

        assertTrue(AppHost.waitFor(() -> "昵称长度需为 2-16 个字".equals(toastText())));
        // The same two-second idle as in the success case, so a delayed finish would have had time
        // to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        assertEquals(before, serverNick());
    }

    @Test
    public void emptyNickIsNotSent() {
        saveNick("");

        // Asserted without waiting: the empty nick is refused on the page before any request.
        assertEquals("请输入昵称", toastText());
        // An empty call log for the update method shows that no request reached the backend.
        assertTrue(LocalBackend.get().calls("beifanli.update.member.info").isEmpty());
    }
}
