/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.recorder.impl;

import android.content.Context;

import com.aliyun.svideosdk.recorder.AliyunIRecorder;

public class AliyunRecorderCreator {
    /** A new recorder each time. */
    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new AliyunRecorder(context);
    }
}
