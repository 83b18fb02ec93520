// Stand-in for the recorder SDK's VideoCodecs: the values this app names.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs { H264_HARDWARE }
