/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE, H264_SOFT_OPENH264, H264_SOFT_FFMPEG;

    /** By position; an unknown value gives H264_HARDWARE. */
    public static VideoCodecs getInstanceByValue(int value) {
        return value > 0 && value < values().length ? values()[value] : H264_HARDWARE;
    }
}
