// Stand-in for the recorder SDK's VideoQuality: the values this app names.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality { LD, HD }
