// Stand-in for the recorder SDK's clip manager: the recorded clips' total and its maximum.
package com.aliyun.recorder.supply;

public interface AliyunIClipManager {
    void setMaxDuration(int maxDuration);

    /** Milliseconds recorded, the clip being recorded included. */
    int getDuration();
}
