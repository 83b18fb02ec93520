/*
 * Robolectric tests of the video flow. video() sends "video" on MainActivity's IDCARD channel, and
 * openRecorder builds the recorder from the intent MainActivity then started. hold presses record
 * for simulated seconds, and recording reads back the result's file. That file holds one line of
 * clip count, total milliseconds and rotation, which the assertions match.
 */
package com.prilavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AliyunVideoRecorderTest {
    /**
     * Static so it keeps growing across the class: the first test moves the clock 1 hour, the next
     * 2 hours, and so on.
     */
    private static int hours;
    final List<Object> replies = new ArrayList<>();
    MainActivity main;
    Intent recorderIntent;

    /** Robolectric's clock starts anew each test: move it past the last test's video request. */
    @Before
    public void setUp() {
        // Test n thus starts n hours in, later than anything test n−1 reached (its holds add at
        // most 200 s). So no request counts as a quick repeat of the previous test's.
        ShadowSystemClock.advanceBy(Duration.ofHours(++hours));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void video() {
        // "u&t" is URL and token joined by &. The first test checks that MainActivity splits it
        // into GET_PLAY_VOUCHER_URL "u" and token "t".
        main.getFlutterView().invokeMethod("IDCARD", "video", "u&t", MainActivityTest.into(replies));
    }

    AliyunVideoRecorder openRecorder() {
        video();
        // getNextStartedActivity consumes the intent, so it is kept for feeding the recorder's
        // result back to main.
        recorderIntent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AliyunVideoRecorder.class, recorderIntent).setup().get();
    }

    static void hold(AliyunVideoRecorder recorder, int seconds) {
        recorder.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor moves the clock by the held seconds and runs the main-looper tasks due
        // meanwhile, such as the label refresh or a max-duration timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        recorder.findViewById(R.id.record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String recording(AliyunVideoRecorder recorder) throws Exception {
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(MainActivity.RESULT_TYPE_RECORD, result.getIntExtra(MainActivity.RESULT_TYPE, 0));
        return Files.readString(Path.of(result.getStringExtra(MainActivity.OUTPUT_PATH)));
    }

    @Test
    public void recordedVideoPathReachesFlutter() throws Exception {
        AliyunVideoRecorder recorder = openRecorder();
        // A closeIdCard call while the recorder is open must leave the URL and token in place.
        main.getFlutterView().invokeMethod("IDCARD", "closeIdCard", null, MainActivityTest.into(new ArrayList<>()));
        assertEquals("t", MainActivity.token);
        assertEquals("u", MainActivity.GET_PLAY_VOUCHER_URL);
        hold(recorder, 3);
        recorder.findViewById(R.id.complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(recording(recorder).matches("clips=1 duration=30\\d\\d rotation=0\n"));

        Intent result = shadowOf(recorder).getResultIntent();
        // Handing the result to main must answer the pending video call with "uploadSuccess&" and
        // the path.
        shadowOf(main).receiveResult(recorderIntent, Activity.RESULT_OK, result);
        String path = result.getStringExtra(MainActivity.OUTPUT_PATH);
        assertEquals(List.of("uploadSuccess&" + path), replies);
    }

    @Test
    public void completeBeforeTheMinimumIsRefused() {
        AliyunVideoRecorder recorder = openRecorder();
        hold(recorder, 1);
        recorder.findViewById(R.id.complete).performClick();
        // The minimum asked for is 2000 ms, so 1 s is refused with a toast and the screen stays
        // open.
        assertEquals("录制时长不能少于2秒", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void theMaximumCompletesByItself() throws Exception {
        AliyunVideoRecorder recorder = openRecorder();
        hold(recorder, 100);
        // The first hold records 100000 ms, and the second reaches the 120000 ms maximum after 20
        // s. So recording ends by itself with two clips.
        hold(recorder, 100);
        assertEquals("clips=2 duration=120000 rotation=0\n", recording(recorder));
    }

    @Test
    public void aSecondRequestRightAfterOpensNothing() {
        video();
        video();
        assertEquals(AliyunVideoRecorder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second call, made at once, starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRecordingTakesTheRoundedDeviceOrientation() throws Exception {
        AliyunVideoRecorder recorder = openRecorder();
        recorder.orientationDetector.onOrientationChanged(100);
        // 100 degrees rounds to 90; the -1 unknown reading that follows is ignored, so 90 stays.
        recorder.orientationDetector.onOrientationChanged(-1);
        hold(recorder, 3);
        recorder.findViewById(R.id.complete).performClick();
        assertTrue(recording(recorder).matches("clips=1 duration=30\\d\\d rotation=90\n"));
    }

    @Test
    public void aCropResultShowsItsPathAndDuration() {
        // A crop result carries crop_path and duration; main is expected to toast both.
        Intent crop = new Intent().putExtra(MainActivity.RESULT_TYPE, MainActivity.RESULT_TYPE_CROP)
                .putExtra("crop_path", "/v.mp4").putExtra("duration", 5L);
        video();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, crop);
        assertEquals("文件路径：/v.mp4，时长：5", ShadowToast.getTextOfLatestToast());
    }
}
