/*
 * Runs a hold-to-record screen. startRecordForResult packs an AliyunSnapVideoParam into the
 * intent, and onCreate reads the minimum and maximum durations from it. onCreate also points the
 * recorder at a new file and registers this activity as the recorder's callback. The record button
 * starts and stops clips, and the complete button or onMaxDuration calls finishRecording. Only the
 * recorder's onFinish sets the result and closes the screen.
 */
package com.prilavel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.StandInRecorder;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

import java.io.File;

/**
 * Records a video: holding the record button records, releasing it pauses. Completing, or
 * reaching the maximum duration, returns RESULT_TYPE_RECORD and the file in OUTPUT_PATH.
 */
public class AliyunVideoRecorder extends Activity implements AliyunIRecorder.RecordCallback {
    private static final String VIDEO_PARAM = "video_param";
    /**
     * Main-thread handler that runs showRecordTime; touch callbacks run on the same thread, so
     * isRecording is only touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AliyunIRecorder mRecorder;
    private AliyunIClipManager mClipManager;
    private TextView mRecordTimeTxt;
    private int mMinDuration;
    private boolean isRecording;
    OrientationDetector orientationDetector;

    private final Runnable showRecordTime = new Runnable() {
        @Override
        public void run() {
            // Whole seconds by integer division, so 2999 ms shows "2s". After release, the run
            // already queued updates the label once more and does not repost.
            mRecordTimeTxt.setText(mClipManager.getDuration() / 1000 + "s");
            if (isRecording) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, AliyunVideoRecorder.class);
        intent.putExtra(VIDEO_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        // Precondition: the intent carries VIDEO_PARAM as startRecordForResult puts it, since
        // param is used at once.
        AliyunSnapVideoParam param = (AliyunSnapVideoParam) getIntent().getSerializableExtra(VIDEO_PARAM);
        mMinDuration = param.getMinDuration();
        mRecorder = new StandInRecorder();
        mRecorder.setDisplayView(findViewById(R.id.preview));
        // Named by the current millisecond count, so each opening of the screen writes a fresh
        // file in the app's files directory.
        mRecorder.setOutputPath(new File(getFilesDir(), System.currentTimeMillis() + ".mp4").getPath());
        // Registered before any recording starts, so onMaxDuration and onFinish reach this
        // activity.
        mRecorder.setRecordCallback(this);
        mClipManager = mRecorder.getClipManager();
        mClipManager.setMaxDuration(param.getMaxDuration());
        mRecordTimeTxt = findViewById(R.id.record_time);

        findViewById(R.id.record).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRecorder.startRecording();
                    isRecording = true;
                    handler.post(showRecordTime);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mRecorder.stopRecording();
                    isRecording = false;
                }
                // Returning true consumes every event, so the view's own onTouchEvent does not run
                // for them.
                return true;
            }
        });
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDuration is in milliseconds like mMinDuration and includes the clip still
                // being recorded. With a 2000 ms minimum, 1 s recorded shows the toast with 2 and
                // leaves the screen open.
                if (mClipManager.getDuration() < mMinDuration) {
                    Toast.makeText(AliyunVideoRecorder.this, "录制时长不能少于" + mMinDuration / 1000 + "秒", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is set later, in onFinish, once the recorder calls back.
                mRecorder.finishRecording();
            }
        });

        orientationDetector = new OrientationDetector(this);
        orientationDetector.setOrientationChangedListener(new OrientationDetector.OrientationChangedListener() {
            @Override
            public void onOrientationChanged() {
                int orientation = orientationDetector.getOrientation();
                // Unknown readings (-1) keep the last rotation. For the rounding below, 100 gives
                // 145 / 90 = 1, then % 4 * 90 = 90. 350 gives 395 / 90 = 4, and % 4 makes it 0, so
                // a reading just short of a full turn wraps to 0.
                if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // Rounded to the nearest of 0, 90, 180 and 270 degrees.
                    mRecorder.setRotation((orientation + 45) / 90 % 4 * 90);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disable in onPause, so orientation is tracked only while the screen is in
        // the foreground.
        orientationDetector.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationDetector.disable();
    }

    @Override
    public void onMaxDuration() {
        // The finger may still be on the button; clearing isRecording ends the label refresh
        // before finishing.
        isRecording = false;
        mRecorder.finishRecording();
    }

    @Override
    public void onFinish(String outputPath) {
        Intent intent = new Intent();
        // RESULT_TYPE lets the caller's result handling tell a recording from another kind of
        // result, with the file path beside it.
        intent.putExtra(MainActivity.RESULT_TYPE, MainActivity.RESULT_TYPE_RECORD);
        intent.putExtra(MainActivity.OUTPUT_PATH, outputPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
