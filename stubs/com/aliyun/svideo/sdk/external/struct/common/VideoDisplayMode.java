// Stand-in for the recorder SDK's VideoDisplayMode: the values this app names.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode { SCALE, FILL }
