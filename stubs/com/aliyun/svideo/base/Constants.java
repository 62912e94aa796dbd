/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideo.base;

import android.content.Context;

import java.io.File;

public class Constants {
    public static class SDCardConstants {
        /** The app's video folder, made if absent, ending in a separator. */
        public static String getDir(Context context) {
            File dir = new File(context.getFilesDir(), "video");
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }
    }
}
