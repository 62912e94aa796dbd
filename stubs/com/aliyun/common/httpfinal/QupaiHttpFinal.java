/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {
    private static final QupaiHttpFinal sInstance = new QupaiHttpFinal();
    private boolean mInitialized;

    public static QupaiHttpFinal getInstance() {
        return sInstance;
    }

    public void initOkHttpFinal() {
        mInitialized = true;
    }
}
