/*
 * Builds ImageGridAdapter directly on in-memory MatrixCursor rows and clicks the views it returns
 * for each position. Whatever it posts on the default EventBus is collected in the order posted.
 * The constructor's trailing arguments carry a file-size limit, then a maximum and a minimum video
 * length, each followed by its refusal message. The tests show which rows are picked and which are
 * refused.
 */
package com.valsaro.beifanli.compat.selectpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.beifanli.compat.R;
import com.valsaro.minebex.AppGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The picker grid: a camera tile first, then the media rows whose check mark picks a path within the limits. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {
    private Activity activity;
    /**
     * Image paths and action codes land in one list, so a test can assert both their kinds and
     * their order.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppGlobals.application = activity.getApplication();
        AppGlobals.context = activity.getApplication();
        // Registered per test and unregistered in tearDown, so a later test's instance is not sent
        // this test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The EventBus version in use finds subscriber methods by the onEvent name and the event's
     * type.
     */
    public void onEvent(ImagePathEvent event) {
        events.add(event.path);
    }

    public void onEvent(ActionEvent event) {
        events.add(event.action);
    }

    private View cell(ImageGridAdapter adapter, int position) {
        // Each call builds a fresh view: no view is reused, and a bare FrameLayout serves as the
        // parent.
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    @Test
    public void theCameraTileAsksForACaptureAndAPhotoWithinTheSizeLimitIsPicked() throws Exception {
        File small = File.createTempFile("small", ".jpg");
        File big = File.createTempFile("big", ".jpg");
        Files.write(small.toPath(), new byte[1000]);
        // The files are 1000 bytes and 3 × 1024 = 3072 bytes, on either side of 2048, and only the
        // small one passes the limit of 2.
        Files.write(big.toPath(), new byte[3 * 1024]);
        MatrixCursor photos = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
        photos.addRow(new Object[]{1, small.getPath()});
        photos.addRow(new Object[]{2, big.getPath()});
        ImageGridAdapter adapter = new ImageGridAdapter(activity, photos, new ArrayList<String>(), false, false, false,
                2, "图片不能超过2kb", 0, null, 0, null);

        // The count is the camera tile plus the two cursor rows.
        assertEquals(3, adapter.getCount());
        View camera = cell(adapter, 0);
        assertEquals(View.GONE, camera.findViewById(R.id.iv_select).getVisibility());
        // The camera tile posts ACTION_CONFIRM, which is why it comes first in the expected
        // events.
        camera.findViewById(R.id.iv_pic).performClick();
        cell(adapter, 1).findViewById(R.id.iv_select).performClick();
        cell(adapter, 2).findViewById(R.id.iv_select).performClick();

        assertEquals(List.of(ActionEvent.ACTION_CONFIRM, small.getPath()), events);
    }

    @Test
    public void videosShowTheirLengthAndOnlyThoseWithinTheLengthLimitsArePicked() {
        MatrixCursor videos = new MatrixCursor(new String[]{"_id", MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
        // Lengths are in milliseconds: 2000 is under the 3-second minimum, 15999 is within 15
        // seconds, and 3725000 is far over it.
        videos.addRow(new Object[]{1, "/sdcard/short.mp4", 2000L});
        videos.addRow(new Object[]{2, "/sdcard/ok.mp4", 15999L});
        videos.addRow(new Object[]{3, "/sdcard/long.mp4", 3725000L});
        ImageGridAdapter adapter = new ImageGridAdapter(activity, videos, new ArrayList<String>(), false, false, true,
                0, null, 15, "视频太长", 3, "视频太短");

        // In video mode the count equals the three rows, so positions map straight onto them with
        // no camera tile.
        assertEquals(3, adapter.getCount());
        View ok = cell(adapter, 1);
        // 15999 ms shows as 00:15, with the seconds cut rather than rounded; 3725000 ms is 3725 s,
        // or 1 h 2 min 5 s, hence 1:02:05.
        assertEquals("00:15", ((TextView) ok.findViewById(R.id.tv_video_duration)).getText().toString());
        View tooLong = cell(adapter, 2);
        assertEquals("1:02:05", ((TextView) tooLong.findViewById(R.id.tv_video_duration)).getText().toString());
        cell(adapter, 0).findViewById(R.id.iv_select).performClick();
        ok.findViewById(R.id.iv_select).performClick();
        tooLong.findViewById(R.id.iv_select).performClick();

        assertEquals(List.of((Object) "/sdcard/ok.mp4"), events);
    }

    @Test
    public void theFirstPublishTileDropsTheImageOfTheCellItReuses() {
        MatrixCursor photos = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
        ImageGridAdapter adapter = new ImageGridAdapter(activity, photos, new ArrayList<String>(), true, false, false,
                0, null, 0, null, 0, null);

        // The view built for position 1 is handed back as the reused view for position 0, whose
        // image must then be cleared.
        View first = adapter.getView(0, cell(adapter, 1), new FrameLayout(activity));
        assertNull(((ImageView) first.findViewById(R.id.iv_pic)).getDrawable());
    }
}
