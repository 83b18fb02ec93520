// Stand-in for the recorder SDK's AliyunVideoParam, a type this app only names.
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunVideoParam {
}
