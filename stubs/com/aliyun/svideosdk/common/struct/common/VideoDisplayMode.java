/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.common;

public enum VideoDisplayMode {
    SCALE, FILL;

    /** By position; an unknown value gives FILL. */
    public static VideoDisplayMode valueOf(int value) {
        return value == 0 ? SCALE : FILL;
    }
}
