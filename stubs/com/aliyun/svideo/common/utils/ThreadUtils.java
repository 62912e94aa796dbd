/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideo.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void runOnSubThread(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
