// Stand-in for the recorder SDK's FlashType: the values this app names.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum FlashType { ON, OFF }
