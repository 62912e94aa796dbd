/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.recorder;

public enum CameraType {
    BACK(0), FRONT(1);

    private final int mType;

    CameraType(int type) {
        mType = type;
    }

    /** The camera index. */
    public int getType() {
        return mType;
    }
}
