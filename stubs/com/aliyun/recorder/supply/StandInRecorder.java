// Stand-in for the recorder SDK's recorder: no camera and no encoder. It times the clips recorded
// between startRecording and stopRecording, stops at the maximum, and on finish writes its output
// file with what was recorded (clip count, total duration, rotation) and calls back with its path.
package com.aliyun.recorder.supply;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.FileWriter;
import java.io.IOException;

public class StandInRecorder implements AliyunIRecorder, AliyunIClipManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxReached = new Runnable() {
        @Override
        public void run() {
            stopRecording();
            callback.onMaxDuration();
        }
    };
    private String outputPath;
    private RecordCallback callback;
    private int rotation, maxDuration, clipCount;
    private long recorded, clipStart = -1;

    /**
     * Empty body: nothing is drawn on the view, whereas the SDK recorder shows its camera preview
     * there.
     */
    @Override
    public void setDisplayView(SurfaceView view) {
    }

    @Override
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public AliyunIClipManager getClipManager() {
        return this;
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    public int getDuration() {
        return (int) Math.min(maxDuration, recorded + (clipStart < 0 ? 0 : SystemClock.uptimeMillis() - clipStart));
    }

    @Override
    public void startRecording() {
        if (clipStart < 0 && recorded < maxDuration) {
            clipStart = SystemClock.uptimeMillis();
            handler.postDelayed(maxReached, maxDuration - recorded);
        }
    }

    @Override
    public void stopRecording() {
        if (clipStart >= 0) {
            handler.removeCallbacks(maxReached);
            recorded = getDuration();
            clipStart = -1;
            clipCount++;
        }
    }

    @Override
    public void finishRecording() {
        stopRecording();
        try (FileWriter writer = new FileWriter(outputPath)) {
            // Writes one text line instead of encoding a video, so the .mp4 path holds a summary.
            writer.write("clips=" + clipCount + " duration=" + recorded + " rotation=" + rotation + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        callback.onFinish(outputPath);
    }
}
