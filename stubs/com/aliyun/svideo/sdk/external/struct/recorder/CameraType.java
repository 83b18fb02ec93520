// Stand-in for the recorder SDK's CameraType: the values this app names.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum CameraType { FRONT }
