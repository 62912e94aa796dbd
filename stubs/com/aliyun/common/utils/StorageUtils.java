/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /** The app's cache folder. */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
