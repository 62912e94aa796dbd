/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.sys;

import android.content.Context;

public class AlivcSdkCore {
    public enum AlivcLogLevel { AlivcLogDebug, AlivcLogInfo, AlivcLogWarn, AlivcLogError }

    private static Context sContext;
    private static AlivcLogLevel sLogLevel = AlivcLogLevel.AlivcLogDebug;

    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setLogLevel(AlivcLogLevel level) {
        // This stub only stores the level; nothing here reads it, unlike the SDK, which applies it
        // to its own logging.
        sLogLevel = level;
    }
}
