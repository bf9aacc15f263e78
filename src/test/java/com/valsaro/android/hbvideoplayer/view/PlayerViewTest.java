/*
 * Tests PlayerView playing a local URL under Robolectric, with time moved on by idling the main
 * looper. createPlayer attaches the view to the activity, registers a listener that appends event
 * names to events, then calls onCreateView with the argument bundle. The tests check which events
 * have arrived and isCompleted after given amounts of simulated time. They cover pause and resume,
 * the auto-play flag for each type, and pauseVideo with startVideo.
 */
package com.valsaro.android.hbvideoplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /**
     * A new list for each test instance, shared by every player a test creates.
     */
    private final List<String> events = new ArrayList<>();

    private PlayerView createPlayer(Activity activity, Bundle args) {
        // No AttributeSet is given, and the view becomes the activity's content before
        // onCreateView runs.
        PlayerView playerView = new PlayerView(activity, null);
        activity.setContentView(playerView);
        playerView.setOnVideoPlayStateListener(new PlayerView.OnVideoPlayStateListener() {
            @Override
            public void onVideoCompletion() {
                events.add("completion");
            }

            @Override
            public void onVideoError(int what, int extra) {
                events.add("error");
            }

            @Override
            public void onVideoPrepared() {
                events.add("prepared");
            }
        });
        // onCreateView reads KEY_PATH, KEY_TYPE and, when present, KEY_AUTO_PLAY from the bundle;
        // the prepared event follows once the looper is idled.
        playerView.onCreateView(args);
        return playerView;
    }

    @Test
    public void playsToCompletionAndResumesWhereItWasPaused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(PlayerView.KEY_PATH, "http://127.0.0.1/video/clip.mp4");
        args.putInt(PlayerView.KEY_TYPE, 1);
        PlayerView player = createPlayer(activity, args);

        // idle runs pending work without moving the clock, which is enough for the prepared event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepared]", events.toString());

        // Counting played time: 3 s before the pause and 6 s after the resume gives no completion.
        // Only after 2 s more does completion arrive, so the resume keeps the 3 s already played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.onPause();
        assertFalse(player.isCompleted());
        // the paused position is kept and playback goes on from it
        player.onResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[prepared]", events.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[prepared, completion]", events.toString());
        assertTrue(player.isCompleted());

        // onDestroy clears the completed state.
        player.onDestroy();
        assertFalse(player.isCompleted());
    }

    @Test
    public void typeZeroWithoutAutoPlayStillStartsButOtherTypesWait() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(PlayerView.KEY_PATH, "http://127.0.0.1/video/clip.mp4");
        args.putInt(PlayerView.KEY_TYPE, 2);
        args.putBoolean(PlayerView.KEY_AUTO_PLAY, false);
        PlayerView waiting = createPlayer(activity, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[prepared]", events.toString());
        assertFalse(waiting.isCompleted());

        // Events are cleared so only the second player's events are checked.
        events.clear();
        // The same bundle is reused, so KEY_AUTO_PLAY stays false and only the type changes.
        args.putInt(PlayerView.KEY_TYPE, 0);
        PlayerView playing = createPlayer(activity, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[prepared, completion]", events.toString());
        assertTrue(playing.isCompleted());
    }

    @Test
    public void pauseVideoHoldsPlaybackAndStartVideoGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(PlayerView.KEY_PATH, "http://127.0.0.1/video/clip.mp4");
        args.putInt(PlayerView.KEY_TYPE, 0);
        PlayerView player = createPlayer(activity, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // While paused, 11 s pass without completion; after startVideo another 11 s reaches it.
        player.pauseVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(player.isCompleted());
        player.startVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(player.isCompleted());
    }
}
