// Stand-in for the recorder SDK's recorder interface, with the members this app calls.
package com.aliyun.recorder.supply;

import android.view.SurfaceView;

public interface AliyunIRecorder {
    void setDisplayView(SurfaceView view);

    void setOutputPath(String outputPath);

    void setRotation(int rotation);

    void setRecordCallback(RecordCallback callback);

    AliyunIClipManager getClipManager();

    void startRecording();

    void stopRecording();

    void finishRecording();

    interface RecordCallback {
        void onMaxDuration();

        void onFinish(String outputPath);
    }
}
