/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideo.base.http;

public class EffectService {
    private static String sAppName, sPackageName, sVersionName;
    private static long sVersionCode;

    public static void setAppInfo(String appName, String packageName, String versionName, long versionCode) {
        sAppName = appName;
        sPackageName = packageName;
        sVersionName = versionName;
        sVersionCode = versionCode;
    }
}
